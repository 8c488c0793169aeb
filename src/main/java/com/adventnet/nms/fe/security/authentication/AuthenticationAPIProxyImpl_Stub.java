/*
 * Client-side proxy that turns each AuthenticationAPI call into a remote invocation through the
 * inherited RemoteRef. A static initializer picks one of two call styles each time the class
 * loads. The first is the reflective invoke, which sends a Method together with a per-method hash.
 * The second is the older newCall path, which selects an entry of the operations table by index
 * and writes the arguments to the call's stream by hand. Every method marshals its arguments,
 * invokes, reads any result and releases the call, then rethrows runtime, remote and
 * authentication exceptions unchanged and wraps any other checked exception in
 * UnexpectedException.
 */
package com.adventnet.nms.fe.security.authentication;

import com.adventnet.security.authentication.AuthenticationAPI;
import com.adventnet.security.authentication.AuthenticationException;
import com.adventnet.security.authentication.AuthenticationTicket;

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

public final class AuthenticationAPIProxyImpl_Stub extends RemoteStub implements AuthenticationAPI, Remote {
    /**
     * Signatures for the older call path. A method's index here is the number it passes to
     * newCall: getChallenge uses 0 and verifyCredentials(String, String) uses 5. Reordering this
     * array would send calls to the wrong remote method.
     */
    private static final Operation[] operations = { new Operation( "java.lang.String getChallenge(java.lang.String)" ), new Operation( "void init(java.lang.Object)" ), new Operation( "boolean isPasswordAged(java.lang.String)" ), new Operation( "boolean isUserEnabled(java.lang.String)" ), new Operation( "boolean verifyCredentials(java.lang.String, com.adventnet.security.authentication.AuthenticationTicket)" ), new Operation( "boolean verifyCredentials(java.lang.String, java.lang.String)" ) };
    /**
     * Sent with every newCall so the receiving side can check that both ends agree on the
     * interface; the reflective path does not pass it.
     */
    private static final long interfaceHash = 7326075858696355062L;
    private static final long serialVersionUID = 2L;
    /**
     * Set in the static block and read by every method. It defaults to false, so it ends false
     * whenever the block leaves through its catch.
     */
    private static boolean useNewInvoke;
    /**
     * Method objects handed to the reflective invoke; they are only used while useNewInvoke is
     * true.
     */
    private static Method $method_getChallenge_0;
    private static Method $method_init_1;
    private static Method $method_isPasswordAged_2;
    private static Method $method_isUserEnabled_3;
    private static Method $method_verifyCredentials_4;
    private static Method $method_verifyCredentials_5;
    /**
     * Lazily filled caches of Class objects, so each class name goes through loadClass at most
     * once and later lookups reuse the stored value.
     */
    static Class remoteRefClass, remoteClass, methodClass, objectArrayClass;
    static Class authenticationApiClass, stringClass, objectClass, authenticationTicketClass;
    
