/*
 * Client-side proxy that forwards every ServerCustomViewAPI call made on it to a remote
 * custom-view server over Java RMI, through the RemoteRef that RemoteStub holds in ref. A static
 * initializer decides once for the whole class how calls travel: either the reflective
 * RemoteRef.invoke, given a cached Method and a per-method long, or the stream protocol, given an
 * index into operations plus interfaceHash. On the stream path each method writes its arguments in
 * declared order, runs the call, reads the result and then releases the call with done.
 * RuntimeException, RemoteException and any declared CustomViewException reach the caller
 * unchanged; any other checked exception arrives wrapped in UnexpectedException.
 */
package com.adventnet.nms.fe.perf;

import com.adventnet.nms.fe.common.ClientSession;
import com.adventnet.nms.fe.common.CustomViewException;
import com.adventnet.nms.fe.common.CustomViewProperties;
import com.adventnet.nms.fe.common.ServerCustomViewAPI;
import com.adventnet.nms.fe.common.TableColumn;
import com.adventnet.nms.fe.common.ViewCriteria;
import com.adventnet.nms.fe.common.ViewData;
import com.adventnet.nms.server.NmsTableModelListener;

import java.io.IOException;
import java.io.ObjectInput;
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
import java.util.Properties;

final public class PerfCVAPIImpl_Stub extends RemoteStub implements PerfCustomViewAPI, ServerCustomViewAPI, Remote {
    /**
     * Signatures for the stream protocol, sorted by method name and then by parameter list; an
     * entry's position is the operation number each method passes to newCall, so inserting or
     * reordering entries makes stream calls reach a different server method. The 16 entries run
     * from 0 to 15, for example index 4 is getAllCustomViewNames and index 15 is
     * updateClientStatus.
     */
    private static final Operation[] operations = new Operation[] { new Operation("boolean createCustomView(java.lang.String, java.lang.String, java.lang.String, java.lang.String, com.adventnet.nms.fe.common.TableColumn[], java.util.Properties, java.util.Properties)"), new Operation("java.lang.String createCustomView(java.lang.String, java.lang.String, java.util.Properties)"), new Operation("java.lang.String createCustomView(java.lang.String, java.lang.String, java.util.Properties, com.adventnet.nms.fe.common.TableColumn[])"), new Operation("void endSession(java.lang.String)"), new Operation("java.lang.String getAllCustomViewNames(java.lang.String)[]"), new Operation("com.adventnet.nms.fe.common.ViewData getData(java.lang.String, com.adventnet.nms.server.NmsTableModelListener, com.adventnet.nms.fe.common.ViewCriteria)"), new Operation("java.util.Properties getPropertiesOfObject(java.lang.String, java.lang.String)"), new Operation("java.lang.String getSessionId(com.adventnet.nms.fe.common.ClientSession, java.lang.String)"), new Operation("com.adventnet.nms.fe.common.CustomViewProperties getViewProperties(java.lang.String, java.lang.String)"), new Operation("void initForUser(java.lang.String)"), new Operation("boolean modifyCustomView(java.lang.String, java.lang.String, com.adventnet.nms.fe.common.TableColumn[], java.util.Properties, java.util.Properties)"), new Operation("void registerForUpdates(java.lang.String, java.lang.String, java.lang.String, com.adventnet.nms.server.NmsTableModelListener)"), new Operation("boolean removeCustomView(java.lang.String, java.lang.String)"), new Operation("boolean renameCustomView(java.lang.String, java.lang.String, java.lang.String)"), new Operation("boolean unRegisterForUpdates(java.lang.String, com.adventnet.nms.server.NmsTableModelListener)"), new Operation("boolean updateClientStatus(java.lang.String)") };
    /**
     * Sent with every stream-style call so that client and server agree on the interface version.
     */
    private static final long interfaceHash = 8899880918984444345L;
    /**
     * Fixes the serialized form's version so a stub instance sent to another JVM deserializes
     * against this class even after recompilation.
     */
    private static final long serialVersionUID = 2;
    /**
     * Set once by the static initializer and shared by all instances; true selects the reflective
     * invoke path in every method, false the operations/newCall stream path.
     */
    private static boolean useNewInvoke;
    /**
     * Cached interface methods, one per remote operation, read only when useNewInvoke is true;
     * they stay null if the initializer takes the NoSuchMethodException branch before reaching
     * them.
     */
    private static Method $method_createCustomView_0;
    private static Method $method_createCustomView_1;
    private static Method $method_createCustomView_2;
    private static Method $method_endSession_3;
    private static Method $method_getAllCustomViewNames_4;
    private static Method $method_getData_5;
    private static Method $method_getPropertiesOfObject_6;
    private static Method $method_getSessionId_7;
    private static Method $method_getViewProperties_8;
    private static Method $method_initForUser_9;
    private static Method $method_modifyCustomView_10;
    private static Method $method_registerForUpdates_11;
    private static Method $method_removeCustomView_12;
    private static Method $method_renameCustomView_13;
    private static Method $method_unRegisterForUpdates_14;
    private static Method $method_updateClientStatus_15;
    
