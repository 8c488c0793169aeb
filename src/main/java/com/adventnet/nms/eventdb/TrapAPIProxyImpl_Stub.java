/*
 * Client-side proxy for a remote TrapAPI object: each TrapAPI call is sent over Java RMI through
 * the inherited RemoteRef `ref`, and the reply becomes the method's result. A static initializer
 * decides once per class load which way to call. One way is the reflective
 * RemoteRef.invoke(Remote, Method, Object[], long) call, using Method objects cached at that time.
 * The other is the older RemoteCall stream protocol, which picks its operation by position in the
 * operations table and writes arguments and reads results by hand in a fixed order. Every
 * interface method branches on the shared useNewInvoke flag and ends in the same exception filter,
 * which passes RMI and declared exceptions through and wraps any other checked exception in
 * UnexpectedException.
 */
package com.adventnet.nms.eventdb;

import com.adventnet.nms.fault.FaultException;
import com.adventnet.nms.store.NmsStorageException;
import com.adventnet.nms.trap.SocketListener;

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
import java.rmi.server.RemoteObject;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

/**
 * Declared final, so none of the marshalling below can be overridden. Implementing TrapAPI lets
 * callers hold the stub as that interface, and implementing Remote marks it as a remote reference
 * for RMI.
 */
public final class TrapAPIProxyImpl_Stub
    extends RemoteStub
    implements TrapAPI, Remote
{
    /**
     * Operation table for the stream protocol: the index passed to ref.newCall selects an entry.
     * Entry 0 must stay deRegister(SocketListener) and entry 30 must stay
     * setTrapParsers(TrapParser[], boolean). Inserting or reordering an entry shifts the meaning
     * of every hard-coded index used by the methods below. Array returns are written with the
     * brackets after the parameter list, as in "getAllTrapFilters()[]".
     */
    private static final Operation[] operations = {
        new Operation("void deRegister(com.adventnet.nms.trap.SocketListener)"),
        new Operation("void deRegisterForTrap(int, com.adventnet.nms.trap.SocketListener)"),
        new Operation("void deRegisterForTraps(int[])"),
        new Operation("void deRegisterForTraps(int[], com.adventnet.nms.trap.SocketListener)"),
        new Operation("boolean deleteAllTrapFilters()"),
        new Operation("boolean deleteAllTrapParsers()"),
        new Operation("boolean deleteTrapParsers(java.lang.String[])"),
        new Operation("boolean disableTrapsForGroups(java.lang.String[], boolean)"),
        new Operation("boolean disableTrapsForNodes(java.lang.String[], boolean)"),
        new Operation("void enableFilters(java.lang.String[], boolean)"),
        new Operation("void enableParsers(java.lang.String[], boolean)"),
        new Operation("boolean enableTrapsForGroups(java.lang.String[])"),
        new Operation("boolean enableTrapsForNodes(java.lang.String[])"),
        new Operation("com.adventnet.nms.eventdb.TrapFilterHolder getAllTrapFilters()[]"),
        new Operation("com.adventnet.nms.eventdb.TrapParser getAllTrapParsers()[]"),
        new Operation("java.lang.String getGroupsDisabledForTraps()[]"),
        new Operation("java.lang.String getNodesDisabledForTraps()[]"),
        new Operation("com.adventnet.nms.eventdb.TrapFilterHolder getTrapFiltersFromFile(java.lang.String)[]"),
        new Operation("com.adventnet.nms.eventdb.TrapParser getTrapParsers(java.lang.String[])[]"),
        new Operation("com.adventnet.nms.eventdb.TrapParser getTrapParsersFromFile(java.lang.String)[]"),
        new Operation("com.adventnet.nms.eventdb.TrapParser getTrapParsersFromMib(java.lang.String)[]"),
        new Operation("void registerForTrap(int, com.adventnet.nms.trap.SocketListener)"),
        new Operation("void registerForTraps(int[])"),
        new Operation("void registerForTraps(int[], com.adventnet.nms.trap.SocketListener)"),
        new Operation("boolean saveTrapFiltersToFile(com.adventnet.nms.eventdb.TrapFilterHolder[], java.lang.String)"),
        new Operation("boolean saveTrapParsersToFile(com.adventnet.nms.eventdb.TrapParser[], java.lang.String)"),
        new Operation("void setEnableReceiveTraps(boolean)"),
        new Operation("boolean setTrapFilter(com.adventnet.nms.eventdb.TrapFilterHolder, boolean)"),
        new Operation("boolean setTrapFilters(com.adventnet.nms.eventdb.TrapFilterHolder[], boolean, boolean)"),
        new Operation("boolean setTrapParser(com.adventnet.nms.eventdb.TrapParser)"),
        new Operation("boolean setTrapParsers(com.adventnet.nms.eventdb.TrapParser[], boolean)")
    };
    /**
     * Passed unchanged with the operation index to every ref.newCall in the legacy branch. It is a
     * fixed constant and is not recomputed from the operations table, so editing the table does
     * not change it.
     */
    private static final long interfaceHash = -7282780107675225693L;
    /**
     * Serialization version of the stub itself, used whenever this stub is serialized, for example
     * when a TrapAPI reference is passed as an argument or returned from a remote call.
     */
    private static final long serialVersionUID = 2;
    
    /**
     * Written only by the static initializer. It is true only when RemoteRef has the four-argument
     * invoke and every TrapAPI method lookup succeeded. Each interface method reads it to choose
     * between the reflective call and the RemoteCall stream.
     */
    private static boolean useNewInvoke;
    /**
     * Reflective handles for the TrapAPI methods, in the same order as the operations table; each
     * numeric suffix equals the matching table index. They are assigned only in the static
     * initializer and read only when useNewInvoke is true.
     */
    private static java.lang.reflect.Method $method_deRegister_0;
    private static java.lang.reflect.Method $method_deRegisterForTrap_1;
    private static java.lang.reflect.Method $method_deRegisterForTraps_2;
    private static java.lang.reflect.Method $method_deRegisterForTraps_3;
    private static java.lang.reflect.Method $method_deleteAllTrapFilters_4;
    private static java.lang.reflect.Method $method_deleteAllTrapParsers_5;
    private static java.lang.reflect.Method $method_deleteTrapParsers_6;
    private static java.lang.reflect.Method $method_disableTrapsForGroups_7;
    private static java.lang.reflect.Method $method_disableTrapsForNodes_8;
    private static java.lang.reflect.Method $method_enableFilters_9;
    private static java.lang.reflect.Method $method_enableParsers_10;
    private static java.lang.reflect.Method $method_enableTrapsForGroups_11;
    private static java.lang.reflect.Method $method_enableTrapsForNodes_12;
    private static java.lang.reflect.Method $method_getAllTrapFilters_13;
    private static java.lang.reflect.Method $method_getAllTrapParsers_14;
    private static java.lang.reflect.Method $method_getGroupsDisabledForTraps_15;
    private static java.lang.reflect.Method $method_getNodesDisabledForTraps_16;
    private static java.lang.reflect.Method $method_getTrapFiltersFromFile_17;
    private static java.lang.reflect.Method $method_getTrapParsers_18;
    private static java.lang.reflect.Method $method_getTrapParsersFromFile_19;
    private static java.lang.reflect.Method $method_getTrapParsersFromMib_20;
    private static java.lang.reflect.Method $method_registerForTrap_21;
    private static java.lang.reflect.Method $method_registerForTraps_22;
    private static java.lang.reflect.Method $method_registerForTraps_23;
    private static java.lang.reflect.Method $method_saveTrapFiltersToFile_24;
    private static java.lang.reflect.Method $method_saveTrapParsersToFile_25;
    private static java.lang.reflect.Method $method_setEnableReceiveTraps_26;
    private static java.lang.reflect.Method $method_setTrapFilter_27;
    private static java.lang.reflect.Method $method_setTrapFilters_28;
    private static java.lang.reflect.Method $method_setTrapParser_29;
    private static java.lang.reflect.Method $method_setTrapParsers_30;
    
    // cached Class objects for the reflective method lookups below
    static Class classRemoteRef;
    static Class classRemote;
    static Class classMethod;
    static Class arrayObject;
    static Class classTrapAPI;
    static Class classSocketListener;
    /**
     * The array classes here are loaded by JVM binary name, such as "[I" for int[] and
     * "[Ljava.lang.String;" for String[], because Class.forName does not accept source-style names
     * like "int[]".
     */
    static Class arrayInt;
    static Class arrayString;
    static Class classString;
    static Class arrayTrapFilterHolder;
    static Class arrayTrapParser;
    static Class classTrapFilterHolder;
    static Class classTrapParser;
    
    static {
	// A NoSuchMethodException from the probe or from any TrapAPI lookup lands in the catch below
	// and moves the whole class to the legacy branch. Other failures escape the initializer and
	// class initialization fails, such as the NoClassDefFoundError that loadClass throws for a
	// missing class.
	try {
		// Each cached Class field is loaded the first time it is needed and reused by every later
		// lookup in this block. The fields start null when the class loads, so the null test only
		// avoids repeated Class.forName calls for the same name.
		Class clRr = classRemoteRef != null ? classRemoteRef : (classRemoteRef = loadClass("java.rmi.server.RemoteRef"));
		Class clRemote = classRemote != null ? classRemote : (classRemote = loadClass("java.rmi.Remote"));
		Class clMeth = classMethod != null ? classMethod : (classMethod = loadClass("java.lang.reflect.Method"));
		Class arrObj = arrayObject != null ? arrayObject : (arrayObject = loadClass("[Ljava.lang.Object;"));
		// A probe only: the returned Method is discarded. The call matters because it throws
		// NoSuchMethodException when RemoteRef lacks invoke(Remote, Method, Object[], long).
		clRr.getMethod("invoke", new Class [] {clRemote,clMeth,arrObj, Long.TYPE});
		// Set before the TrapAPI lookups run, so a lookup that fails afterwards still reaches the
		// catch and resets the flag to false.
		useNewInvoke = true;
		// Each lookup names the exact parameter types of the interface method, using primitive
		// classes such as Integer.TYPE and Boolean.TYPE for int and boolean. getMethod matches
		// types exactly, so passing Integer.class for an int parameter would throw
		// NoSuchMethodException and switch the class to the legacy branch.
		$method_deRegister_0 = (classTrapAPI != null ? classTrapAPI : (classTrapAPI = loadClass("com.adventnet.nms.eventdb.TrapAPI"))).getMethod("deRegister", new Class [] {classSocketListener != null ? classSocketListener : (classSocketListener = loadClass("com.adventnet.nms.trap.SocketListener"))});
		$method_deRegisterForTrap_1 = (classTrapAPI != null ? classTrapAPI : (classTrapAPI = loadClass("com.adventnet.nms.eventdb.TrapAPI"))).getMethod("deRegisterForTrap", new Class [] {Integer.TYPE,classSocketListener != null ? classSocketListener : (classSocketListener = loadClass("com.adventnet.nms.trap.SocketListener"))});
		// Same method name as the next lookup but with one parameter; the parameter array alone
		// selects the single-argument deRegisterForTraps overload.
		$method_deRegisterForTraps_2 = (classTrapAPI != null ? classTrapAPI : (classTrapAPI = loadClass("com.adventnet.nms.eventdb.TrapAPI"))).getMethod("deRegisterForTraps", new Class [] {arrayInt != null ? arrayInt : (arrayInt = loadClass("[I"))});
		$method_deRegisterForTraps_3 = (classTrapAPI != null ? classTrapAPI : (classTrapAPI = loadClass("com.adventnet.nms.eventdb.TrapAPI"))).getMethod("deRegisterForTraps", new Class [] {arrayInt != null ? arrayInt : (arrayInt = loadClass("[I")),classSocketListener != null ? classSocketListener : (classSocketListener = loadClass("com.adventnet.nms.trap.SocketListener"))});
		// An empty Class array selects the overload with no parameters.
		$method_deleteAllTrapFilters_4 = (classTrapAPI != null ? classTrapAPI : (classTrapAPI = loadClass("com.adventnet.nms.eventdb.TrapAPI"))).getMethod("deleteAllTrapFilters", new Class [] {});
		$method_deleteAllTrapParsers_5 = (classTrapAPI != null ? classTrapAPI : (classTrapAPI = loadClass("com.adventnet.nms.eventdb.TrapAPI"))).getMethod("deleteAllTrapParsers", new Class [] {});
		$method_deleteTrapParsers_6 = (classTrapAPI != null ? classTrapAPI : (classTrapAPI = loadClass("com.adventnet.nms.eventdb.TrapAPI"))).getMethod("deleteTrapParsers", new Class [] {arrayString != null ? arrayString : (arrayString = loadClass("[Ljava.lang.String;"))});
		$method_disableTrapsForGroups_7 = (classTrapAPI != null ? classTrapAPI : (classTrapAPI = loadClass("com.adventnet.nms.eventdb.TrapAPI"))).getMethod("disableTrapsForGroups", new Class [] {arrayString != null ? arrayString : (arrayString = loadClass("[Ljava.lang.String;")),Boolean.TYPE});
		$method_disableTrapsForNodes_8 = (classTrapAPI != null ? classTrapAPI : (classTrapAPI = loadClass("com.adventnet.nms.eventdb.TrapAPI"))).getMethod("disableTrapsForNodes", new Class [] {arrayString != null ? arrayString : (arrayString = loadClass("[Ljava.lang.String;")),Boolean.TYPE});
		$method_enableFilters_9 = (classTrapAPI != null ? classTrapAPI : (classTrapAPI = loadClass("com.adventnet.nms.eventdb.TrapAPI"))).getMethod("enableFilters", new Class [] {arrayString != null ? arrayString : (arrayString = loadClass("[Ljava.lang.String;")),Boolean.TYPE});
		$method_enableParsers_10 = (classTrapAPI != null ? classTrapAPI : (classTrapAPI = loadClass("com.adventnet.nms.eventdb.TrapAPI"))).getMethod("enableParsers", new Class [] {arrayString != null ? arrayString : (arrayString = loadClass("[Ljava.lang.String;")),Boolean.TYPE});
		$method_enableTrapsForGroups_11 = (classTrapAPI != null ? classTrapAPI : (classTrapAPI = loadClass("com.adventnet.nms.eventdb.TrapAPI"))).getMethod("enableTrapsForGroups", new Class [] {arrayString != null ? arrayString : (arrayString = loadClass("[Ljava.lang.String;"))});
		$method_enableTrapsForNodes_12 = (classTrapAPI != null ? classTrapAPI : (classTrapAPI = loadClass("com.adventnet.nms.eventdb.TrapAPI"))).getMethod("enableTrapsForNodes", new Class [] {arrayString != null ? arrayString : (arrayString = loadClass("[Ljava.lang.String;"))});
		$method_getAllTrapFilters_13 = (classTrapAPI != null ? classTrapAPI : (classTrapAPI = loadClass("com.adventnet.nms.eventdb.TrapAPI"))).getMethod("getAllTrapFilters", new Class [] {});
		$method_getAllTrapParsers_14 = (classTrapAPI != null ? classTrapAPI : (classTrapAPI = loadClass("com.adventnet.nms.eventdb.TrapAPI"))).getMethod("getAllTrapParsers", new Class [] {});
		$method_getGroupsDisabledForTraps_15 = (classTrapAPI != null ? classTrapAPI : (classTrapAPI = loadClass("com.adventnet.nms.eventdb.TrapAPI"))).getMethod("getGroupsDisabledForTraps", new Class [] {});
		$method_getNodesDisabledForTraps_16 = (classTrapAPI != null ? classTrapAPI : (classTrapAPI = loadClass("com.adventnet.nms.eventdb.TrapAPI"))).getMethod("getNodesDisabledForTraps", new Class [] {});
		$method_getTrapFiltersFromFile_17 = (classTrapAPI != null ? classTrapAPI : (classTrapAPI = loadClass("com.adventnet.nms.eventdb.TrapAPI"))).getMethod("getTrapFiltersFromFile", new Class [] {classString != null ? classString : (classString = loadClass("java.lang.String"))});
		$method_getTrapParsers_18 = (classTrapAPI != null ? classTrapAPI : (classTrapAPI = loadClass("com.adventnet.nms.eventdb.TrapAPI"))).getMethod("getTrapParsers", new Class [] {arrayString != null ? arrayString : (arrayString = loadClass("[Ljava.lang.String;"))});
		$method_getTrapParsersFromFile_19 = (classTrapAPI != null ? classTrapAPI : (classTrapAPI = loadClass("com.adventnet.nms.eventdb.TrapAPI"))).getMethod("getTrapParsersFromFile", new Class [] {classString != null ? classString : (classString = loadClass("java.lang.String"))});
		$method_getTrapParsersFromMib_20 = (classTrapAPI != null ? classTrapAPI : (classTrapAPI = loadClass("com.adventnet.nms.eventdb.TrapAPI"))).getMethod("getTrapParsersFromMib", new Class [] {classString != null ? classString : (classString = loadClass("java.lang.String"))});
		$method_registerForTrap_21 = (classTrapAPI != null ? classTrapAPI : (classTrapAPI = loadClass("com.adventnet.nms.eventdb.TrapAPI"))).getMethod("registerForTrap", new Class [] {Integer.TYPE,classSocketListener != null ? classSocketListener : (classSocketListener = loadClass("com.adventnet.nms.trap.SocketListener"))});
		$method_registerForTraps_22 = (classTrapAPI != null ? classTrapAPI : (classTrapAPI = loadClass("com.adventnet.nms.eventdb.TrapAPI"))).getMethod("registerForTraps", new Class [] {arrayInt != null ? arrayInt : (arrayInt = loadClass("[I"))});
		$method_registerForTraps_23 = (classTrapAPI != null ? classTrapAPI : (classTrapAPI = loadClass("com.adventnet.nms.eventdb.TrapAPI"))).getMethod("registerForTraps", new Class [] {arrayInt != null ? arrayInt : (arrayInt = loadClass("[I")),classSocketListener != null ? classSocketListener : (classSocketListener = loadClass("com.adventnet.nms.trap.SocketListener"))});
		// Parameter order follows the declared signature, array first and file name second; the
		// reverse order would find no such method.
		$method_saveTrapFiltersToFile_24 = (classTrapAPI != null ? classTrapAPI : (classTrapAPI = loadClass("com.adventnet.nms.eventdb.TrapAPI"))).getMethod("saveTrapFiltersToFile", new Class [] {arrayTrapFilterHolder != null ? arrayTrapFilterHolder : (arrayTrapFilterHolder = loadClass("[Lcom.adventnet.nms.eventdb.TrapFilterHolder;")),classString != null ? classString : (classString = loadClass("java.lang.String"))});
		$method_saveTrapParsersToFile_25 = (classTrapAPI != null ? classTrapAPI : (classTrapAPI = loadClass("com.adventnet.nms.eventdb.TrapAPI"))).getMethod("saveTrapParsersToFile", new Class [] {arrayTrapParser != null ? arrayTrapParser : (arrayTrapParser = loadClass("[Lcom.adventnet.nms.eventdb.TrapParser;")),classString != null ? classString : (classString = loadClass("java.lang.String"))});
		$method_setEnableReceiveTraps_26 = (classTrapAPI != null ? classTrapAPI : (classTrapAPI = loadClass("com.adventnet.nms.eventdb.TrapAPI"))).getMethod("setEnableReceiveTraps", new Class [] {Boolean.TYPE});
		$method_setTrapFilter_27 = (classTrapAPI != null ? classTrapAPI : (classTrapAPI = loadClass("com.adventnet.nms.eventdb.TrapAPI"))).getMethod("setTrapFilter", new Class [] {classTrapFilterHolder != null ? classTrapFilterHolder : (classTrapFilterHolder = loadClass("com.adventnet.nms.eventdb.TrapFilterHolder")),Boolean.TYPE});
		$method_setTrapFilters_28 = (classTrapAPI != null ? classTrapAPI : (classTrapAPI = loadClass("com.adventnet.nms.eventdb.TrapAPI"))).getMethod("setTrapFilters", new Class [] {arrayTrapFilterHolder != null ? arrayTrapFilterHolder : (arrayTrapFilterHolder = loadClass("[Lcom.adventnet.nms.eventdb.TrapFilterHolder;")),Boolean.TYPE,Boolean.TYPE});
		$method_setTrapParser_29 = (classTrapAPI != null ? classTrapAPI : (classTrapAPI = loadClass("com.adventnet.nms.eventdb.TrapAPI"))).getMethod("setTrapParser", new Class [] {classTrapParser != null ? classTrapParser : (classTrapParser = loadClass("com.adventnet.nms.eventdb.TrapParser"))});
		$method_setTrapParsers_30 = (classTrapAPI != null ? classTrapAPI : (classTrapAPI = loadClass("com.adventnet.nms.eventdb.TrapAPI"))).getMethod("setTrapParsers", new Class [] {arrayTrapParser != null ? arrayTrapParser : (arrayTrapParser = loadClass("[Lcom.adventnet.nms.eventdb.TrapParser;")),Boolean.TYPE});
	} catch (NoSuchMethodException e) {
		// From here on every method uses the stream protocol. Any Method fields assigned before
		// the failing lookup are left unused.
		useNewInvoke = false;
	}
    }
    /**
     * Turns the checked ClassNotFoundException from Class.forName into an unchecked
     * NoClassDefFoundError with the same message. A missing class therefore bypasses the
     * initializer's NoSuchMethodException handler and makes class initialization fail, rather than
     * quietly choosing the legacy branch.
     */
    static Class loadClass( String className ) {
    	try {
    		return Class.forName( className );
    	} catch ( ClassNotFoundException ex ) {
    		throw new NoClassDefFoundError( ex.getMessage() );
    	}
    }
    
    /**
     * Leaves the remote reference unset. RemoteObject restores ref when a stub is deserialized,
     * and the methods below can reach the server only once ref is present.
     */
    public TrapAPIProxyImpl_Stub() {
	super();
    }
    
    /**
     * Binds the stub to the given remote reference; every call below goes through this ref,
     * whichever branch is taken.
     */
    public TrapAPIProxyImpl_Stub(RemoteRef ref) {
	super(ref);
    }
    
    /**
     * Sends one listener for deregistration and returns nothing. On the reflective branch the
     * argument travels in an Object array; on the legacy branch it is serialized onto the call's
     * output stream. NmsStorageException and RemoteException reach the caller unchanged.
     */
    public void deRegister(SocketListener listener)
	throws NmsStorageException, RemoteException
    {
	try {
	    // Decided once for the class in the static initializer, so every instance and every call
	    // takes the same branch.
	    if( useNewInvoke ) {
		    // The long is the per-method hash that this overload of RemoteRef.invoke takes in
		    // place of a table index. Each interface method passes its own constant, so copying a
		    // method means replacing this value too.
		    ref.invoke( this, $method_deRegister_0,new Object [] { listener}, -3864563685358652784L );
	    }
	    else {
	    // Selects operations[0]; on this branch the index and interfaceHash together name the
	    // operation.
	    RemoteCall call = ref.newCall((RemoteObject) this, operations, 0, interfaceHash);
	    try {
		ObjectOutput out = call.getOutputStream();
		// An IOException while writing arguments becomes a MarshalException. That is a
		// RemoteException, so the outer catch passes it through with its type intact.
		out.writeObject(listener);
	    } catch (IOException e) {
		throw new MarshalException("error marshalling arguments", e);
	    } 
	    // invoke runs the call and done lets the reference clean up or reuse the connection. With
	    // a void result nothing is read between the two.
	    ref.invoke(call);
	    ref.done(call);
	    }
	    return;
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (NmsStorageException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    /**
     * Like deRegister, but an int id goes out ahead of the listener, using operations[1].
     */
    public void deRegisterForTrap(int id, SocketListener listener)
	throws NmsStorageException, RemoteException
    {
	try {
    	    if( useNewInvoke ) {
    		    // The int is boxed because the reflective invoke takes Object arguments; the
    		    // legacy branch below writes the same value as a raw int.
    		    ref.invoke( this, $method_deRegisterForTrap_1,new Object [] { new Integer( id ), listener}, -8955815538338219429L );
    	    }
    	    else {
	    RemoteCall call = ref.newCall((RemoteObject) this, operations, 1, interfaceHash);
	    try {
		ObjectOutput out = call.getOutputStream();
		// Arguments are written in signature order, id first and listener second, matching
		// operations[1]; swapping these writes would change what the stream carries in each
		// position.
		out.writeInt(id);
		out.writeObject(listener);
	    } catch (IOException e) {
		throw new MarshalException("error marshalling arguments", e);
	    } 
	    ref.invoke(call);
	    ref.done(call);
    	    }
	    return;
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (NmsStorageException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    /**
     * Single-argument overload at operations[2]; the whole int array is serialized as one object
     * rather than element by element.
     */
    public void deRegisterForTraps(int[] ids)
	throws NmsStorageException, RemoteException
    {
	try {
    	    if( useNewInvoke ) {
    		    ref.invoke( this, $method_deRegisterForTraps_2,new Object [] { ids}, -2570507749014086834L );
    	    }
    	    else {
	    RemoteCall call = ref.newCall((RemoteObject) this, operations, 2, interfaceHash);
	    try {
		ObjectOutput out = call.getOutputStream();
		// The int[] goes through writeObject, while the single id in deRegisterForTrap goes
		// through writeInt.
		out.writeObject(ids);
	    } catch (IOException e) {
		throw new MarshalException("error marshalling arguments", e);
	    } 
	    ref.invoke(call);
	    ref.done(call);
    	    }
	    return;
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (NmsStorageException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    /**
     * Two-argument overload at operations[3]: the id array and then the listener, each written
     * with writeObject.
     */
    public void deRegisterForTraps(int[] ids, SocketListener listener)
	throws NmsStorageException, RemoteException
    {
	try {
    	    if( useNewInvoke ) {
    		    ref.invoke( this, $method_deRegisterForTraps_3,new Object [] { ids, listener}, 1994636201569698540L );
    	    }
    	    else {
	    RemoteCall call = ref.newCall((RemoteObject) this, operations, 3, interfaceHash);
	    try {
		ObjectOutput out = call.getOutputStream();
		out.writeObject(ids);
		out.writeObject(listener);
	    } catch (IOException e) {
		throw new MarshalException("error marshalling arguments", e);
	    } 
	    ref.invoke(call);
	    ref.done(call);
    	    }
	    return;
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (NmsStorageException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    /**
     * Takes no arguments and returns the remote boolean. On the reflective branch the reply
     * arrives as a Boolean and is unboxed; on the legacy branch it is read with readBoolean after
     * invoke.
     */
    public boolean deleteAllTrapFilters()
	throws RemoteException
    {
	try {
    	    if( useNewInvoke ) {
    		    // null is passed as the argument array because this method has no parameters.
    		    return ((Boolean)ref.invoke( this, $method_deleteAllTrapFilters_4,null, 5160691607663465807L )).booleanValue();
    	    }
    	    else {
	    RemoteCall call = ref.newCall((RemoteObject) this, operations, 4, interfaceHash);
	    // The call runs first; only afterwards is the result taken from the call's input stream.
	    ref.invoke(call);
	    boolean $result;
	    try {
		ObjectInput in = call.getInputStream();
		$result = in.readBoolean();
	    } catch (IOException e) {
		throw new UnmarshalException("error unmarshalling return", e);
	    } finally {
		ref.done(call);
	    }
	    return $result;
    	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    /**
     * Same shape as deleteAllTrapFilters, using operations[5] and its own method hash.
     */
    public boolean deleteAllTrapParsers()
	throws RemoteException
    {
	try {
    	    if( useNewInvoke ) {
    		    return ((Boolean)ref.invoke( this, $method_deleteAllTrapParsers_5,null, 2362290747391828341L )).booleanValue();
    	    }
    	    else {
	    RemoteCall call = ref.newCall((RemoteObject) this, operations, 5, interfaceHash);
	    ref.invoke(call);
	    boolean $result;
	    try {
		ObjectInput in = call.getInputStream();
		$result = in.readBoolean();
	    } catch (IOException e) {
		throw new UnmarshalException("error unmarshalling return", e);
	    } finally {
		ref.done(call);
	    }
	    return $result;
    	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    /**
     * Sends a name array and returns the remote boolean. Besides RMI failures, it lets
     * FaultException and NmsStorageException through with their own types; only an unlisted
     * checked exception is wrapped.
     */
    public boolean deleteTrapParsers(String[] nNames)
	throws FaultException, NmsStorageException, RemoteException
    {
	try {
    	    if( useNewInvoke ) {
    		    return ((Boolean)ref.invoke( this, $method_deleteTrapParsers_6,new Object [] { nNames}, 4548907775075824979L )).booleanValue();
    	    }
    	    else {
	    RemoteCall call = ref.newCall((RemoteObject) this, operations, 6, interfaceHash);
	    // The argument goes out before invoke, and the reply is read only after it; the stream is
	    // written and read in that order.
	    try {
		ObjectOutput out = call.getOutputStream();
		out.writeObject(nNames);
	    } catch (IOException e) {
		throw new MarshalException("error marshalling arguments", e);
	    } 
	    ref.invoke(call);
	    boolean $result;
	    try {
		ObjectInput in = call.getInputStream();
		$result = in.readBoolean();
	    } catch (IOException e) {
		throw new UnmarshalException("error unmarshalling return", e);
	    } finally {
		ref.done(call);
	    }
	    return $result;
    	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (FaultException e) {
	    throw e;
	} catch (NmsStorageException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    /**
     * Sends a name array and a reset flag at operations[7] and returns a boolean.
     */
    public boolean disableTrapsForGroups(String[] names, boolean reset)
	throws FaultException, NmsStorageException, RemoteException
    {
	try {
    	    if( useNewInvoke ) {
    		    // The flag is boxed for the reflective call. The Boolean.TYPE used in the static
    		    // lookup still matches, because the Method describes the parameter type, not the
    		    // argument's runtime class.
    		    return ((Boolean)ref.invoke( this, $method_disableTrapsForGroups_7,new Object [] { names,new Boolean( reset )}, -6640321220228766890L )).booleanValue();
    	    }
    	    else {
	    RemoteCall call = ref.newCall((RemoteObject) this, operations, 7, interfaceHash);
	    try {
		ObjectOutput out = call.getOutputStream();
		out.writeObject(names);
		// On the legacy branch the flag follows the array as one raw boolean, after writeObject
		// has written the names.
		out.writeBoolean(reset);
	    } catch (IOException e) {
		throw new MarshalException("error marshalling arguments", e);
	    } 
	    ref.invoke(call);
	    boolean $result;
	    try {
		ObjectInput in = call.getInputStream();
		$result = in.readBoolean();
	    } catch (IOException e) {
		throw new UnmarshalException("error unmarshalling return", e);
	    } finally {
		ref.done(call);
	    }
	    return $result;
    	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (FaultException e) {
	    throw e;
	} catch (NmsStorageException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    /**
     * Same layout as disableTrapsForGroups, using operations[8] and a separate hash.
     */
    public boolean disableTrapsForNodes(String[] name, boolean reset)
	throws FaultException, NmsStorageException, RemoteException
    {
	try {
    	    if( useNewInvoke ) {
    		    return ((Boolean)ref.invoke( this, $method_disableTrapsForNodes_8,new Object [] { name,new Boolean( reset )}, -6713069808750793817L )).booleanValue();
    	    }
    	    else {
	    RemoteCall call = ref.newCall((RemoteObject) this, operations, 8, interfaceHash);
	    try {
		ObjectOutput out = call.getOutputStream();
		out.writeObject(name);
		out.writeBoolean(reset);
	    } catch (IOException e) {
		throw new MarshalException("error marshalling arguments", e);
	    } 
	    ref.invoke(call);
	    boolean $result;
	    try {
		ObjectInput in = call.getInputStream();
		$result = in.readBoolean();
	    } catch (IOException e) {
		throw new UnmarshalException("error unmarshalling return", e);
	    } finally {
		ref.done(call);
	    }
	    return $result;
    	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (FaultException e) {
	    throw e;
	} catch (NmsStorageException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    /**
     * Sends names and a status flag at operations[9] with no result, so done follows invoke
     * directly.
     */
    public void enableFilters(String[] name, boolean status)
	throws FaultException, NmsStorageException, RemoteException
    {
	try {
    	    if( useNewInvoke ) {
    		    ref.invoke( this, $method_enableFilters_9,new Object [] { name,new Boolean( status )}, 8499157939142304961L );
    	    }
    	    else {
	    RemoteCall call = ref.newCall((RemoteObject) this, operations, 9, interfaceHash);
	    try {
		ObjectOutput out = call.getOutputStream();
		out.writeObject(name);
		out.writeBoolean(status);
	    } catch (IOException e) {
		throw new MarshalException("error marshalling arguments", e);
	    } 
	    ref.invoke(call);
	    ref.done(call);
    	    }
	    return;
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (FaultException e) {
	    throw e;
	} catch (NmsStorageException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    /**
     * Parser counterpart of enableFilters at operations[10], with the same array-then-boolean
     * layout.
     */
    public void enableParsers(String[] name, boolean status)
	throws FaultException, NmsStorageException, RemoteException
    {
	try {
    	    if( useNewInvoke ) {
    		    ref.invoke( this, $method_enableParsers_10,new Object [] { name,new Boolean( status )}, 548041952976175935L );
    	    }
    	    else {
	    RemoteCall call = ref.newCall((RemoteObject) this, operations, 10, interfaceHash);
	    try {
		ObjectOutput out = call.getOutputStream();
		out.writeObject(name);
		out.writeBoolean(status);
	    } catch (IOException e) {
		throw new MarshalException("error marshalling arguments", e);
	    } 
	    ref.invoke(call);
	    ref.done(call);
    	    }
	    return;
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (FaultException e) {
	    throw e;
	} catch (NmsStorageException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    /**
     * One name array in and a boolean out, at operations[11].
     */
    public boolean enableTrapsForGroups(String[] names)
	throws FaultException, NmsStorageException, RemoteException
    {
	try {
    	    if( useNewInvoke ) {
    		    return ((Boolean)ref.invoke( this, $method_enableTrapsForGroups_11,new Object [] { names}, 6144407545143383116L )).booleanValue();
    	    }
    	    else {
	    RemoteCall call = ref.newCall((RemoteObject) this, operations, 11, interfaceHash);
	    try {
		ObjectOutput out = call.getOutputStream();
		out.writeObject(names);
	    } catch (IOException e) {
		throw new MarshalException("error marshalling arguments", e);
	    } 
	    ref.invoke(call);
	    boolean $result;
	    try {
		ObjectInput in = call.getInputStream();
		$result = in.readBoolean();
	    } catch (IOException e) {
		throw new UnmarshalException("error unmarshalling return", e);
	    } finally {
		ref.done(call);
	    }
	    return $result;
    	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (FaultException e) {
	    throw e;
	} catch (NmsStorageException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    /**
     * Node counterpart of enableTrapsForGroups at operations[12].
     */
    public boolean enableTrapsForNodes(String[] name)
	throws FaultException, NmsStorageException, RemoteException
    {
	try {
    	    if( useNewInvoke ) {
    		    return ((Boolean)ref.invoke( this, $method_enableTrapsForNodes_12,new Object [] { name}, -6773892737394064395L )).booleanValue();
    	    }
    	    else {
	    RemoteCall call = ref.newCall((RemoteObject) this, operations, 12, interfaceHash);
	    try {
		ObjectOutput out = call.getOutputStream();
		out.writeObject(name);
	    } catch (IOException e) {
		throw new MarshalException("error marshalling arguments", e);
	    } 
	    ref.invoke(call);
	    boolean $result;
	    try {
		ObjectInput in = call.getInputStream();
		$result = in.readBoolean();
	    } catch (IOException e) {
		throw new UnmarshalException("error unmarshalling return", e);
	    } finally {
		ref.done(call);
	    }
	    return $result;
    	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (FaultException e) {
	    throw e;
	} catch (NmsStorageException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    /**
     * Returns a TrapFilterHolder array built from the reply. The reflective branch casts the
     * returned Object straight to the array type; the legacy branch reads it with readObject.
     */
    public TrapFilterHolder[] getAllTrapFilters()
	throws RemoteException
    {
	try {
    	    if( useNewInvoke ) {
    		    // A reply of any other type raises ClassCastException, a RuntimeException, which
    		    // the outer catch rethrows unchanged.
    		    return (TrapFilterHolder[])ref.invoke( this, $method_getAllTrapFilters_13,null, -1743163271754089485L );
    	    }
    	    else {
	    RemoteCall call = ref.newCall((RemoteObject) this, operations, 13, interfaceHash);
	    ref.invoke(call);
	    TrapFilterHolder[] $result;
	    try {
		ObjectInput in = call.getInputStream();
		// readObject may need to load the element class, so ClassNotFoundException is caught
		// alongside IOException, and both become UnmarshalException.
		$result = (TrapFilterHolder[])in.readObject();
	    } catch (IOException e) {
		throw new UnmarshalException("error unmarshalling return", e);
	    } catch (ClassNotFoundException e) {
		throw new UnmarshalException("error unmarshalling return", e);
	    } finally {
		ref.done(call);
	    }
	    return $result;
    	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    /**
     * Same as getAllTrapFilters, but with TrapParser elements at operations[14].
     */
    public TrapParser[] getAllTrapParsers()
	throws RemoteException
    {
	try {
    	    if( useNewInvoke ) {
    		    return (TrapParser[])ref.invoke( this, $method_getAllTrapParsers_14,null, 4458127584089112012L );
    	    }
    	    else {
	    RemoteCall call = ref.newCall((RemoteObject) this, operations, 14, interfaceHash);
	    ref.invoke(call);
	    TrapParser[] $result;
	    try {
		ObjectInput in = call.getInputStream();
		$result = (TrapParser[])in.readObject();
	    } catch (IOException e) {
		throw new UnmarshalException("error unmarshalling return", e);
	    } catch (ClassNotFoundException e) {
		throw new UnmarshalException("error unmarshalling return", e);
	    } finally {
		ref.done(call);
	    }
	    return $result;
    	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    /**
     * Takes no arguments and returns the String array read from the reply at operations[15].
     */
    public String[] getGroupsDisabledForTraps()
	throws RemoteException
    {
	try {
    	    if( useNewInvoke ) {
    		    return (String[])ref.invoke( this, $method_getGroupsDisabledForTraps_15,null, -2115654047076870625L );
    	    }
    	    else {
	    RemoteCall call = ref.newCall((RemoteObject) this, operations, 15, interfaceHash);
	    ref.invoke(call);
	    String[] $result;
	    try {
		ObjectInput in = call.getInputStream();
		$result = (String[])in.readObject();
	    } catch (IOException e) {
		throw new UnmarshalException("error unmarshalling return", e);
	    } catch (ClassNotFoundException e) {
		throw new UnmarshalException("error unmarshalling return", e);
	    } finally {
		ref.done(call);
	    }
	    return $result;
    	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    /**
     * Node counterpart of getGroupsDisabledForTraps at operations[16].
     */
    public String[] getNodesDisabledForTraps()
	throws RemoteException
    {
	try {
    	    if( useNewInvoke ) {
    		    return (String[])ref.invoke( this, $method_getNodesDisabledForTraps_16,null, -3730469840680988881L );
    	    }
    	    else {
	    RemoteCall call = ref.newCall((RemoteObject) this, operations, 16, interfaceHash);
	    ref.invoke(call);
	    String[] $result;
	    try {
		ObjectInput in = call.getInputStream();
		$result = (String[])in.readObject();
	    } catch (IOException e) {
		throw new UnmarshalException("error unmarshalling return", e);
	    } catch (ClassNotFoundException e) {
		throw new UnmarshalException("error unmarshalling return", e);
	    } finally {
		ref.done(call);
	    }
	    return $result;
    	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    /**
     * Sends a file name and reads back a TrapFilterHolder array at operations[17]. Only
     * FaultException and RemoteException are declared, so the filter below has no
     * NmsStorageException handler.
     */
    public TrapFilterHolder[] getTrapFiltersFromFile(String filename)
	throws FaultException, RemoteException
    {
	try {
    	    if( useNewInvoke ) {
    		    return (TrapFilterHolder[])ref.invoke( this, $method_getTrapFiltersFromFile_17,new Object [] { filename}, -2849170345679251956L );
    	    }
    	    else {
	    // A String argument is serialized with writeObject, like the arrays elsewhere.
	    RemoteCall call = ref.newCall((RemoteObject) this, operations, 17, interfaceHash);
	    try {
		ObjectOutput out = call.getOutputStream();
		out.writeObject(filename);
	    } catch (IOException e) {
		throw new MarshalException("error marshalling arguments", e);
	    } 
	    ref.invoke(call);
	    TrapFilterHolder[] $result;
	    try {
		ObjectInput in = call.getInputStream();
		$result = (TrapFilterHolder[])in.readObject();
	    } catch (IOException e) {
		throw new UnmarshalException("error unmarshalling return", e);
	    } catch (ClassNotFoundException e) {
		throw new UnmarshalException("error unmarshalling return", e);
	    } finally {
		ref.done(call);
	    }
	    return $result;
    	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (FaultException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    /**
     * Sends a name array and receives a TrapParser array at operations[18]; the argument is
     * written with writeObject and the result is read back the same way.
     */
    public TrapParser[] getTrapParsers(String[] names)
	throws FaultException, RemoteException
    {
	try {
    	    if( useNewInvoke ) {
    		    return (TrapParser[])ref.invoke( this, $method_getTrapParsers_18,new Object [] { names}, -5973908031379545271L );
    	    }
    	    else {
	    RemoteCall call = ref.newCall((RemoteObject) this, operations, 18, interfaceHash);
	    try {
		ObjectOutput out = call.getOutputStream();
		out.writeObject(names);
	    } catch (IOException e) {
		throw new MarshalException("error marshalling arguments", e);
	    } 
	    ref.invoke(call);
	    TrapParser[] $result;
	    try {
		ObjectInput in = call.getInputStream();
		$result = (TrapParser[])in.readObject();
	    } catch (IOException e) {
		throw new UnmarshalException("error unmarshalling return", e);
	    } catch (ClassNotFoundException e) {
		throw new UnmarshalException("error unmarshalling return", e);
	    } finally {
		ref.done(call);
	    }
	    return $result;
    	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (FaultException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    /**
     * File-name variant for parsers at operations[19], with the same marshalling as
     * getTrapFiltersFromFile.
     */
    public TrapParser[] getTrapParsersFromFile(String filename)
	throws FaultException, RemoteException
    {
	try {
    	    if( useNewInvoke ) {
    		    return (TrapParser[])ref.invoke( this, $method_getTrapParsersFromFile_19,new Object [] { filename}, 8088821532456566946L );
    	    }
    	    else {
	    RemoteCall call = ref.newCall((RemoteObject) this, operations, 19, interfaceHash);
	    try {
		ObjectOutput out = call.getOutputStream();
		out.writeObject(filename);
	    } catch (IOException e) {
		throw new MarshalException("error marshalling arguments", e);
	    } 
	    ref.invoke(call);
	    TrapParser[] $result;
	    try {
		ObjectInput in = call.getInputStream();
		$result = (TrapParser[])in.readObject();
	    } catch (IOException e) {
		throw new UnmarshalException("error unmarshalling return", e);
	    } catch (ClassNotFoundException e) {
		throw new UnmarshalException("error unmarshalling return", e);
	    } finally {
		ref.done(call);
	    }
	    return $result;
    	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (FaultException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    /**
     * Sends mibname as a single String at operations[20] and returns the TrapParser array from the
     * reply.
     */
    public TrapParser[] getTrapParsersFromMib(String mibname)
	throws FaultException, RemoteException
    {
	try {
    	    if( useNewInvoke ) {
    		    return (TrapParser[])ref.invoke( this, $method_getTrapParsersFromMib_20,new Object [] { mibname}, 7897785482391985783L );
    	    }
    	    else {
	    RemoteCall call = ref.newCall((RemoteObject) this, operations, 20, interfaceHash);
	    try {
		ObjectOutput out = call.getOutputStream();
		out.writeObject(mibname);
	    } catch (IOException e) {
		throw new MarshalException("error marshalling arguments", e);
	    } 
	    ref.invoke(call);
	    TrapParser[] $result;
	    try {
		ObjectInput in = call.getInputStream();
		$result = (TrapParser[])in.readObject();
	    } catch (IOException e) {
		throw new UnmarshalException("error unmarshalling return", e);
	    } catch (ClassNotFoundException e) {
		throw new UnmarshalException("error unmarshalling return", e);
	    } finally {
		ref.done(call);
	    }
	    return $result;
    	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (FaultException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    /**
     * Registers a listener for one id at operations[21]; the id goes out before the listener, the
     * same order as in deRegisterForTrap.
     */
    public void registerForTrap(int id, SocketListener listener)
	throws NmsStorageException, RemoteException
    {
	try {
    	    if( useNewInvoke ) {
    		    ref.invoke( this, $method_registerForTrap_21,new Object [] { new Integer( id ), listener}, -6302385847092135936L );
    	    }
    	    else {
	    RemoteCall call = ref.newCall((RemoteObject) this, operations, 21, interfaceHash);
	    try {
		ObjectOutput out = call.getOutputStream();
		out.writeInt(id);
		out.writeObject(listener);
	    } catch (IOException e) {
		throw new MarshalException("error marshalling arguments", e);
	    } 
	    ref.invoke(call);
	    ref.done(call);
    	    }
	    return;
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (NmsStorageException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    /**
     * Array-only registration overload at operations[22]; on the reflective branch the int[] goes
     * into the Object array without boxing, since an array is already an Object.
     */
    public void registerForTraps(int[] ids)
	throws NmsStorageException, RemoteException
    {
	try {
    	    if( useNewInvoke ) {
    		    ref.invoke( this, $method_registerForTraps_22,new Object [] { ids}, -4961881715286727748L );
    	    }
    	    else {
	    RemoteCall call = ref.newCall((RemoteObject) this, operations, 22, interfaceHash);
	    try {
		ObjectOutput out = call.getOutputStream();
		out.writeObject(ids);
	    } catch (IOException e) {
		throw new MarshalException("error marshalling arguments", e);
	    } 
	    ref.invoke(call);
	    ref.done(call);
    	    }
	    return;
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (NmsStorageException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    /**
     * Array-plus-listener overload at operations[23], writing the ids first and then the listener.
     */
    public void registerForTraps(int[] ids, SocketListener listener)
	throws NmsStorageException, RemoteException
    {
	try {
    	    if( useNewInvoke ) {
    		    ref.invoke( this, $method_registerForTraps_23,new Object [] { ids, listener}, -8361913950757215505L );
    	    }
    	    else {
	    RemoteCall call = ref.newCall((RemoteObject) this, operations, 23, interfaceHash);
	    try {
		ObjectOutput out = call.getOutputStream();
		out.writeObject(ids);
		out.writeObject(listener);
	    } catch (IOException e) {
		throw new MarshalException("error marshalling arguments", e);
	    } 
	    ref.invoke(call);
	    ref.done(call);
    	    }
	    return;
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (NmsStorageException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    /**
     * Sends the filters and then the file name at operations[24], and returns the remote boolean.
     */
    public boolean saveTrapFiltersToFile(TrapFilterHolder[] filters, String filename)
	throws FaultException, NmsStorageException, RemoteException
    {
	try {
    	    if( useNewInvoke ) {
    		    // The Object from invoke is cast to Boolean and unboxed to give the primitive
    		    // result.
    		    return ((Boolean)ref.invoke( this, $method_saveTrapFiltersToFile_24,new Object [] { filters, filename}, 8461151297757178488L )).booleanValue();
    	    }
    	    else {
	    RemoteCall call = ref.newCall((RemoteObject) this, operations, 24, interfaceHash);
	    try {
		ObjectOutput out = call.getOutputStream();
		out.writeObject(filters);
		out.writeObject(filename);
	    } catch (IOException e) {
		throw new MarshalException("error marshalling arguments", e);
	    } 
	    ref.invoke(call);
	    boolean $result;
	    try {
		ObjectInput in = call.getInputStream();
		$result = in.readBoolean();
	    } catch (IOException e) {
		throw new UnmarshalException("error unmarshalling return", e);
	    } finally {
		ref.done(call);
	    }
	    return $result;
    	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (FaultException e) {
	    throw e;
	} catch (NmsStorageException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    /**
     * Parser counterpart of saveTrapFiltersToFile at operations[25], with the array first and the
     * file name second.
     */
    public boolean saveTrapParsersToFile(TrapParser[] parsers, String filename)
	throws FaultException, NmsStorageException, RemoteException
    {
	try {
    	    if( useNewInvoke ) {
    		    return ((Boolean)ref.invoke( this, $method_saveTrapParsersToFile_25,new Object [] { parsers, filename}, 4774983459935194990L )).booleanValue();
    	    }
    	    else {
	    RemoteCall call = ref.newCall((RemoteObject) this, operations, 25, interfaceHash);
	    try {
		ObjectOutput out = call.getOutputStream();
		out.writeObject(parsers);
		out.writeObject(filename);
	    } catch (IOException e) {
		throw new MarshalException("error marshalling arguments", e);
	    } 
	    ref.invoke(call);
	    boolean $result;
	    try {
		ObjectInput in = call.getInputStream();
		$result = in.readBoolean();
	    } catch (IOException e) {
		throw new UnmarshalException("error unmarshalling return", e);
	    } finally {
		ref.done(call);
	    }
	    return $result;
    	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (FaultException e) {
	    throw e;
	} catch (NmsStorageException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    /**
     * Sends only a boolean at operations[26]. It declares just RemoteException, so its catch chain
     * has no application exception handler.
     */
    public void setEnableReceiveTraps(boolean flag)
	throws RemoteException
    {
	try {
    	    if( useNewInvoke ) {
    		    ref.invoke( this, $method_setEnableReceiveTraps_26,new Object [] { new Boolean( flag )}, 8438210623146586485L );
    	    }
    	    else {
	    RemoteCall call = ref.newCall((RemoteObject) this, operations, 26, interfaceHash);
	    try {
		ObjectOutput out = call.getOutputStream();
		// The legacy branch writes the flag raw, while the reflective branch above boxes it.
		out.writeBoolean(flag);
	    } catch (IOException e) {
		throw new MarshalException("error marshalling arguments", e);
	    } 
	    ref.invoke(call);
	    ref.done(call);
    	    }
	    return;
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    /**
     * Sends a single filter and a reset flag at operations[27], and returns a boolean.
     */
    public boolean setTrapFilter(TrapFilterHolder filter, boolean reset)
	throws FaultException, NmsStorageException, RemoteException
    {
	try {
    	    if( useNewInvoke ) {
    		    return ((Boolean)ref.invoke( this, $method_setTrapFilter_27,new Object [] { filter,new Boolean( reset )}, 1417599323959395801L )).booleanValue();
    	    }
    	    else {
	    RemoteCall call = ref.newCall((RemoteObject) this, operations, 27, interfaceHash);
	    try {
		ObjectOutput out = call.getOutputStream();
		out.writeObject(filter);
		out.writeBoolean(reset);
	    } catch (IOException e) {
		throw new MarshalException("error marshalling arguments", e);
	    } 
	    ref.invoke(call);
	    boolean $result;
	    try {
		ObjectInput in = call.getInputStream();
		$result = in.readBoolean();
	    } catch (IOException e) {
		throw new UnmarshalException("error unmarshalling return", e);
	    } finally {
		ref.done(call);
	    }
	    return $result;
    	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (FaultException e) {
	    throw e;
	} catch (NmsStorageException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    /**
     * Sends the array followed by two flags, replace then save, at operations[28]. On the legacy
     * branch these are two writeBoolean calls in that order; for replace=true and save=false, the
     * stream carries true and then false, and swapping the calls would reverse them.
     */
    public boolean setTrapFilters(TrapFilterHolder[] filters, boolean replace, boolean save)
	throws FaultException, NmsStorageException, RemoteException
    {
	try {
    	    if( useNewInvoke ) {
    		    return ((Boolean)ref.invoke( this, $method_setTrapFilters_28,new Object [] { filters,new Boolean( replace ),new Boolean( save )}, 7322402629531840738L )).booleanValue();
    	    }
    	    else {
	    RemoteCall call = ref.newCall((RemoteObject) this, operations, 28, interfaceHash);
	    try {
		ObjectOutput out = call.getOutputStream();
		out.writeObject(filters);
		// Second item after the array: the replace flag, followed by the save flag.
		out.writeBoolean(replace);
		out.writeBoolean(save);
	    } catch (IOException e) {
		throw new MarshalException("error marshalling arguments", e);
	    } 
	    ref.invoke(call);
	    boolean $result;
	    try {
		ObjectInput in = call.getInputStream();
		$result = in.readBoolean();
	    } catch (IOException e) {
		throw new UnmarshalException("error unmarshalling return", e);
	    } finally {
		ref.done(call);
	    }
	    return $result;
    	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (FaultException e) {
	    throw e;
	} catch (NmsStorageException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    /**
     * Sends one parser at operations[29] and returns the remote boolean.
     */
    public boolean setTrapParser(TrapParser parser)
	throws FaultException, NmsStorageException, RemoteException
    {
	try {
    	    if( useNewInvoke ) {
    		    return ((Boolean)ref.invoke( this, $method_setTrapParser_29,new Object [] { parser}, 6567883912254175734L )).booleanValue();
    	    }
    	    else {
	    RemoteCall call = ref.newCall((RemoteObject) this, operations, 29, interfaceHash);
	    try {
		ObjectOutput out = call.getOutputStream();
		out.writeObject(parser);
	    } catch (IOException e) {
		throw new MarshalException("error marshalling arguments", e);
	    } 
	    ref.invoke(call);
	    boolean $result;
	    try {
		ObjectInput in = call.getInputStream();
		$result = in.readBoolean();
	    } catch (IOException e) {
		throw new UnmarshalException("error unmarshalling return", e);
	    } finally {
		ref.done(call);
	    }
	    return $result;
    	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (FaultException e) {
	    throw e;
	} catch (NmsStorageException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    /**
     * Last entry of the table, operations[30]: the parser array followed by the save flag.
     */
    public boolean setTrapParsers(TrapParser[] parsers, boolean save)
	throws FaultException, NmsStorageException, RemoteException
    {
	try {
    	    if( useNewInvoke ) {
    		    return ((Boolean)ref.invoke( this, $method_setTrapParsers_30,new Object [] { parsers,new Boolean( save )}, 8189175619213434378L )).booleanValue();
    	    }
    	    else {
	    RemoteCall call = ref.newCall((RemoteObject) this, operations, 30, interfaceHash);
	    try {
		ObjectOutput out = call.getOutputStream();
		out.writeObject(parsers);
		// The save flag comes after the array and is the only primitive argument of this call.
		out.writeBoolean(save);
	    } catch (IOException e) {
		throw new MarshalException("error marshalling arguments", e);
	    } 
	    ref.invoke(call);
	    boolean $result;
	    try {
		ObjectInput in = call.getInputStream();
		$result = in.readBoolean();
	    } catch (IOException e) {
		throw new UnmarshalException("error unmarshalling return", e);
	    } finally {
		ref.done(call);
	    }
	    return $result;
    	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (FaultException e) {
	    throw e;
	} catch (NmsStorageException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    
}
