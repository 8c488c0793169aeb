/*
 * Server-side RMI skeleton that turns an incoming remote call into a call on a GenericBEAPIImpl
 * object. dispatch first settles the operation number, then a switch reads that operation's
 * arguments, invokes the matching server method and writes its result. The operation number comes
 * from a per-method hash when the caller sent a negative opnum, or from an operations index
 * checked against interfaceHash. The operations table and interfaceHash must match
 * GenericBEAPIImpl_Stub, which sends the same indices and hashes.
 */
package com.adventnet.nms.commonbe;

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

public final class GenericBEAPIImpl_Skel implements Skeleton
    {
	/**
	 * Index i here is case i in dispatch and the index the stub passes to newCall, so any reorder
	 * or insertion must be made the same way in the stub and in the switch.
	 */
	private static final Operation[] operations = {
	    new Operation("long checkHeartBeat()"),
	    new Operation("com.adventnet.nms.commonbe.BEServerContext getBEServerContext()"),
	    new Operation("com.adventnet.nms.commonbe.FileData getFileData(java.lang.String)"),
	    new Operation("com.adventnet.nms.commonbe.FileData getFileData(java.lang.String, int)[]"),
	    new Operation("com.adventnet.nms.commonbe.FileData getFileData(java.lang.String[])[]"),
	    new Operation("boolean isReadyForConnection()"),
	    new Operation("java.lang.String registerForStandByServer(java.util.Properties)"),
	    new Operation("void unregisterForStandByServer(java.lang.String)")
	};
		
	private static final long interfaceHash = 2530720739765349012L;

    
	public Operation[] getOperations() {
	    // Returns a copy so a caller cannot replace entries of the shared static table.
	    return operations.clone();
	}

    
	public void dispatch(Remote obj, RemoteCall call, int opnum, long hash)
	    throws Exception
	{
	    // A negative opnum means the caller named the method by hash, as the stub does when
	    // useNewInvoke is true; for example -4466585669848486131 becomes opnum 0, checkHeartBeat,
	    // the same constant the stub sends for it. An unknown hash is rejected before any argument
	    // is read.
	    if (opnum < 0) {
		if (hash == -4466585669848486131L)
		    opnum = 0;
		else if (hash == -898054394866364505L)
		    opnum = 1;
		else if (hash == -6494871221745682227L)
		    opnum = 2;
		else if (hash == 7950846500399267484L)
		    opnum = 3;
		else if (hash == -6733208175808588765L)
		    opnum = 4;
		else if (hash == 7849835492456662082L)
		    opnum = 5;
		else if (hash == 8698912451843837288L)
		    opnum = 6;
		else if (hash == -3448695061231438438L)
		    opnum = 7;
		else
		    throw new UnmarshalException("invalid method hash");
	    }
	    else
	    {
		// With an explicit opnum the caller must send interfaceHash instead; any other value fails
		// with SkeletonMismatchException.
		if (hash != interfaceHash)
		    throw new SkeletonMismatchException("interface hash mismatch");
	    }

	    // A remote object of any other class makes this cast throw ClassCastException.
	    GenericBEAPIImpl server = (GenericBEAPIImpl) obj;
	    switch (opnum) {
		
	    case 0:	
		{
		    // There are no arguments, so the input is released at once, before the server method
		    // runs and before the result stream is opened.
		    call.releaseInputStream();
		    long $result_0 = server.checkHeartBeat();
		    
		    try {
			// true marks a normal return; writeLong pairs with readLong on the stub's older path.
			ObjectOutput out = call.getResultStream(true);
			out.writeLong($result_0);
		    }
		    catch (IOException e) {
			// Only failures while writing the result become MarshalException; an exception from
			// checkHeartBeat itself propagates out of dispatch as is.
			throw new MarshalException("error marshalling return", e);
		    }
		    break;
		}
		
	    case 1:	
		{
		    call.releaseInputStream();
		    BEServerContext $result_1 = server.getBEServerContext();
		    
		    try {
			ObjectOutput out = call.getResultStream(true);
			out.writeObject($result_1);
		    }
		    catch (IOException e) {
			throw new MarshalException("error marshalling return", e);
		    }
		    break;
		}
		
	    case 2:	
		{
		    String $param_String_1;
		    
		    try {
			ObjectInput in = call.getInputStream();
			// Argument types and order must mirror what the stub writes for this operation; an
			// object of the wrong class fails the cast with ClassCastException, which is not
			// converted here.
			$param_String_1 = (String)in.readObject();
		    }
		    catch (IOException e) {
			throw new UnmarshalException("error unmarshalling arguments", e);
		    }
		    catch (ClassNotFoundException e) {
			throw new UnmarshalException("error unmarshalling arguments", e);
		    }
		    finally {
			// Released in finally so the input is freed even when reading the arguments fails.
			call.releaseInputStream();
		    }
		    
		    FileData $result_2 = server.getFileData($param_String_1);
		    
		    try {
			ObjectOutput out = call.getResultStream(true);
			out.writeObject($result_2);
		    }
		    catch (IOException e) {
			throw new MarshalException("error marshalling return", e);
		    }
		    break;
		}
		
	    case 3:	
		{
		    String $param_String_1;
		    int $param_int_2;
		    
		    try {
			ObjectInput in = call.getInputStream();
			$param_String_1 = (String)in.readObject();
			// The int follows the String on the stream because the stub writes them with
			// writeObject and then writeInt.
			$param_int_2 = in.readInt();
		    }
		    catch (IOException e) {
			throw new UnmarshalException("error unmarshalling arguments", e);
		    }
		    catch (ClassNotFoundException e) {
			throw new UnmarshalException("error unmarshalling arguments", e);
		    }
		    finally {
			call.releaseInputStream();
		    }
		    
		    FileData $result_3[] = server.getFileData($param_String_1, $param_int_2);
		    
		    try {
			ObjectOutput out = call.getResultStream(true);
			out.writeObject($result_3);
		    }
		    catch (IOException e) {
			throw new MarshalException("error marshalling return", e);
		    }
		    break;
		}
		
	    case 4:	
		{
		    String $param_arrayOf_String_1[];
		    
		    try {
			ObjectInput in = call.getInputStream();
			$param_arrayOf_String_1 = (String[])in.readObject();
		    }
		    catch (IOException e) {
			throw new UnmarshalException("error unmarshalling arguments", e);
		    }
		    catch (ClassNotFoundException e) {
			throw new UnmarshalException("error unmarshalling arguments", e);
		    }
		    finally {
			call.releaseInputStream();
		    }
		    
		    FileData $result_4[] = server.getFileData($param_arrayOf_String_1);
		    
		    try {
			ObjectOutput out = call.getResultStream(true);
			out.writeObject($result_4);
		    }
		    catch (IOException e) {
			throw new MarshalException("error marshalling return", e);
		    }
		    break;
		}
		
	    case 5:	
		{
		    call.releaseInputStream();
		    boolean $result_5 = server.isReadyForConnection();
		    
		    try {
			ObjectOutput out = call.getResultStream(true);
			out.writeBoolean($result_5);
		    }
		    catch (IOException e) {
			throw new MarshalException("error marshalling return", e);
		    }
		    break;
		}
		
	    case 6:	
		{
		    Properties $param_Properties_1;
		    
		    try {
			ObjectInput in = call.getInputStream();
			$param_Properties_1 = (Properties)in.readObject();
		    }
		    catch (IOException e) {
			throw new UnmarshalException("error unmarshalling arguments", e);
		    }
		    catch (ClassNotFoundException e) {
			throw new UnmarshalException("error unmarshalling arguments", e);
		    }
		    finally {
			call.releaseInputStream();
		    }
		    
		    String $result_6 = server.registerForStandByServer($param_Properties_1);
		    
		    try {
			ObjectOutput out = call.getResultStream(true);
			out.writeObject($result_6);
		    }
		    catch (IOException e) {
			throw new MarshalException("error marshalling return", e);
		    }
		    break;
		}
		
	    case 7:	
		{
		    String $param_String_1;
		    
		    try {
			ObjectInput in = call.getInputStream();
			$param_String_1 = (String)in.readObject();
		    }
		    catch (IOException e) {
			throw new UnmarshalException("error unmarshalling arguments", e);
		    }
		    catch (ClassNotFoundException e) {
			throw new UnmarshalException("error unmarshalling arguments", e);
		    }
		    finally {
			call.releaseInputStream();
		    }
		    
		    server.unregisterForStandByServer($param_String_1);
		    
		    try {
			// A void method still opens the result stream with normal status and writes nothing,
			// so the caller sees a successful return.
			ObjectOutput out = call.getResultStream(true);
		    }
		    catch (IOException e) {
			throw new MarshalException("error marshalling return", e);
		    }
		    break;
		}
		
	    default:
		// Reached only by a non-negative opnum above 7 whose interface hash matched, since hashed
		// calls either resolve to 0 through 7 or fail earlier.
		throw new UnmarshalException("invalid method number");
	    }
	}
	
    }
