/*
 * Receives incoming Java RMI calls for an AuthorizationEngineImpl and turns each one into a direct
 * method call on that object. dispatch first works out which of the seventeen remote methods is
 * meant. It does this either from an operation number checked against the interface hash, or from
 * a per-method hash. It then reads the arguments from the call's input stream in declaration
 * order, releases that stream, invokes the server method and writes the return value to the result
 * stream. The operations table and the switch cases share one numbering, so their order must stay
 * aligned with each other and with the client stubs.
 */
package com.adventnet.security.authorization;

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
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * Holds only static final tables, so an instance carries no per-call state; everything about a
 * call lives in the RemoteCall passed to dispatch.
 */
public final class AuthorizationEngineImpl_Skel
    implements Skeleton
{
    /**
     * The position in this array is the operation number: entry 0 is getAllGroupNames and entry 16
     * is isPropertyPresent, matching case 0 through case 16 in dispatch. Inserting or reordering
     * an entry shifts every later number and breaks callers that send numbers.
     */
    private static final Operation operations[] = {
	new Operation("java.util.Vector getAllGroupNames(java.lang.String)"),
	new Operation("java.util.Vector getAuthorizedOperations(java.lang.String, java.lang.String)"),
	new Operation("java.util.Vector getAuthorizedOperations(java.lang.String, java.util.Vector)"),
	new Operation("java.util.Hashtable getAuthorizedViewAndNamedView(java.lang.String)"),
	new Operation("java.util.Vector getAuthorizedViewNames(java.lang.String)"),
	new Operation("java.util.Vector getAuthorizedViewNames(java.lang.String, java.lang.String)"),
	new Operation("java.util.Vector getAuthorizedViewObjects(java.lang.String)"),
	new Operation("java.util.Vector getAuthorizedViewObjectsForView(java.lang.String)"),
	new Operation("java.util.Vector getOperationsForUser(java.lang.String)"),
	new Operation("void init(java.lang.Object)"),
	new Operation("boolean isAuthorized(java.lang.String, java.lang.String)"),
	new Operation("boolean isAuthorized(java.lang.String, java.lang.String, java.lang.String)"),
	new Operation("boolean isAuthorized(java.lang.String, java.lang.String, java.util.Properties)"),
	new Operation("boolean isAuthorized(java.lang.String, java.lang.String, java.util.Properties, java.lang.String)"),
	new Operation("boolean isAuthorized(java.lang.String, java.util.Vector, java.lang.String)"),
	new Operation("boolean isAuthorized(java.lang.String, java.util.Vector, java.util.Properties)"),
	new Operation("boolean isPropertyPresent(java.lang.String, java.util.Properties)")
    };
    
    /**
     * Compared with the hash a caller sends alongside a non-negative operation number; any other
     * value is refused with SkeletonMismatchException before arguments are read.
     */
    private static final long interfaceHash = 1477864955525151385L;
    
    /**
     * Returns a shallow copy, so callers can replace or reorder entries without touching the
     * shared static table; the Operation objects themselves are shared.
     */
    public Operation[] getOperations() {
	return operations.clone();
    }
    
    /**
     * Declared to throw Exception so that anything thrown by the server method, or a
     * ClassCastException from a mistyped argument, passes out unchanged to whoever called
     * dispatch; only stream failures are wrapped into UnmarshalException or MarshalException.
     */
    @SuppressWarnings("deprecation")
	public void dispatch(Remote obj, RemoteCall theCall, int opnum, long hash)
	throws Exception
    {
	// A negative opnum means the caller identified the method by its own 64-bit hash rather than
	// by index. Each known hash is mapped to its index here, and an unknown one is rejected before
	// any argument is read.
	if (opnum < 0) {
	    if (hash == -1653517810403752294L) {
		opnum = 0;
	    } else if (hash == 884802235404957136L) {
		opnum = 1;
	    } else if (hash == 8024462226070853338L) {
		opnum = 2;
	    } else if (hash == 4248907851493261978L) {
		opnum = 3;
	    } else if (hash == -7829145146497596962L) {
		opnum = 4;
	    } else if (hash == -8403952404729528827L) {
		opnum = 5;
	    } else if (hash == 913361968304304960L) {
		opnum = 6;
	    } else if (hash == -3963687345473205003L) {
		opnum = 7;
	    } else if (hash == -8502187772166612804L) {
		opnum = 8;
	    } else if (hash == -5959005821997279769L) {
		opnum = 9;
	    } else if (hash == -4546879238077604488L) {
		opnum = 10;
	    } else if (hash == 8678880921719387503L) {
		opnum = 11;
	    } else if (hash == -3528656127040684500L) {
		opnum = 12;
	    } else if (hash == 3008524230874204069L) {
		opnum = 13;
	    } else if (hash == 6576465608563979427L) {
		opnum = 14;
	    } else if (hash == 5478907292346982784L) {
		opnum = 15;
	    } else if (hash == -7774436221798218853L) {
		opnum = 16;
	    } else {
		throw new UnmarshalException("invalid method hash");
	    }
	} else {
	    // With an explicit index the per-method hashes are not consulted; instead the
	    // whole-interface hash must match, which refuses callers whose method numbering may differ
	    // from this table.
	    if (hash != interfaceHash)
		throw new SkeletonMismatchException("interface hash mismatch");
	}
	
	// Any Remote that is not an AuthorizationEngineImpl throws ClassCastException here, after the
	// method was resolved but before its arguments are read.
	AuthorizationEngineImpl server = (AuthorizationEngineImpl) obj;
	switch (opnum) {
	case 0:	// getAllGroupNames(String)
	{
	    String $param_String_1;
	    // Arguments are read in the order the method declares them; reading them in another order
	    // would cast one argument's value to another's type or pass values to the wrong parameter.
	    try {
		ObjectInput in = theCall.getInputStream();
		$param_String_1 = (String) in.readObject();
	    } catch (IOException e) {
		// Both kinds of read failure become UnmarshalException with the original as cause, so they
		// surface as argument problems rather than as server errors.
		throw new UnmarshalException("error unmarshalling arguments", e);
	    } catch (ClassNotFoundException e) {
		throw new UnmarshalException("error unmarshalling arguments", e);
	    } finally {
		// Runs in finally, so the input side is released on success and on read failure alike, and
		// always before the server method runs.
		theCall.releaseInputStream();
	    }
	    // An exception from the server method propagates from here, before the result stream is
	    // requested, so no normal-return result has been started.
	    Vector $result = server.getAllGroupNames($param_String_1);
	    try {
		// true requests a normal-return result stream; the Vector is then written as one
		// serialized object, and a null result is written as null.
		ObjectOutput out = theCall.getResultStream(true);
		out.writeObject($result);
	    } catch (IOException e) {
		// Reaching this means the server method already ran and only sending its result failed, so
		// any effects of the call have already happened.
		throw new MarshalException("error marshalling return", e);
	    }
	    break;
	}
	    
	case 1:	// getAuthorizedOperations(String, String)
	{
	    String $param_String_1;
	    String $param_String_2;
	    try {
		ObjectInput in = theCall.getInputStream();
		$param_String_1 = (String) in.readObject();
		$param_String_2 = (String) in.readObject();
	    } catch (IOException e) {
		throw new UnmarshalException("error unmarshalling arguments", e);
	    } catch (ClassNotFoundException e) {
		throw new UnmarshalException("error unmarshalling arguments", e);
	    } finally {
		theCall.releaseInputStream();
	    }
	    Vector $result = server.getAuthorizedOperations($param_String_1, $param_String_2);
	    try {
		ObjectOutput out = theCall.getResultStream(true);
		out.writeObject($result);
	    } catch (IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	    break;
	}
	    
	case 2:	// getAuthorizedOperations(String, Vector)
	{
	    String $param_String_1;
	    Vector $param_Vector_2;
	    try {
		ObjectInput in = theCall.getInputStream();
		$param_String_1 = (String) in.readObject();
		// The Vector is cast without checking its element types; whatever the caller serialized
		// inside it is passed to the server unchanged.
		$param_Vector_2 = (Vector) in.readObject();
	    } catch (IOException e) {
		throw new UnmarshalException("error unmarshalling arguments", e);
	    } catch (ClassNotFoundException e) {
		throw new UnmarshalException("error unmarshalling arguments", e);
	    } finally {
		theCall.releaseInputStream();
	    }
	    Vector $result = server.getAuthorizedOperations($param_String_1, $param_Vector_2);
	    try {
		ObjectOutput out = theCall.getResultStream(true);
		out.writeObject($result);
	    } catch (IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	    break;
	}
	    
	case 3:	// getAuthorizedViewAndNamedView(String)
	{
	    String $param_String_1;
	    try {
		ObjectInput in = theCall.getInputStream();
		$param_String_1 = (String) in.readObject();
	    } catch (IOException e) {
		throw new UnmarshalException("error unmarshalling arguments", e);
	    } catch (ClassNotFoundException e) {
		throw new UnmarshalException("error unmarshalling arguments", e);
	    } finally {
		theCall.releaseInputStream();
	    }
	    // Same flow as the Vector-returning cases, but the result written back is a Hashtable.
	    Hashtable $result = server.getAuthorizedViewAndNamedView($param_String_1);
	    try {
		ObjectOutput out = theCall.getResultStream(true);
		out.writeObject($result);
	    } catch (IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	    break;
	}
	    
	case 4:	// getAuthorizedViewNames(String)
	{
	    String $param_String_1;
	    try {
		ObjectInput in = theCall.getInputStream();
		$param_String_1 = (String) in.readObject();
	    } catch (IOException e) {
		throw new UnmarshalException("error unmarshalling arguments", e);
	    } catch (ClassNotFoundException e) {
		throw new UnmarshalException("error unmarshalling arguments", e);
	    } finally {
		theCall.releaseInputStream();
	    }
	    Vector $result = server.getAuthorizedViewNames($param_String_1);
	    try {
		ObjectOutput out = theCall.getResultStream(true);
		out.writeObject($result);
	    } catch (IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	    break;
	}
	    
	case 5:	// getAuthorizedViewNames(String, String)
	{
	    String $param_String_1;
	    String $param_String_2;
	    try {
		ObjectInput in = theCall.getInputStream();
		$param_String_1 = (String) in.readObject();
		$param_String_2 = (String) in.readObject();
	    } catch (IOException e) {
		throw new UnmarshalException("error unmarshalling arguments", e);
	    } catch (ClassNotFoundException e) {
		throw new UnmarshalException("error unmarshalling arguments", e);
	    } finally {
		theCall.releaseInputStream();
	    }
	    // The two String arguments read above select this overload; case 4 reads a single String
	    // and calls the one-argument form.
	    Vector $result = server.getAuthorizedViewNames($param_String_1, $param_String_2);
	    try {
		ObjectOutput out = theCall.getResultStream(true);
		out.writeObject($result);
	    } catch (IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	    break;
	}
	    
	case 6:	// getAuthorizedViewObjects(String)
	{
	    String $param_String_1;
	    try {
		ObjectInput in = theCall.getInputStream();
		$param_String_1 = (String) in.readObject();
	    } catch (IOException e) {
		throw new UnmarshalException("error unmarshalling arguments", e);
	    } catch (ClassNotFoundException e) {
		throw new UnmarshalException("error unmarshalling arguments", e);
	    } finally {
		theCall.releaseInputStream();
	    }
	    Vector $result = server.getAuthorizedViewObjects($param_String_1);
	    try {
		ObjectOutput out = theCall.getResultStream(true);
		out.writeObject($result);
	    } catch (IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	    break;
	}
	    
	case 7:	// getAuthorizedViewObjectsForView(String)
	{
	    String $param_String_1;
	    try {
		ObjectInput in = theCall.getInputStream();
		$param_String_1 = (String) in.readObject();
	    } catch (IOException e) {
		throw new UnmarshalException("error unmarshalling arguments", e);
	    } catch (ClassNotFoundException e) {
		throw new UnmarshalException("error unmarshalling arguments", e);
	    } finally {
		theCall.releaseInputStream();
	    }
	    Vector $result = server.getAuthorizedViewObjectsForView($param_String_1);
	    try {
		ObjectOutput out = theCall.getResultStream(true);
		out.writeObject($result);
	    } catch (IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	    break;
	}
	    
	case 8:	// getOperationsForUser(String)
	{
	    String $param_String_1;
	    try {
		ObjectInput in = theCall.getInputStream();
		$param_String_1 = (String) in.readObject();
	    } catch (IOException e) {
		throw new UnmarshalException("error unmarshalling arguments", e);
	    } catch (ClassNotFoundException e) {
		throw new UnmarshalException("error unmarshalling arguments", e);
	    } finally {
		theCall.releaseInputStream();
	    }
	    Vector $result = server.getOperationsForUser($param_String_1);
	    try {
		ObjectOutput out = theCall.getResultStream(true);
		out.writeObject($result);
	    } catch (IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	    break;
	}
	    
	case 9:	// init(Object)
	{
	    Object $param_Object_1;
	    try {
		ObjectInput in = theCall.getInputStream();
		// Read without a cast because the parameter type is Object, so the only type-related
		// failure here is ClassNotFoundException, which is wrapped like any other read error.
		$param_Object_1 = in.readObject();
	    } catch (IOException e) {
		throw new UnmarshalException("error unmarshalling arguments", e);
	    } catch (ClassNotFoundException e) {
		throw new UnmarshalException("error unmarshalling arguments", e);
	    } finally {
		theCall.releaseInputStream();
	    }
	    server.init($param_Object_1);
	    try {
		// The method returns nothing, but the result stream is still requested so the caller gets
		// a normal-return reply; nothing is written to it.
		theCall.getResultStream(true);
	    } catch (IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	    break;
	}
	    
	case 10:	// isAuthorized(String, String)
	{
	    String $param_String_1;
	    String $param_String_2;
	    try {
		ObjectInput in = theCall.getInputStream();
		$param_String_1 = (String) in.readObject();
		$param_String_2 = (String) in.readObject();
	    } catch (IOException e) {
		throw new UnmarshalException("error unmarshalling arguments", e);
	    } catch (ClassNotFoundException e) {
		throw new UnmarshalException("error unmarshalling arguments", e);
	    } finally {
		theCall.releaseInputStream();
	    }
	    boolean $result = server.isAuthorized($param_String_1, $param_String_2);
	    try {
		ObjectOutput out = theCall.getResultStream(true);
		// Written as a primitive with writeBoolean rather than writeObject, so the client side
		// must read it back as a primitive boolean; cases 10 through 16 all return this way.
		out.writeBoolean($result);
	    } catch (IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	    break;
	}
	    
	case 11:	// isAuthorized(String, String, String)
	{
	    String $param_String_1;
	    String $param_String_2;
	    String $param_String_3;
	    try {
		ObjectInput in = theCall.getInputStream();
		$param_String_1 = (String) in.readObject();
		$param_String_2 = (String) in.readObject();
		$param_String_3 = (String) in.readObject();
	    } catch (IOException e) {
		throw new UnmarshalException("error unmarshalling arguments", e);
	    } catch (ClassNotFoundException e) {
		throw new UnmarshalException("error unmarshalling arguments", e);
	    } finally {
		theCall.releaseInputStream();
	    }
	    // Three String arguments pick this overload over case 10, which reads two Strings, and
	    // case 14, whose second argument is a Vector.
	    boolean $result = server.isAuthorized($param_String_1, $param_String_2, $param_String_3);
	    try {
		ObjectOutput out = theCall.getResultStream(true);
		out.writeBoolean($result);
	    } catch (IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	    break;
	}
	    
	case 12:	// isAuthorized(String, String, Properties)
	{
	    String $param_String_1;
	    String $param_String_2;
	    Properties $param_Properties_3;
	    try {
		ObjectInput in = theCall.getInputStream();
		$param_String_1 = (String) in.readObject();
		$param_String_2 = (String) in.readObject();
		$param_Properties_3 = (Properties) in.readObject();
	    } catch (IOException e) {
		throw new UnmarshalException("error unmarshalling arguments", e);
	    } catch (ClassNotFoundException e) {
		throw new UnmarshalException("error unmarshalling arguments", e);
	    } finally {
		theCall.releaseInputStream();
	    }
	    boolean $result = server.isAuthorized($param_String_1, $param_String_2, $param_Properties_3);
	    try {
		ObjectOutput out = theCall.getResultStream(true);
		out.writeBoolean($result);
	    } catch (IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	    break;
	}
	    
	case 13:	// isAuthorized(String, String, Properties, String)
	{
	    String $param_String_1;
	    String $param_String_2;
	    Properties $param_Properties_3;
	    String $param_String_4;
	    try {
		ObjectInput in = theCall.getInputStream();
		$param_String_1 = (String) in.readObject();
		$param_String_2 = (String) in.readObject();
		$param_Properties_3 = (Properties) in.readObject();
		$param_String_4 = (String) in.readObject();
	    } catch (IOException e) {
		throw new UnmarshalException("error unmarshalling arguments", e);
	    } catch (ClassNotFoundException e) {
		throw new UnmarshalException("error unmarshalling arguments", e);
	    } finally {
		theCall.releaseInputStream();
	    }
	    // Reads four arguments in declared order (String, String, Properties, String); this is the
	    // only overload with a String after the Properties.
	    boolean $result = server.isAuthorized($param_String_1, $param_String_2, $param_Properties_3, $param_String_4);
	    try {
		ObjectOutput out = theCall.getResultStream(true);
		out.writeBoolean($result);
	    } catch (IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	    break;
	}
	    
	case 14:	// isAuthorized(String, Vector, String)
	{
	    String $param_String_1;
	    Vector $param_Vector_2;
	    String $param_String_3;
	    try {
		ObjectInput in = theCall.getInputStream();
		$param_String_1 = (String) in.readObject();
		$param_Vector_2 = (Vector) in.readObject();
		$param_String_3 = (String) in.readObject();
	    } catch (IOException e) {
		throw new UnmarshalException("error unmarshalling arguments", e);
	    } catch (ClassNotFoundException e) {
		throw new UnmarshalException("error unmarshalling arguments", e);
	    } finally {
		theCall.releaseInputStream();
	    }
	    // Cases 14 and 15 share the String, Vector prefix and differ only in the third argument.
	    // The operation number, not the data on the wire, decides whether that argument is read as
	    // a String or as Properties.
	    boolean $result = server.isAuthorized($param_String_1, $param_Vector_2, $param_String_3);
	    try {
		ObjectOutput out = theCall.getResultStream(true);
		out.writeBoolean($result);
	    } catch (IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	    break;
	}
	    
	case 15:	// isAuthorized(String, Vector, Properties)
	{
	    String $param_String_1;
	    Vector $param_Vector_2;
	    Properties $param_Properties_3;
	    try {
		ObjectInput in = theCall.getInputStream();
		$param_String_1 = (String) in.readObject();
		$param_Vector_2 = (Vector) in.readObject();
		$param_Properties_3 = (Properties) in.readObject();
	    } catch (IOException e) {
		throw new UnmarshalException("error unmarshalling arguments", e);
	    } catch (ClassNotFoundException e) {
		throw new UnmarshalException("error unmarshalling arguments", e);
	    } finally {
		theCall.releaseInputStream();
	    }
	    boolean $result = server.isAuthorized($param_String_1, $param_Vector_2, $param_Properties_3);
	    try {
		ObjectOutput out = theCall.getResultStream(true);
		out.writeBoolean($result);
	    } catch (IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	    break;
	}
	    
	case 16:	// isPropertyPresent(String, Properties)
	{
	    String $param_String_1;
	    Properties $param_Properties_2;
	    try {
		ObjectInput in = theCall.getInputStream();
		$param_String_1 = (String) in.readObject();
		$param_Properties_2 = (Properties) in.readObject();
	    } catch (IOException e) {
		throw new UnmarshalException("error unmarshalling arguments", e);
	    } catch (ClassNotFoundException e) {
		throw new UnmarshalException("error unmarshalling arguments", e);
	    } finally {
		theCall.releaseInputStream();
	    }
	    // This is the last table entry; an operation appended to the table would take index 17 and
	    // need both its own case here and a hash mapping above.
	    boolean $result = server.isPropertyPresent($param_String_1, $param_Properties_2);
	    try {
		ObjectOutput out = theCall.getResultStream(true);
		out.writeBoolean($result);
	    } catch (IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	    break;
	}
	    
	default:
	    // Reached only for a non-negative opnum above 16 that carried a matching interface hash,
	    // since the hash branch either sets 0 through 16 or throws.
	    throw new UnmarshalException("invalid method number");
	}
    }
}
