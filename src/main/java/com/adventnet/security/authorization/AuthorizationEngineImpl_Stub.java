/*
 * Client-side RMI stub for AuthorizationEngine that runs no authorization logic itself: each
 * interface method forwards its arguments through the RemoteRef held by RemoteStub and returns the
 * remote answer. The static initializer picks one call protocol for all instances. One is the
 * reflective RemoteRef.invoke, which takes a Method and a per-method hash. The other is the
 * operation-table protocol: newCall, then argument writes, invoke, a result read and done. Both
 * paths rely on shared static tables whose order matters, the operations array indexed by the
 * number passed to newCall and the Method fields looked up in the same order. Every method maps
 * failures the same way, passing runtime, remote and authorization exceptions through unchanged
 * and wrapping any other checked exception.
 */
package com.adventnet.security.authorization;

import java.io.IOException;
import java.io.ObjectOutput;
import java.lang.reflect.Method;
import java.rmi.MarshalException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.UnmarshalException;
import java.rmi.server.Operation;
import java.rmi.server.RemoteCall;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * Implements AuthorizationEngine purely by delegation, so every result a caller sees comes from
 * the remote side and every call can fail with RemoteException.
 */
public final class AuthorizationEngineImpl_Stub extends RemoteStub implements AuthorizationEngine, Remote {
    /**
     * Call descriptors for the operation-table path. The position of each entry is the operation
     * number passed to newCall, so index 0 is getAllGroupNames and index 16 is isPropertyPresent.
     * Reordering the array without changing those numbers would send calls to the wrong remote
     * method.
     */
    private static final Operation[] operations;
    /**
     * Sent with every call on the operation-table path so the server can check that both sides
     * share the same interface. It has to stay in step with the server side.
     */
    private static final long interfaceHash = 1477864955525151385L;
    /**
     * Fixes the version of the serialized form of this stub, so a stub written by one build can be
     * read by another that keeps the same value.
     */
    private static final long serialVersionUID = 2L;
    /**
     * Written only by the static initializer and read by every call. True selects the reflective
     * invoke path and false the operation-table path. Because it is static, all instances in one
     * JVM use the same protocol.
     */
    private static boolean useNewInvoke;
    /**
     * Reflective handles to the interface methods, used only when useNewInvoke is true. The
     * numeric suffix equals the index of the same method in operations, which keeps the two tables
     * easy to check against each other.
     */
    private static Method $method_getAllGroupNames_0;
    private static Method $method_getAuthorizedOperations_1;
    private static Method $method_getAuthorizedOperations_2;
    private static Method $method_getAuthorizedViewAndNamedView_3;
    private static Method $method_getAuthorizedViewNames_4;
    private static Method $method_getAuthorizedViewNames_5;
    private static Method $method_getAuthorizedViewObjects_6;
    private static Method $method_getAuthorizedViewObjectsForView_7;
    private static Method $method_getOperationsForUser_8;
    private static Method $method_init_9;
    private static Method $method_isAuthorized_10;
    private static Method $method_isAuthorized_11;
    private static Method $method_isAuthorized_12;
    private static Method $method_isAuthorized_13;
    private static Method $method_isAuthorized_14;
    private static Method $method_isAuthorized_15;
    private static Method $method_isPropertyPresent_16;
    /**
     * Class objects cached by the static initializer. Each is loaded through loadClass the first
     * time a lookup needs it and reused by the later lookups, which is why every use is guarded by
     * a null check.
     */
    static Class remoteRefClass;
    static Class remoteClass;
    static Class methodClass;
    static Class objectArrayClass;
    static Class authorizationEngineClass;
    static Class stringClass;
    static Class vectorClass;
    static Class objectClass;
    static Class propertiesClass;
    
