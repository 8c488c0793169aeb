/*
 * Server-side RMI skeleton that turns one incoming remote call into a local call on a
 * PolicyAPIProxyImpl. dispatch first works out which of the 21 operations is meant, either from a
 * per-method hash or from an operation number checked against the interface hash. It then reads
 * that operation's arguments from the call's input stream, releases the stream, invokes the
 * matching server method and writes its result to the result stream. The position of each entry in
 * the operations table equals the case number that handles it, and getOperations hands out a copy
 * of that table. The class holds no per-call state; both fields are static constants.
 */
package com.adventnet.nms.fe.policy;

import com.adventnet.management.policydb.PolicyAction;
import com.adventnet.management.policydb.PolicyCondition;
import com.adventnet.management.policydb.PolicyEvent;
import com.adventnet.management.policydb.PolicyObject;
import com.adventnet.management.policydb.PolicyObserver;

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

public final class PolicyAPIProxyImpl_Skel
    implements Skeleton
{
    /**
     * Each entry's position is its operation number: entry 0 is handled by case 0 and entry 20 by
     * case 20. Adding or reordering signatures therefore needs the same change in the hash chain
     * and in the switch of dispatch.
     */
    private static final Operation[] operations = {
	new Operation("boolean addAction(java.lang.String, com.adventnet.management.policydb.PolicyAction)"),
	new Operation("boolean addCondition(java.lang.String, com.adventnet.management.policydb.PolicyCondition)"),
	new Operation("boolean addPolicy(com.adventnet.management.policydb.PolicyObject)"),
	new Operation("boolean addPolicyActionAndCondition(java.lang.String, com.adventnet.management.policydb.PolicyAction, com.adventnet.management.policydb.PolicyCondition)"),
	new Operation("boolean deletePolicy(java.lang.String)"),
	new Operation("void executePolicy(com.adventnet.management.policydb.PolicyEvent)"),
	new Operation("java.util.Vector getCompleteList()"),
	new Operation("java.util.Vector getObjectNamesWithProps(java.util.Properties)"),
	new Operation("com.adventnet.management.policydb.PolicyObject getPolicy(java.lang.String)"),
	new Operation("com.adventnet.management.policydb.PolicyObject getPolicy(java.lang.String, boolean)"),
	new Operation("java.util.Hashtable getPolicyConfParameters()"),
	new Operation("java.util.Vector getPolicyNames()"),
	new Operation("java.util.Properties getPropertiesOfObject(java.lang.String)"),
	new Operation("boolean isInitialized()"),
	new Operation("void policyStatusUpdate(java.util.Properties)"),
	new Operation("boolean register(com.adventnet.management.policydb.PolicyObserver)"),
	new Operation("void removeAllObservers()"),
	new Operation("boolean removeObserver(com.adventnet.management.policydb.PolicyObserver)"),
	new Operation("void setPolicyStatus(java.lang.String, int)"),
	new Operation("boolean stopPolicy(java.lang.String)"),
	new Operation("boolean updatePolicy(java.lang.String, java.util.Properties)")
    };
    
    /**
     * Compared with the hash the caller sends whenever it passes a non-negative operation number;
     * a different value means the caller's stub was generated from a different interface
     * definition than this skeleton.
     */
    private static final long interfaceHash = -2454145962408088497L;
    
    /**
     * Resolves the operation, unmarshals the arguments, invokes the server and marshals the reply.
     * Failures while reading arguments become UnmarshalException and failures while writing the
     * result become MarshalException. Any exception thrown by the server method itself passes out
     * of dispatch unchanged.
     */
    public void dispatch(Remote obj, RemoteCall call, int opnum, long hash)
	throws Exception
    {
	// A negative opnum means the caller names the method only by its method hash, so each known
	// hash is mapped to its table index. For example, hash 3013511531808724377L selects 0, which
	// is addAction. A hash not in the chain is rejected before any argument is read.
	if (opnum < 0) {
	    if (hash == 3013511531808724377L) {
		opnum = 0;
	    } else if (hash == 2029128966320042618L) {
		opnum = 1;
	    } else if (hash == -5975920454117639378L) {
		opnum = 2;
	    } else if (hash == -7339119331943485137L) {
		opnum = 3;
	    } else if (hash == -4404869345249471882L) {
		opnum = 4;
	    } else if (hash == 1449293626336086411L) {
		opnum = 5;
	    } else if (hash == 7759144329937907649L) {
		opnum = 6;
	    } else if (hash == 5605228135763525714L) {
		opnum = 7;
	    } else if (hash == 9156796954154993923L) {
		opnum = 8;
	    } else if (hash == -5225076657428073260L) {
		opnum = 9;
	    } else if (hash == 5910801335580606183L) {
		opnum = 10;
	    } else if (hash == -1747184969858803437L) {
		opnum = 11;
	    } else if (hash == -3623265860312733156L) {
		opnum = 12;
	    } else if (hash == -9085314404410485318L) {
		opnum = 13;
	    } else if (hash == -8074983911628486327L) {
		opnum = 14;
	    } else if (hash == -925354144021133533L) {
		opnum = 15;
	    } else if (hash == -4697982203562010153L) {
		opnum = 16;
	    } else if (hash == 5647566533302083865L) {
		opnum = 17;
	    } else if (hash == 5874619270848577236L) {
		opnum = 18;
	    } else if (hash == -7556010865293115983L) {
		opnum = 19;
	    } else if (hash == 8178984826952259239L) {
		opnum = 20;
	    } else {
		throw new UnmarshalException("invalid method hash");
	    }
	} else {
	    // With a caller-supplied opnum only the interface hash is checked here; an opnum above 20
	    // is still rejected later by the default case.
	    if (hash != interfaceHash)
		throw new SkeletonMismatchException("interface hash mismatch");
	}
	
	// obj must be a PolicyAPIProxyImpl; any other remote object fails this cast with
	// ClassCastException before any argument is read.
	PolicyAPIProxyImpl server = (PolicyAPIProxyImpl) obj;
	switch (opnum) {
	// Every case follows the same sequence: read the arguments in exactly the order, and with the
	// same primitive or object calls, that the stub used to write them; release the input stream;
	// call the server; then open the result stream and write the return value.
	case 0: // addAction(java.lang.String, com.adventnet.management.policydb.PolicyAction)
	{
	    java.lang.String $param_String_1;
	    com.adventnet.management.policydb.PolicyAction $param_PolicyAction_2;
	    try {
		ObjectInput in = call.getInputStream();
		$param_String_1 = (java.lang.String) in.readObject();
		$param_PolicyAction_2 = (com.adventnet.management.policydb.PolicyAction)
		    in.readObject();
	    } catch (java.io.IOException e) {
		// Both kinds of read failure, stream errors and classes that cannot be loaded for a
		// received object, reach the caller as the same UnmarshalException with the cause kept.
		throw new UnmarshalException("error unmarshalling arguments", e);
	    } catch (java.lang.ClassNotFoundException e) {
		throw new UnmarshalException("error unmarshalling arguments", e);
	    } finally {
		// Runs on success and on failure, so the input stream is released before either the server
		// method runs or the UnmarshalException leaves dispatch.
		call.releaseInputStream();
	    }
	    // If the server method throws, this case ends here without opening a result stream, and
	    // the exception propagates out of dispatch.
	    boolean $result = server.addAction($param_String_1, $param_PolicyAction_2);
	    try {
		// true marks a normal return; the boolean goes out as a primitive, so the stub side has to
		// read it with readBoolean rather than readObject.
		ObjectOutput out = call.getResultStream(true);
		out.writeBoolean($result);
	    } catch (java.io.IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	    break;
	}
	
	// Same shape as addAction, differing only in the second argument's type and the server method
	// called.
	case 1: // addCondition(java.lang.String, com.adventnet.management.policydb.PolicyCondition)
	{
	    java.lang.String $param_String_1;
	    com.adventnet.management.policydb.PolicyCondition $param_PolicyCondition_2;
	    try {
		ObjectInput in = call.getInputStream();
		$param_String_1 = (java.lang.String) in.readObject();
		$param_PolicyCondition_2 = (com.adventnet.management.policydb.PolicyCondition)
		    in.readObject();
	    } catch (java.io.IOException e) {
		throw new UnmarshalException("error unmarshalling arguments", e);
	    } catch (java.lang.ClassNotFoundException e) {
		throw new UnmarshalException("error unmarshalling arguments", e);
	    } finally {
		call.releaseInputStream();
	    }
	    boolean $result = server.addCondition($param_String_1, $param_PolicyCondition_2);
	    try {
		ObjectOutput out = call.getResultStream(true);
		out.writeBoolean($result);
	    } catch (java.io.IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	    break;
	}
	
	case 2: // addPolicy(com.adventnet.management.policydb.PolicyObject)
	{
	    com.adventnet.management.policydb.PolicyObject $param_PolicyObject_1;
	    try {
		ObjectInput in = call.getInputStream();
		$param_PolicyObject_1 = (com.adventnet.management.policydb.PolicyObject)
		    in.readObject();
	    } catch (java.io.IOException e) {
		throw new UnmarshalException("error unmarshalling arguments", e);
	    } catch (java.lang.ClassNotFoundException e) {
		throw new UnmarshalException("error unmarshalling arguments", e);
	    } finally {
		call.releaseInputStream();
	    }
	    boolean $result = server.addPolicy($param_PolicyObject_1);
	    try {
		ObjectOutput out = call.getResultStream(true);
		out.writeBoolean($result);
	    } catch (java.io.IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	    break;
	}
	
	// Three arguments, read in declaration order; a failure on any read aborts the call before the
	// server is touched.
	case 3: // addPolicyActionAndCondition(java.lang.String, com.adventnet.management.policydb.PolicyAction, com.adventnet.management.policydb.PolicyCondition)
	{
	    java.lang.String $param_String_1;
	    com.adventnet.management.policydb.PolicyAction $param_PolicyAction_2;
	    com.adventnet.management.policydb.PolicyCondition $param_PolicyCondition_3;
	    try {
		ObjectInput in = call.getInputStream();
		$param_String_1 = (java.lang.String) in.readObject();
		$param_PolicyAction_2 = (com.adventnet.management.policydb.PolicyAction)
		    in.readObject();
		$param_PolicyCondition_3 = (com.adventnet.management.policydb.PolicyCondition)
		    in.readObject();
	    } catch (java.io.IOException e) {
		throw new UnmarshalException("error unmarshalling arguments", e);
	    } catch (java.lang.ClassNotFoundException e) {
		throw new UnmarshalException("error unmarshalling arguments", e);
	    } finally {
		call.releaseInputStream();
	    }
	    boolean $result = server.addPolicyActionAndCondition($param_String_1,
								 $param_PolicyAction_2,
								 $param_PolicyCondition_3);
	    try {
		ObjectOutput out = call.getResultStream(true);
		out.writeBoolean($result);
	    } catch (java.io.IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	    break;
	}
	
	case 4: // deletePolicy(java.lang.String)
	{
	    java.lang.String $param_String_1;
	    try {
		ObjectInput in = call.getInputStream();
		$param_String_1 = (java.lang.String) in.readObject();
	    } catch (java.io.IOException e) {
		throw new UnmarshalException("error unmarshalling arguments", e);
	    } catch (java.lang.ClassNotFoundException e) {
		throw new UnmarshalException("error unmarshalling arguments", e);
	    } finally {
		call.releaseInputStream();
	    }
	    // Whatever boolean the server returns is passed back unchanged; this skeleton attaches no
	    // meaning to true or false.
	    boolean $result = server.deletePolicy($param_String_1);
	    try {
		ObjectOutput out = call.getResultStream(true);
		out.writeBoolean($result);
	    } catch (java.io.IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	    break;
	}
	
	case 5: // executePolicy(com.adventnet.management.policydb.PolicyEvent)
	{
	    com.adventnet.management.policydb.PolicyEvent $param_PolicyEvent_1;
	    try {
		ObjectInput in = call.getInputStream();
		$param_PolicyEvent_1 = (com.adventnet.management.policydb.PolicyEvent)
		    in.readObject();
	    } catch (java.io.IOException e) {
		throw new UnmarshalException("error unmarshalling arguments", e);
	    } catch (java.lang.ClassNotFoundException e) {
		throw new UnmarshalException("error unmarshalling arguments", e);
	    } finally {
		call.releaseInputStream();
	    }
	    // For a void method the result stream is still opened after the call returns, with nothing
	    // written; opening it is what tells the caller the method completed normally.
	    server.executePolicy($param_PolicyEvent_1);
	    try {
		ObjectOutput out = call.getResultStream(true);
	    } catch (java.io.IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	    break;
	}
	
	case 6: // getCompleteList()
	{
	    // No arguments to read, so the input stream is released at once, before the server is
	    // invoked.
	    call.releaseInputStream();
	    java.util.Vector $result = server.getCompleteList();
	    try {
		ObjectOutput out = call.getResultStream(true);
		// Object results go through writeObject, so a null Vector from the server reaches the
		// caller as null rather than failing here.
		out.writeObject($result);
	    } catch (java.io.IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	    break;
	}
	
	case 7: // getObjectNamesWithProps(java.util.Properties)
	{
	    java.util.Properties $param_0_1;
	    try {
		ObjectInput in = call.getInputStream();
		// The Properties arrives as one serialized object; if its class cannot be resolved here,
		// the ClassNotFoundException becomes an UnmarshalException.
		$param_0_1 = (java.util.Properties) in.readObject();
	    } catch (java.io.IOException e) {
		throw new UnmarshalException("error unmarshalling arguments", e);
	    } catch (java.lang.ClassNotFoundException e) {
		throw new UnmarshalException("error unmarshalling arguments", e);
	    } finally {
		call.releaseInputStream();
	    }
	    java.util.Vector $result = server.getObjectNamesWithProps($param_0_1);
	    try {
		ObjectOutput out = call.getResultStream(true);
		out.writeObject($result);
	    } catch (java.io.IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	    break;
	}
	
	// getPolicy is overloaded, so cases 8 and 9 share a name and are told apart only by the opnum
	// or method hash resolved above.
	case 8: // getPolicy(java.lang.String)
	{
	    java.lang.String $param_String_1;
	    try {
		ObjectInput in = call.getInputStream();
		$param_String_1 = (java.lang.String) in.readObject();
	    } catch (java.io.IOException e) {
		throw new UnmarshalException("error unmarshalling arguments", e);
	    } catch (java.lang.ClassNotFoundException e) {
		throw new UnmarshalException("error unmarshalling arguments", e);
	    } finally {
		call.releaseInputStream();
	    }
	    com.adventnet.management.policydb.PolicyObject $result = server.getPolicy($param_String_1);
	    try {
		ObjectOutput out = call.getResultStream(true);
		out.writeObject($result);
	    } catch (java.io.IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	    break;
	}
	
	case 9: // getPolicy(java.lang.String, boolean)
	{
	    java.lang.String $param_String_1;
	    boolean $param_boolean_2;
	    try {
		ObjectInput in = call.getInputStream();
		$param_String_1 = (java.lang.String) in.readObject();
		// The flag follows the String on the stream as a primitive, so it must be read with
		// readBoolean after readObject, in this order.
		$param_boolean_2 = in.readBoolean();
	    } catch (java.io.IOException e) {
		throw new UnmarshalException("error unmarshalling arguments", e);
	    } catch (java.lang.ClassNotFoundException e) {
		throw new UnmarshalException("error unmarshalling arguments", e);
	    } finally {
		call.releaseInputStream();
	    }
	    com.adventnet.management.policydb.PolicyObject $result = server.getPolicy($param_String_1,
										       $param_boolean_2);
	    try {
		ObjectOutput out = call.getResultStream(true);
		out.writeObject($result);
	    } catch (java.io.IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	    break;
	}
	
	// No-argument operation: as with getCompleteList, the input is released first and the
	// Hashtable is written as an object.
	case 10: // getPolicyConfParameters()
	{
	    call.releaseInputStream();
	    java.util.Hashtable $result = server.getPolicyConfParameters();
	    try {
		ObjectOutput out = call.getResultStream(true);
		out.writeObject($result);
	    } catch (java.io.IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	    break;
	}
	
	case 11: // getPolicyNames()
	{
	    call.releaseInputStream();
	    java.util.Vector $result = server.getPolicyNames();
	    try {
		ObjectOutput out = call.getResultStream(true);
		out.writeObject($result);
	    } catch (java.io.IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	    break;
	}
	
	case 12: // getPropertiesOfObject(java.lang.String)
	{
	    java.lang.String $param_String_1;
	    try {
		ObjectInput in = call.getInputStream();
		$param_String_1 = (java.lang.String) in.readObject();
	    } catch (java.io.IOException e) {
		throw new UnmarshalException("error unmarshalling arguments", e);
	    } catch (java.lang.ClassNotFoundException e) {
		throw new UnmarshalException("error unmarshalling arguments", e);
	    } finally {
		call.releaseInputStream();
	    }
	    java.util.Properties $result = server.getPropertiesOfObject($param_String_1);
	    try {
		ObjectOutput out = call.getResultStream(true);
		out.writeObject($result);
	    } catch (java.io.IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	    break;
	}
	
	case 13: // isInitialized()
	{
	    call.releaseInputStream();
	    // No arguments; the server's boolean is written back as a primitive.
	    boolean $result = server.isInitialized();
	    try {
		ObjectOutput out = call.getResultStream(true);
		out.writeBoolean($result);
	    } catch (java.io.IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	    break;
	}
	
	case 14: // policyStatusUpdate(java.util.Properties)
	{
	    java.util.Properties $param_Properties_1;
	    try {
		ObjectInput in = call.getInputStream();
		$param_Properties_1 = (java.util.Properties) in.readObject();
	    } catch (java.io.IOException e) {
		throw new UnmarshalException("error unmarshalling arguments", e);
	    } catch (java.lang.ClassNotFoundException e) {
		throw new UnmarshalException("error unmarshalling arguments", e);
	    } finally {
		call.releaseInputStream();
	    }
	    // Void like executePolicy: an empty normal result is sent once the server returns.
	    server.policyStatusUpdate($param_Properties_1);
	    try {
		ObjectOutput out = call.getResultStream(true);
	    } catch (java.io.IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	    break;
	}
	
	case 15: // register(com.adventnet.management.policydb.PolicyObserver)
	{
	    com.adventnet.management.policydb.PolicyObserver $param_PolicyObserver_1;
	    try {
		ObjectInput in = call.getInputStream();
		$param_PolicyObserver_1 = (com.adventnet.management.policydb.PolicyObserver)
		    in.readObject();
	    } catch (java.io.IOException e) {
		throw new UnmarshalException("error unmarshalling arguments", e);
	    } catch (java.lang.ClassNotFoundException e) {
		throw new UnmarshalException("error unmarshalling arguments", e);
	    } finally {
		call.releaseInputStream();
	    }
	    // The observer is deserialized like any other object argument before register receives it,
	    // and a boolean comes back.
	    boolean $result = server.register($param_PolicyObserver_1);
	    try {
		ObjectOutput out = call.getResultStream(true);
		out.writeBoolean($result);
	    } catch (java.io.IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	    break;
	}
	
	case 16: // removeAllObservers()
	{
	    // No arguments and no return value: the input stream is released first, and an empty
	    // normal result follows the server call.
	    call.releaseInputStream();
	    server.removeAllObservers();
	    try {
		ObjectOutput out = call.getResultStream(true);
	    } catch (java.io.IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	    break;
	}
	
	case 17: // removeObserver(com.adventnet.management.policydb.PolicyObserver)
	{
	    com.adventnet.management.policydb.PolicyObserver $param_PolicyObserver_1;
	    try {
		ObjectInput in = call.getInputStream();
		$param_PolicyObserver_1 = (com.adventnet.management.policydb.PolicyObserver)
		    in.readObject();
	    } catch (java.io.IOException e) {
		throw new UnmarshalException("error unmarshalling arguments", e);
	    } catch (java.lang.ClassNotFoundException e) {
		throw new UnmarshalException("error unmarshalling arguments", e);
	    } finally {
		call.releaseInputStream();
	    }
	    // Mirror of register: one observer in, one boolean out.
	    boolean $result = server.removeObserver($param_PolicyObserver_1);
	    try {
		ObjectOutput out = call.getResultStream(true);
		out.writeBoolean($result);
	    } catch (java.io.IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	    break;
	}
	
	case 18: // setPolicyStatus(java.lang.String, int)
	{
	    java.lang.String $param_String_1;
	    int $param_int_2;
	    try {
		ObjectInput in = call.getInputStream();
		$param_String_1 = (java.lang.String) in.readObject();
		// The int follows the String as a primitive and must be read with readInt in this
		// position.
		$param_int_2 = in.readInt();
	    } catch (java.io.IOException e) {
		throw new UnmarshalException("error unmarshalling arguments", e);
	    } catch (java.lang.ClassNotFoundException e) {
		throw new UnmarshalException("error unmarshalling arguments", e);
	    } finally {
		call.releaseInputStream();
	    }
	    server.setPolicyStatus($param_String_1, $param_int_2);
	    try {
		ObjectOutput out = call.getResultStream(true);
	    } catch (java.io.IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	    break;
	}
	
	case 19: // stopPolicy(java.lang.String)
	{
	    java.lang.String $param_String_1;
	    try {
		ObjectInput in = call.getInputStream();
		$param_String_1 = (java.lang.String) in.readObject();
	    } catch (java.io.IOException e) {
		throw new UnmarshalException("error unmarshalling arguments", e);
	    } catch (java.lang.ClassNotFoundException e) {
		throw new UnmarshalException("error unmarshalling arguments", e);
	    } finally {
		call.releaseInputStream();
	    }
	    boolean $result = server.stopPolicy($param_String_1);
	    try {
		ObjectOutput out = call.getResultStream(true);
		out.writeBoolean($result);
	    } catch (java.io.IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	    break;
	}
	
	case 20: // updatePolicy(java.lang.String, java.util.Properties)
	{
	    java.lang.String $param_String_1;
	    java.util.Properties $param_Properties_2;
	    try {
		ObjectInput in = call.getInputStream();
		$param_String_1 = (java.lang.String) in.readObject();
		// Both arguments are objects; the Properties is read second, matching its position in the
		// signature.
		$param_Properties_2 = (java.util.Properties) in.readObject();
	    } catch (java.io.IOException e) {
		throw new UnmarshalException("error unmarshalling arguments", e);
	    } catch (java.lang.ClassNotFoundException e) {
		throw new UnmarshalException("error unmarshalling arguments", e);
	    } finally {
		call.releaseInputStream();
	    }
	    boolean $result = server.updatePolicy($param_String_1,
						   $param_Properties_2);
	    try {
		ObjectOutput out = call.getResultStream(true);
		out.writeBoolean($result);
	    } catch (java.io.IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	    break;
	}
	
	default:
	    // Reached only through a caller-supplied opnum outside 0 to 20, since the hash chain
	    // yields only those values.
	    throw new UnmarshalException("invalid method number");
	}
    }
    
    public Operation[] getOperations() {
	// Returns a clone so callers cannot replace entries of the shared static table; array clones
	// are shallow, so the Operation objects themselves are shared.
	return operations.clone();
    }
}
