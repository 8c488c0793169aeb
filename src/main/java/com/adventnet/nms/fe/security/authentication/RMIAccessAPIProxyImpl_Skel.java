/*
 * Server-side dispatcher that receives remote calls for an RMIAccessAPIProxyImpl and runs the
 * matching method. dispatch first settles the operation number, either by mapping a method hash or
 * by checking the interface hash. It then reads the arguments from the call's stream in signature
 * order, releases that stream, invokes the target and writes the return value to the result
 * stream. Operation numbers follow the order of the operations table: 0 and 1 are the two getAPI
 * overloads, and 2 is getChallenge.
 */
package com.adventnet.nms.fe.security.authentication;

import com.adventnet.security.authentication.AuthenticationTicket;

import java.io.IOException;
import java.io.ObjectInput;
import java.rmi.MarshalException;
import java.rmi.Remote;
import java.rmi.UnmarshalException;
import java.rmi.server.Operation;
import java.rmi.server.RemoteCall;
import java.rmi.server.Skeleton;
import java.rmi.server.SkeletonMismatchException;

public final class RMIAccessAPIProxyImpl_Skel implements Skeleton {
    private static final Operation[] operations;
    /**
     * A caller that sends a non-negative operation number must also send this value, or dispatch
     * rejects the call.
     */
    private static final long interfaceHash = -4847857760854243419L;
    
    static {
        // Array order defines the operation numbers used by the switch in dispatch.
        operations = new Operation[] { new Operation( "java.rmi.Remote getAPI(java.lang.String, com.adventnet.security.authentication.AuthenticationTicket, java.lang.String)" ), new Operation( "java.rmi.Remote getAPI(java.lang.String, java.lang.String, java.lang.String)" ), new Operation( "java.lang.String getChallenge(java.lang.String)" ) };
    }
    
    public void dispatch(final Remote remote, final RemoteCall remoteCall, int opnum, final long hash) throws Exception {
        // A negative operation number means the method is identified by its hash
        if (opnum < 0) {
            // Each known method hash maps to its table index. For example, 4979149848150101293L
            // becomes 2, getChallenge, which is the same value the AuthenticationAPI stub passes
            // for its own getChallenge.
            if (hash == -1720332085576559568L) {
                opnum = 0;
            }
            else if (hash == 5599419545917467093L) {
                opnum = 1;
            }
            else {
                // Any hash other than the three known ones is refused before any argument is read.
                if (hash != 4979149848150101293L) {
                    throw new UnmarshalException("invalid method hash");
                }
                opnum = 2;
            }
        }
        else if (hash != interfaceHash) {
            throw new SkeletonMismatchException("interface hash mismatch");
        }
        // The cast expects the dispatched object to be an RMIAccessAPIProxyImpl; any other type
        // throws ClassCastException here.
        final RMIAccessAPIProxyImpl rmiAccessAPIProxyImpl = (RMIAccessAPIProxyImpl)remote;
        switch (opnum) {
            case 0: {
                String userName;
                String apiName;
                AuthenticationTicket authenticationTicket;
                try {
                    final ObjectInput inputStream = remoteCall.getInputStream();
                    // Arguments are read in signature order: user name, ticket, API name.
                    userName = (String)inputStream.readObject();
                    authenticationTicket = (AuthenticationTicket)inputStream.readObject();
                    apiName = (String)inputStream.readObject();
                }
                catch (IOException ex) {
                    throw new UnmarshalException("error unmarshalling arguments", ex);
                }
                catch (ClassNotFoundException ex) {
                    throw new UnmarshalException("error unmarshalling arguments", ex);
                }
                finally {
                    // The input stream is released before the target runs, whether reading
                    // succeeded or failed.
                    remoteCall.releaseInputStream();
                }
                // Exceptions from the target, such as RMIAccessException, are not caught here and
                // leave dispatch unchanged.
                final Remote api = rmiAccessAPIProxyImpl.getAPI(userName, authenticationTicket, apiName);
                try {
                    // true marks a normal return, so the caller receives the Remote as a result
                    // rather than as an exception.
                    remoteCall.getResultStream(true).writeObject(api);
                    break;
                }
                catch (IOException ex) {
                    throw new MarshalException("error marshalling return", ex);
                }
            }
            case 1: {
                String userName;
                String password;
                String apiName;
                try {
                    final ObjectInput inputStream = remoteCall.getInputStream();
                    userName = (String)inputStream.readObject();
                    password = (String)inputStream.readObject();
                    apiName = (String)inputStream.readObject();
                }
                catch (IOException ex) {
                    throw new UnmarshalException("error unmarshalling arguments", ex);
                }
                catch (ClassNotFoundException ex) {
                    throw new UnmarshalException("error unmarshalling arguments", ex);
                }
                finally {
                    remoteCall.releaseInputStream();
                }
                // The password overload runs the challenge exchange inside the proxy before
                // answering.
                final Remote api = rmiAccessAPIProxyImpl.getAPI(userName, password, apiName);
                try {
                    remoteCall.getResultStream(true).writeObject(api);
                    break;
                }
                catch (IOException ex) {
                    throw new MarshalException("error marshalling return", ex);
                }
            }
            case 2: {
                String userName;
                try {
                    userName = (String)remoteCall.getInputStream().readObject();
                }
                catch (IOException ex) {
                    throw new UnmarshalException("error unmarshalling arguments", ex);
                }
                catch (ClassNotFoundException ex) {
                    throw new UnmarshalException("error unmarshalling arguments", ex);
                }
                finally {
                    remoteCall.releaseInputStream();
                }
                final String challenge = rmiAccessAPIProxyImpl.getChallenge(userName);
                try {
                    remoteCall.getResultStream(true).writeObject(challenge);
                    break;
                }
                catch (IOException ex) {
                    throw new MarshalException("error marshalling return", ex);
                }
            }
            // Reached only by a non-negative operation number above 2.
            default: {
                throw new UnmarshalException("invalid method number");
            }
        }
    }
    
    public Operation[] getOperations() {
        // A clone is returned so callers cannot change the shared static table.
        return RMIAccessAPIProxyImpl_Skel.operations.clone();
    }
}
