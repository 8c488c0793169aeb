/*
 * Unmarshals incoming remote calls for AuthObserverImpl and dispatches them; update(String,
 * Properties) is the only operation. The call's arguments are read and the stream released before
 * update runs. A normal return then only opens the result stream, since update returns nothing.
 */
package com.adventnet.nms.fe.security.authorization;

public final class AuthObserverImpl_Skel
    implements java.rmi.server.Skeleton
{
    private static final java.rmi.server.Operation[] operations = {
        
        new java.rmi.server.Operation("void update(java.lang.String, java.util.Properties)")
        
    };
        
    /**
     * Checked against the client's hash when the call gives a non-negative operation number.
     */
    private static final long interfaceHash = 3495009030414604132L;
        
    public java.rmi.server.Operation[] getOperations() {
	return operations.clone();
    }

    public void dispatch(java.rmi.Remote obj,
			 java.rmi.server.RemoteCall call,
			 int opnum,
			 long hash)
	throws java.lang.Exception
    {
        // A negative operation number means the hash names the method; only update's hash is
        // accepted and is mapped to operation 0.
        if (opnum < 0) {
            if (hash != -4179931176155017945L) {
                throw new java.rmi.UnmarshalException("invalid method hash");
            }
            opnum = 0;
        } else if (hash != interfaceHash) {
            throw new java.rmi.server.SkeletonMismatchException("interface hash mismatch");
        }
	AuthObserverImpl server = (AuthObserverImpl) obj;
	switch (opnum)
        {
	  case 0: // update(String, Properties)
	    {
                String type;
                java.util.Properties devPros;
                try {
                    java.io.ObjectInput in = call.getInputStream();
		    type = (String) in.readObject();
		    devPros = (java.util.Properties) in.readObject();
                } catch (java.io.IOException e) {
                    throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
		} catch (java.lang.ClassNotFoundException e) {
                    throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
                } finally {
                    // Released in finally, so the input stream is freed even when unmarshalling
                    // fails.
                    call.releaseInputStream();
                }
		server.update(type, devPros);
		try {
		    // Passing true marks a normal return; update is void, so nothing else is written.
		    call.getResultStream(true);
		} catch (java.io.IOException e) {
                    throw new java.rmi.MarshalException("error marshalling return", e);
                }
		break;
	    }
            
	  // Any operation number other than 0 is rejected.
	  default:
            throw new java.rmi.UnmarshalException("invalid method number");
	}
    }
}
