/*
 * Client-side proxy that turns AuditAPI calls into RMI invocations on a remote AuditAPIProxyImpl.
 * A static initializer checks whether RemoteRef offers an invoke that takes a Method and a hash;
 * when it does, each method passes its reflective Method, boxed arguments and a per-method hash to
 * that invoke. Otherwise each method opens a call with its operation number and the interface
 * hash, writes its arguments itself, invokes, reads any result and calls done. Both paths share
 * the same exception handling: remote, audit and unchecked exceptions pass through unchanged, and
 * any other checked exception is wrapped in UnexpectedException.
 */
package com.adventnet.nms.fe.security.authorization;

import com.adventnet.security.audit.AuditAPI;
import com.adventnet.security.audit.AuditException;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.rmi.MarshalException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.UnmarshalException;
import java.rmi.server.Operation;
import java.rmi.server.RemoteCall;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;
import java.util.Properties;
import java.util.Vector;

public final class AuditAPIProxyImpl_Stub extends RemoteStub implements AuditAPI, Remote
{
    /**
     * Same table and order as the skeleton's; the index given to newCall picks the operation on
     * the server.
     */
    private static final Operation[] operations = {new Operation("void audit(java.lang.String, java.util.Properties)"), new Operation("void clearAudit(java.lang.String, java.util.Properties)"), new Operation("int getAuditLevel()"), new Operation("java.util.Vector getAuditTrails(java.lang.String, java.util.Properties)"), new Operation("void init(java.lang.Object)"), new Operation("void setAuditLevel(int)")};
    /**
     * Sent with every operation-number call; the skeleton rejects the call if this differs from
     * its own value.
     */
    private static final long interfaceHash = -7093486583075776242L;
    /**
     * Fixed serialization version, so a stub serialized to a client is read back against a
     * matching class.
     */
    private static final long serialVersionUID = 2L;
    /**
     * Set once in the static initializer and read by every method to choose the hash-based or the
     * operation-number call path.
     */
    private static boolean useNewInvoke;
    /**
     * Reflective handles passed to RemoteRef.invoke on the hash-based path; they stay null when
     * the probe for that invoke fails, since the lookups that fill them are skipped.
     */
    private static java.lang.reflect.Method auditMethod;
    private static java.lang.reflect.Method clearAuditMethod;
    private static java.lang.reflect.Method getAuditLevelMethod;
    private static java.lang.reflect.Method getAuditTrailsMethod;
    private static java.lang.reflect.Method initMethod;
    private static java.lang.reflect.Method setAuditLevelMethod;
    /**
     * Class caches filled by loadClass on first use; the null checks below mean each class is
     * loaded once even though several lookups test it.
     */
    static java.lang.Class remoteRefClass;
    static java.lang.Class remoteClass;
    static java.lang.Class methodClass;
    static java.lang.Class objectArrayClass;
    static java.lang.Class auditApiClass;
    static java.lang.Class stringClass;
    static java.lang.Class propertiesClass;
    static java.lang.Class objectClass;

    static
    {
        try
        {
            // Probing for invoke(Remote, Method, Object[], long) decides the path: if RemoteRef
            // lacks it, getMethod throws NoSuchMethodException and the catch below selects the
            // operation-number path.
            java.lang.Class cl = (remoteRefClass != null ? remoteRefClass : (remoteRefClass = AuditAPIProxyImpl_Stub.loadClass("java.rmi.server.RemoteRef"))), params[] =
            {
                (remoteClass != null ? remoteClass : (remoteClass = AuditAPIProxyImpl_Stub.loadClass("java.rmi.Remote"))),
                (methodClass != null ? methodClass : (methodClass = AuditAPIProxyImpl_Stub.loadClass("java.lang.reflect.Method"))),
                (objectArrayClass != null ? objectArrayClass : (objectArrayClass = AuditAPIProxyImpl_Stub.loadClass("[Ljava.lang.Object;"))),
                long.class
            };
            cl.getMethod("invoke", params);
            // Set before the Method lookups, so a NoSuchMethodException from any of them also
            // lands in the catch and turns the flag back to false.
            useNewInvoke = true;
            auditMethod = (auditApiClass != null ? auditApiClass : (auditApiClass = AuditAPIProxyImpl_Stub.loadClass("com.adventnet.security.audit.AuditAPI"))).getMethod("audit", new java.lang.Class[] {
                (stringClass != null ? stringClass : (stringClass = AuditAPIProxyImpl_Stub.loadClass("java.lang.String"))),
                (propertiesClass != null ? propertiesClass : (propertiesClass = AuditAPIProxyImpl_Stub.loadClass("java.util.Properties")))
            });
            clearAuditMethod = (auditApiClass != null ? auditApiClass : (auditApiClass = AuditAPIProxyImpl_Stub.loadClass("com.adventnet.security.audit.AuditAPI"))).getMethod("clearAudit", new java.lang.Class[] {
                (stringClass != null ? stringClass : (stringClass = AuditAPIProxyImpl_Stub.loadClass("java.lang.String"))),
                (propertiesClass != null ? propertiesClass : (propertiesClass = AuditAPIProxyImpl_Stub.loadClass("java.util.Properties")))
            });
            getAuditLevelMethod = (auditApiClass != null ? auditApiClass : (auditApiClass = AuditAPIProxyImpl_Stub.loadClass("com.adventnet.security.audit.AuditAPI"))).getMethod("getAuditLevel", new java.lang.Class[] {});
            getAuditTrailsMethod = (auditApiClass != null ? auditApiClass : (auditApiClass = AuditAPIProxyImpl_Stub.loadClass("com.adventnet.security.audit.AuditAPI"))).getMethod("getAuditTrails", new java.lang.Class[] {
                (stringClass != null ? stringClass : (stringClass = AuditAPIProxyImpl_Stub.loadClass("java.lang.String"))),
                (propertiesClass != null ? propertiesClass : (propertiesClass = AuditAPIProxyImpl_Stub.loadClass("java.util.Properties")))
            });
            initMethod = (auditApiClass != null ? auditApiClass : (auditApiClass = AuditAPIProxyImpl_Stub.loadClass("com.adventnet.security.audit.AuditAPI"))).getMethod("init", new java.lang.Class[] {
                (objectClass != null ? objectClass : (objectClass = AuditAPIProxyImpl_Stub.loadClass("java.lang.Object")))
            });
            setAuditLevelMethod = (auditApiClass != null ? auditApiClass : (auditApiClass = AuditAPIProxyImpl_Stub.loadClass("com.adventnet.security.audit.AuditAPI"))).getMethod("setAuditLevel", new java.lang.Class[] {
                int.class
            });
        }
        catch(NoSuchMethodException noSuch)
        {
            useNewInvoke = false;
        }
    }