    static {
        // Signature strings for the seventeen remote methods, in the order their operation numbers
        // are assigned. Adding or removing an interface method needs a matching change here, in
        // the Method lookups below and in the numbers passed to newCall.
        operations = (new Operation[] { new Operation("java.util.Vector getAllGroupNames(java.lang.String)"), new Operation("java.util.Vector getAuthorizedOperations(java.lang.String, java.lang.String)"), new Operation("java.util.Vector getAuthorizedOperations(java.lang.String, java.util.Vector)"), new Operation("java.util.Hashtable getAuthorizedViewAndNamedView(java.lang.String)"), new Operation("java.util.Vector getAuthorizedViewNames(java.lang.String)"), new Operation("java.util.Vector getAuthorizedViewNames(java.lang.String, java.lang.String)"), new Operation("java.util.Vector getAuthorizedViewObjects(java.lang.String)"), new Operation("java.util.Vector getAuthorizedViewObjectsForView(java.lang.String)"), new Operation("java.util.Vector getOperationsForUser(java.lang.String)"), new Operation("void init(java.lang.Object)"), new Operation("boolean isAuthorized(java.lang.String, java.lang.String)"), new Operation("boolean isAuthorized(java.lang.String, java.lang.String, java.lang.String)"), new Operation("boolean isAuthorized(java.lang.String, java.lang.String, java.util.Properties)"), new Operation("boolean isAuthorized(java.lang.String, java.lang.String, java.util.Properties, java.lang.String)"), new Operation("boolean isAuthorized(java.lang.String, java.util.Vector, java.lang.String)"), new Operation("boolean isAuthorized(java.lang.String, java.util.Vector, java.util.Properties)"), new Operation("boolean isPropertyPresent(java.lang.String, java.util.Properties)") });
        // Probing for the four-argument RemoteRef.invoke decides the protocol. Only
        // NoSuchMethodException is caught, so a class that loadClass cannot find escapes as
        // NoClassDefFoundError and class initialization fails.
        try {
            AuthorizationEngineImpl_Stub.remoteRefClass = ((AuthorizationEngineImpl_Stub.remoteRefClass != null) ? AuthorizationEngineImpl_Stub.remoteRefClass : (AuthorizationEngineImpl_Stub.remoteRefClass = loadClass("java.rmi.server.RemoteRef")));
            // The Method returned by this lookup is not kept; the call only checks that
            // invoke(Remote, Method, Object[], long) exists on RemoteRef.
            AuthorizationEngineImpl_Stub.remoteRefClass.getMethod("invoke", AuthorizationEngineImpl_Stub.remoteClass = ((AuthorizationEngineImpl_Stub.remoteClass != null) ? AuthorizationEngineImpl_Stub.remoteClass : (AuthorizationEngineImpl_Stub.remoteClass = loadClass("java.rmi.Remote"))), AuthorizationEngineImpl_Stub.methodClass = ((AuthorizationEngineImpl_Stub.methodClass != null) ? AuthorizationEngineImpl_Stub.methodClass : (AuthorizationEngineImpl_Stub.methodClass = loadClass("java.lang.reflect.Method"))), AuthorizationEngineImpl_Stub.objectArrayClass = ((AuthorizationEngineImpl_Stub.objectArrayClass != null) ? AuthorizationEngineImpl_Stub.objectArrayClass : (AuthorizationEngineImpl_Stub.objectArrayClass = loadClass("[Ljava.lang.Object;"))), Long.TYPE);
            // Set before the interface lookups below. If any of those throws
            // NoSuchMethodException, the catch turns the flag back to false and every call uses
            // the operation-table path.
            AuthorizationEngineImpl_Stub.useNewInvoke = true;
            // Each lookup names exact parameter types, so the overloads resolve to distinct Method
            // objects. A signature that no longer matches AuthorizationEngine makes getMethod
            // throw and moves every call to the fallback path.
            AuthorizationEngineImpl_Stub.$method_getAllGroupNames_0 = (AuthorizationEngineImpl_Stub.authorizationEngineClass = ((AuthorizationEngineImpl_Stub.authorizationEngineClass != null) ? AuthorizationEngineImpl_Stub.authorizationEngineClass : (AuthorizationEngineImpl_Stub.authorizationEngineClass = loadClass("com.adventnet.security.authorization.AuthorizationEngine")))).getMethod("getAllGroupNames", (AuthorizationEngineImpl_Stub.stringClass = ((AuthorizationEngineImpl_Stub.stringClass != null) ? AuthorizationEngineImpl_Stub.stringClass : (AuthorizationEngineImpl_Stub.stringClass = loadClass("java.lang.String")))));
            // Both getAuthorizedOperations overloads share a name, so only the second parameter
            // type, String here and Vector on the next line, tells them apart.
            AuthorizationEngineImpl_Stub.$method_getAuthorizedOperations_1 = (AuthorizationEngineImpl_Stub.authorizationEngineClass = ((AuthorizationEngineImpl_Stub.authorizationEngineClass != null) ? AuthorizationEngineImpl_Stub.authorizationEngineClass : (AuthorizationEngineImpl_Stub.authorizationEngineClass = loadClass("com.adventnet.security.authorization.AuthorizationEngine")))).getMethod("getAuthorizedOperations", (AuthorizationEngineImpl_Stub.stringClass = ((AuthorizationEngineImpl_Stub.stringClass != null) ? AuthorizationEngineImpl_Stub.stringClass : (AuthorizationEngineImpl_Stub.stringClass = loadClass("java.lang.String")))), (AuthorizationEngineImpl_Stub.stringClass = ((AuthorizationEngineImpl_Stub.stringClass != null) ? AuthorizationEngineImpl_Stub.stringClass : (AuthorizationEngineImpl_Stub.stringClass = loadClass("java.lang.String")))));
            AuthorizationEngineImpl_Stub.$method_getAuthorizedOperations_2 = (AuthorizationEngineImpl_Stub.authorizationEngineClass = ((AuthorizationEngineImpl_Stub.authorizationEngineClass != null) ? AuthorizationEngineImpl_Stub.authorizationEngineClass : (AuthorizationEngineImpl_Stub.authorizationEngineClass = loadClass("com.adventnet.security.authorization.AuthorizationEngine")))).getMethod("getAuthorizedOperations", (AuthorizationEngineImpl_Stub.stringClass = ((AuthorizationEngineImpl_Stub.stringClass != null) ? AuthorizationEngineImpl_Stub.stringClass : (AuthorizationEngineImpl_Stub.stringClass = loadClass("java.lang.String")))), (AuthorizationEngineImpl_Stub.vectorClass = ((AuthorizationEngineImpl_Stub.vectorClass != null) ? AuthorizationEngineImpl_Stub.vectorClass : (AuthorizationEngineImpl_Stub.vectorClass = loadClass("java.util.Vector")))));
            AuthorizationEngineImpl_Stub.$method_getAuthorizedViewAndNamedView_3 = (AuthorizationEngineImpl_Stub.authorizationEngineClass = ((AuthorizationEngineImpl_Stub.authorizationEngineClass != null) ? AuthorizationEngineImpl_Stub.authorizationEngineClass : (AuthorizationEngineImpl_Stub.authorizationEngineClass = loadClass("com.adventnet.security.authorization.AuthorizationEngine")))).getMethod("getAuthorizedViewAndNamedView", (AuthorizationEngineImpl_Stub.stringClass = ((AuthorizationEngineImpl_Stub.stringClass != null) ? AuthorizationEngineImpl_Stub.stringClass : (AuthorizationEngineImpl_Stub.stringClass = loadClass("java.lang.String")))));
            AuthorizationEngineImpl_Stub.$method_getAuthorizedViewNames_4 = (AuthorizationEngineImpl_Stub.authorizationEngineClass = ((AuthorizationEngineImpl_Stub.authorizationEngineClass != null) ? AuthorizationEngineImpl_Stub.authorizationEngineClass : (AuthorizationEngineImpl_Stub.authorizationEngineClass = loadClass("com.adventnet.security.authorization.AuthorizationEngine")))).getMethod("getAuthorizedViewNames", (AuthorizationEngineImpl_Stub.stringClass = ((AuthorizationEngineImpl_Stub.stringClass != null) ? AuthorizationEngineImpl_Stub.stringClass : (AuthorizationEngineImpl_Stub.stringClass = loadClass("java.lang.String")))));
            AuthorizationEngineImpl_Stub.$method_getAuthorizedViewNames_5 = (AuthorizationEngineImpl_Stub.authorizationEngineClass = ((AuthorizationEngineImpl_Stub.authorizationEngineClass != null) ? AuthorizationEngineImpl_Stub.authorizationEngineClass : (AuthorizationEngineImpl_Stub.authorizationEngineClass = loadClass("com.adventnet.security.authorization.AuthorizationEngine")))).getMethod("getAuthorizedViewNames", (AuthorizationEngineImpl_Stub.stringClass = ((AuthorizationEngineImpl_Stub.stringClass != null) ? AuthorizationEngineImpl_Stub.stringClass : (AuthorizationEngineImpl_Stub.stringClass = loadClass("java.lang.String")))), (AuthorizationEngineImpl_Stub.stringClass = ((AuthorizationEngineImpl_Stub.stringClass != null) ? AuthorizationEngineImpl_Stub.stringClass : (AuthorizationEngineImpl_Stub.stringClass = loadClass("java.lang.String")))));
            AuthorizationEngineImpl_Stub.$method_getAuthorizedViewObjects_6 = (AuthorizationEngineImpl_Stub.authorizationEngineClass = ((AuthorizationEngineImpl_Stub.authorizationEngineClass != null) ? AuthorizationEngineImpl_Stub.authorizationEngineClass : (AuthorizationEngineImpl_Stub.authorizationEngineClass = loadClass("com.adventnet.security.authorization.AuthorizationEngine")))).getMethod("getAuthorizedViewObjects", (AuthorizationEngineImpl_Stub.stringClass = ((AuthorizationEngineImpl_Stub.stringClass != null) ? AuthorizationEngineImpl_Stub.stringClass : (AuthorizationEngineImpl_Stub.stringClass = loadClass("java.lang.String")))));
            AuthorizationEngineImpl_Stub.$method_getAuthorizedViewObjectsForView_7 = (AuthorizationEngineImpl_Stub.authorizationEngineClass = ((AuthorizationEngineImpl_Stub.authorizationEngineClass != null) ? AuthorizationEngineImpl_Stub.authorizationEngineClass : (AuthorizationEngineImpl_Stub.authorizationEngineClass = loadClass("com.adventnet.security.authorization.AuthorizationEngine")))).getMethod("getAuthorizedViewObjectsForView", (AuthorizationEngineImpl_Stub.stringClass = ((AuthorizationEngineImpl_Stub.stringClass != null) ? AuthorizationEngineImpl_Stub.stringClass : (AuthorizationEngineImpl_Stub.stringClass = loadClass("java.lang.String")))));
            AuthorizationEngineImpl_Stub.$method_getOperationsForUser_8 = (AuthorizationEngineImpl_Stub.authorizationEngineClass = ((AuthorizationEngineImpl_Stub.authorizationEngineClass != null) ? AuthorizationEngineImpl_Stub.authorizationEngineClass : (AuthorizationEngineImpl_Stub.authorizationEngineClass = loadClass("com.adventnet.security.authorization.AuthorizationEngine")))).getMethod("getOperationsForUser", (AuthorizationEngineImpl_Stub.stringClass = ((AuthorizationEngineImpl_Stub.stringClass != null) ? AuthorizationEngineImpl_Stub.stringClass : (AuthorizationEngineImpl_Stub.stringClass = loadClass("java.lang.String")))));
            AuthorizationEngineImpl_Stub.$method_init_9 = (AuthorizationEngineImpl_Stub.authorizationEngineClass = ((AuthorizationEngineImpl_Stub.authorizationEngineClass != null) ? AuthorizationEngineImpl_Stub.authorizationEngineClass : (AuthorizationEngineImpl_Stub.authorizationEngineClass = loadClass("com.adventnet.security.authorization.AuthorizationEngine")))).getMethod("init", (AuthorizationEngineImpl_Stub.objectClass = ((AuthorizationEngineImpl_Stub.objectClass != null) ? AuthorizationEngineImpl_Stub.objectClass : (AuthorizationEngineImpl_Stub.objectClass = loadClass("java.lang.Object")))));
            // The six isAuthorized lookups differ only in parameter types: two Strings, three
            // Strings, two Strings with Properties, the same with a trailing String, and the two
            // forms with a Vector in second place.
            AuthorizationEngineImpl_Stub.$method_isAuthorized_10 = (AuthorizationEngineImpl_Stub.authorizationEngineClass = ((AuthorizationEngineImpl_Stub.authorizationEngineClass != null) ? AuthorizationEngineImpl_Stub.authorizationEngineClass : (AuthorizationEngineImpl_Stub.authorizationEngineClass = loadClass("com.adventnet.security.authorization.AuthorizationEngine")))).getMethod("isAuthorized", (AuthorizationEngineImpl_Stub.stringClass = ((AuthorizationEngineImpl_Stub.stringClass != null) ? AuthorizationEngineImpl_Stub.stringClass : (AuthorizationEngineImpl_Stub.stringClass = loadClass("java.lang.String")))), (AuthorizationEngineImpl_Stub.stringClass = ((AuthorizationEngineImpl_Stub.stringClass != null) ? AuthorizationEngineImpl_Stub.stringClass : (AuthorizationEngineImpl_Stub.stringClass = loadClass("java.lang.String")))));
            AuthorizationEngineImpl_Stub.$method_isAuthorized_11 = (AuthorizationEngineImpl_Stub.authorizationEngineClass = ((AuthorizationEngineImpl_Stub.authorizationEngineClass != null) ? AuthorizationEngineImpl_Stub.authorizationEngineClass : (AuthorizationEngineImpl_Stub.authorizationEngineClass = loadClass("com.adventnet.security.authorization.AuthorizationEngine")))).getMethod("isAuthorized", (AuthorizationEngineImpl_Stub.stringClass = ((AuthorizationEngineImpl_Stub.stringClass != null) ? AuthorizationEngineImpl_Stub.stringClass : (AuthorizationEngineImpl_Stub.stringClass = loadClass("java.lang.String")))), (AuthorizationEngineImpl_Stub.stringClass = ((AuthorizationEngineImpl_Stub.stringClass != null) ? AuthorizationEngineImpl_Stub.stringClass : (AuthorizationEngineImpl_Stub.stringClass = loadClass("java.lang.String")))), (AuthorizationEngineImpl_Stub.stringClass = ((AuthorizationEngineImpl_Stub.stringClass != null) ? AuthorizationEngineImpl_Stub.stringClass : (AuthorizationEngineImpl_Stub.stringClass = loadClass("java.lang.String")))));
            AuthorizationEngineImpl_Stub.$method_isAuthorized_12 = (AuthorizationEngineImpl_Stub.authorizationEngineClass = ((AuthorizationEngineImpl_Stub.authorizationEngineClass != null) ? AuthorizationEngineImpl_Stub.authorizationEngineClass : (AuthorizationEngineImpl_Stub.authorizationEngineClass = loadClass("com.adventnet.security.authorization.AuthorizationEngine")))).getMethod("isAuthorized", (AuthorizationEngineImpl_Stub.stringClass = ((AuthorizationEngineImpl_Stub.stringClass != null) ? AuthorizationEngineImpl_Stub.stringClass : (AuthorizationEngineImpl_Stub.stringClass = loadClass("java.lang.String")))), (AuthorizationEngineImpl_Stub.stringClass = ((AuthorizationEngineImpl_Stub.stringClass != null) ? AuthorizationEngineImpl_Stub.stringClass : (AuthorizationEngineImpl_Stub.stringClass = loadClass("java.lang.String")))), (AuthorizationEngineImpl_Stub.propertiesClass = ((AuthorizationEngineImpl_Stub.propertiesClass != null) ? AuthorizationEngineImpl_Stub.propertiesClass : (AuthorizationEngineImpl_Stub.propertiesClass = loadClass("java.util.Properties")))));
            AuthorizationEngineImpl_Stub.$method_isAuthorized_13 = (AuthorizationEngineImpl_Stub.authorizationEngineClass = ((AuthorizationEngineImpl_Stub.authorizationEngineClass != null) ? AuthorizationEngineImpl_Stub.authorizationEngineClass : (AuthorizationEngineImpl_Stub.authorizationEngineClass = loadClass("com.adventnet.security.authorization.AuthorizationEngine")))).getMethod("isAuthorized", (AuthorizationEngineImpl_Stub.stringClass = ((AuthorizationEngineImpl_Stub.stringClass != null) ? AuthorizationEngineImpl_Stub.stringClass : (AuthorizationEngineImpl_Stub.stringClass = loadClass("java.lang.String")))), (AuthorizationEngineImpl_Stub.stringClass = ((AuthorizationEngineImpl_Stub.stringClass != null) ? AuthorizationEngineImpl_Stub.stringClass : (AuthorizationEngineImpl_Stub.stringClass = loadClass("java.lang.String")))), (AuthorizationEngineImpl_Stub.propertiesClass = ((AuthorizationEngineImpl_Stub.propertiesClass != null) ? AuthorizationEngineImpl_Stub.propertiesClass : (AuthorizationEngineImpl_Stub.propertiesClass = loadClass("java.util.Properties")))), (AuthorizationEngineImpl_Stub.stringClass = ((AuthorizationEngineImpl_Stub.stringClass != null) ? AuthorizationEngineImpl_Stub.stringClass : (AuthorizationEngineImpl_Stub.stringClass = loadClass("java.lang.String")))));
            AuthorizationEngineImpl_Stub.$method_isAuthorized_14 = (AuthorizationEngineImpl_Stub.authorizationEngineClass = ((AuthorizationEngineImpl_Stub.authorizationEngineClass != null) ? AuthorizationEngineImpl_Stub.authorizationEngineClass : (AuthorizationEngineImpl_Stub.authorizationEngineClass = loadClass("com.adventnet.security.authorization.AuthorizationEngine")))).getMethod("isAuthorized", (AuthorizationEngineImpl_Stub.stringClass = ((AuthorizationEngineImpl_Stub.stringClass != null) ? AuthorizationEngineImpl_Stub.stringClass : (AuthorizationEngineImpl_Stub.stringClass = loadClass("java.lang.String")))), (AuthorizationEngineImpl_Stub.vectorClass = ((AuthorizationEngineImpl_Stub.vectorClass != null) ? AuthorizationEngineImpl_Stub.vectorClass : (AuthorizationEngineImpl_Stub.vectorClass = loadClass("java.util.Vector")))), (AuthorizationEngineImpl_Stub.stringClass = ((AuthorizationEngineImpl_Stub.stringClass != null) ? AuthorizationEngineImpl_Stub.stringClass : (AuthorizationEngineImpl_Stub.stringClass = loadClass("java.lang.String")))));
            AuthorizationEngineImpl_Stub.$method_isAuthorized_15 = (AuthorizationEngineImpl_Stub.authorizationEngineClass = ((AuthorizationEngineImpl_Stub.authorizationEngineClass != null) ? AuthorizationEngineImpl_Stub.authorizationEngineClass : (AuthorizationEngineImpl_Stub.authorizationEngineClass = loadClass("com.adventnet.security.authorization.AuthorizationEngine")))).getMethod("isAuthorized", (AuthorizationEngineImpl_Stub.stringClass = ((AuthorizationEngineImpl_Stub.stringClass != null) ? AuthorizationEngineImpl_Stub.stringClass : (AuthorizationEngineImpl_Stub.stringClass = loadClass("java.lang.String")))), (AuthorizationEngineImpl_Stub.vectorClass = ((AuthorizationEngineImpl_Stub.vectorClass != null) ? AuthorizationEngineImpl_Stub.vectorClass : (AuthorizationEngineImpl_Stub.vectorClass = loadClass("java.util.Vector")))), (AuthorizationEngineImpl_Stub.propertiesClass = ((AuthorizationEngineImpl_Stub.propertiesClass != null) ? AuthorizationEngineImpl_Stub.propertiesClass : (AuthorizationEngineImpl_Stub.propertiesClass = loadClass("java.util.Properties")))));
            AuthorizationEngineImpl_Stub.$method_isPropertyPresent_16 = (AuthorizationEngineImpl_Stub.authorizationEngineClass = ((AuthorizationEngineImpl_Stub.authorizationEngineClass != null) ? AuthorizationEngineImpl_Stub.authorizationEngineClass : (AuthorizationEngineImpl_Stub.authorizationEngineClass = loadClass("com.adventnet.security.authorization.AuthorizationEngine")))).getMethod("isPropertyPresent", (AuthorizationEngineImpl_Stub.stringClass = ((AuthorizationEngineImpl_Stub.stringClass != null) ? AuthorizationEngineImpl_Stub.stringClass : (AuthorizationEngineImpl_Stub.stringClass = loadClass("java.lang.String")))), (AuthorizationEngineImpl_Stub.propertiesClass = ((AuthorizationEngineImpl_Stub.propertiesClass != null) ? AuthorizationEngineImpl_Stub.propertiesClass : (AuthorizationEngineImpl_Stub.propertiesClass = loadClass("java.util.Properties")))));
        }
        catch (NoSuchMethodException e) {
            // RemoteRef has no reflective invoke; use the operation-table call protocol instead
            AuthorizationEngineImpl_Stub.useNewInvoke = false;
        }
    }
    