    static {
        try {
            // Use the method-based RemoteRef.invoke when it is available, otherwise fall back to operation numbers
            Class clazz = (AuthenticationAPIProxyImpl_Stub.remoteRefClass != null) ? AuthenticationAPIProxyImpl_Stub.remoteRefClass : (AuthenticationAPIProxyImpl_Stub.remoteRefClass = loadClass("java.rmi.server.RemoteRef"));
            final String s = "invoke";
            final Class[] array = new Class[4];
            array[0] = ((AuthenticationAPIProxyImpl_Stub.remoteClass != null) ? AuthenticationAPIProxyImpl_Stub.remoteClass : (AuthenticationAPIProxyImpl_Stub.remoteClass = loadClass("java.rmi.Remote")));
            array[1] = ((AuthenticationAPIProxyImpl_Stub.methodClass != null) ? AuthenticationAPIProxyImpl_Stub.methodClass : (AuthenticationAPIProxyImpl_Stub.methodClass = loadClass("java.lang.reflect.Method")));
            array[2] = ((AuthenticationAPIProxyImpl_Stub.objectArrayClass != null) ? AuthenticationAPIProxyImpl_Stub.objectArrayClass : (AuthenticationAPIProxyImpl_Stub.objectArrayClass = loadClass("[Ljava.lang.Object;")));
            array[3] = long.class;
            // The returned Method is discarded. The call only probes whether RemoteRef has
            // invoke(Remote, Method, Object[], long) and throws NoSuchMethodException when it does
            // not.
            clazz.getMethod(s, array);
            // Set before the interface methods are resolved, so a NoSuchMethodException from any
            // lookup below also reaches the catch and switches the flag back to false.
            AuthenticationAPIProxyImpl_Stub.useNewInvoke = true;
            AuthenticationAPIProxyImpl_Stub.$method_getChallenge_0 = ((AuthenticationAPIProxyImpl_Stub.authenticationApiClass != null) ? AuthenticationAPIProxyImpl_Stub.authenticationApiClass : (AuthenticationAPIProxyImpl_Stub.authenticationApiClass = loadClass("com.adventnet.security.authentication.AuthenticationAPI"))).getMethod("getChallenge", ((AuthenticationAPIProxyImpl_Stub.stringClass != null) ? AuthenticationAPIProxyImpl_Stub.stringClass : (AuthenticationAPIProxyImpl_Stub.stringClass = loadClass("java.lang.String"))));
            AuthenticationAPIProxyImpl_Stub.$method_init_1 = ((AuthenticationAPIProxyImpl_Stub.authenticationApiClass != null) ? AuthenticationAPIProxyImpl_Stub.authenticationApiClass : (AuthenticationAPIProxyImpl_Stub.authenticationApiClass = loadClass("com.adventnet.security.authentication.AuthenticationAPI"))).getMethod("init", ((AuthenticationAPIProxyImpl_Stub.objectClass != null) ? AuthenticationAPIProxyImpl_Stub.objectClass : (AuthenticationAPIProxyImpl_Stub.objectClass = loadClass("java.lang.Object"))));
            AuthenticationAPIProxyImpl_Stub.$method_isPasswordAged_2 = ((AuthenticationAPIProxyImpl_Stub.authenticationApiClass != null) ? AuthenticationAPIProxyImpl_Stub.authenticationApiClass : (AuthenticationAPIProxyImpl_Stub.authenticationApiClass = loadClass("com.adventnet.security.authentication.AuthenticationAPI"))).getMethod("isPasswordAged", ((AuthenticationAPIProxyImpl_Stub.stringClass != null) ? AuthenticationAPIProxyImpl_Stub.stringClass : (AuthenticationAPIProxyImpl_Stub.stringClass = loadClass("java.lang.String"))));
            AuthenticationAPIProxyImpl_Stub.$method_isUserEnabled_3 = ((AuthenticationAPIProxyImpl_Stub.authenticationApiClass != null) ? AuthenticationAPIProxyImpl_Stub.authenticationApiClass : (AuthenticationAPIProxyImpl_Stub.authenticationApiClass = loadClass("com.adventnet.security.authentication.AuthenticationAPI"))).getMethod("isUserEnabled", ((AuthenticationAPIProxyImpl_Stub.stringClass != null) ? AuthenticationAPIProxyImpl_Stub.stringClass : (AuthenticationAPIProxyImpl_Stub.stringClass = loadClass("java.lang.String"))));
            // The two verifyCredentials overloads differ only in their second parameter type:
            // AuthenticationTicket here, String on the next line.
            AuthenticationAPIProxyImpl_Stub.$method_verifyCredentials_4 = ((AuthenticationAPIProxyImpl_Stub.authenticationApiClass != null) ? AuthenticationAPIProxyImpl_Stub.authenticationApiClass : (AuthenticationAPIProxyImpl_Stub.authenticationApiClass = loadClass("com.adventnet.security.authentication.AuthenticationAPI"))).getMethod("verifyCredentials", ((AuthenticationAPIProxyImpl_Stub.stringClass != null) ? AuthenticationAPIProxyImpl_Stub.stringClass : (AuthenticationAPIProxyImpl_Stub.stringClass = loadClass("java.lang.String"))), ((AuthenticationAPIProxyImpl_Stub.authenticationTicketClass != null) ? AuthenticationAPIProxyImpl_Stub.authenticationTicketClass : (AuthenticationAPIProxyImpl_Stub.authenticationTicketClass = loadClass("com.adventnet.security.authentication.AuthenticationTicket"))));
            AuthenticationAPIProxyImpl_Stub.$method_verifyCredentials_5 = ((AuthenticationAPIProxyImpl_Stub.authenticationApiClass != null) ? AuthenticationAPIProxyImpl_Stub.authenticationApiClass : (AuthenticationAPIProxyImpl_Stub.authenticationApiClass = loadClass("com.adventnet.security.authentication.AuthenticationAPI"))).getMethod("verifyCredentials", ((AuthenticationAPIProxyImpl_Stub.stringClass != null) ? AuthenticationAPIProxyImpl_Stub.stringClass : (AuthenticationAPIProxyImpl_Stub.stringClass = loadClass("java.lang.String"))), ((AuthenticationAPIProxyImpl_Stub.stringClass != null) ? AuthenticationAPIProxyImpl_Stub.stringClass : (AuthenticationAPIProxyImpl_Stub.stringClass = loadClass("java.lang.String"))));
        }
        catch (NoSuchMethodException ex) {
            // Only NoSuchMethodException is caught. A class that cannot be found comes out of
            // loadClass as NoClassDefFoundError, and class initialization fails.
            AuthenticationAPIProxyImpl_Stub.useNewInvoke = false;
        }
    }
    
