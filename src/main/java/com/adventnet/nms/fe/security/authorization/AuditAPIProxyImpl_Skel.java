/*
 * Receives incoming RMI calls for AuditAPIProxyImpl on the server side and turns them into local
 * method calls. dispatch first settles which of the six operations is meant, either from a
 * per-method hash when the operation number is negative or from the operation number after
 * checking the interface hash. It then reads the arguments from the call's input stream, releases
 * that stream, invokes the matching method on the server object and writes any return value to the
 * result stream. The operation order matches the operations table and the operation numbers the
 * stub sends, so the three must change together.
 */
package com.adventnet.nms.fe.security.authorization;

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

public final class AuditAPIProxyImpl_Skel implements Skeleton
{
    /**
     * Operation signatures indexed by operation number; indexes 0 to 5 line up with the case
     * labels in dispatch and with the numbers the stub passes to newCall.
     */
    private static final Operation[] operations = {new Operation("void audit(java.lang.String, java.util.Properties)"), new Operation("void clearAudit(java.lang.String, java.util.Properties)"), new Operation("int getAuditLevel()"), new Operation("java.util.Vector getAuditTrails(java.lang.String, java.util.Properties)"), new Operation("void init(java.lang.Object)"), new Operation("void setAuditLevel(int)")};
    /**
     * Must equal the stub's interfaceHash; calls that give an operation number are rejected when
     * the two differ.
     */
    private static final long interfaceHash = -7093486583075776242L;