    /**
     * Leaves the inherited ref null; calls need the RemoteRef constructor below to have a target.
     */
    public AuditAPIProxyImpl_Stub()
    {
    }

    public AuditAPIProxyImpl_Stub(RemoteRef ref)
    {
        super(ref);
    }

    /**
     * On the operation-number path audit is operation 0, and the string then the Properties are
     * written, the order in which the skeleton reads them.
     */
    public void audit(String $param_String_1, Properties $param_Properties_2) throws AuditException, RemoteException
    {
        try
        {
            if(useNewInvoke)
            {
                Object args[] = {$param_String_1, $param_Properties_2};
                // This hash is the one the skeleton maps to operation 0 when no operation number
                // is given.
                ref.invoke(this, auditMethod, args, 5975448972478847766L);
            }
            else
            {
                RemoteCall call = ref.newCall(this, operations, 0, interfaceHash);
                try
                {
                    ObjectOutput out = call.getOutputStream();
                    out.writeObject($param_String_1);
                    out.writeObject($param_Properties_2);
                }
                catch(IOException iOException)
                {
                    throw new MarshalException("error marshalling arguments", iOException);
                }
                // invoke sends the call and waits for the reply, then done lets the reference
                // clean up or reuse the connection; nothing is read back because audit returns
                // void.
                ref.invoke(call);
                ref.done(call);
            }
        }
        catch(RuntimeException runtimeException)
        {
            throw runtimeException;
        }
        catch(RemoteException remoteException)
        {
            throw remoteException;
        }
        catch(AuditException auditException)
        {
            throw auditException;
        }
        catch(Exception exception)
        {
            // Only checked exceptions that AuditAPI does not declare reach here, because the
            // earlier clauses already rethrew RuntimeException, RemoteException and
            // AuditException; wrapping keeps within the method's throws clause.
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    /**
     * Turns a missing class into NoClassDefFoundError, an Error, so it propagates out of the
     * static initializer instead of being taken for a missing invoke method.
     */
    static java.lang.Class loadClass(java.lang.String name)
    {
        try
        {
            return Class.forName(name);
        }
        catch(ClassNotFoundException classNotFoundException)
        {
            throw new NoClassDefFoundError(classNotFoundException.getMessage());
        }
    }

    public void clearAudit(String $param_String_1, Properties $param_Properties_2) throws AuditException, RemoteException
    {
        try
        {
            if(useNewInvoke)
            {
                Object args[] = {$param_String_1, $param_Properties_2};
                // Uses the clearAudit hash; on the other path operation 1 is used and the
                // arguments are written in the same order as in audit.
                ref.invoke(this, clearAuditMethod, args, -6132893342419532669L);
            }
            else
            {
                RemoteCall call = ref.newCall(this, operations, 1, interfaceHash);
                try
                {
                    ObjectOutput out = call.getOutputStream();
                    out.writeObject($param_String_1);
                    out.writeObject($param_Properties_2);
                }
                catch(IOException iOException)
                {
                    throw new MarshalException("error marshalling arguments", iOException);
                }
                ref.invoke(call);
                ref.done(call);
            }
        }
        catch(RuntimeException runtimeException)
        {
            throw runtimeException;
        }
        catch(RemoteException remoteException)
        {
            throw remoteException;
        }
        catch(AuditException auditException)
        {
            throw auditException;
        }
        catch(Exception exception)
        {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    public int getAuditLevel() throws AuditException, RemoteException
    {
        try
        {
            if(useNewInvoke)
            {
                // The hash-based invoke returns the int boxed as an Integer, which is unboxed
                // here.
                Object result = ref.invoke(this, getAuditLevelMethod, (Object[])null, -5051163128420072896L);
                return ((Integer)result).intValue();
            }
            else
            {
                RemoteCall call = ref.newCall(this, operations, 2, interfaceHash);
                // With no arguments the call is invoked at once, and then the int the skeleton
                // wrote with writeInt is read back.
                ref.invoke(call);
                try
                {
                    ObjectInput in = call.getInputStream();
                    int $result_int_1 = in.readInt();
                    return $result_int_1;
                }
                catch(IOException iOException)
                {
                    throw new UnmarshalException("error unmarshalling return", iOException);
                }
                finally
                {
                    // Running done in finally finishes the call even when reading the result
                    // fails.
                    ref.done(call);
                }
            }
        }
        catch(RuntimeException runtimeException)
        {
            throw runtimeException;
        }
        catch(RemoteException remoteException)
        {
            throw remoteException;
        }
        catch(AuditException auditException)
        {
            throw auditException;
        }
        catch(Exception exception)
        {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    public Vector getAuditTrails(String $param_String_1, Properties $param_Properties_2) throws AuditException, RemoteException
    {
        try
        {
            if(useNewInvoke)
            {
                Object args[] = {$param_String_1, $param_Properties_2};
                // The Vector arrives as a deserialized copy, so changing it does not change
                // anything on the server.
                Object result = ref.invoke(this, getAuditTrailsMethod, args, 2150600707615262415L);
                return (Vector)result;
            }
            else
            {
                RemoteCall call = ref.newCall(this, operations, 3, interfaceHash);
                try
                {
                    ObjectOutput out = call.getOutputStream();
                    out.writeObject($param_String_1);
                    out.writeObject($param_Properties_2);
                }
                catch(IOException iOException)
                {
                    throw new MarshalException("error marshalling arguments", iOException);
                }
                ref.invoke(call);
                try
                {
                    ObjectInput in = call.getInputStream();
                    // If an element's class cannot be loaded on this side, the
                    // ClassNotFoundException is reported as an UnmarshalException below.
                    java.util.Vector $result_Vector_3 = (Vector)in.readObject();
                    return $result_Vector_3;
                }
                catch(IOException iOException)
                {
                    throw new UnmarshalException("error unmarshalling return", iOException);
                }
                catch(ClassNotFoundException classNotFoundException)
                {
                    throw new UnmarshalException("error unmarshalling return", classNotFoundException);
                }
                finally
                {
                    ref.done(call);
                }
            }
        }
        catch(RuntimeException runtimeException)
        {
            throw runtimeException;
        }
        catch(RemoteException remoteException)
        {
            throw remoteException;
        }
        catch(AuditException auditException)
        {
            throw auditException;
        }
        catch(Exception exception)
        {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    public void init(Object $param_Object_1) throws AuditException, RemoteException
    {
        try
        {
            if(useNewInvoke)
            {
                // The argument is typed as any Object, but marshalling succeeds only if it is
                // serializable or a remote object.
                Object args[] = {$param_Object_1};
                ref.invoke(this, initMethod, args, -5959005821997279769L);
            }
            else
            {
                RemoteCall call = ref.newCall(this, operations, 4, interfaceHash);
                try
                {
                    ObjectOutput out = call.getOutputStream();
                    out.writeObject($param_Object_1);
                }
                catch(IOException iOException)
                {
                    throw new MarshalException("error marshalling arguments", iOException);
                }
                ref.invoke(call);
                ref.done(call);
            }
        }
        catch(RuntimeException runtimeException)
        {
            throw runtimeException;
        }
        catch(RemoteException remoteException)
        {
            throw remoteException;
        }
        catch(AuditException auditException)
        {
            throw auditException;
        }
        catch(Exception exception)
        {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    public void setAuditLevel(int $param_int_1) throws AuditException, RemoteException
    {
        try
        {
            if(useNewInvoke)
            {
                // The hash-based invoke takes Object arguments, so the int is boxed here; the
                // other path writes it as a raw int, which the skeleton reads with readInt.
                Object args[] = {new Integer($param_int_1)};
                ref.invoke(this, setAuditLevelMethod, args, 5507092775147811389L);
            }
            else
            {
                RemoteCall call = ref.newCall(this, operations, 5, interfaceHash);
                try
                {
                    ObjectOutput out = call.getOutputStream();
                    out.writeInt($param_int_1);
                }
                catch(IOException iOException)
                {
                    throw new MarshalException("error marshalling arguments", iOException);
                }
                ref.invoke(call);
                ref.done(call);
            }
        }
        catch(RuntimeException runtimeException)
        {
            throw runtimeException;
        }
        catch(RemoteException remoteException)
        {
            throw remoteException;
        }
        catch(AuditException auditException)
        {
            throw auditException;
        }
        catch(Exception exception)
        {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }
}