    // Use the reflective RemoteRef.invoke when the runtime offers it; otherwise fall back to stream-based calls.
    static {
        try {
            // Probes for RemoteRef.invoke(Remote, Method, Object[], long); getMethod throws
            // NoSuchMethodException when the runtime lacks it, which sends control to the catch
            // that selects the stream path.
            Class remoteRefClass = Class.forName("java.rmi.server.RemoteRef");
            Class remoteClass = Class.forName("java.rmi.Remote");
            Class methodClass = Class.forName("java.lang.reflect.Method");
            Class objectArrayClass = Class.forName("[Ljava.lang.Object;");
            remoteRefClass.getMethod("invoke", new Class[] { remoteClass, methodClass, objectArrayClass, Long.TYPE });
            // The flag is raised before the Method lookups below, so a NoSuchMethodException from
            // any later lookup still resets it to false in the catch and every call falls back to
            // the stream path.
            PerfCVAPIImpl_Stub.useNewInvoke = true;
            // Each Method is looked up on ServerCustomViewAPI with exact parameter classes so that
            // the right overload is bound; array types are named in descriptor form, such as
            // "[Lcom.adventnet.nms.fe.common.TableColumn;" for TableColumn[].
            Class apiClass = Class.forName("com.adventnet.nms.fe.common.ServerCustomViewAPI");
            Class stringClass = Class.forName("java.lang.String");
            Class columnArrayClass = Class.forName("[Lcom.adventnet.nms.fe.common.TableColumn;");
            Class propertiesClass = Class.forName("java.util.Properties");
            PerfCVAPIImpl_Stub.$method_createCustomView_0 = apiClass.getMethod("createCustomView", new Class[] { stringClass, stringClass, stringClass, stringClass, columnArrayClass, propertiesClass, propertiesClass });
            apiClass = Class.forName("com.adventnet.nms.fe.common.ServerCustomViewAPI");
            stringClass = Class.forName("java.lang.String");
            propertiesClass = Class.forName("java.util.Properties");
            PerfCVAPIImpl_Stub.$method_createCustomView_1 = apiClass.getMethod("createCustomView", new Class[] { stringClass, stringClass, propertiesClass });
            apiClass = Class.forName("com.adventnet.nms.fe.common.ServerCustomViewAPI");
            stringClass = Class.forName("java.lang.String");
            propertiesClass = Class.forName("java.util.Properties");
            columnArrayClass = Class.forName("[Lcom.adventnet.nms.fe.common.TableColumn;");
            // Third createCustomView overload: Properties before TableColumn[], the reverse of the
            // order in the seven-argument overload, so the class arrays must follow each signature
            // exactly.
            PerfCVAPIImpl_Stub.$method_createCustomView_2 = apiClass.getMethod("createCustomView", new Class[] { stringClass, stringClass, propertiesClass, columnArrayClass });
            PerfCVAPIImpl_Stub.$method_endSession_3 = Class.forName("com.adventnet.nms.fe.common.ServerCustomViewAPI").getMethod("endSession", new Class[] { Class.forName("java.lang.String") });
            PerfCVAPIImpl_Stub.$method_getAllCustomViewNames_4 = Class.forName("com.adventnet.nms.fe.common.ServerCustomViewAPI").getMethod("getAllCustomViewNames", new Class[] { Class.forName("java.lang.String") });
            PerfCVAPIImpl_Stub.$method_getData_5 = Class.forName("com.adventnet.nms.fe.common.ServerCustomViewAPI").getMethod("getData", new Class[] { Class.forName("java.lang.String"), Class.forName("com.adventnet.nms.server.NmsTableModelListener"), Class.forName("com.adventnet.nms.fe.common.ViewCriteria") });
            apiClass = Class.forName("com.adventnet.nms.fe.common.ServerCustomViewAPI");
            stringClass = Class.forName("java.lang.String");
            PerfCVAPIImpl_Stub.$method_getPropertiesOfObject_6 = apiClass.getMethod("getPropertiesOfObject", new Class[] { stringClass, stringClass });
            PerfCVAPIImpl_Stub.$method_getSessionId_7 = Class.forName("com.adventnet.nms.fe.common.ServerCustomViewAPI").getMethod("getSessionId", new Class[] { Class.forName("com.adventnet.nms.fe.common.ClientSession"), Class.forName("java.lang.String") });
            apiClass = Class.forName("com.adventnet.nms.fe.common.ServerCustomViewAPI");
            stringClass = Class.forName("java.lang.String");
            PerfCVAPIImpl_Stub.$method_getViewProperties_8 = apiClass.getMethod("getViewProperties", new Class[] { stringClass, stringClass });
            PerfCVAPIImpl_Stub.$method_initForUser_9 = Class.forName("com.adventnet.nms.fe.common.ServerCustomViewAPI").getMethod("initForUser", new Class[] { Class.forName("java.lang.String") });
            apiClass = Class.forName("com.adventnet.nms.fe.common.ServerCustomViewAPI");
            stringClass = Class.forName("java.lang.String");
            PerfCVAPIImpl_Stub.$method_modifyCustomView_10 = apiClass.getMethod("modifyCustomView", new Class[] { stringClass, stringClass, Class.forName("[Lcom.adventnet.nms.fe.common.TableColumn;"), Class.forName("java.util.Properties"), Class.forName("java.util.Properties") });
            PerfCVAPIImpl_Stub.$method_registerForUpdates_11 = Class.forName("com.adventnet.nms.fe.common.ServerCustomViewAPI").getMethod("registerForUpdates", new Class[] { Class.forName("java.lang.String"), Class.forName("java.lang.String"), Class.forName("java.lang.String"), Class.forName("com.adventnet.nms.server.NmsTableModelListener") });
            PerfCVAPIImpl_Stub.$method_removeCustomView_12 = Class.forName("com.adventnet.nms.fe.common.ServerCustomViewAPI").getMethod("removeCustomView", new Class[] { Class.forName("java.lang.String"), Class.forName("java.lang.String") });
            PerfCVAPIImpl_Stub.$method_renameCustomView_13 = Class.forName("com.adventnet.nms.fe.common.ServerCustomViewAPI").getMethod("renameCustomView", new Class[] { Class.forName("java.lang.String"), Class.forName("java.lang.String"), Class.forName("java.lang.String") });
            PerfCVAPIImpl_Stub.$method_unRegisterForUpdates_14 = Class.forName("com.adventnet.nms.fe.common.ServerCustomViewAPI").getMethod("unRegisterForUpdates", new Class[] { Class.forName("java.lang.String"), Class.forName("com.adventnet.nms.server.NmsTableModelListener") });
            PerfCVAPIImpl_Stub.$method_updateClientStatus_15 = Class.forName("com.adventnet.nms.fe.common.ServerCustomViewAPI").getMethod("updateClientStatus", new Class[] { Class.forName("java.lang.String") });
        }
        catch (NoSuchMethodException e2) {
            // Leaves the $method fields that were not yet assigned as null; they are never read
            // because every method checks this flag first.
            PerfCVAPIImpl_Stub.useNewInvoke = false;
        }
        catch (ClassNotFoundException e3) {
            // A static initializer cannot throw a checked exception, so a missing class is
            // rethrown as an Error, and loading this stub fails instead of yielding a
            // half-initialized class.
            throw new NoClassDefFoundError(e3.getMessage());
        }
    }
    
