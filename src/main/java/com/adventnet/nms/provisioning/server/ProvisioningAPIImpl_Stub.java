/*
 * Client-side proxy that forwards each ProvisioningAPI call to a remote object through the
 * RemoteRef held by RemoteStub. A static initializer runs once when the class loads. It decides
 * whether the reference type offers the reflective invoke(Remote, Method, Object[], long) form and
 * caches the Method objects that form needs. Each API method then takes one of two paths: with
 * useNewInvoke it hands the cached Method, an argument array and a per-method hash to a single
 * invoke call; otherwise it opens a RemoteCall by operation index, writes the arguments, invokes,
 * reads the return value and releases the call with done. Runtime, remote and declared exceptions
 * reach the caller unchanged, and any other checked exception is wrapped.
 */
package com.adventnet.nms.provisioning.server;

import com.adventnet.management.config.xml.InvalidTemplateException;
import com.adventnet.nms.provisioning.ExtensionNotFoundException;
import com.adventnet.nms.provisioning.IncompleteOperationException;
import com.adventnet.nms.provisioning.NoSuchOperationException;
import com.adventnet.nms.provisioning.OperationFailedException;
import com.adventnet.nms.provisioning.ProvisioningAPI;
import com.adventnet.nms.provisioning.TemplateInitializationException;
import com.adventnet.nms.provisioning.TemplateNotFoundException;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.lang.reflect.Method;
import java.rmi.MarshalException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.UnmarshalException;
import java.rmi.server.RemoteCall;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

/**
 * Has no instance state beyond the inherited ref, so every instance shares the static method
 * tables and the protocol choice made when the class loads.
 */
public final class ProvisioningAPIImpl_Stub extends RemoteStub implements ProvisioningAPI, Remote {
    /**
     * Signatures of the nine remote operations used by the old protocol. The position of each
     * entry is the operation number passed to newCall: cleanUpResources is 0 and provision is 8.
     * The two getTemplate overloads are told apart only by index 4 versus 5. Reordering or
     * inserting an entry would make every later method ask the server for the wrong operation.
     */
    private static final java.rmi.server.Operation[] operations = { new java.rmi.server.Operation("void cleanUpResources()"), new java.rmi.server.Operation("com.adventnet.nms.provisioning.ProvisioningAPI getExtensionAPI(java.lang.String)"), new java.rmi.server.Operation("java.lang.String getResult(java.lang.String)"), new java.rmi.server.Operation("java.lang.String getStatus(java.lang.String)"), new java.rmi.server.Operation("java.lang.String getTemplate(java.lang.String)"), new java.rmi.server.Operation("java.lang.String getTemplate(java.lang.String, java.lang.String)"), new java.rmi.server.Operation("java.lang.String getTemplateList()[]"), new java.rmi.server.Operation("java.lang.String getTemplateParameters(java.lang.String)"), new java.rmi.server.Operation("java.lang.String provision(java.lang.String)") };
    /**
     * This value is sent with every old-protocol call and must match the skeleton's hash.
     */
    private static final long interfaceHash = -5366116101256897432L;
    /**
     * A serialized stub passed between VMs is checked against this value, so changing it makes
     * stubs serialized with the previous value fail to deserialize.
     */
    private static final long serialVersionUID = 2L;
    /**
     * Set once by the static initializer. It is true when RemoteRef has the reflective invoke
     * overload and every Method lookup below succeeds, and false if any lookup throws
     * NoSuchMethodException. Every remote method branches on it.
     */
    private static boolean useNewInvoke;
    /**
     * Reflective handles read only on the useNewInvoke path. If a lookup fails, this field and any
     * after it stay null, but useNewInvoke is then false and none of them is read.
     */
    private static Method cleanUpResourcesMethod;
    private static Method getExtensionAPIMethod;
    private static Method getResultMethod;
    private static Method getStatusMethod;
    private static Method getTemplateMethod;
    private static Method getTemplateWithNameMethod;
    private static Method getTemplateListMethod;
    private static Method getTemplateParametersMethod;
    private static Method provisionMethod;
    /**
     * Class objects cached for the static initializer. Each is loaded through classForName at most
     * once and reused for every later signature that needs it, which is why the initializer tests
     * each one for null first.
     */
    static Class remoteRefClass;
    static Class remoteClass;
    static Class methodClass;
    static Class objectArrayClass;
    static Class provisioningAPIClass;
    static Class stringClass;
    