    public AuthenticationAPIProxyImpl_Stub() {
    }
    
    /**
     * Keeps the RemoteRef through which every call below travels, stored in the inherited ref
     * field.
     */
    public AuthenticationAPIProxyImpl_Stub(final RemoteRef ref) {
        super(ref);
    }
    
    /**
     * Resolves a class by name and converts the checked ClassNotFoundException into
     * NoClassDefFoundError, so it can escape the static initializer.
     */
    static Class loadClass(final String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
    
    public String getChallenge(final String userName) throws AuthenticationException, RemoteException {
        try {
            if (AuthenticationAPIProxyImpl_Stub.useNewInvoke) {
                // The last argument is the hash that identifies getChallenge to the remote side;
                // the Object result is cast back to String.
                return (String)this.ref.invoke(this, AuthenticationAPIProxyImpl_Stub.$method_getChallenge_0, new Object[] { userName }, 4979149848150101293L);
            }
            // Older path: the argument is written to the call's output stream by hand, and an
            // IOException there becomes MarshalException before invoke is reached.
            final RemoteCall call = this.ref.newCall(this, AuthenticationAPIProxyImpl_Stub.operations, 0, interfaceHash);
            try {
                call.getOutputStream().writeObject(userName);
            }
            catch (IOException ex) {
                throw new MarshalException("error marshalling arguments", ex);
            }
            // Sends the call and waits for the reply; the result stream is read only after this
            // returns.
            this.ref.invoke(call);
            try {
                return (String)call.getInputStream().readObject();
            }
            catch (IOException ex) {
                throw new UnmarshalException("error unmarshalling return", ex);
            }
            catch (ClassNotFoundException ex) {
                throw new UnmarshalException("error unmarshalling return", ex);
            }
            finally {
                // Runs whether the read succeeded or failed, letting the reference clean up or
                // reuse the call's connection.
                this.ref.done(call);
            }
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException ex) {
            throw ex;
        }
        catch (AuthenticationException ex) {
            throw ex;
        }
        catch (Exception ex) {
            // UnexpectedException is itself a RemoteException, so callers still see only the
            // declared exception types.
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }
    
    public void init(final Object config) throws AuthenticationException, RemoteException {
        try {
            if (AuthenticationAPIProxyImpl_Stub.useNewInvoke) {
                // init returns nothing, so the value from the reflective invoke is ignored.
                this.ref.invoke(this, AuthenticationAPIProxyImpl_Stub.$method_init_1, new Object[] { config }, -5959005821997279769L);
            }
            else {
                final RemoteCall call = this.ref.newCall(this, AuthenticationAPIProxyImpl_Stub.operations, 1, interfaceHash);
                try {
                    call.getOutputStream().writeObject(config);
                }
                catch (IOException ex) {
                    throw new MarshalException("error marshalling arguments", ex);
                }
                // No result stream is read for a void method; done is called right after the round
                // trip.
                this.ref.invoke(call);
                this.ref.done(call);
            }
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException ex) {
            throw ex;
        }
        catch (AuthenticationException ex) {
            throw ex;
        }
        catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }
    
    public boolean isPasswordAged(final String userName) throws AuthenticationException, RemoteException {
        try {
            if (AuthenticationAPIProxyImpl_Stub.useNewInvoke) {
                // The reflective invoke returns a boxed Boolean, which is unboxed for the
                // primitive return type.
                return (Boolean)this.ref.invoke(this, AuthenticationAPIProxyImpl_Stub.$method_isPasswordAged_2, new Object[] { userName }, -5698671476061930568L);
            }
            final RemoteCall call = this.ref.newCall(this, AuthenticationAPIProxyImpl_Stub.operations, 2, interfaceHash);
            try {
                call.getOutputStream().writeObject(userName);
            }
            catch (IOException ex) {
                throw new MarshalException("error marshalling arguments", ex);
            }
            this.ref.invoke(call);
            boolean result;
            try {
                // On the older path the reply carries a primitive, so it is read with readBoolean
                // rather than readObject, and only IOException can arise here.
                result = call.getInputStream().readBoolean();
            }
            catch (IOException ex) {
                throw new UnmarshalException("error unmarshalling return", ex);
            }
            finally {
                this.ref.done(call);
            }
            // Returned only after done has run in the finally block.
            return result;
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException ex) {
            throw ex;
        }
        catch (AuthenticationException ex) {
            throw ex;
        }
        catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }
    
    public boolean isUserEnabled(final String userName) throws AuthenticationException, RemoteException {
        try {
            if (AuthenticationAPIProxyImpl_Stub.useNewInvoke) {
                // Same pattern as isPasswordAged, but with operation index 3 and its own method
                // hash.
                return (Boolean)this.ref.invoke(this, AuthenticationAPIProxyImpl_Stub.$method_isUserEnabled_3, new Object[] { userName }, -331952528774008242L);
            }
            final RemoteCall call = this.ref.newCall(this, AuthenticationAPIProxyImpl_Stub.operations, 3, interfaceHash);
            try {
                call.getOutputStream().writeObject(userName);
            }
            catch (IOException ex) {
                throw new MarshalException("error marshalling arguments", ex);
            }
            this.ref.invoke(call);
            boolean result;
            try {
                result = call.getInputStream().readBoolean();
            }
            catch (IOException ex) {
                throw new UnmarshalException("error unmarshalling return", ex);
            }
            finally {
                this.ref.done(call);
            }
            return result;
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException ex) {
            throw ex;
        }
        catch (AuthenticationException ex) {
            throw ex;
        }
        catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }
    
    public boolean verifyCredentials(final String userName, final AuthenticationTicket authenticationTicket) throws AuthenticationException, RemoteException {
        try {
            if (AuthenticationAPIProxyImpl_Stub.useNewInvoke) {
                // Both arguments travel in one array, in parameter order.
                return (Boolean)this.ref.invoke(this, AuthenticationAPIProxyImpl_Stub.$method_verifyCredentials_4, new Object[] { userName, authenticationTicket }, -704164157158732293L);
            }
            final RemoteCall call = this.ref.newCall(this, AuthenticationAPIProxyImpl_Stub.operations, 4, interfaceHash);
            try {
                final ObjectOutput outputStream = call.getOutputStream();
                // The writes must follow the parameter order of the signature at index 4: user
                // name first, then ticket.
                outputStream.writeObject(userName);
                outputStream.writeObject(authenticationTicket);
            }
            catch (IOException ex) {
                throw new MarshalException("error marshalling arguments", ex);
            }
            this.ref.invoke(call);
            boolean result;
            try {
                result = call.getInputStream().readBoolean();
            }
            catch (IOException ex) {
                throw new UnmarshalException("error unmarshalling return", ex);
            }
            finally {
                this.ref.done(call);
            }
            return result;
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException ex) {
            throw ex;
        }
        catch (AuthenticationException ex) {
            throw ex;
        }
        catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }
    
    public boolean verifyCredentials(final String userName, final String password) throws AuthenticationException, RemoteException {
        try {
            if (AuthenticationAPIProxyImpl_Stub.useNewInvoke) {
                return (Boolean)this.ref.invoke(this, AuthenticationAPIProxyImpl_Stub.$method_verifyCredentials_5, new Object[] { userName, password }, -5766259343954017882L);
            }
            // Index 5 selects the (String, String) overload. Index 4 would make the remote side
            // expect a ticket as the second argument.
            final RemoteCall call = this.ref.newCall(this, AuthenticationAPIProxyImpl_Stub.operations, 5, interfaceHash);
            try {
                final ObjectOutput outputStream = call.getOutputStream();
                outputStream.writeObject(userName);
                outputStream.writeObject(password);
            }
            catch (IOException ex) {
                throw new MarshalException("error marshalling arguments", ex);
            }
            this.ref.invoke(call);
            boolean result;
            try {
                result = call.getInputStream().readBoolean();
            }
            catch (IOException ex) {
                throw new UnmarshalException("error unmarshalling return", ex);
            }
            finally {
                this.ref.done(call);
            }
            return result;
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException ex) {
            throw ex;
        }
        catch (AuthenticationException ex) {
            throw ex;
        }
        catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }
}