    /**
     * Creates a stub with no remote reference; calls need ref, which RemoteObject's
     * deserialization or the other constructor provides.
     */
    public PerfCVAPIImpl_Stub() {
    }
    
    /**
     * Binds the stub to the given reference; every method below sends its call through this ref.
     */
    public PerfCVAPIImpl_Stub(final RemoteRef ref) {
        super(ref);
    }
    
    /**
     * Sends the seven-argument createCustomView; operation 0 on the stream path. The boolean
     * result is unboxed from the returned object on the reflective path and read as a primitive on
     * the stream path.
     */
    public boolean createCustomView(final String $param_String_1, final String $param_String_2, final String $param_String_3, final String $param_String_4, final TableColumn[] $param_arrayOf_TableColumn_5, final Properties $param_Properties_6, final Properties $param_Properties_7) throws CustomViewException, RemoteException {
        try {
            if (PerfCVAPIImpl_Stub.useNewInvoke) {
                // The last argument identifies this method to the server and must match the value
                // the server computes for the same signature; the arguments go as one Object array
                // in declared order.
                final Object $result = this.ref.invoke(this, PerfCVAPIImpl_Stub.$method_createCustomView_0, new Object[] { $param_String_1, $param_String_2, $param_String_3, $param_String_4, $param_arrayOf_TableColumn_5, $param_Properties_6, $param_Properties_7 }, 5985260139195015394L);
                // The reflective invoke returns the boolean wrapped in an Object, so the cast
                // unboxes it.
                return (boolean)$result;
            }
            // Index 0 selects the first entry of operations, "boolean
            // createCustomView(...TableColumn[], Properties, Properties)", and interfaceHash lets
            // the server reject a stub built for a different interface.
            final RemoteCall call = this.ref.newCall(this, PerfCVAPIImpl_Stub.operations, 0, interfaceHash);
            try {
                final ObjectOutput out = call.getOutputStream();
                // Arguments are written in declared order because the server reads them back in
                // that order; swapping two writes would hand the values to the wrong parameters
                // without an error for same-typed arguments.
                out.writeObject($param_String_1);
                out.writeObject($param_String_2);
                out.writeObject($param_String_3);
                out.writeObject($param_String_4);
                out.writeObject($param_arrayOf_TableColumn_5);
                out.writeObject($param_Properties_6);
                out.writeObject($param_Properties_7);
            }
            catch (IOException e) {
                // A failure while writing arguments is reported as MarshalException, a
                // RemoteException, so callers see it as a communication failure.
                throw new MarshalException("error marshalling arguments", e);
            }
            // Runs the remote call; an exception thrown by the server method, such as
            // CustomViewException, comes out here and goes to the catch clauses below.
            this.ref.invoke(call);
            boolean $result2;
            try {
                final ObjectInput in = call.getInputStream();
                // A primitive boolean return is sent as raw data, so readBoolean is used rather
                // than readObject, and no ClassNotFoundException can occur here.
                $result2 = in.readBoolean();
            }
            catch (IOException e2) {
                throw new UnmarshalException("error unmarshalling return", e2);
            }
            finally {
                // done runs in finally so the call is released even when reading the result fails.
                this.ref.done(call);
            }
            return $result2;
        }
        catch (RuntimeException e3) {
            // Runtime, remote and custom-view exceptions are rethrown as they are; they must be
            // caught before the final Exception clause or they would be wrapped.
            throw e3;
        }
        catch (RemoteException e4) {
            throw e4;
        }
        catch (CustomViewException e5) {
            throw e5;
        }
        catch (Exception e6) {
            // RemoteRef.invoke is declared to throw Exception, so any other checked exception is
            // wrapped in UnexpectedException to fit this method's throws clause.
            throw new UnexpectedException("undeclared checked exception", e6);
        }
    }
    