    public void dispatch(Remote remoteobj, RemoteCall call, int opnum, long hash) throws Exception
    {
        // A negative opnum means the caller named the method by hash alone, as the stub does when
        // useNewInvoke is set; each hash is the one the stub sends for that method, so
        // 2150600707615262415L maps to 3, getAuditTrails.
        if(opnum < 0)
        {
            if(hash == 5975448972478847766L)
            {
                opnum = 0;
            }
            else if(hash == -6132893342419532669L)
            {
                opnum = 1;
            }
            else if(hash == -5051163128420072896L)
            {
                opnum = 2;
            }
            else if(hash == 2150600707615262415L)
            {
                opnum = 3;
            }
            else if(hash == -5959005821997279769L)
            {
                opnum = 4;
            }
            else if(hash == 5507092775147811389L)
            {
                opnum = 5;
            }
            else
            {
                // Unknown hashes are refused before anything is read from the call.
                throw new UnmarshalException("invalid method hash");
            }
        }
        else if(hash != interfaceHash)
        {
            throw new SkeletonMismatchException("interface hash mismatch");
        }

        // The cast throws ClassCastException if the skeleton is handed any other remote object.
        AuditAPIProxyImpl server = (AuditAPIProxyImpl)remoteobj;
        switch(opnum)
        {
            case 0:
            {
                java.lang.String $param_String_1;
                java.util.Properties $param_Properties_2;
                // Arguments are read in the order the stub writes them: the category string first,
                // then the Properties.
                try
                {
                    ObjectInput in = call.getInputStream();
                    $param_String_1 = (String)in.readObject();
                    $param_Properties_2 = (Properties)in.readObject();
                }
                catch(IOException iOException)
                {
                    throw new UnmarshalException("error unmarshalling arguments", iOException);
                }
                catch(ClassNotFoundException classNotFoundException)
                {
                    throw new UnmarshalException("error unmarshalling arguments", classNotFoundException);
                }
                finally
                {
                    // Releasing in finally frees the input stream even when unmarshalling fails,
                    // and it happens before the result stream is opened.
                    call.releaseInputStream();
                }
                // Exceptions thrown by the server method, including AuditException, leave dispatch
                // here before any result stream is opened, so the caller of dispatch reports them.
                server.audit($param_String_1, $param_Properties_2);
                try
                {
                    // getResultStream(true) marks a normal return; void methods write nothing
                    // further to it.
                    call.getResultStream(true);
                    break;
                }
                catch(IOException iOException)
                {
                    throw new MarshalException("error marshalling return", iOException);
                }
            }
            case 1:
            {
                java.lang.String $param_String_1;
                java.util.Properties $param_Properties_2;
                try
                {
                    ObjectInput in = call.getInputStream();
                    $param_String_1 = (String)in.readObject();
                    $param_Properties_2 = (Properties)in.readObject();
                }
                catch(IOException iOException)
                {
                    throw new UnmarshalException("error unmarshalling arguments", iOException);
                }
                catch(ClassNotFoundException classNotFoundException)
                {
                    throw new UnmarshalException("error unmarshalling arguments", classNotFoundException);
                }
                finally
                {
                    call.releaseInputStream();
                }
                server.clearAudit($param_String_1, $param_Properties_2);
                try
                {
                    call.getResultStream(true);
                    break;
                }
                catch(IOException iOException)
                {
                    throw new MarshalException("error marshalling return", iOException);
                }
            }
            case 2:
            {
                // getAuditLevel takes no arguments, so the input stream is released without being
                // read.
                call.releaseInputStream();
                int result = server.getAuditLevel();
                try
                {
                    ObjectOutput out = call.getResultStream(true);
                    // Written as a primitive int, matching the stub's readInt on its
                    // operation-number path.
                    out.writeInt(result);
                    break;
                }
                catch(IOException iOException)
                {
                    throw new MarshalException("error marshalling return", iOException);
                }
            }
            case 3:
            {
                java.lang.String $param_String_1;
                java.util.Properties $param_Properties_2;
                try
                {
                    ObjectInput in = call.getInputStream();
                    $param_String_1 = (String)in.readObject();
                    $param_Properties_2 = (Properties)in.readObject();
                }
                catch(IOException iOException)
                {
                    throw new UnmarshalException("error unmarshalling arguments", iOException);
                }
                catch(ClassNotFoundException classNotFoundException)
                {
                    throw new UnmarshalException("error unmarshalling arguments", classNotFoundException);
                }
                finally
                {
                    call.releaseInputStream();
                }
                java.util.Vector result = server.getAuditTrails($param_String_1, $param_Properties_2);
                try
                {
                    ObjectOutput out = call.getResultStream(true);
                    // The Vector is serialized together with its elements, so every element has to
                    // be serializable for the reply to be sent.
                    out.writeObject(result);
                    break;
                }
                catch(IOException iOException)
                {
                    throw new MarshalException("error marshalling return", iOException);
                }
            }
            case 4:
            {
                java.lang.Object $param_Object_1;
                try
                {
                    ObjectInput in = call.getInputStream();
                    // Any object type may arrive here; if its class cannot be loaded on this side,
                    // the resulting ClassNotFoundException becomes an UnmarshalException.
                    $param_Object_1 = in.readObject();
                }
                catch(IOException iOException)
                {
                    throw new UnmarshalException("error unmarshalling arguments", iOException);
                }
                catch(ClassNotFoundException classNotFoundException)
                {
                    throw new UnmarshalException("error unmarshalling arguments", classNotFoundException);
                }
                finally
                {
                    call.releaseInputStream();
                }
                server.init($param_Object_1);
                try
                {
                    call.getResultStream(true);
                    break;
                }
                catch(IOException iOException)
                {
                    throw new MarshalException("error marshalling return", iOException);
                }
            }
            case 5:
            {
                int $param_int_1;
                try
                {
                    ObjectInput in = call.getInputStream();
                    // A primitive read cannot raise ClassNotFoundException, so only IOException is
                    // caught here.
                    $param_int_1 = in.readInt();
                }
                catch(IOException iOException)
                {
                    throw new UnmarshalException("error unmarshalling arguments", iOException);
                }
                finally
                {
                    call.releaseInputStream();
                }
                server.setAuditLevel($param_int_1);
                try
                {
                    call.getResultStream(true);
                    break;
                }
                catch(IOException iOException)
                {
                    throw new MarshalException("error marshalling return", iOException);
                }
            }
            default:
                // Reached when a non-negative opnum outside 0 to 5 arrives with the correct
                // interface hash.
                throw new UnmarshalException("invalid method number");
        }
    }

    public Operation[] getOperations()
    {
        // Returns a copy so callers cannot replace or reorder entries in the shared static table.
        return operations.clone();
    }
}
