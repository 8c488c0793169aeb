/*
 * Dispatches incoming RMI calls to a ProvisioningAPIImpl on the server side. Each of nine
 * operations has a slot in the operations array, and dispatch takes either a per-method hash,
 * which it maps to that slot, or a slot number checked against the interface hash. For the chosen
 * slot it reads any String arguments from the call, releases the input stream, calls the matching
 * server method and writes the return value to the result stream. Exceptions thrown by the server
 * methods are not caught here and pass out of dispatch.
 */
package com.adventnet.nms.provisioning.server;

import com.adventnet.nms.provisioning.ProvisioningAPI;

import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.rmi.MarshalException;
import java.rmi.Remote;
import java.rmi.UnmarshalException;
import java.rmi.server.Operation;
import java.rmi.server.RemoteCall;
import java.rmi.server.Skeleton;
import java.rmi.server.SkeletonMismatchException;

public final class ProvisioningAPIImpl_Skel implements Skeleton
{
    /**
     * The array index is the operation number used by the switch in dispatch, so changing the
     * order changes what each number calls.
     */
    private static final Operation[] operations = new Operation[] {
        new Operation("void cleanUpResources()"),
        new Operation("com.adventnet.nms.provisioning.ProvisioningAPI getExtensionAPI(java.lang.String)"),
        new Operation("java.lang.String getResult(java.lang.String)"),
        new Operation("java.lang.String getStatus(java.lang.String)"),
        new Operation("java.lang.String getTemplate(java.lang.String)"),
        new Operation("java.lang.String getTemplate(java.lang.String, java.lang.String)"),
        new Operation("java.lang.String getTemplateList()[]"),
        new Operation("java.lang.String getTemplateParameters(java.lang.String)"),
        new Operation("java.lang.String provision(java.lang.String)") };
    
    /**
     * Compared only when a caller names the operation by number.
     */
    private static final long interfaceHash = -5366116101256897432L;
    
    public Operation[] getOperations() 
    {
        // A copy is returned so callers cannot replace entries in the shared static array.
        return (Operation[]) operations.clone();
    }
    