    /**
     * Three-argument createCustomView returning a String; operation 1 on the stream path.
     */
    public String createCustomView(final String $param_String_1, final String $param_String_2, final Properties $param_Properties_3) throws CustomViewException, RemoteException {
        try {
            if (PerfCVAPIImpl_Stub.useNewInvoke) {
                final Object $result = this.ref.invoke(this, PerfCVAPIImpl_Stub.$method_createCustomView_1, new Object[] { $param_String_1, $param_String_2, $param_Properties_3 }, -1427999836439458176L);
                return (String)$result;
            }
            // Index 1 is "java.lang.String createCustomView(java.lang.String, java.lang.String,
            // java.util.Properties)", the second entry of operations.
            final RemoteCall call = this.ref.newCall(this, PerfCVAPIImpl_Stub.operations, 1, interfaceHash);
            try {
                final ObjectOutput out = call.getOutputStream();
                out.writeObject($param_String_1);
                out.writeObject($param_String_2);
                out.writeObject($param_Properties_3);
            }
            catch (IOException e) {
                throw new MarshalException("error marshalling arguments", e);
            }
            this.ref.invoke(call);
            String $result2;
            try {
                final ObjectInput in = call.getInputStream();
                // Object returns are read with readObject and cast; a class the client cannot load
                // raises ClassNotFoundException, reported as UnmarshalException like an I/O
                // failure.
                $result2 = (String)in.readObject();
            }
            catch (IOException e2) {
                throw new UnmarshalException("error unmarshalling return", e2);
            }
            catch (ClassNotFoundException e3) {
                throw new UnmarshalException("error unmarshalling return", e3);
            }
            finally {
                this.ref.done(call);
            }
            return $result2;
        }
        catch (RuntimeException e4) {
            throw e4;
        }
        catch (RemoteException e5) {
            throw e5;
        }
        catch (CustomViewException e6) {
            throw e6;
        }
        catch (Exception e7) {
            throw new UnexpectedException("undeclared checked exception", e7);
        }
    }
    
    /**
     * Four-argument createCustomView returning a String, with the column array last; operation 2
     * on the stream path.
     */
    public String createCustomView(final String $param_String_1, final String $param_String_2, final Properties $param_Properties_3, final TableColumn[] $param_arrayOf_TableColumn_4) throws CustomViewException, RemoteException {
        try {
            if (PerfCVAPIImpl_Stub.useNewInvoke) {
                final Object $result = this.ref.invoke(this, PerfCVAPIImpl_Stub.$method_createCustomView_2, new Object[] { $param_String_1, $param_String_2, $param_Properties_3, $param_arrayOf_TableColumn_4 }, 8919334513782774786L);
                return (String)$result;
            }
            // Index 2 matches the overload whose parameters end in Properties then TableColumn[];
            // the writes below follow that order, not the order of operation 0.
            final RemoteCall call = this.ref.newCall(this, PerfCVAPIImpl_Stub.operations, 2, interfaceHash);
            try {
                final ObjectOutput out = call.getOutputStream();
                out.writeObject($param_String_1);
                out.writeObject($param_String_2);
                out.writeObject($param_Properties_3);
                out.writeObject($param_arrayOf_TableColumn_4);
            }
            catch (IOException e) {
                throw new MarshalException("error marshalling arguments", e);
            }
            this.ref.invoke(call);
            String $result2;
            try {
                final ObjectInput in = call.getInputStream();
                $result2 = (String)in.readObject();
            }
            catch (IOException e2) {
                throw new UnmarshalException("error unmarshalling return", e2);
            }
            catch (ClassNotFoundException e3) {
                throw new UnmarshalException("error unmarshalling return", e3);
            }
            finally {
                this.ref.done(call);
            }
            return $result2;
        }
        catch (RuntimeException e4) {
            throw e4;
        }
        catch (RemoteException e5) {
            throw e5;
        }
        catch (CustomViewException e6) {
            throw e6;
        }
        catch (Exception e7) {
            throw new UnexpectedException("undeclared checked exception", e7);
        }
    }
    