    /**
     * Leaves the inherited ref unset. Every API method calls through ref, so a stub built this way
     * needs a reference before any method is used.
     */
    public ProvisioningAPIImpl_Stub() {
        super();
    }
    
    /**
     * Binds the stub to the reference that carries all nine operations to the server.
     */
    public ProvisioningAPIImpl_Stub(final RemoteRef ref) {
        super(ref);
    }
    
    /**
     * Turns ClassNotFoundException into NoClassDefFoundError so that a missing class aborts the
     * static initializer with an Error, since a static block cannot throw a checked exception.
     */
    static Class classForName(final String s) {
        try {
            return Class.forName(s);
        }
        catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
    
    public void cleanUpResources() throws RemoteException {
        try {
            if (ProvisioningAPIImpl_Stub.useNewInvoke) {
                // The argument array is null because the method takes no parameters. The long is
                // the hash that identifies this method on the reflective path, so it must stay
                // paired with cleanUpResourcesMethod.
                this.ref.invoke(this, ProvisioningAPIImpl_Stub.cleanUpResourcesMethod, null, -7754621102471510122L);
            }
            else {
                // Index 0 in operations selects cleanUpResources. interfaceHash lets the server
                // check that both sides use the same operation table.
                final RemoteCall call = this.ref.newCall(this, ProvisioningAPIImpl_Stub.operations, 0, interfaceHash);
                this.ref.invoke(call);
                // There is no return value to read, so done follows invoke directly to release the
                // call.
                this.ref.done(call);
            }
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException ex) {
            // MarshalException, UnmarshalException and UnexpectedException all extend
            // RemoteException, so transport errors wrapped in these methods also leave here
            // unchanged.
            throw ex;
        }
        catch (Exception ex) {
            // Reached only by a checked exception that is neither remote nor declared; it is
            // wrapped because the throws clause cannot carry it.
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }
    
    /**
     * Returns whatever ProvisioningAPI object the server sends back for the given name. A reply of
     * another type fails the cast with ClassCastException, which the RuntimeException handler
     * passes on unchanged.
     */
    public ProvisioningAPI getExtensionAPI(final String s) throws ExtensionNotFoundException, RemoteException {
        try {
            if (ProvisioningAPIImpl_Stub.useNewInvoke) {
                // The single String is boxed into a one-element array in parameter order, and the
                // hash after it must stay matched to getExtensionAPIMethod.
                return (ProvisioningAPI)this.ref.invoke(this, ProvisioningAPIImpl_Stub.getExtensionAPIMethod, new Object[] { s }, -5223205193717519407L);
            }
            // Index 1 in operations is getExtensionAPI(String).
            final RemoteCall call = this.ref.newCall(this, ProvisioningAPIImpl_Stub.operations, 1, interfaceHash);
            try {
                final ObjectOutput outputStream = call.getOutputStream();
                // Arguments must be written in the same order the server reads them; here there is
                // only one.
                outputStream.writeObject(s);
            }
            catch (IOException ex) {
                // A failure while writing arguments surfaces as MarshalException, so callers still
                // see a RemoteException.
                throw new MarshalException("error marshalling arguments", ex);
            }
            // Sends the request and waits for the reply. An exception raised by the server, such
            // as ExtensionNotFoundException, is thrown out of this call and reaches the handlers
            // below without the input stream being read.
            this.ref.invoke(call);
            ProvisioningAPI provisioningAPI;
            try {
                final ObjectInput inputStream = call.getInputStream();
                // Reads the reply only after invoke has returned normally.
                provisioningAPI = (ProvisioningAPI)inputStream.readObject();
            }
            catch (IOException ex) {
                throw new UnmarshalException("error unmarshalling return", ex);
            }
            catch (ClassNotFoundException ex) {
                // An unknown return class is reported the same way as a stream failure, as
                // UnmarshalException.
                throw new UnmarshalException("error unmarshalling return", ex);
            }
            finally {
                // Runs in finally so the call is released whether the read succeeds or fails.
                this.ref.done(call);
            }
            return provisioningAPI;
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException ex) {
            throw ex;
        }
        catch (ExtensionNotFoundException ex) {
            // Declared by the interface, so it is passed through rather than wrapped. Java
            // requires this handler above the catch for Exception.
            throw ex;
        }
        catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }
    
    /**
     * Same round trip as getExtensionAPI but at operation index 2 with a String reply.
     * IncompleteOperationException from the server passes through unchanged.
     */
    public String getResult(final String s) throws IncompleteOperationException, RemoteException {
        try {
            if (ProvisioningAPIImpl_Stub.useNewInvoke) {
                return (String)this.ref.invoke(this, ProvisioningAPIImpl_Stub.getResultMethod, new Object[] { s }, 8206639354068456018L);
            }
            // Index 2 must match the position of getResult in operations.
            final RemoteCall call = this.ref.newCall(this, ProvisioningAPIImpl_Stub.operations, 2, interfaceHash);
            try {
                final ObjectOutput outputStream = call.getOutputStream();
                outputStream.writeObject(s);
            }
            catch (IOException ex) {
                throw new MarshalException("error marshalling arguments", ex);
            }
            this.ref.invoke(call);
            String result;
            try {
                final ObjectInput inputStream = call.getInputStream();
                result = (String)inputStream.readObject();
            }
            catch (IOException ex) {
                throw new UnmarshalException("error unmarshalling return", ex);
            }
            catch (ClassNotFoundException ex) {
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
        catch (IncompleteOperationException ex) {
            throw ex;
        }
        catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }
    
    /**
     * Same round trip at operation index 3. NoSuchOperationException from the server is rethrown
     * as is.
     */
    public String getStatus(final String s) throws NoSuchOperationException, RemoteException {
        try {
            if (ProvisioningAPIImpl_Stub.useNewInvoke) {
                return (String)this.ref.invoke(this, ProvisioningAPIImpl_Stub.getStatusMethod, new Object[] { s }, -6196225113709580999L);
            }
            // Index 3 must match the position of getStatus in operations.
            final RemoteCall call = this.ref.newCall(this, ProvisioningAPIImpl_Stub.operations, 3, interfaceHash);
            try {
                final ObjectOutput outputStream = call.getOutputStream();
                outputStream.writeObject(s);
            }
            catch (IOException ex) {
                throw new MarshalException("error marshalling arguments", ex);
            }
            this.ref.invoke(call);
            String result;
            try {
                final ObjectInput inputStream = call.getInputStream();
                result = (String)inputStream.readObject();
            }
            catch (IOException ex) {
                throw new UnmarshalException("error unmarshalling return", ex);
            }
            catch (ClassNotFoundException ex) {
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
        catch (NoSuchOperationException ex) {
            throw ex;
        }
        catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }
    
    /**
     * One-argument overload, operation index 4. Both template exceptions are declared and pass
     * through, and the reflective path uses getTemplateMethod.
     */
    public String getTemplate(final String s) throws TemplateInitializationException, TemplateNotFoundException, RemoteException {
        try {
            if (ProvisioningAPIImpl_Stub.useNewInvoke) {
                return (String)this.ref.invoke(this, ProvisioningAPIImpl_Stub.getTemplateMethod, new Object[] { s }, -593804649185801458L);
            }
            // Index 4 is the one-String getTemplate; index 5 is the two-String overload below.
            final RemoteCall call = this.ref.newCall(this, ProvisioningAPIImpl_Stub.operations, 4, interfaceHash);
            try {
                final ObjectOutput outputStream = call.getOutputStream();
                outputStream.writeObject(s);
            }
            catch (IOException ex) {
                throw new MarshalException("error marshalling arguments", ex);
            }
            this.ref.invoke(call);
            String result;
            try {
                final ObjectInput inputStream = call.getInputStream();
                result = (String)inputStream.readObject();
            }
            catch (IOException ex) {
                throw new UnmarshalException("error unmarshalling return", ex);
            }
            catch (ClassNotFoundException ex) {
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
        catch (TemplateInitializationException ex) {
            throw ex;
        }
        catch (TemplateNotFoundException ex) {
            throw ex;
        }
        catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }
    
    /**
     * Two-argument overload at operation index 5. It shares its exceptions with the one-argument
     * form but uses getTemplateWithNameMethod on the reflective path.
     */
    public String getTemplate(final String s, final String s2) throws TemplateInitializationException, TemplateNotFoundException, RemoteException {
        try {
            if (ProvisioningAPIImpl_Stub.useNewInvoke) {
                // Both strings go into one array in parameter order, paired with the two-String
                // Method and its own hash.
                return (String)this.ref.invoke(this, ProvisioningAPIImpl_Stub.getTemplateWithNameMethod, new Object[] { s, s2 }, -4396855540849127780L);
            }
            final RemoteCall call = this.ref.newCall(this, ProvisioningAPIImpl_Stub.operations, 5, interfaceHash);
            try {
                final ObjectOutput outputStream = call.getOutputStream();
                // s is written before s2 and the server reads them in that order, so swapping
                // these lines would swap the arguments on arrival.
                outputStream.writeObject(s);
                outputStream.writeObject(s2);
            }
            catch (IOException ex) {
                throw new MarshalException("error marshalling arguments", ex);
            }
            this.ref.invoke(call);
            String result;
            try {
                final ObjectInput inputStream = call.getInputStream();
                result = (String)inputStream.readObject();
            }
            catch (IOException ex) {
                throw new UnmarshalException("error unmarshalling return", ex);
            }
            catch (ClassNotFoundException ex) {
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
        catch (TemplateInitializationException ex) {
            throw ex;
        }
        catch (TemplateNotFoundException ex) {
            throw ex;
        }
        catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }
    
    /**
     * Takes no arguments, so neither path sends any: the reflective path passes a null array, and
     * the old path opens no output stream before invoke.
     */
    public String[] getTemplateList() throws RemoteException {
        try {
            if (ProvisioningAPIImpl_Stub.useNewInvoke) {
                return (String[])this.ref.invoke(this, ProvisioningAPIImpl_Stub.getTemplateListMethod, null, -1091654325474735445L);
            }
            // Index 6 is getTemplateList in operations.
            final RemoteCall call = this.ref.newCall(this, ProvisioningAPIImpl_Stub.operations, 6, interfaceHash);
            this.ref.invoke(call);
            String[] array;
            try {
                final ObjectInput inputStream = call.getInputStream();
                // The reply is cast to String[]; whether it may be null or empty is decided by the
                // server.
                array = (String[])inputStream.readObject();
            }
            catch (IOException ex) {
                throw new UnmarshalException("error unmarshalling return", ex);
            }
            catch (ClassNotFoundException ex) {
                throw new UnmarshalException("error unmarshalling return", ex);
            }
            finally {
                this.ref.done(call);
            }
            return array;
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException ex) {
            throw ex;
        }
        catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }
    
    /**
     * Same round trip at operation index 7, and TemplateNotFoundException passes through.
     */
    public String getTemplateParameters(final String s) throws TemplateNotFoundException, RemoteException {
        try {
            if (ProvisioningAPIImpl_Stub.useNewInvoke) {
                return (String)this.ref.invoke(this, ProvisioningAPIImpl_Stub.getTemplateParametersMethod, new Object[] { s }, 6614465449435406615L);
            }
            // Index 7 must match getTemplateParameters in operations.
            final RemoteCall call = this.ref.newCall(this, ProvisioningAPIImpl_Stub.operations, 7, interfaceHash);
            try {
                final ObjectOutput outputStream = call.getOutputStream();
                outputStream.writeObject(s);
            }
            catch (IOException ex) {
                throw new MarshalException("error marshalling arguments", ex);
            }
            this.ref.invoke(call);
            String result;
            try {
                final ObjectInput inputStream = call.getInputStream();
                result = (String)inputStream.readObject();
            }
            catch (IOException ex) {
                throw new UnmarshalException("error unmarshalling return", ex);
            }
            catch (ClassNotFoundException ex) {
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
        catch (TemplateNotFoundException ex) {
            throw ex;
        }
        catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }
    
    /**
     * Same round trip at operation index 8, the last entry in operations. InvalidTemplateException
     * and OperationFailedException both pass through unchanged.
     */
    public String provision(final String s) throws InvalidTemplateException, OperationFailedException, RemoteException {
        try {
            if (ProvisioningAPIImpl_Stub.useNewInvoke) {
                return (String)this.ref.invoke(this, ProvisioningAPIImpl_Stub.provisionMethod, new Object[] { s }, -6277716210360945238L);
            }
            // Index 8 must match provision in operations.
            final RemoteCall call = this.ref.newCall(this, ProvisioningAPIImpl_Stub.operations, 8, interfaceHash);
            try {
                final ObjectOutput outputStream = call.getOutputStream();
                outputStream.writeObject(s);
            }
            catch (IOException ex) {
                throw new MarshalException("error marshalling arguments", ex);
            }
            this.ref.invoke(call);
            String result;
            try {
                final ObjectInput inputStream = call.getInputStream();
                result = (String)inputStream.readObject();
            }
            catch (IOException ex) {
                throw new UnmarshalException("error unmarshalling return", ex);
            }
            catch (ClassNotFoundException ex) {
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
        catch (InvalidTemplateException ex) {
            throw ex;
        }
        catch (OperationFailedException ex) {
            throw ex;
        }
        catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }
    
    static {
        // All lookups share one try, so a missing method anywhere turns off the reflective path
        // for every method at once.
        try {
            Class<?> refType = ProvisioningAPIImpl_Stub.remoteRefClass;
            if (refType == null) {
                // Loaded on first use and cached so later lookups can reuse it.
                refType = (ProvisioningAPIImpl_Stub.remoteRefClass = classForName("java.rmi.server.RemoteRef"));
            }
            Class<?> remoteType = ProvisioningAPIImpl_Stub.remoteClass;
            if (remoteType == null) {
                remoteType = (ProvisioningAPIImpl_Stub.remoteClass = classForName("java.rmi.Remote"));
            }
            Class<?> methodType = ProvisioningAPIImpl_Stub.methodClass;
            if (methodType == null) {
                methodType = (ProvisioningAPIImpl_Stub.methodClass = classForName("java.lang.reflect.Method"));
            }
            Class<?> objectArrayType = ProvisioningAPIImpl_Stub.objectArrayClass;
            if (objectArrayType == null) {
                objectArrayType = (ProvisioningAPIImpl_Stub.objectArrayClass = classForName("[Ljava.lang.Object;"));
            }
            // Class.getMethod throws NoSuchMethodException instead of returning null, so this test
            // is true whenever it completes. If RemoteRef lacks this overload, control jumps to
            // the catch and the old protocol is used.
            ProvisioningAPIImpl_Stub.useNewInvoke = (refType.getMethod("invoke", remoteType, methodType, objectArrayType, Long.TYPE) != null);
            // provisionMethod and the other lookups below run only after useNewInvoke is set, so a
            // failure among them resets the flag in the catch.
            Class<?> cleanUpApiType = ProvisioningAPIImpl_Stub.provisioningAPIClass;
            if (cleanUpApiType == null) {
                // provisioningAPIClass is loaded here, and the null checks before each later
                // lookup find it set and reuse it.
                cleanUpApiType = (ProvisioningAPIImpl_Stub.provisioningAPIClass = classForName("com.adventnet.nms.provisioning.ProvisioningAPI"));
            }
            // Each lookup must match the interface signature exactly. A differing parameter list
            // throws NoSuchMethodException and sends control to the catch.
            ProvisioningAPIImpl_Stub.cleanUpResourcesMethod = cleanUpApiType.getMethod("cleanUpResources", new Class[0]);
            Class<?> extensionApiType = ProvisioningAPIImpl_Stub.provisioningAPIClass;
            if (extensionApiType == null) {
                extensionApiType = (ProvisioningAPIImpl_Stub.provisioningAPIClass = classForName("com.adventnet.nms.provisioning.ProvisioningAPI"));
            }
            Class<?> extensionArgType;
            if ((extensionArgType = ProvisioningAPIImpl_Stub.stringClass) == null) {
                extensionArgType = (ProvisioningAPIImpl_Stub.stringClass = classForName("java.lang.String"));
            }
            // The hash used in getExtensionAPI belongs with this Method, so changing one without
            // the other breaks the reflective call.
            ProvisioningAPIImpl_Stub.getExtensionAPIMethod = extensionApiType.getMethod("getExtensionAPI", extensionArgType);
            Class<?> resultApiType = ProvisioningAPIImpl_Stub.provisioningAPIClass;
            if (resultApiType == null) {
                resultApiType = (ProvisioningAPIImpl_Stub.provisioningAPIClass = classForName("com.adventnet.nms.provisioning.ProvisioningAPI"));
            }
            Class<?> resultArgType;
            if ((resultArgType = ProvisioningAPIImpl_Stub.stringClass) == null) {
                resultArgType = (ProvisioningAPIImpl_Stub.stringClass = classForName("java.lang.String"));
            }
            ProvisioningAPIImpl_Stub.getResultMethod = resultApiType.getMethod("getResult", resultArgType);
            Class<?> statusApiType = ProvisioningAPIImpl_Stub.provisioningAPIClass;
            if (statusApiType == null) {
                statusApiType = (ProvisioningAPIImpl_Stub.provisioningAPIClass = classForName("com.adventnet.nms.provisioning.ProvisioningAPI"));
            }
            Class<?> statusArgType;
            if ((statusArgType = ProvisioningAPIImpl_Stub.stringClass) == null) {
                statusArgType = (ProvisioningAPIImpl_Stub.stringClass = classForName("java.lang.String"));
            }
            ProvisioningAPIImpl_Stub.getStatusMethod = statusApiType.getMethod("getStatus", statusArgType);
            Class<?> templateApiType = ProvisioningAPIImpl_Stub.provisioningAPIClass;
            if (templateApiType == null) {
                templateApiType = (ProvisioningAPIImpl_Stub.provisioningAPIClass = classForName("com.adventnet.nms.provisioning.ProvisioningAPI"));
            }
            Class<?> templateArgType;
            if ((templateArgType = ProvisioningAPIImpl_Stub.stringClass) == null) {
                templateArgType = (ProvisioningAPIImpl_Stub.stringClass = classForName("java.lang.String"));
            }
            ProvisioningAPIImpl_Stub.getTemplateMethod = templateApiType.getMethod("getTemplate", templateArgType);
            Class<?> templateWithNameApiType = ProvisioningAPIImpl_Stub.provisioningAPIClass;
            if (templateWithNameApiType == null) {
                templateWithNameApiType = (ProvisioningAPIImpl_Stub.provisioningAPIClass = classForName("com.adventnet.nms.provisioning.ProvisioningAPI"));
            }
            Class<?> templateFirstArgType;
            if ((templateFirstArgType = ProvisioningAPIImpl_Stub.stringClass) == null) {
                templateFirstArgType = (ProvisioningAPIImpl_Stub.stringClass = classForName("java.lang.String"));
            }
            // Both parameters are String, so the cached class is fetched twice to build the
            // two-argument signature that separates this overload from the one-argument
            // getTemplate.
            Class<?> templateSecondArgType;
            if ((templateSecondArgType = ProvisioningAPIImpl_Stub.stringClass) == null) {
                templateSecondArgType = (ProvisioningAPIImpl_Stub.stringClass = classForName("java.lang.String"));
            }
            ProvisioningAPIImpl_Stub.getTemplateWithNameMethod = templateWithNameApiType.getMethod("getTemplate", templateFirstArgType, templateSecondArgType);
            Class<?> templateListApiType = ProvisioningAPIImpl_Stub.provisioningAPIClass;
            if (templateListApiType == null) {
                templateListApiType = (ProvisioningAPIImpl_Stub.provisioningAPIClass = classForName("com.adventnet.nms.provisioning.ProvisioningAPI"));
            }
            // An empty parameter array selects the no-argument getTemplateList.
            ProvisioningAPIImpl_Stub.getTemplateListMethod = templateListApiType.getMethod("getTemplateList", new Class[0]);
            Class<?> parametersApiType = ProvisioningAPIImpl_Stub.provisioningAPIClass;
            if (parametersApiType == null) {
                parametersApiType = (ProvisioningAPIImpl_Stub.provisioningAPIClass = classForName("com.adventnet.nms.provisioning.ProvisioningAPI"));
            }
            Class<?> parametersArgType;
            if ((parametersArgType = ProvisioningAPIImpl_Stub.stringClass) == null) {
                parametersArgType = (ProvisioningAPIImpl_Stub.stringClass = classForName("java.lang.String"));
            }
            ProvisioningAPIImpl_Stub.getTemplateParametersMethod = parametersApiType.getMethod("getTemplateParameters", parametersArgType);
            Class<?> provisionApiType = ProvisioningAPIImpl_Stub.provisioningAPIClass;
            if (provisionApiType == null) {
                provisionApiType = (ProvisioningAPIImpl_Stub.provisioningAPIClass = classForName("com.adventnet.nms.provisioning.ProvisioningAPI"));
            }
            Class<?> provisionArgType;
            if ((provisionArgType = ProvisioningAPIImpl_Stub.stringClass) == null) {
                provisionArgType = (ProvisioningAPIImpl_Stub.stringClass = classForName("java.lang.String"));
            }
            // Last lookup. Reaching here means all nine Method fields are set and useNewInvoke
            // keeps its value from the RemoteRef check.
            ProvisioningAPIImpl_Stub.provisionMethod = provisionApiType.getMethod("provision", provisionArgType);
        }
        catch (NoSuchMethodException ex) {
            // Every method falls back to newCall, invoke and done. Method fields assigned before
            // the failure stay set but are never read.
            ProvisioningAPIImpl_Stub.useNewInvoke = false;
        }
    }
}