    /**
     * Leaves ref to whatever RemoteStub's default constructor sets. Every method dereferences ref,
     * so an instance made this way needs its reference in place, for example through
     * deserialization, before any call.
     */
    public AuthorizationEngineImpl_Stub() {
    }
    
    /**
     * The RemoteRef given here carries every call made by this stub. RemoteStub keeps it as the
     * ref field that each method uses.
     */
    public AuthorizationEngineImpl_Stub(final RemoteRef ref) {
        super(ref);
    }
    
    /**
     * Converts the checked ClassNotFoundException into NoClassDefFoundError so it can leave the
     * static initializer, where only unchecked throwables may escape. The message of the original
     * exception is kept.
     */
    static Class loadClass(final String s) {
        try {
            return Class.forName(s);
        }
        catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
    
    /**
     * Sends one String and returns the reply as a Vector. The reflective path identifies the call
     * by Method and hash. The fallback path identifies it by operation number 0 together with
     * interfaceHash.
     */
    public Vector getAllGroupNames(final String s) throws AuthorizationException, RemoteException {
        try {
            if (AuthorizationEngineImpl_Stub.useNewInvoke) {
                // The long constant is the method hash that RemoteRef.invoke takes alongside the
                // Method. It must stay matched to the server's hash for this exact signature.
                return (Vector)this.ref.invoke(this, AuthorizationEngineImpl_Stub.$method_getAllGroupNames_0, new Object[] { s }, -1653517810403752294L);
            }
            // Index 0 selects the getAllGroupNames entry in operations. newCall opens the call,
            // and no argument can be written before it.
            final RemoteCall call = this.ref.newCall(this, AuthorizationEngineImpl_Stub.operations, 0, interfaceHash);
            try {
                // Arguments are written in declaration order, and the server reads them back in
                // that order, so both sides must agree on it.
                call.getOutputStream().writeObject(s);
            }
            catch (IOException e) {
                // MarshalException is itself a RemoteException, so the RemoteException catch below
                // rethrows it unchanged rather than wrapping it.
                throw new MarshalException("error marshalling arguments", e);
            }
            // Sends the call and waits for the reply. The result stream may only be read after
            // this returns.
            this.ref.invoke(call);
            try {
                // A reply of another type fails the cast with ClassCastException, which leaves
                // through the RuntimeException catch.
                return (Vector)call.getInputStream().readObject();
            }
            catch (IOException e) {
                // Stream failures and a missing class for the returned object are both reported as
                // UnmarshalException, so the caller sees one remote failure type for a bad reply.
                throw new UnmarshalException("error unmarshalling return", e);
            }
            catch (ClassNotFoundException e) {
                throw new UnmarshalException("error unmarshalling return", e);
            }
            finally {
                // Runs whether the read succeeds or fails, so the call is released after every
                // attempt to read a reply.
                this.ref.done(call);
            }
        }
        catch (RuntimeException e) {
            // Runtime, remote and authorization exceptions keep their type for the caller. Java
            // requires these catches to come before the general Exception catch.
            throw e;
        }
        catch (RemoteException e) {
            throw e;
        }
        catch (AuthorizationException e) {
            throw e;
        }
        catch (Exception e) {
            // Any other checked exception, such as one thrown through ref.invoke that the
            // interface does not declare, is wrapped in UnexpectedException so the method still
            // honours its throws clause.
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Same call shape as getAllGroupNames but with two String arguments and operation number 1.
     */
    public Vector getAuthorizedOperations(final String s, final String s2) throws AuthorizationException, RemoteException {
        try {
            if (AuthorizationEngineImpl_Stub.useNewInvoke) {
                return (Vector)this.ref.invoke(this, AuthorizationEngineImpl_Stub.$method_getAuthorizedOperations_1, new Object[] { s, s2 }, 884802235404957136L);
            }
            // Number 1 must match the second entry of operations, the two-String
            // getAuthorizedOperations.
            final RemoteCall call = this.ref.newCall(this, AuthorizationEngineImpl_Stub.operations, 1, interfaceHash);
            try {
                // The stream is fetched once and both arguments are written to it back to back, s
                // first and then s2.
                final ObjectOutput outputStream = call.getOutputStream();
                outputStream.writeObject(s);
                outputStream.writeObject(s2);
            }
            catch (IOException e) {
                throw new MarshalException("error marshalling arguments", e);
            }
            this.ref.invoke(call);
            try {
                return (Vector)call.getInputStream().readObject();
            }
            catch (IOException e) {
                throw new UnmarshalException("error unmarshalling return", e);
            }
            catch (ClassNotFoundException e) {
                throw new UnmarshalException("error unmarshalling return", e);
            }
            finally {
                this.ref.done(call);
            }
        }
        catch (RuntimeException e) {
            throw e;
        }
        catch (RemoteException e) {
            throw e;
        }
        catch (AuthorizationException e) {
            throw e;
        }
        catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * The Vector overload of getAuthorizedOperations has its own Method, hash and operation number
     * 2, so it never reaches the String form on the server.
     */
    public Vector getAuthorizedOperations(final String s, final Vector vector) throws AuthorizationException, RemoteException {
        try {
            if (AuthorizationEngineImpl_Stub.useNewInvoke) {
                return (Vector)this.ref.invoke(this, AuthorizationEngineImpl_Stub.$method_getAuthorizedOperations_2, new Object[] { s, vector }, 8024462226070853338L);
            }
            final RemoteCall call = this.ref.newCall(this, AuthorizationEngineImpl_Stub.operations, 2, interfaceHash);
            try {
                final ObjectOutput outputStream = call.getOutputStream();
                outputStream.writeObject(s);
                // The Vector is serialized with its contents. An element that cannot be serialized
                // raises an IOException here, which surfaces as MarshalException.
                outputStream.writeObject(vector);
            }
            catch (IOException e) {
                throw new MarshalException("error marshalling arguments", e);
            }
            this.ref.invoke(call);
            try {
                return (Vector)call.getInputStream().readObject();
            }
            catch (IOException e) {
                throw new UnmarshalException("error unmarshalling return", e);
            }
            catch (ClassNotFoundException e) {
                throw new UnmarshalException("error unmarshalling return", e);
            }
            finally {
                this.ref.done(call);
            }
        }
        catch (RuntimeException e) {
            throw e;
        }
        catch (RemoteException e) {
            throw e;
        }
        catch (AuthorizationException e) {
            throw e;
        }
        catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Same single-String shape as getAllGroupNames, but with operation number 3 and a reply cast
     * to Hashtable.
     */
    public Hashtable getAuthorizedViewAndNamedView(final String s) throws AuthorizationException, RemoteException {
        try {
            if (AuthorizationEngineImpl_Stub.useNewInvoke) {
                return (Hashtable)this.ref.invoke(this, AuthorizationEngineImpl_Stub.$method_getAuthorizedViewAndNamedView_3, new Object[] { s }, 4248907851493261978L);
            }
            final RemoteCall call = this.ref.newCall(this, AuthorizationEngineImpl_Stub.operations, 3, interfaceHash);
            try {
                call.getOutputStream().writeObject(s);
            }
            catch (IOException e) {
                throw new MarshalException("error marshalling arguments", e);
            }
            this.ref.invoke(call);
            try {
                // The cast is the only check on the reply type. A Vector reply here would raise
                // ClassCastException.
                return (Hashtable)call.getInputStream().readObject();
            }
            catch (IOException e) {
                throw new UnmarshalException("error unmarshalling return", e);
            }
            catch (ClassNotFoundException e) {
                throw new UnmarshalException("error unmarshalling return", e);
            }
            finally {
                this.ref.done(call);
            }
        }
        catch (RuntimeException e) {
            throw e;
        }
        catch (RemoteException e) {
            throw e;
        }
        catch (AuthorizationException e) {
            throw e;
        }
        catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * One-argument getAuthorizedViewNames, operation number 4. The two-argument overload below
     * uses number 5 and a different hash.
     */
    public Vector getAuthorizedViewNames(final String s) throws AuthorizationException, RemoteException {
        try {
            if (AuthorizationEngineImpl_Stub.useNewInvoke) {
                return (Vector)this.ref.invoke(this, AuthorizationEngineImpl_Stub.$method_getAuthorizedViewNames_4, new Object[] { s }, -7829145146497596962L);
            }
            final RemoteCall call = this.ref.newCall(this, AuthorizationEngineImpl_Stub.operations, 4, interfaceHash);
            try {
                call.getOutputStream().writeObject(s);
            }
            catch (IOException e) {
                throw new MarshalException("error marshalling arguments", e);
            }
            this.ref.invoke(call);
            try {
                return (Vector)call.getInputStream().readObject();
            }
            catch (IOException e) {
                throw new UnmarshalException("error unmarshalling return", e);
            }
            catch (ClassNotFoundException e) {
                throw new UnmarshalException("error unmarshalling return", e);
            }
            finally {
                this.ref.done(call);
            }
        }
        catch (RuntimeException e) {
            throw e;
        }
        catch (RemoteException e) {
            throw e;
        }
        catch (AuthorizationException e) {
            throw e;
        }
        catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Two-String overload of getAuthorizedViewNames, operation number 5, with s written before s2.
     */
    public Vector getAuthorizedViewNames(final String s, final String s2) throws AuthorizationException, RemoteException {
        try {
            if (AuthorizationEngineImpl_Stub.useNewInvoke) {
                return (Vector)this.ref.invoke(this, AuthorizationEngineImpl_Stub.$method_getAuthorizedViewNames_5, new Object[] { s, s2 }, -8403952404729528827L);
            }
            // A mistake of one in this number would run the single-argument overload on the server
            // with a stream that holds two Strings.
            final RemoteCall call = this.ref.newCall(this, AuthorizationEngineImpl_Stub.operations, 5, interfaceHash);
            try {
                final ObjectOutput outputStream = call.getOutputStream();
                outputStream.writeObject(s);
                outputStream.writeObject(s2);
            }
            catch (IOException e) {
                throw new MarshalException("error marshalling arguments", e);
            }
            this.ref.invoke(call);
            try {
                return (Vector)call.getInputStream().readObject();
            }
            catch (IOException e) {
                throw new UnmarshalException("error unmarshalling return", e);
            }
            catch (ClassNotFoundException e) {
                throw new UnmarshalException("error unmarshalling return", e);
            }
            finally {
                this.ref.done(call);
            }
        }
        catch (RuntimeException e) {
            throw e;
        }
        catch (RemoteException e) {
            throw e;
        }
        catch (AuthorizationException e) {
            throw e;
        }
        catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Operation number 6. Argument writing, result cast and exception mapping match
     * getAllGroupNames.
     */
    public Vector getAuthorizedViewObjects(final String s) throws AuthorizationException, RemoteException {
        try {
            if (AuthorizationEngineImpl_Stub.useNewInvoke) {
                return (Vector)this.ref.invoke(this, AuthorizationEngineImpl_Stub.$method_getAuthorizedViewObjects_6, new Object[] { s }, 913361968304304960L);
            }
            final RemoteCall call = this.ref.newCall(this, AuthorizationEngineImpl_Stub.operations, 6, interfaceHash);
            try {
                call.getOutputStream().writeObject(s);
            }
            catch (IOException e) {
                throw new MarshalException("error marshalling arguments", e);
            }
            this.ref.invoke(call);
            try {
                return (Vector)call.getInputStream().readObject();
            }
            catch (IOException e) {
                throw new UnmarshalException("error unmarshalling return", e);
            }
            catch (ClassNotFoundException e) {
                throw new UnmarshalException("error unmarshalling return", e);
            }
            finally {
                this.ref.done(call);
            }
        }
        catch (RuntimeException e) {
            throw e;
        }
        catch (RemoteException e) {
            throw e;
        }
        catch (AuthorizationException e) {
            throw e;
        }
        catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Operation number 7, with the same single-String-to-Vector shape.
     */
    public Vector getAuthorizedViewObjectsForView(final String s) throws AuthorizationException, RemoteException {
        try {
            if (AuthorizationEngineImpl_Stub.useNewInvoke) {
                return (Vector)this.ref.invoke(this, AuthorizationEngineImpl_Stub.$method_getAuthorizedViewObjectsForView_7, new Object[] { s }, -3963687345473205003L);
            }
            final RemoteCall call = this.ref.newCall(this, AuthorizationEngineImpl_Stub.operations, 7, interfaceHash);
            try {
                call.getOutputStream().writeObject(s);
            }
            catch (IOException e) {
                throw new MarshalException("error marshalling arguments", e);
            }
            this.ref.invoke(call);
            try {
                return (Vector)call.getInputStream().readObject();
            }
            catch (IOException e) {
                throw new UnmarshalException("error unmarshalling return", e);
            }
            catch (ClassNotFoundException e) {
                throw new UnmarshalException("error unmarshalling return", e);
            }
            finally {
                this.ref.done(call);
            }
        }
        catch (RuntimeException e) {
            throw e;
        }
        catch (RemoteException e) {
            throw e;
        }
        catch (AuthorizationException e) {
            throw e;
        }
        catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Operation number 8, with the same single-String-to-Vector shape.
     */
    public Vector getOperationsForUser(final String s) throws AuthorizationException, RemoteException {
        try {
            if (AuthorizationEngineImpl_Stub.useNewInvoke) {
                return (Vector)this.ref.invoke(this, AuthorizationEngineImpl_Stub.$method_getOperationsForUser_8, new Object[] { s }, -8502187772166612804L);
            }
            final RemoteCall call = this.ref.newCall(this, AuthorizationEngineImpl_Stub.operations, 8, interfaceHash);
            try {
                call.getOutputStream().writeObject(s);
            }
            catch (IOException e) {
                throw new MarshalException("error marshalling arguments", e);
            }
            this.ref.invoke(call);
            try {
                return (Vector)call.getInputStream().readObject();
            }
            catch (IOException e) {
                throw new UnmarshalException("error unmarshalling return", e);
            }
            catch (ClassNotFoundException e) {
                throw new UnmarshalException("error unmarshalling return", e);
            }
            finally {
                this.ref.done(call);
            }
        }
        catch (RuntimeException e) {
            throw e;
        }
        catch (RemoteException e) {
            throw e;
        }
        catch (AuthorizationException e) {
            throw e;
        }
        catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Void call with operation number 9. The argument may be any Object, so on the fallback path
     * it must be serializable for writeObject, and nothing is read back.
     */
    public void init(final Object o) throws AuthorizationException, RemoteException {
        try {
            if (AuthorizationEngineImpl_Stub.useNewInvoke) {
                // The value returned by the reflective invoke is ignored because the remote method
                // returns nothing.
                this.ref.invoke(this, AuthorizationEngineImpl_Stub.$method_init_9, new Object[] { o }, -5959005821997279769L);
            }
            else {
                final RemoteCall call = this.ref.newCall(this, AuthorizationEngineImpl_Stub.operations, 9, interfaceHash);
                try {
                    // An argument that cannot be serialized fails here with IOException and is
                    // reported as MarshalException.
                    call.getOutputStream().writeObject(o);
                }
                catch (IOException e) {
                    throw new MarshalException("error marshalling arguments", e);
                }
                this.ref.invoke(call);
                // With no result to read, done follows invoke directly rather than sitting in a
                // finally block.
                this.ref.done(call);
            }
        }
        catch (RuntimeException e) {
            throw e;
        }
        catch (RemoteException e) {
            throw e;
        }
        catch (AuthorizationException e) {
            throw e;
        }
        catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Operation number 10. The answer arrives boxed on the reflective path and as a primitive on
     * the fallback path, and both end as a plain boolean.
     */
    public boolean isAuthorized(final String s, final String s2) throws AuthorizationException, RemoteException {
        try {
            if (AuthorizationEngineImpl_Stub.useNewInvoke) {
                final Object result = this.ref.invoke(this, AuthorizationEngineImpl_Stub.$method_isAuthorized_10, new Object[] { s, s2 }, -4546879238077604488L);
                // Unboxing expects a non-null Boolean. A null reply would raise
                // NullPointerException, which passes through as a RuntimeException.
                return (boolean)((Boolean)result);
            }
            final RemoteCall call = this.ref.newCall(this, AuthorizationEngineImpl_Stub.operations, 10, interfaceHash);
            try {
                final ObjectOutput outputStream = call.getOutputStream();
                outputStream.writeObject(s);
                outputStream.writeObject(s2);
            }
            catch (IOException e) {
                throw new MarshalException("error marshalling arguments", e);
            }
            this.ref.invoke(call);
            // Declared outside the try so the value read inside can be returned after the finally
            // has released the call.
            boolean authorized;
            try {
                // readBoolean reads a primitive, so unlike the Vector and Hashtable methods there
                // is no ClassNotFoundException to catch.
                authorized = call.getInputStream().readBoolean();
            }
            catch (IOException e) {
                throw new UnmarshalException("error unmarshalling return", e);
            }
            finally {
                this.ref.done(call);
            }
            return authorized;
        }
        catch (RuntimeException e) {
            throw e;
        }
        catch (RemoteException e) {
            throw e;
        }
        catch (AuthorizationException e) {
            throw e;
        }
        catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Operation number 11. Three Strings are written in the order s, s2, s3, matching the
     * three-String signature at index 11.
     */
    public boolean isAuthorized(final String s, final String s2, final String s3) throws AuthorizationException, RemoteException {
        try {
            if (AuthorizationEngineImpl_Stub.useNewInvoke) {
                final Object result = this.ref.invoke(this, AuthorizationEngineImpl_Stub.$method_isAuthorized_11, new Object[] { s, s2, s3 }, 8678880921719387503L);
                return (boolean)((Boolean)result);
            }
            final RemoteCall call = this.ref.newCall(this, AuthorizationEngineImpl_Stub.operations, 11, interfaceHash);
            try {
                final ObjectOutput outputStream = call.getOutputStream();
                outputStream.writeObject(s);
                outputStream.writeObject(s2);
                outputStream.writeObject(s3);
            }
            catch (IOException e) {
                throw new MarshalException("error marshalling arguments", e);
            }
            this.ref.invoke(call);
            boolean authorized;
            try {
                authorized = call.getInputStream().readBoolean();
            }
            catch (IOException e) {
                throw new UnmarshalException("error unmarshalling return", e);
            }
            finally {
                this.ref.done(call);
            }
            return authorized;
        }
        catch (RuntimeException e) {
            throw e;
        }
        catch (RemoteException e) {
            throw e;
        }
        catch (AuthorizationException e) {
            throw e;
        }
        catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Operation number 12. The Properties argument is written after both Strings, matching its
     * third position in the signature.
     */
    public boolean isAuthorized(final String s, final String s2, final Properties properties) throws AuthorizationException, RemoteException {
        try {
            if (AuthorizationEngineImpl_Stub.useNewInvoke) {
                final Object result = this.ref.invoke(this, AuthorizationEngineImpl_Stub.$method_isAuthorized_12, new Object[] { s, s2, properties }, -3528656127040684500L);
                return (boolean)((Boolean)result);
            }
            final RemoteCall call = this.ref.newCall(this, AuthorizationEngineImpl_Stub.operations, 12, interfaceHash);
            try {
                final ObjectOutput outputStream = call.getOutputStream();
                outputStream.writeObject(s);
                outputStream.writeObject(s2);
                outputStream.writeObject(properties);
            }
            catch (IOException e) {
                throw new MarshalException("error marshalling arguments", e);
            }
            this.ref.invoke(call);
            boolean authorized;
            try {
                authorized = call.getInputStream().readBoolean();
            }
            catch (IOException e) {
                throw new UnmarshalException("error unmarshalling return", e);
            }
            finally {
                this.ref.done(call);
            }
            return authorized;
        }
        catch (RuntimeException e) {
            throw e;
        }
        catch (RemoteException e) {
            throw e;
        }
        catch (AuthorizationException e) {
            throw e;
        }
        catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Operation number 13 is the only overload with four arguments. It writes two Strings, then
     * Properties, then a final String.
     */
    public boolean isAuthorized(final String s, final String s2, final Properties properties, final String s3) throws AuthorizationException, RemoteException {
        try {
            if (AuthorizationEngineImpl_Stub.useNewInvoke) {
                final Object result = this.ref.invoke(this, AuthorizationEngineImpl_Stub.$method_isAuthorized_13, new Object[] { s, s2, properties, s3 }, 3008524230874204069L);
                return (boolean)((Boolean)result);
            }
            final RemoteCall call = this.ref.newCall(this, AuthorizationEngineImpl_Stub.operations, 13, interfaceHash);
            try {
                final ObjectOutput outputStream = call.getOutputStream();
                outputStream.writeObject(s);
                outputStream.writeObject(s2);
                outputStream.writeObject(properties);
                // The trailing String is written last. Swapping it with properties would leave the
                // server reading a String where it expects Properties.
                outputStream.writeObject(s3);
            }
            catch (IOException e) {
                throw new MarshalException("error marshalling arguments", e);
            }
            this.ref.invoke(call);
            boolean authorized;
            try {
                authorized = call.getInputStream().readBoolean();
            }
            catch (IOException e) {
                throw new UnmarshalException("error unmarshalling return", e);
            }
            finally {
                this.ref.done(call);
            }
            return authorized;
        }
        catch (RuntimeException e) {
            throw e;
        }
        catch (RemoteException e) {
            throw e;
        }
        catch (AuthorizationException e) {
            throw e;
        }
        catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Operation number 14. The Vector in second position separates this overload from the
     * three-String form at number 11.
     */
    public boolean isAuthorized(final String s, final Vector vector, final String s2) throws AuthorizationException, RemoteException {
        try {
            if (AuthorizationEngineImpl_Stub.useNewInvoke) {
                final Object result = this.ref.invoke(this, AuthorizationEngineImpl_Stub.$method_isAuthorized_14, new Object[] { s, vector, s2 }, 6576465608563979427L);
                return (boolean)((Boolean)result);
            }
            final RemoteCall call = this.ref.newCall(this, AuthorizationEngineImpl_Stub.operations, 14, interfaceHash);
            try {
                final ObjectOutput outputStream = call.getOutputStream();
                outputStream.writeObject(s);
                outputStream.writeObject(vector);
                outputStream.writeObject(s2);
            }
            catch (IOException e) {
                throw new MarshalException("error marshalling arguments", e);
            }
            this.ref.invoke(call);
            boolean authorized;
            try {
                authorized = call.getInputStream().readBoolean();
            }
            catch (IOException e) {
                throw new UnmarshalException("error unmarshalling return", e);
            }
            finally {
                this.ref.done(call);
            }
            return authorized;
        }
        catch (RuntimeException e) {
            throw e;
        }
        catch (RemoteException e) {
            throw e;
        }
        catch (AuthorizationException e) {
            throw e;
        }
        catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Operation number 15 takes a Vector together with Properties, written in the order s, vector,
     * properties.
     */
    public boolean isAuthorized(final String s, final Vector vector, final Properties properties) throws AuthorizationException, RemoteException {
        try {
            if (AuthorizationEngineImpl_Stub.useNewInvoke) {
                final Object result = this.ref.invoke(this, AuthorizationEngineImpl_Stub.$method_isAuthorized_15, new Object[] { s, vector, properties }, 5478907292346982784L);
                return (boolean)((Boolean)result);
            }
            final RemoteCall call = this.ref.newCall(this, AuthorizationEngineImpl_Stub.operations, 15, interfaceHash);
            try {
                final ObjectOutput outputStream = call.getOutputStream();
                outputStream.writeObject(s);
                outputStream.writeObject(vector);
                outputStream.writeObject(properties);
            }
            catch (IOException e) {
                throw new MarshalException("error marshalling arguments", e);
            }
            this.ref.invoke(call);
            boolean authorized;
            try {
                authorized = call.getInputStream().readBoolean();
            }
            catch (IOException e) {
                throw new UnmarshalException("error unmarshalling return", e);
            }
            finally {
                this.ref.done(call);
            }
            return authorized;
        }
        catch (RuntimeException e) {
            throw e;
        }
        catch (RemoteException e) {
            throw e;
        }
        catch (AuthorizationException e) {
            throw e;
        }
        catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Operation number 16 is the last entry in operations. It sends a String and Properties and
     * reads back a boolean, as the isAuthorized overloads do.
     */
    public boolean isPropertyPresent(final String s, final Properties properties) throws AuthorizationException, RemoteException {
        try {
            if (AuthorizationEngineImpl_Stub.useNewInvoke) {
                final Object result = this.ref.invoke(this, AuthorizationEngineImpl_Stub.$method_isPropertyPresent_16, new Object[] { s, properties }, -7774436221798218853L);
                return (boolean)((Boolean)result);
            }
            final RemoteCall call = this.ref.newCall(this, AuthorizationEngineImpl_Stub.operations, 16, interfaceHash);
            try {
                final ObjectOutput outputStream = call.getOutputStream();
                outputStream.writeObject(s);
                outputStream.writeObject(properties);
            }
            catch (IOException e) {
                throw new MarshalException("error marshalling arguments", e);
            }
            this.ref.invoke(call);
            boolean present;
            try {
                present = call.getInputStream().readBoolean();
            }
            catch (IOException e) {
                throw new UnmarshalException("error unmarshalling return", e);
            }
            finally {
                this.ref.done(call);
            }
            // Returned only after the finally above has released the call with done.
            return present;
        }
        catch (RuntimeException e) {
            throw e;
        }
        catch (RemoteException e) {
            throw e;
        }
        catch (AuthorizationException e) {
            throw e;
        }
        catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
}