    /**
     * Ends the session named by the argument; void, so both paths return nothing, and only
     * RemoteException is declared.
     */
    public void endSession(final String $param_String_1) throws RemoteException {
        try {
            if (PerfCVAPIImpl_Stub.useNewInvoke) {
                // The return value of the reflective invoke is ignored because the remote method
                // is void.
                this.ref.invoke(this, PerfCVAPIImpl_Stub.$method_endSession_3, new Object[] { $param_String_1 }, -1448944208297218095L);
                return;
            }
            final RemoteCall call = this.ref.newCall(this, PerfCVAPIImpl_Stub.operations, 3, interfaceHash);
            try {
                final ObjectOutput out = call.getOutputStream();
                out.writeObject($param_String_1);
            }
            catch (IOException e) {
                throw new MarshalException("error marshalling arguments", e);
            }
            this.ref.invoke(call);
            // With no result to read, done follows invoke directly; it sits outside a finally
            // block, so it runs only when invoke returns normally.
            this.ref.done(call);
        }
        catch (RuntimeException e2) {
            throw e2;
        }
        catch (RemoteException e3) {
            throw e3;
        }
        catch (Exception e4) {
            // CustomViewException is not declared here, so a checked exception of that kind would
            // also arrive wrapped in UnexpectedException.
            throw new UnexpectedException("undeclared checked exception", e4);
        }
    }
    
    /**
     * Fetches every custom-view name for the given argument as a String array.
     */
    public String[] getAllCustomViewNames(final String $param_String_1) throws CustomViewException, RemoteException {
        try {
            if (PerfCVAPIImpl_Stub.useNewInvoke) {
                final Object $result = this.ref.invoke(this, PerfCVAPIImpl_Stub.$method_getAllCustomViewNames_4, new Object[] { $param_String_1 }, -7683026590747834682L);
                return (String[])$result;
            }
            // Example: index 4 is operations[4], "java.lang.String
            // getAllCustomViewNames(java.lang.String)[]", where the trailing [] marks the array
            // return type.
            final RemoteCall call = this.ref.newCall(this, PerfCVAPIImpl_Stub.operations, 4, interfaceHash);
            try {
                final ObjectOutput out = call.getOutputStream();
                out.writeObject($param_String_1);
            }
            catch (IOException e) {
                throw new MarshalException("error marshalling arguments", e);
            }
            this.ref.invoke(call);
            String[] $result2;
            try {
                final ObjectInput in = call.getInputStream();
                // The array arrives as a single serialized object and is cast to String[] after
                // readObject.
                $result2 = (String[])in.readObject();
            }
            catch (IOException e2) {
                throw new UnmarshalException("error unmarshalling return", e2);
            }
            catch (ClassNotFoundException e3) {
                throw new UnmarshalException("error unmarshalling return", e3);
            }
            finally {
                this.ref.done(call);
            }
            return $result2;
        }
        catch (RuntimeException e4) {
            throw e4;
        }
        catch (RemoteException e5) {
            throw e5;
        }
        catch (CustomViewException e6) {
            throw e6;
        }
        catch (Exception e7) {
            throw new UnexpectedException("undeclared checked exception", e7);
        }
    }
    
    /**
     * Requests view data for the given name using a listener and criteria; operation 5 on the
     * stream path, with the result read as ViewData.
     */
    public ViewData getData(final String $param_String_1, final NmsTableModelListener $param_NmsTableModelListener_2, final ViewCriteria $param_ViewCriteria_3) throws CustomViewException, RemoteException {
        try {
            if (PerfCVAPIImpl_Stub.useNewInvoke) {
                final Object $result = this.ref.invoke(this, PerfCVAPIImpl_Stub.$method_getData_5, new Object[] { $param_String_1, $param_NmsTableModelListener_2, $param_ViewCriteria_3 }, -5426798348386712275L);
                return (ViewData)$result;
            }
            final RemoteCall call = this.ref.newCall(this, PerfCVAPIImpl_Stub.operations, 5, interfaceHash);
            try {
                final ObjectOutput out = call.getOutputStream();
                out.writeObject($param_String_1);
                // The listener is marshalled like the other arguments with writeObject, in second
                // position to match the server's read order.
                out.writeObject($param_NmsTableModelListener_2);
                out.writeObject($param_ViewCriteria_3);
            }
            catch (IOException e) {
                throw new MarshalException("error marshalling arguments", e);
            }
            this.ref.invoke(call);
            ViewData $result2;
            try {
                final ObjectInput in = call.getInputStream();
                $result2 = (ViewData)in.readObject();
            }
            catch (IOException e2) {
                throw new UnmarshalException("error unmarshalling return", e2);
            }
            catch (ClassNotFoundException e3) {
                throw new UnmarshalException("error unmarshalling return", e3);
            }
            finally {
                this.ref.done(call);
            }
            return $result2;
        }
        catch (RuntimeException e4) {
            throw e4;
        }
        catch (RemoteException e5) {
            throw e5;
        }
        catch (CustomViewException e6) {
            throw e6;
        }
        catch (Exception e7) {
            throw new UnexpectedException("undeclared checked exception", e7);
        }
    }
    
