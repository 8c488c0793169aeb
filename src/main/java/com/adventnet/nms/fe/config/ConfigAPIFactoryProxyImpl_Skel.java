/*
 * Server-side RMI dispatcher for ConfigAPIFactoryProxyImpl. It maps an incoming call to one of two
 * operations, reads the single String argument from the call stream, invokes the matching method
 * on the server object and writes the result back. A caller names the operation either by a
 * per-method hash, signalled by a negative opnum, or by an index checked against the interface
 * hash. Both paths end in the same switch.
 */
package com.adventnet.nms.fe.config;

public final class ConfigAPIFactoryProxyImpl_Skel implements java.rmi.server.Skeleton
{
    /**
     * Order matters: index 0 is the audit getter and index 1 the configuration getter, matching
     * the case numbers in dispatch.
     */
    private static final java.rmi.server.Operation[] operations = {
        new java.rmi.server.Operation("com.adventnet.management.config.DeviceAuditAPI getDeviceAuditAPI(java.lang.String)"),
        new java.rmi.server.Operation("com.adventnet.management.config.DeviceConfigurationAPI getDeviceConfigurationAPI(java.lang.String)")
    };

    private static final long interfaceHash = -4967501383345024436L;




    public java.rmi.server.Operation[] getOperations() {
        // Returns a copy, so callers cannot change the shared static table.
        return (java.rmi.server.Operation[]) operations.clone();
    }





    public void dispatch(java.rmi.Remote obj,
                         java.rmi.server.RemoteCall call,
                         int opnum, long hash)
        throws Exception
    {
        // A negative opnum means the method was named by its hash; each known hash becomes its
        // operation index, and any other hash is rejected.
        if (opnum < 0) {
            if (hash == -1338835702178569349L) {
                opnum = 0;
            } else if (hash == 1115629948424896249L) {
                opnum = 1;
            } else {
                throw new java.rmi.UnmarshalException("invalid method hash");
            }
        } else {
            // When an explicit index is given, the caller's interface hash must equal this
            // class's, or the two sides disagree on the method set.
            if (hash != interfaceHash)
                throw new java.rmi.server.SkeletonMismatchException("interface hash mismatch");
        }

        com.adventnet.nms.fe.config.ConfigAPIFactoryProxyImpl server = (com.adventnet.nms.fe.config.ConfigAPIFactoryProxyImpl) obj;
        switch (opnum) {
        case 0:
            {

                String $param_String_1;
                try {
                    java.io.ObjectInput in = call.getInputStream();
                    $param_String_1 = (String) in.readObject();
                } catch (java.io.IOException e) {
                    throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
                } catch (java.lang.ClassNotFoundException e) {
                    throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
                } finally {
                    // The argument stream is released whether or not reading succeeded, and before
                    // the server method runs.
                    call.releaseInputStream();
                }
                // Exceptions thrown by the server method leave dispatch unwrapped; only
                // marshalling errors are converted.
                com.adventnet.management.config.DeviceAuditAPI $result = server.getDeviceAuditAPI($param_String_1);
                try {
                    // Passing true asks for a result stream that marks a normal return.
                    java.io.ObjectOutput out = call.getResultStream(true);
                    out.writeObject($result);
                } catch (java.io.IOException e) {
                    throw new java.rmi.MarshalException("error marshalling return", e);
                }
                break;
            }

        case 1:
            {

                String $param_String_1;
                try {
                    java.io.ObjectInput in = call.getInputStream();
                    $param_String_1 = (String) in.readObject();
                } catch (java.io.IOException e) {
                    throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
                } catch (java.lang.ClassNotFoundException e) {
                    throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
                } finally {
                    call.releaseInputStream();
                }
                com.adventnet.management.config.DeviceConfigurationAPI $result = server.getDeviceConfigurationAPI($param_String_1);
                try {
                    java.io.ObjectOutput out = call.getResultStream(true);
                    out.writeObject($result);
                } catch (java.io.IOException e) {
                    throw new java.rmi.MarshalException("error marshalling return", e);
                }
                break;
            }

        default:
            // Reached for any non-negative index other than 0 or 1.
            throw new java.rmi.UnmarshalException("invalid method number");
        }
    }
}
