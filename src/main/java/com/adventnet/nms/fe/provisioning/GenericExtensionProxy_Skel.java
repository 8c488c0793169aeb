/*
 * Server-side RMI skeleton that turns an incoming remote call into a method call on a
 * GenericExtensionProxy. dispatch first settles which operation is meant, either from a method
 * hash or from an operation number checked against the interface hash. Each case then reads its
 * String arguments from the call's input stream and releases that stream. It next invokes the
 * matching server method and writes the returned value to the result stream. getOperations exposes
 * the same operation table that the case numbers index.
 */
package com.adventnet.nms.fe.provisioning;

import com.adventnet.nms.provisioning.ProvisioningAPI;
import com.adventnet.nms.provisioning.ext.RemoteMO;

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

public final class GenericExtensionProxy_Skel
    implements Skeleton
{
    /**
     * The position in this array is the opnum used by dispatch, so entry 2, getRemoteMO(String),
     * is handled by case 2; reordering entries without changing the cases would mismatch them.
     */
    private static final Operation[] operations = {
	new Operation("void cleanUpResources()"),
	new Operation("com.adventnet.nms.provisioning.ProvisioningAPI getExtensionAPI(java.lang.String)"),
	new Operation("com.adventnet.nms.provisioning.ext.RemoteMO getRemoteMO(java.lang.String)"),
	new Operation("java.lang.String getResult(java.lang.String)"),
	new Operation("java.lang.String getStatus(java.lang.String)"),
	new Operation("java.lang.String getTemplate(java.lang.String)"),
	new Operation("java.lang.String getTemplate(java.lang.String, java.lang.String)"),
	new Operation("java.lang.String getTemplateList()[]"),
	new Operation("java.lang.String getTemplateParameters(java.lang.String)"),
	new Operation("java.lang.String provision(java.lang.String)")
    };
    
    /**
     * A caller that passes a non-negative opnum is accepted only when it also sends exactly this
     * hash.
     */
    private static final long interfaceHash = -1370396445613398831L;
    
    public void dispatch(Remote obj, RemoteCall call, int opnum, long hash)
	throws Exception
    {
	// A negative opnum means the caller names the method by hash alone, so the hash is mapped to
	// the matching case number here.
	if (opnum < 0) {
	    if (hash == -7754621102471510122L) {
		opnum = 0;
	    } else if (hash == -5223205193717519407L) {
		opnum = 1;
	    } else if (hash == -839459272032905487L) {
		opnum = 2;
	    } else if (hash == 8206639354068456018L) {
		opnum = 3;
	    } else if (hash == -6196225113709580999L) {
		opnum = 4;
	    } else if (hash == -593804649185801458L) {
		opnum = 5;
	    } else if (hash == -4396855540849127780L) {
		opnum = 6;
	    } else if (hash == -1091654325474735445L) {
		opnum = 7;
	    } else if (hash == 6614465449435406615L) {
		opnum = 8;
	    } else if (hash == -6277716210360945238L) {
		opnum = 9;
	    } else {
		// An unknown hash is rejected before any argument is read or any server method runs.
		throw new UnmarshalException("invalid method hash");
	    }
	} else {
	    if (hash != interfaceHash)
		throw new SkeletonMismatchException("interface hash mismatch");
	}
	
	// obj must be a GenericExtensionProxy; any other remote object makes this cast throw
	// ClassCastException.
	GenericExtensionProxy server = (GenericExtensionProxy) obj;
	switch (opnum) {
	case 0:
	    {

		// cleanUpResources takes no arguments, so the input stream is released at once, before the
		// call.
		call.releaseInputStream();
		server.cleanUpResources();
		try {
		    // Asking for the result stream with true signals a normal return; nothing is written
		    // because the method is void.
		    call.getResultStream(true);
		} catch (IOException ex) {
		    throw new MarshalException("error marshalling return", ex);
		}
	    }
	    break;
	    
	case 1:
	    {

		String $param_0;
		try {
		    ObjectInput in = call.getInputStream();
		    // Only IOException and ClassNotFoundException are wrapped below, so an argument that
		    // is not a String escapes dispatch as a ClassCastException.
		    $param_0 = (String) in.readObject();
		} catch (IOException ex) {
		    throw new UnmarshalException("error unmarshalling arguments", ex);
		} catch (ClassNotFoundException ex) {
		    throw new UnmarshalException("error unmarshalling arguments", ex);
		} finally {
		    // The finally block releases the argument stream whether reading succeeded or failed,
		    // and always before the server method runs.
		    call.releaseInputStream();
		}

		// Exceptions thrown by the server method are not caught here and propagate out of
		// dispatch, which declares Exception.
		ProvisioningAPI $result = server.getExtensionAPI (
		    $param_0);

		try {
		    ObjectOutput out = call.getResultStream(true);
		    out.writeObject($result);
		} catch (IOException ex) {
		    throw new MarshalException("error marshalling return", ex);
		}
	    }
	    break;
	    
	case 2:
	    {

		String $param_0;
		try {
		    ObjectInput in = call.getInputStream();
		    $param_0 = (String) in.readObject();
		} catch (IOException ex) {
		    throw new UnmarshalException("error unmarshalling arguments", ex);
		} catch (ClassNotFoundException ex) {
		    throw new UnmarshalException("error unmarshalling arguments", ex);
		} finally {
		    call.releaseInputStream();
		}

		// GenericExtensionProxy.getRemoteMO returns a new RemoteMOProxyImpl wrapper, and that
		// wrapper is what gets written back.
		RemoteMO $result = server.getRemoteMO (
		    $param_0);

		try {
		    ObjectOutput out = call.getResultStream(true);
		    out.writeObject($result);
		} catch (IOException ex) {
		    throw new MarshalException("error marshalling return", ex);
		}
	    }
	    break;
	    
	case 3:
	    {

		String $param_0;
		try {
		    ObjectInput in = call.getInputStream();
		    $param_0 = (String) in.readObject();
		} catch (IOException ex) {
		    throw new UnmarshalException("error unmarshalling arguments", ex);
		} catch (ClassNotFoundException ex) {
		    throw new UnmarshalException("error unmarshalling arguments", ex);
		} finally {
		    call.releaseInputStream();
		}

		String $result = server.getResult (
		    $param_0);

		try {
		    ObjectOutput out = call.getResultStream(true);
		    out.writeObject($result);
		} catch (IOException ex) {
		    throw new MarshalException("error marshalling return", ex);
		}
	    }
	    break;
	    
	case 4:
	    {

		String $param_0;
		try {
		    ObjectInput in = call.getInputStream();
		    $param_0 = (String) in.readObject();
		} catch (IOException ex) {
		    throw new UnmarshalException("error unmarshalling arguments", ex);
		} catch (ClassNotFoundException ex) {
		    throw new UnmarshalException("error unmarshalling arguments", ex);
		} finally {
		    call.releaseInputStream();
		}

		String $result = server.getStatus (
		    $param_0);

		try {
		    ObjectOutput out = call.getResultStream(true);
		    out.writeObject($result);
		} catch (IOException ex) {
		    throw new MarshalException("error marshalling return", ex);
		}
	    }
	    break;
	    
	case 5:
	    {

		String $param_0;
		try {
		    ObjectInput in = call.getInputStream();
		    $param_0 = (String) in.readObject();
		} catch (IOException ex) {
		    throw new UnmarshalException("error unmarshalling arguments", ex);
		} catch (ClassNotFoundException ex) {
		    throw new UnmarshalException("error unmarshalling arguments", ex);
		} finally {
		    call.releaseInputStream();
		}

		String $result = server.getTemplate (
		    $param_0);

		try {
		    ObjectOutput out = call.getResultStream(true);
		    out.writeObject($result);
		} catch (IOException ex) {
		    throw new MarshalException("error marshalling return", ex);
		}
	    }
	    break;
	    
	case 6:
	    {

		String $param_0;
		String $param_1;
		try {
		    ObjectInput in = call.getInputStream();
		    // The two strings are read in the order of the getTemplate(String, String) parameters,
		    // so swapping these reads would swap the arguments.
		    $param_0 = (String) in.readObject();
		    $param_1 = (String) in.readObject();
		} catch (IOException ex) {
		    throw new UnmarshalException("error unmarshalling arguments", ex);
		} catch (ClassNotFoundException ex) {
		    throw new UnmarshalException("error unmarshalling arguments", ex);
		} finally {
		    call.releaseInputStream();
		}

		String $result = server.getTemplate (
		    $param_0, $param_1);

		try {
		    ObjectOutput out = call.getResultStream(true);
		    out.writeObject($result);
		} catch (IOException ex) {
		    throw new MarshalException("error marshalling return", ex);
		}
	    }
	    break;
	    
	case 7:
	    {

		// getTemplateList has no arguments, so the stream is released straight away, as in case 0.
		call.releaseInputStream();
		String[] $result = server.getTemplateList();
		try {
		    ObjectOutput out = call.getResultStream(true);
		    // The whole String array is written as one object.
		    out.writeObject($result);
		} catch (IOException ex) {
		    throw new MarshalException("error marshalling return", ex);
		}
	    }
	    break;
	    
	case 8:
	    {

		String $param_0;
		try {
		    ObjectInput in = call.getInputStream();
		    $param_0 = (String) in.readObject();
		} catch (IOException ex) {
		    throw new UnmarshalException("error unmarshalling arguments", ex);
		} catch (ClassNotFoundException ex) {
		    throw new UnmarshalException("error unmarshalling arguments", ex);
		} finally {
		    call.releaseInputStream();
		}

		String $result = server.getTemplateParameters (
		    $param_0);

		try {
		    ObjectOutput out = call.getResultStream(true);
		    out.writeObject($result);
		} catch (IOException ex) {
		    throw new MarshalException("error marshalling return", ex);
		}
	    }
	    break;
	    
	case 9:
	    {

		String $param_0;
		try {
		    ObjectInput in = call.getInputStream();
		    $param_0 = (String) in.readObject();
		} catch (IOException ex) {
		    throw new UnmarshalException("error unmarshalling arguments", ex);
		} catch (ClassNotFoundException ex) {
		    throw new UnmarshalException("error unmarshalling arguments", ex);
		} finally {
		    call.releaseInputStream();
		}

		String $result = server.provision (
		    $param_0);

		try {
		    ObjectOutput out = call.getResultStream(true);
		    out.writeObject($result);
		} catch (IOException ex) {
		    throw new MarshalException("error marshalling return", ex);
		}
	    }
	    break;
	    
	default:
	    // Reached only when a non-negative opnum outside 0 to 9 came with a matching interface
	    // hash.
	    throw new UnmarshalException("invalid method number");
	}
    }
    
    public Operation[] getOperations() {
	// Returns a shallow copy, so callers cannot replace entries in the shared static table, though
	// the Operation objects themselves are shared.
	return (Operation[]) operations.clone();
    }
    
}