    /**
     * Returns a Properties object for the two given strings; operation 6. It declares only
     * RemoteException, so server-side checked exceptions surface as UnexpectedException.
     */
    public Properties getPropertiesOfObject(final String $param_String_1, final String $param_String_2) throws RemoteException {
        try {
            if (PerfCVAPIImpl_Stub.useNewInvoke) {
                final Object $result = this.ref.invoke(this, PerfCVAPIImpl_Stub.$method_getPropertiesOfObject_6, new Object[] { $param_String_1, $param_String_2 }, 974594675062946024L);
                return (Properties)$result;
            }
            final RemoteCall call = this.ref.newCall(this, PerfCVAPIImpl_Stub.operations, 6, interfaceHash);
            try {
                final ObjectOutput out = call.getOutputStream();
                out.writeObject($param_String_1);
                out.writeObject($param_String_2);
            }
            catch (IOException e) {
                throw new MarshalException("error marshalling arguments", e);
            }
            this.ref.invoke(call);
            Properties $result2;
            try {
                final ObjectInput in = call.getInputStream();
                $result2 = (Properties)in.readObject();
            }
            catch (IOException e2) {
                throw new UnmarshalException("error unmarshalling return", e2);
            }
            catch (ClassNotFoundException e3) {
                throw new UnmarshalException("error unmarshalling return", e3);
            }
            finally {
                this.ref.done(call);
            }
            return $result2;
        }
        catch (RuntimeException e4) {
            throw e4;
        }
        catch (RemoteException e5) {
            throw e5;
        }
        catch (Exception e6) {
            // Any checked exception other than RemoteException ends up here, since this method
            // declares no CustomViewException.
            throw new UnexpectedException("undeclared checked exception", e6);
        }
    }
    
    /**
     * Obtains a session id for a ClientSession and a string; operation 7, with the ClientSession
     * written first to match the server's parameter order.
     */
    public String getSessionId(final ClientSession $param_ClientSession_1, final String $param_String_2) throws RemoteException {
        try {
            if (PerfCVAPIImpl_Stub.useNewInvoke) {
                final Object $result = this.ref.invoke(this, PerfCVAPIImpl_Stub.$method_getSessionId_7, new Object[] { $param_ClientSession_1, $param_String_2 }, -8992667297406090340L);
                return (String)$result;
            }
            final RemoteCall call = this.ref.newCall(this, PerfCVAPIImpl_Stub.operations, 7, interfaceHash);
            try {
                final ObjectOutput out = call.getOutputStream();
                out.writeObject($param_ClientSession_1);
                out.writeObject($param_String_2);
            }
            catch (IOException e) {
                throw new MarshalException("error marshalling arguments", e);
            }
            this.ref.invoke(call);
            String $result2;
            try {
                final ObjectInput in = call.getInputStream();
                $result2 = (String)in.readObject();
            }
            catch (IOException e2) {
                throw new UnmarshalException("error unmarshalling return", e2);
            }
            catch (ClassNotFoundException e3) {
                throw new UnmarshalException("error unmarshalling return", e3);
            }
            finally {
                this.ref.done(call);
            }
            return $result2;
        }
        catch (RuntimeException e4) {
            throw e4;
        }
        catch (RemoteException e5) {
            throw e5;
        }
        catch (Exception e6) {
            throw new UnexpectedException("undeclared checked exception", e6);
        }
    }
    
    /**
     * Fetches CustomViewProperties for the two given strings; operation 8, with the result cast
     * from readObject.
     */
    public CustomViewProperties getViewProperties(final String $param_String_1, final String $param_String_2) throws CustomViewException, RemoteException {
        try {
            if (PerfCVAPIImpl_Stub.useNewInvoke) {
                final Object $result = this.ref.invoke(this, PerfCVAPIImpl_Stub.$method_getViewProperties_8, new Object[] { $param_String_1, $param_String_2 }, -5081748687744656530L);
                return (CustomViewProperties)$result;
            }
            final RemoteCall call = this.ref.newCall(this, PerfCVAPIImpl_Stub.operations, 8, interfaceHash);
            try {
                final ObjectOutput out = call.getOutputStream();
                out.writeObject($param_String_1);
                out.writeObject($param_String_2);
            }
            catch (IOException e) {
                throw new MarshalException("error marshalling arguments", e);
            }
            this.ref.invoke(call);
            CustomViewProperties $result2;
            try {
                final ObjectInput in = call.getInputStream();
                $result2 = (CustomViewProperties)in.readObject();
            }
            catch (IOException e2) {
                throw new UnmarshalException("error unmarshalling return", e2);
            }
            catch (ClassNotFoundException e3) {
                throw new UnmarshalException("error unmarshalling return", e3);
            }
            finally {
                this.ref.done(call);
            }
            return $result2;
        }
        catch (RuntimeException e4) {
            throw e4;
        }
        catch (RemoteException e5) {
            throw e5;
        }
        catch (CustomViewException e6) {
            throw e6;
        }
        catch (Exception e7) {
            throw new UnexpectedException("undeclared checked exception", e7);
        }
    }
    
