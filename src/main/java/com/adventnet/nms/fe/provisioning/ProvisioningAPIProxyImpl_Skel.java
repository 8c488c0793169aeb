/*
 * Serves incoming remote calls for a ProvisioningAPIProxyImpl: for each call it works out which
 * method is wanted, reads that method's arguments from the call's input stream, invokes it on the
 * server object, and writes the return value to the result stream. A caller names the method
 * either by a per-method hash, sent with a negative opnum and mapped here to an index, or by the
 * index itself, which is accepted only together with the matching interface hash. Every case
 * releases the input stream before invoking the server, wraps read failures in UnmarshalException
 * and write failures in MarshalException. Exceptions thrown by the server method itself leave
 * dispatch unchanged, before any result stream is opened.
 */
package com.adventnet.nms.fe.provisioning;

// RMI skeleton dispatching remote calls to ProvisioningAPIProxyImpl.

public final class ProvisioningAPIProxyImpl_Skel
    implements java.rmi.server.Skeleton
{
    /**
     * Signatures in index order, sorted by method name; the case numbers in dispatch and the
     * hash-to-index mapping use these same positions, so reordering this array means changing
     * both.
     */
    private static final java.rmi.server.Operation[] operations = {
	new java.rmi.server.Operation("void cleanUpResources()"),
	new java.rmi.server.Operation("com.adventnet.nms.provisioning.ProvisioningAPI getExtensionAPI(java.lang.String)"),
	new java.rmi.server.Operation("java.lang.String getResult(java.lang.String)"),
	new java.rmi.server.Operation("java.lang.String getStatus(java.lang.String)"),
	new java.rmi.server.Operation("java.lang.String getTemplate(java.lang.String)"),
	new java.rmi.server.Operation("java.lang.String getTemplate(java.lang.String, java.lang.String)"),
	new java.rmi.server.Operation("java.lang.String getTemplateList()[]"),
	new java.rmi.server.Operation("java.lang.String getTemplateParameters(java.lang.String)"),
	new java.rmi.server.Operation("java.lang.String provision(java.lang.String)")
    };
    
    /**
     * A caller that sends an index instead of a method hash must also send this value; otherwise
     * SkeletonMismatchException is thrown.
     */
    private static final long interfaceHash = -5366116101256897432L;
    
    public void dispatch(java.rmi.Remote obj, java.rmi.server.RemoteCall theCall, int opnum, long hash)
	throws java.lang.Exception
    {
	// A negative opnum means the caller identified the method by its hash; each known hash is
	// turned into an index, e.g. the hash tested for slot 5 selects the two-argument getTemplate,
	// and an unknown hash raises UnmarshalException.
	if (opnum < 0) {
	    if (hash == -7754621102471510122L) {
		opnum = 0;
	    } else if (hash == -5223205193717519407L) {
		opnum = 1;
	    } else if (hash == 8206639354068456018L) {
		opnum = 2;
	    } else if (hash == -6196225113709580999L) {
		opnum = 3;
	    } else if (hash == -593804649185801458L) {
		opnum = 4;
	    } else if (hash == -4396855540849127780L) {
		opnum = 5;
	    } else if (hash == -1091654325474735445L) {
		opnum = 6;
	    } else if (hash == 6614465449435406615L) {
		opnum = 7;
	    } else if (hash == -6277716210360945238L) {
		opnum = 8;
	    } else {
		throw new java.rmi.UnmarshalException("invalid method hash");
	    }
	} else {
	    if (hash != interfaceHash)
		throw new java.rmi.server.SkeletonMismatchException("interface hash mismatch");
	}
	
	// Throws ClassCastException if the remote object is not a ProvisioningAPIProxyImpl.
	com.adventnet.nms.fe.provisioning.ProvisioningAPIProxyImpl server = (com.adventnet.nms.fe.provisioning.ProvisioningAPIProxyImpl) obj;
	switch (opnum) {
	case 0:
	    {
		// Index 0 has no arguments, so the input is released at once; the result stream is still
		// opened with true to signal a normal return, though nothing is written for void.
		theCall.releaseInputStream();
		server.cleanUpResources();
		try {
		    theCall.getResultStream(true);
		} catch (java.io.IOException iOException) {
		    throw new java.rmi.MarshalException("error marshalling return",
							iOException);
		}
		break;
	    }
	case 1:
	    {
		// Index 1 reads one String; the finally releases the input stream even when reading fails,
		// and always before the server call.
		java.lang.String a1;
		try {
		    java.io.ObjectInput in = theCall.getInputStream();
		    a1 = (java.lang.String)in.readObject();
		} catch (java.io.IOException iOException) {
		    throw new java.rmi.UnmarshalException("error unmarshalling arguments",
							  iOException);
		} catch (java.lang.ClassNotFoundException classNotFoundException) {
		    throw new java.rmi.UnmarshalException("error unmarshalling arguments",
							  classNotFoundException);
		} finally {
		    theCall.releaseInputStream();
		}
		// An ExtensionNotFoundException from the server propagates out of dispatch here, before
		// the result stream is opened.
		com.adventnet.nms.provisioning.ProvisioningAPI $result = server.getExtensionAPI(a1);
		try {
		    java.io.ObjectOutput out = theCall.getResultStream(true);
		    // The returned ProvisioningAPI is written with writeObject like any other result.
		    out.writeObject($result);
		} catch (java.io.IOException iOException) {
		    throw new java.rmi.MarshalException("error marshalling return",
							iOException);
		}
		break;
	    }
	case 2:
	    {
		// Index 2, getResult, follows the same read-call-write pattern with one String argument.
		java.lang.String a1;
		try {
		    java.io.ObjectInput in = theCall.getInputStream();
		    a1 = (java.lang.String)in.readObject();
		} catch (java.io.IOException iOException) {
		    throw new java.rmi.UnmarshalException("error unmarshalling arguments",
							  iOException);
		} catch (java.lang.ClassNotFoundException classNotFoundException) {
		    throw new java.rmi.UnmarshalException("error unmarshalling arguments",
							  classNotFoundException);
		} finally {
		    theCall.releaseInputStream();
		}
		java.lang.String $result = server.getResult(a1);
		try {
		    java.io.ObjectOutput out = theCall.getResultStream(true);
		    out.writeObject($result);
		} catch (java.io.IOException iOException) {
		    throw new java.rmi.MarshalException("error marshalling return",
							iOException);
		}
		break;
	    }
	case 3:
	    {
		// Index 3, getStatus, takes one String argument.
		java.lang.String a1;
		try {
		    java.io.ObjectInput in = theCall.getInputStream();
		    a1 = (java.lang.String)in.readObject();
		} catch (java.io.IOException iOException) {
		    throw new java.rmi.UnmarshalException("error unmarshalling arguments",
							  iOException);
		} catch (java.lang.ClassNotFoundException classNotFoundException) {
		    throw new java.rmi.UnmarshalException("error unmarshalling arguments",
							  classNotFoundException);
		} finally {
		    theCall.releaseInputStream();
		}
		java.lang.String $result = server.getStatus(a1);
		try {
		    java.io.ObjectOutput out = theCall.getResultStream(true);
		    out.writeObject($result);
		} catch (java.io.IOException iOException) {
		    throw new java.rmi.MarshalException("error marshalling return",
							iOException);
		}
		break;
	    }
	case 4:
	    {
		// Index 4 is the one-argument getTemplate.
		java.lang.String a1;
		try {
		    java.io.ObjectInput in = theCall.getInputStream();
		    a1 = (java.lang.String)in.readObject();
		} catch (java.io.IOException iOException) {
		    throw new java.rmi.UnmarshalException("error unmarshalling arguments",
							  iOException);
		} catch (java.lang.ClassNotFoundException classNotFoundException) {
		    throw new java.rmi.UnmarshalException("error unmarshalling arguments",
							  classNotFoundException);
		} finally {
		    theCall.releaseInputStream();
		}
		java.lang.String $result = server.getTemplate(a1);
		try {
		    java.io.ObjectOutput out = theCall.getResultStream(true);
		    out.writeObject($result);
		} catch (java.io.IOException iOException) {
		    throw new java.rmi.MarshalException("error marshalling return",
							iOException);
		}
		break;
	    }
	case 5:
	    {
		// Index 5 reads the two arguments in the order the caller wrote them: template name, then
		// extension name.
		java.lang.String a1;
		java.lang.String a2;
		try {
		    java.io.ObjectInput in = theCall.getInputStream();
		    a1 = (java.lang.String)in.readObject();
		    a2 = (java.lang.String)in.readObject();
		} catch (java.io.IOException iOException) {
		    throw new java.rmi.UnmarshalException("error unmarshalling arguments",
							  iOException);
		} catch (java.lang.ClassNotFoundException classNotFoundException) {
		    throw new java.rmi.UnmarshalException("error unmarshalling arguments",
							  classNotFoundException);
		} finally {
		    theCall.releaseInputStream();
		}
		java.lang.String $result = server.getTemplate(a1, a2);
		try {
		    java.io.ObjectOutput out = theCall.getResultStream(true);
		    out.writeObject($result);
		} catch (java.io.IOException iOException) {
		    throw new java.rmi.MarshalException("error marshalling return",
							iOException);
		}
		break;
	    }
	case 6:
	    {
		// Index 6, getTemplateList, takes no arguments; the String array is written back as a
		// single object.
		theCall.releaseInputStream();
		java.lang.String[] $result = server.getTemplateList();
		try {
		    java.io.ObjectOutput out = theCall.getResultStream(true);
		    out.writeObject($result);
		} catch (java.io.IOException iOException) {
		    throw new java.rmi.MarshalException("error marshalling return",
							iOException);
		}
		break;
	    }
	case 7:
	    {
		java.lang.String a1;
		try {
		    java.io.ObjectInput in = theCall.getInputStream();
		    a1 = (java.lang.String)in.readObject();
		} catch (java.io.IOException iOException) {
		    throw new java.rmi.UnmarshalException("error unmarshalling arguments",
							  iOException);
		} catch (java.lang.ClassNotFoundException classNotFoundException) {
		    throw new java.rmi.UnmarshalException("error unmarshalling arguments",
							  classNotFoundException);
		} finally {
		    theCall.releaseInputStream();
		}
		// Index 7, getTemplateParameters, takes one String argument.
		java.lang.String $result = server.getTemplateParameters(a1);
		try {
		    java.io.ObjectOutput out = theCall.getResultStream(true);
		    out.writeObject($result);
		} catch (java.io.IOException iOException) {
		    throw new java.rmi.MarshalException("error marshalling return",
							iOException);
		}
		break;
	    }
	case 8:
	    {
		java.lang.String a1;
		try {
		    java.io.ObjectInput in = theCall.getInputStream();
		    a1 = (java.lang.String)in.readObject();
		} catch (java.io.IOException iOException) {
		    throw new java.rmi.UnmarshalException("error unmarshalling arguments",
							  iOException);
		} catch (java.lang.ClassNotFoundException classNotFoundException) {
		    throw new java.rmi.UnmarshalException("error unmarshalling arguments",
							  classNotFoundException);
		} finally {
		    theCall.releaseInputStream();
		}
		// Index 8: the provision argument string goes to the server as received and its String
		// reply is returned.
		java.lang.String $result = server.provision(a1);
		try {
		    java.io.ObjectOutput out = theCall.getResultStream(true);
		    out.writeObject($result);
		} catch (java.io.IOException iOException) {
		    throw new java.rmi.MarshalException("error marshalling return",
							iOException);
		}
		break;
	    }
	default:
	    // Only a nonnegative index above 8 can reach here, since negative values were already
	    // mapped or rejected above.
	    throw new java.rmi.UnmarshalException("invalid method number");
	}
    }
    
    public java.rmi.server.Operation[] getOperations() {
	// A clone is returned so callers cannot change the table that dispatch indexes into.
	return (java.rmi.server.Operation[]) operations.clone();
    }
    
}