    public void dispatch(Remote obj, RemoteCall call, int opnum, long hash)
        throws Exception
    {
        // A negative opnum means the caller names the method by its hash; each known hash maps to
        // one slot, and any other hash is rejected.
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
                throw new UnmarshalException("invalid method hash");
            }     
        } else {
            // With an explicit operation number the caller's interface hash must match exactly,
            // otherwise the number might point to a different method.
            if (hash != interfaceHash)
                throw new SkeletonMismatchException("interface hash mismatch");
        }
        
        // A ClassCastException results if obj is of any other type.
        ProvisioningAPIImpl server =  (ProvisioningAPIImpl) obj;
        switch (opnum) {
        case 0: 
        {
            // With no arguments to read, the input stream is released at once, before the server
            // method runs.
            call.releaseInputStream();
            server.cleanUpResources();
            try {
                // Passing true marks a normal return; for a void method nothing further is
                // written.
                call.getResultStream(true);
            } catch (java.io.IOException e) {
                throw new MarshalException("error marshalling return", e);
            }
        }
        return ;
        case 1: 
        {
            ProvisioningAPI ret;
            String _arg0;
            try {
                ObjectInput ins = call.getInputStream();
                // A value of another type fails this cast with a ClassCastException, which these
                // catch clauses do not handle.
                _arg0 = (String)ins.readObject();
            } catch (java.io.IOException e) {
                throw new UnmarshalException("error unmarshalling arguments", e);
            } catch (java.lang.ClassNotFoundException e) {
                throw new UnmarshalException("error unmarshalling arguments", e);
            } finally {
                // Released in finally, so the input stream is freed even when reading fails, and
                // always before the server method runs.
                call.releaseInputStream();
            }
            // An exception from the server method leaves dispatch before any result stream is
            // opened.
            ret = server.getExtensionAPI(_arg0);
            try {
                ObjectOutput out = call.getResultStream(true);
                // The returned object is written with writeObject, so it goes through RMI's object
                // output stream like any other value.
                out.writeObject(ret);
            } catch (java.io.IOException e) {
                throw new MarshalException("error marshalling return", e);
            }
        }
        return ;
        case 2: 
        {
            String ret;
            String _arg0;
            try {
                ObjectInput ins = call.getInputStream();
                _arg0 = (String)ins.readObject();
            } catch (java.io.IOException e) {
                throw new UnmarshalException("error unmarshalling arguments", e);
            } catch (java.lang.ClassNotFoundException e) {
                throw new UnmarshalException("error unmarshalling arguments", e);
            } finally {
                call.releaseInputStream();
            }
            ret = server.getResult(_arg0);
            try {
                ObjectOutput out = call.getResultStream(true);
                out.writeObject(ret);
            } catch (java.io.IOException e) {
                throw new MarshalException("error marshalling return", e);
            }
        }
        return ;
        case 3: 
        {
            String ret;
            String _arg0;
            try {
                ObjectInput ins = call.getInputStream();
                _arg0 = (String)ins.readObject();
            } catch (java.io.IOException e) {
                throw new UnmarshalException("error unmarshalling arguments", e);
            } catch (java.lang.ClassNotFoundException e) {
                throw new UnmarshalException("error unmarshalling arguments", e);
            } finally {
                call.releaseInputStream();
            }
            ret = server.getStatus(_arg0);
            try {
                ObjectOutput out = call.getResultStream(true);
                out.writeObject(ret);
            } catch (java.io.IOException e) {
                throw new MarshalException("error marshalling return", e);
            }
        }
        return ;
        case 4: 
        {
            String ret;
            String _arg0;
            try {
                ObjectInput ins = call.getInputStream();
                _arg0 = (String)ins.readObject();
            } catch (java.io.IOException e) {
                throw new UnmarshalException("error unmarshalling arguments", e);
            } catch (java.lang.ClassNotFoundException e) {
                throw new UnmarshalException("error unmarshalling arguments", e);
            } finally {
                call.releaseInputStream();
            }
            ret = server.getTemplate(_arg0);
            try {
                ObjectOutput out = call.getResultStream(true);
                out.writeObject(ret);
            } catch (java.io.IOException e) {
                throw new MarshalException("error marshalling return", e);
            }
        }
        return ;
        case 5: 
        {
            String ret;
            String _arg0;
            String _arg1;
            try {
                ObjectInput ins = call.getInputStream();
                // The arguments are read in declared order, template name first, to match the
                // two-String signature in slot 5.
                _arg0 = (String)ins.readObject();
                _arg1 = (String)ins.readObject();
            } catch (java.io.IOException e) {
                throw new UnmarshalException("error unmarshalling arguments", e);
            } catch (java.lang.ClassNotFoundException e) {
                throw new UnmarshalException("error unmarshalling arguments", e);
            } finally {
                call.releaseInputStream();
            }
            ret = server.getTemplate(_arg0, _arg1);
            try {
                ObjectOutput out = call.getResultStream(true);
                out.writeObject(ret);
            } catch (java.io.IOException e) {
                throw new MarshalException("error marshalling return", e);
            }
        }
        return ;
        case 6: 
        {
            String[] ret;
            call.releaseInputStream();
            // The String array is returned to the caller as one serialised object.
            ret = server.getTemplateList();
            try {
                ObjectOutput out = call.getResultStream(true);
                out.writeObject(ret);
            } catch (java.io.IOException e) {
                throw new MarshalException("error marshalling return", e);
            }
        }
        return ;
        case 7: 
        {
            String ret;
            String _arg0;
            try {
                ObjectInput ins = call.getInputStream();
                _arg0 = (String)ins.readObject();
            } catch (java.io.IOException e) {
                throw new UnmarshalException("error unmarshalling arguments", e);
            } catch (java.lang.ClassNotFoundException e) {
                throw new UnmarshalException("error unmarshalling arguments", e);
            } finally {
                call.releaseInputStream();
            }
            ret = server.getTemplateParameters(_arg0);
            try {
                ObjectOutput out = call.getResultStream(true);
                out.writeObject(ret);
            } catch (java.io.IOException e) {
                throw new MarshalException("error marshalling return", e);
            }
        }
        return ;
        case 8: 
        {
            String ret;
            String _arg0;
            try {
                ObjectInput ins = call.getInputStream();
                _arg0 = (String)ins.readObject();
            } catch (java.io.IOException e) {
                throw new UnmarshalException("error unmarshalling arguments", e);
            } catch (java.lang.ClassNotFoundException e) {
                throw new UnmarshalException("error unmarshalling arguments", e);
            } finally {
                call.releaseInputStream();
            }
            // Slot 8 is the last one, matching the final entry in operations.
            ret = server.provision(_arg0);
            try {
                ObjectOutput out = call.getResultStream(true);
                out.writeObject(ret);
            } catch (java.io.IOException e) {
                throw new MarshalException("error marshalling return", e);
            }
        }
        return ;
        default:
            // Reached only when an explicit operation number lies outside 0 to 8 and the interface
            // hash still matched.
            throw new UnmarshalException("invalid method number");
        }
    }
}