    /**
     * Prepares server-side state for the given user; operation 9. It is void but, unlike
     * endSession, passes CustomViewException through unchanged.
     */
    public void initForUser(final String $param_String_1) throws CustomViewException, RemoteException {
        try {
            if (PerfCVAPIImpl_Stub.useNewInvoke) {
                this.ref.invoke(this, PerfCVAPIImpl_Stub.$method_initForUser_9, new Object[] { $param_String_1 }, 4937642921838285646L);
                return;
            }
            final RemoteCall call = this.ref.newCall(this, PerfCVAPIImpl_Stub.operations, 9, interfaceHash);
            try {
                final ObjectOutput out = call.getOutputStream();
                out.writeObject($param_String_1);
            }
            catch (IOException e) {
                throw new MarshalException("error marshalling arguments", e);
            }
            this.ref.invoke(call);
            // No result to unmarshal, so the call is released right after invoke returns.
            this.ref.done(call);
        }
        catch (RuntimeException e2) {
            throw e2;
        }
        catch (RemoteException e3) {
            throw e3;
        }
        catch (CustomViewException e4) {
            throw e4;
        }
        catch (Exception e5) {
            throw new UnexpectedException("undeclared checked exception", e5);
        }
    }
    
    /**
     * Updates an existing view's columns and properties and reports success as a boolean;
     * operation 10. The five arguments are written in declared order: two strings, the column
     * array, then both Properties.
     */
    public boolean modifyCustomView(final String $param_String_1, final String $param_String_2, final TableColumn[] $param_arrayOf_TableColumn_3, final Properties $param_Properties_4, final Properties $param_Properties_5) throws CustomViewException, RemoteException {
        try {
            if (PerfCVAPIImpl_Stub.useNewInvoke) {
                final Object $result = this.ref.invoke(this, PerfCVAPIImpl_Stub.$method_modifyCustomView_10, new Object[] { $param_String_1, $param_String_2, $param_arrayOf_TableColumn_3, $param_Properties_4, $param_Properties_5 }, -1545365189568868666L);
                return (boolean)$result;
            }
            // Index 10 is the modifyCustomView entry; its list differs from createCustomView
            // operation 0 by dropping two leading strings.
            final RemoteCall call = this.ref.newCall(this, PerfCVAPIImpl_Stub.operations, 10, interfaceHash);
            try {
                final ObjectOutput out = call.getOutputStream();
                out.writeObject($param_String_1);
                out.writeObject($param_String_2);
                out.writeObject($param_arrayOf_TableColumn_3);
                out.writeObject($param_Properties_4);
                out.writeObject($param_Properties_5);
            }
            catch (IOException e) {
                throw new MarshalException("error marshalling arguments", e);
            }
            this.ref.invoke(call);
            boolean $result2;
            try {
                final ObjectInput in = call.getInputStream();
                $result2 = in.readBoolean();
            }
            catch (IOException e2) {
                throw new UnmarshalException("error unmarshalling return", e2);
            }
            finally {
                this.ref.done(call);
            }
            return $result2;
        }
        catch (RuntimeException e3) {
            throw e3;
        }
        catch (RemoteException e4) {
            throw e4;
        }
        catch (CustomViewException e5) {
            throw e5;
        }
        catch (Exception e6) {
            throw new UnexpectedException("undeclared checked exception", e6);
        }
    }
    
    /**
     * Registers a listener for updates keyed by three strings; operation 11, void. It declares
     * only RemoteException, so other checked exceptions are wrapped.
     */
    public void registerForUpdates(final String $param_String_1, final String $param_String_2, final String $param_String_3, final NmsTableModelListener $param_NmsTableModelListener_4) throws RemoteException {
        try {
            if (PerfCVAPIImpl_Stub.useNewInvoke) {
                this.ref.invoke(this, PerfCVAPIImpl_Stub.$method_registerForUpdates_11, new Object[] { $param_String_1, $param_String_2, $param_String_3, $param_NmsTableModelListener_4 }, 3114841864595092549L);
                return;
            }
            final RemoteCall call = this.ref.newCall(this, PerfCVAPIImpl_Stub.operations, 11, interfaceHash);
            try {
                final ObjectOutput out = call.getOutputStream();
                out.writeObject($param_String_1);
                out.writeObject($param_String_2);
                out.writeObject($param_String_3);
                out.writeObject($param_NmsTableModelListener_4);
            }
            catch (IOException e) {
                throw new MarshalException("error marshalling arguments", e);
            }
            this.ref.invoke(call);
            this.ref.done(call);
        }
        catch (RuntimeException e2) {
            throw e2;
        }
        catch (RemoteException e3) {
            throw e3;
        }
        catch (Exception e4) {
            throw new UnexpectedException("undeclared checked exception", e4);
        }
    }
    
    /**
     * Deletes the view identified by the two strings and returns the boolean read from the server;
     * operation 12.
     */
    public boolean removeCustomView(final String $param_String_1, final String $param_String_2) throws CustomViewException, RemoteException {
        try {
            if (PerfCVAPIImpl_Stub.useNewInvoke) {
                final Object $result = this.ref.invoke(this, PerfCVAPIImpl_Stub.$method_removeCustomView_12, new Object[] { $param_String_1, $param_String_2 }, -7425126809693737426L);
                return (boolean)$result;
            }
            final RemoteCall call = this.ref.newCall(this, PerfCVAPIImpl_Stub.operations, 12, interfaceHash);
            try {
                final ObjectOutput out = call.getOutputStream();
                out.writeObject($param_String_1);
                out.writeObject($param_String_2);
            }
            catch (IOException e) {
                throw new MarshalException("error marshalling arguments", e);
            }
            this.ref.invoke(call);
            boolean $result2;
            try {
                final ObjectInput in = call.getInputStream();
                $result2 = in.readBoolean();
            }
            catch (IOException e2) {
                throw new UnmarshalException("error unmarshalling return", e2);
            }
            finally {
                this.ref.done(call);
            }
            return $result2;
        }
        catch (RuntimeException e3) {
            throw e3;
        }
        catch (RemoteException e4) {
            throw e4;
        }
        catch (CustomViewException e5) {
            throw e5;
        }
        catch (Exception e6) {
            throw new UnexpectedException("undeclared checked exception", e6);
        }
    }
    
    /**
     * Renames a view using three strings, returning a boolean; operation 13, arguments written in
     * declared order.
     */
    public boolean renameCustomView(final String $param_String_1, final String $param_String_2, final String $param_String_3) throws CustomViewException, RemoteException {
        try {
            if (PerfCVAPIImpl_Stub.useNewInvoke) {
                final Object $result = this.ref.invoke(this, PerfCVAPIImpl_Stub.$method_renameCustomView_13, new Object[] { $param_String_1, $param_String_2, $param_String_3 }, 5849802659456999344L);
                return (boolean)$result;
            }
            final RemoteCall call = this.ref.newCall(this, PerfCVAPIImpl_Stub.operations, 13, interfaceHash);
            try {
                final ObjectOutput out = call.getOutputStream();
                out.writeObject($param_String_1);
                out.writeObject($param_String_2);
                out.writeObject($param_String_3);
            }
            catch (IOException e) {
                throw new MarshalException("error marshalling arguments", e);
            }
            this.ref.invoke(call);
            boolean $result2;
            try {
                final ObjectInput in = call.getInputStream();
                $result2 = in.readBoolean();
            }
            catch (IOException e2) {
                throw new UnmarshalException("error unmarshalling return", e2);
            }
            finally {
                this.ref.done(call);
            }
            return $result2;
        }
        catch (RuntimeException e3) {
            throw e3;
        }
        catch (RemoteException e4) {
            throw e4;
        }
        catch (CustomViewException e5) {
            throw e5;
        }
        catch (Exception e6) {
            throw new UnexpectedException("undeclared checked exception", e6);
        }
    }
    
    /**
     * Removes a listener registered for the given string and returns a boolean; operation 14. It
     * declares only RemoteException.
     */
    public boolean unRegisterForUpdates(final String $param_String_1, final NmsTableModelListener $param_NmsTableModelListener_2) throws RemoteException {
        try {
            if (PerfCVAPIImpl_Stub.useNewInvoke) {
                final Object $result = this.ref.invoke(this, PerfCVAPIImpl_Stub.$method_unRegisterForUpdates_14, new Object[] { $param_String_1, $param_NmsTableModelListener_2 }, -8950328247015769184L);
                return (boolean)$result;
            }
            final RemoteCall call = this.ref.newCall(this, PerfCVAPIImpl_Stub.operations, 14, interfaceHash);
            try {
                final ObjectOutput out = call.getOutputStream();
                out.writeObject($param_String_1);
                out.writeObject($param_NmsTableModelListener_2);
            }
            catch (IOException e) {
                throw new MarshalException("error marshalling arguments", e);
            }
            this.ref.invoke(call);
            boolean $result2;
            try {
                final ObjectInput in = call.getInputStream();
                $result2 = in.readBoolean();
            }
            catch (IOException e2) {
                throw new UnmarshalException("error unmarshalling return", e2);
            }
            finally {
                this.ref.done(call);
            }
            return $result2;
        }
        catch (RuntimeException e3) {
            throw e3;
        }
        catch (RemoteException e4) {
            throw e4;
        }
        catch (Exception e5) {
            throw new UnexpectedException("undeclared checked exception", e5);
        }
    }
    
    /**
     * Reports client status for the given string and returns a boolean; index 15 is the last entry
     * of operations.
     */
    public boolean updateClientStatus(final String $param_String_1) throws RemoteException {
        try {
            if (PerfCVAPIImpl_Stub.useNewInvoke) {
                final Object $result = this.ref.invoke(this, PerfCVAPIImpl_Stub.$method_updateClientStatus_15, new Object[] { $param_String_1 }, -2590095959786561351L);
                return (boolean)$result;
            }
            // Index 15 refers to the final entry of operations; adding an operation after it would
            // need a new index here and a matching entry there.
            final RemoteCall call = this.ref.newCall(this, PerfCVAPIImpl_Stub.operations, 15, interfaceHash);
            try {
                final ObjectOutput out = call.getOutputStream();
                out.writeObject($param_String_1);
            }
            catch (IOException e) {
                throw new MarshalException("error marshalling arguments", e);
            }
            this.ref.invoke(call);
            boolean $result2;
            try {
                final ObjectInput in = call.getInputStream();
                $result2 = in.readBoolean();
            }
            catch (IOException e2) {
                throw new UnmarshalException("error unmarshalling return", e2);
            }
            finally {
                this.ref.done(call);
            }
            return $result2;
        }
        catch (RuntimeException e3) {
            throw e3;
        }
        catch (RemoteException e4) {
            throw e4;
        }
        catch (Exception e5) {
            throw new UnexpectedException("undeclared checked exception", e5);
        }
    }
}
