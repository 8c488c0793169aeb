/*
 * Client-side Java RMI stub for the TrapAPI remote interface: each method sends its arguments to
 * the server object behind the inherited RemoteRef and returns the server's result or rethrows its
 * exception. The static initializer picks one of two call paths once per class load and records
 * the choice in useNewInvoke. On the method-based path, calls go through cached
 * java.lang.reflect.Method objects plus a per-method hash. Otherwise they open a RemoteCall chosen
 * by an index into the operations table and the shared interfaceHash, write the arguments in
 * parameter order, invoke, read any return value and release the call with done. Every method
 * wraps checked exceptions it does not declare in UnexpectedException.
 */
package com.adventnet.nms.eventdb;

import com.adventnet.nms.trap.SocketListener;

import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.rmi.Remote;
import java.rmi.server.Operation;
import java.rmi.server.RemoteCall;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

/**
 * Extends RemoteStub so the stub serializes together with its RemoteRef and can be handed to
 * clients in place of the server object. Implementing TrapAPI lets callers use it through that
 * interface, and every method forwards its call over that reference.
 */
public final class TrapAPIImpl_Stub
    extends RemoteStub
    implements TrapAPI, Remote
{
    /**
     * Stream-path operation table. The array index is the operation number each method passes to
     * newCall: entries are in method-name order with overloads next to each other, so index 7 is
     * disableTrapsForGroups and index 30 is setTrapParsers. Inserting or reordering an entry
     * shifts every later index, so it would no longer line up with the numbers the methods below
     * pass.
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
     * Sent with every stream-path call through newCall. Only that path uses it; the method-based
     * path identifies each method by its own hash literal instead.
     */
    private static final long interfaceHash = -7282780107675225693L;
    
    /**
     * Fixed value used when the stub is serialized; a client that deserializes a stub needs the
     * same value in its copy of this class.
     */
    private static final long serialVersionUID = 2;
    
    /**
     * Set once by the static initializer and read by every remote method to choose its path. It
     * stays false unless the probe succeeds, and goes back to false if any lookup in that block
     * fails with NoSuchMethodException.
     */
    private static boolean useNewInvoke;
    /**
     * Reflective handles for the TrapAPI methods, numbered in the same order as the operations
     * table. They are assigned only in the static initializer and read only when useNewInvoke is
     * true, and each is then passed to RemoteRef.invoke together with that method's hash literal.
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
    
    // Use the method-based RemoteRef.invoke when the runtime provides it, otherwise fall back to RemoteCall.
    static {
	// All lookups sit inside one try, so the catches below cover both the probe of RemoteRef and
	// the TrapAPI method lookups.
	try {
		// Loads the four types that make up the signature invoke(Remote, Method, Object[], long),
		// which is what the probe looks for.
		Class remoterefCls=(Class.forName("java.rmi.server.RemoteRef"));
		Class remoteCls=(Class.forName("java.rmi.Remote"));
		Class methodCls=(Class.forName("java.lang.reflect.Method"));
		Class objectarrCls=(Class.forName("[Ljava.lang.Object;"));
	    	// The probe: getMethod throws NoSuchMethodException when RemoteRef lacks the
	    	// four-argument invoke, which skips every line below and leaves useNewInvoke false.
	    	remoterefCls.getMethod("invoke",new Class[]{remoteCls,methodCls,objectarrCls,long.class});
	    	// Set before the lookups. A later NoSuchMethodException from a missing TrapAPI method
	    	// resets it to false in the catch, so all methods then use the stream path rather than
	    	// a mix of the two.
	    	useNewInvoke = true;
	    	// Each lookup names the exact parameter types, so overloads such as registerForTraps
	    	// resolve to the int[] form or to the int[], SocketListener form depending on the
	    	// Class array given.
	    	Class tapAPICls=(Class.forName("com.adventnet.nms.eventdb.TrapAPI"));
	    	Class socketListinerCls=(Class.forName("com.adventnet.nms.trap.SocketListener"));
	    	$method_deRegister_0 = tapAPICls.getMethod("deRegister", new Class[] {socketListinerCls});
	    	 
	    	$method_deRegisterForTrap_1 = tapAPICls.getMethod("deRegisterForTrap", new Class[] {int.class, socketListinerCls});
	    	// "[I" is the JVM name of int[]; Class.forName with it yields the same class as
	    	// int[].class.
	    	$method_deRegisterForTraps_2 = tapAPICls.getMethod("deRegisterForTraps", new Class[] {Class.forName("[I")});
	    	$method_deRegisterForTraps_3 = tapAPICls.getMethod("deRegisterForTraps", new Class[] {Class.forName("[I"), socketListinerCls});
	    	// An empty Class array selects the overload that takes no arguments.
	    	$method_deleteAllTrapFilters_4 = tapAPICls.getMethod("deleteAllTrapFilters", new Class[] {});
	    	$method_deleteAllTrapParsers_5 = tapAPICls.getMethod("deleteAllTrapParsers", new Class[] {});
	    	// "[Ljava.lang.String;" is the JVM name of String[], used for every method that takes
	    	// an array of names.
	    	$method_deleteTrapParsers_6 = tapAPICls.getMethod("deleteTrapParsers", new Class[] {Class.forName("[Ljava.lang.String;")}); 
	    	$method_disableTrapsForGroups_7 = tapAPICls.getMethod("disableTrapsForGroups", new Class[] {Class.forName("[Ljava.lang.String;"), boolean.class});
	    	$method_disableTrapsForNodes_8 = tapAPICls.getMethod("disableTrapsForNodes", new Class[] {Class.forName("[Ljava.lang.String;"), boolean.class});
	    	$method_enableFilters_9 = tapAPICls.getMethod("enableFilters", new Class[] {Class.forName("[Ljava.lang.String;"), boolean.class});	    	
	    	$method_enableParsers_10 = tapAPICls.getMethod("enableParsers", new Class[] {Class.forName("[Ljava.lang.String;"), boolean.class});
	    	$method_enableTrapsForGroups_11 = tapAPICls.getMethod("enableTrapsForGroups", new Class[] {Class.forName("[Ljava.lang.String;")});
	    	$method_enableTrapsForNodes_12 = tapAPICls.getMethod("enableTrapsForNodes", new Class[] {Class.forName("[Ljava.lang.String;")});
	    	$method_getAllTrapFilters_13 = tapAPICls.getMethod("getAllTrapFilters", new Class[] {});
	    	$method_getAllTrapParsers_14 = tapAPICls.getMethod("getAllTrapParsers", new Class[] {});
	    	$method_getGroupsDisabledForTraps_15 = tapAPICls.getMethod("getGroupsDisabledForTraps", new Class[] {});
	    	$method_getNodesDisabledForTraps_16 = tapAPICls.getMethod("getNodesDisabledForTraps", new Class[] {});
	    	// String parameter type shared by the three methods that take a file or MIB name.
	    	Class stringCls=(Class.forName("java.lang.String"));
	    	$method_getTrapFiltersFromFile_17 = tapAPICls.getMethod("getTrapFiltersFromFile", new Class[] {stringCls});
	    	$method_getTrapParsers_18 = tapAPICls.getMethod("getTrapParsers", new Class[] {Class.forName("[Ljava.lang.String;")});
	    	$method_getTrapParsersFromFile_19 = tapAPICls.getMethod("getTrapParsersFromFile", new Class[] {stringCls});
	    	$method_getTrapParsersFromMib_20 = tapAPICls.getMethod("getTrapParsersFromMib", new Class[] {stringCls});
	    	$method_registerForTrap_21 = tapAPICls.getMethod("registerForTrap", new Class[] {int.class, socketListinerCls});
	    	$method_registerForTraps_22 = tapAPICls.getMethod("registerForTraps", new Class[] {Class.forName("[I")});
	    	$method_registerForTraps_23 = tapAPICls.getMethod("registerForTraps", new Class[] {Class.forName("[I"), socketListinerCls});
	    	// Element types for the single-object methods setTrapFilter and setTrapParser; the
	    	// array forms below use the bracketed JVM names instead.
	    	Class TrapFilterHolderCls=(Class.forName("com.adventnet.nms.eventdb.TrapFilterHolder"));
	    	Class TrapParserCls=(Class.forName("com.adventnet.nms.eventdb.TrapParser"));
	    	// The array class is resolved by name, so this lookup needs TrapFilterHolder to be
	    	// loadable; otherwise the ClassNotFoundException catch applies.
	    	$method_saveTrapFiltersToFile_24 = tapAPICls.getMethod("saveTrapFiltersToFile", new Class[] {Class.forName("[Lcom.adventnet.nms.eventdb.TrapFilterHolder;"), stringCls});
	    	$method_saveTrapParsersToFile_25 = tapAPICls.getMethod("saveTrapParsersToFile", new Class[] {Class.forName("[Lcom.adventnet.nms.eventdb.TrapParser;"), stringCls});
	    	$method_setEnableReceiveTraps_26 = tapAPICls.getMethod("setEnableReceiveTraps", new Class[] {boolean.class});
	    	$method_setTrapFilter_27 = tapAPICls.getMethod("setTrapFilter", new Class[] {TrapFilterHolderCls, boolean.class});
	    	$method_setTrapFilters_28 = tapAPICls.getMethod("setTrapFilters", new Class[] {Class.forName("[Lcom.adventnet.nms.eventdb.TrapFilterHolder;"), boolean.class, boolean.class});
	    	$method_setTrapParser_29 = tapAPICls.getMethod("setTrapParser", new Class[] {TrapParserCls});
	    	$method_setTrapParsers_30 = tapAPICls.getMethod("setTrapParsers", new Class[] {Class.forName("[Lcom.adventnet.nms.eventdb.TrapParser;"), boolean.class});
        } catch (java.lang.NoSuchMethodException e) {
	    	// Method fields already assigned stay in place, but they go unused because every
	    	// method checks useNewInvoke before touching them.
	    	useNewInvoke = false;
        } catch (java.lang.ClassNotFoundException e) {
	    	// A class that cannot be found, including TrapAPI or a parameter type, fails class
	    	// initialization with NoClassDefFoundError carrying only the message. The stub class
	    	// is then unusable in this JVM.
	    	throw new NoClassDefFoundError(e.getMessage());
        }
        	
    }
    
    /**
     * Builds a stub with no remote reference yet; when a stub is read from a stream,
     * RemoteObject's deserialization fills in ref.
     */
    public TrapAPIImpl_Stub() {
        super();
    }
    
    /**
     * Stores the given reference in the inherited ref field, through which every method below
     * calls newCall, invoke and done.
     */
    public TrapAPIImpl_Stub(RemoteRef ref) {
        super(ref);
    }
    
    /**
     * Operation 0: sends one SocketListener and returns nothing. Only NmsStorageException and
     * RemoteException are declared, so those are the checked types a caller sees.
     */
    public void deRegister(SocketListener listener)
	throws com.adventnet.nms.store.NmsStorageException, 
	    java.rmi.RemoteException
    {      
    	try {
            if (useNewInvoke) {
            	// The Object[] holds the arguments in parameter order. The trailing long is this
            	// method's hash, which RMI uses to pick the method on the receiving side, so it
            	// has to agree with the server's copy of the signature.
            	ref.invoke(this, $method_deRegister_0, new java.lang.Object[] {listener},-3864563685358652784L);
	    	} else {
		    	// Index 0 selects "void deRegister(...)" in the operations table; newCall prepares
		    	// the call before any argument is written.
		    	RemoteCall call = ref.newCall(this, operations, 0, 
		    					   interfaceHash);
		        try {
		        	ObjectOutput objectoutput = call.getOutputStream();
		        	// On this path the listener goes through object serialization. An IOException
		        	// here becomes MarshalException, a RemoteException, so the caller sees it as a
		        	// transport failure.
		        	objectoutput.writeObject(listener);
		        } catch (java.io.IOException e) {
		            throw new java.rmi.MarshalException("error marshalling " +
							"arguments", e);
		        }
		        // invoke sends the call and waits for the reply, rethrowing any exception raised
		        // remotely. done is reached only when invoke returns normally.
		        ref.invoke(call);
		        ref.done(call);
	    	}
        } catch (RuntimeException e) {
            // RuntimeException is caught first so it passes through unwrapped instead of falling
            // into the final Exception catch.
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (com.adventnet.nms.store.NmsStorageException e) {
            throw e;
        } catch (Exception e) {
            // The four-argument invoke declares Exception, so any checked type outside the throws
            // clause lands here and is wrapped in UnexpectedException, itself a RemoteException.
            throw new java.rmi.UnexpectedException("undeclared checked exception",e);
        }
	}
    
    /**
     * Operation 1: an int port and a listener, no result. The two paths encode the port
     * differently, boxed as an Integer for the method-based invoke and written raw with writeInt
     * on the stream.
     */
    public void deRegisterForTrap(int port, SocketListener listener)
	throws com.adventnet.nms.store.NmsStorageException, 
	    java.rmi.RemoteException
    {
        try {
            if (useNewInvoke) {
            	// Autoboxing turns port into an Integer because the argument array holds only
            	// objects; for port 8001 the array sent is {Integer 8001, listener}.
            	Object address=port;
            	ref.invoke(this, $method_deRegisterForTrap_1, new java.lang.Object[] {address,listener}, -8955815538338219429L);
            }else{
		        RemoteCall call = ref.newCall(this, operations, 1, 
		    					   interfaceHash);
		        try {
			        ObjectOutput objectoutput = call.getOutputStream();
			        // writeInt comes before writeObject because arguments are read back in
			        // declaration order; swapping them would make the int read take the listener's
			        // bytes.
			        objectoutput.writeInt(port);
			        objectoutput.writeObject(listener);
			    } catch (java.io.IOException e) {
			        throw new java.rmi.MarshalException("error marshalling " +
							"arguments", e);
			    }
			    // Same order as every void method here: invoke first, then done, with no return
			    // value to read in between.
			    ref.invoke(call);
			    ref.done(call);
            } 
        } catch (RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (com.adventnet.nms.store.NmsStorageException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception",e);
        }

    }
    
    /**
     * Operation 2, the overload without a listener. The int[] travels as one serialized object on
     * both paths, so a null or empty array reaches the server as it was passed.
     */
    public void deRegisterForTraps(int[] ports)
	throws com.adventnet.nms.store.NmsStorageException, 
	    java.rmi.RemoteException
    {
        try {
            if (useNewInvoke) {
            	// ports is wrapped in a one-element Object[]; an int[] is not an Object[], so it
            	// cannot stand as the argument array itself.
            	ref.invoke(this, $method_deRegisterForTraps_2, new java.lang.Object[] {ports}, -2570507749014086834l);
            }else{
		        // Index 2 has to stay apart from index 3, the two-argument overload, because both
		        // share the name deRegisterForTraps.
		        RemoteCall call = ref.newCall(this, operations, 2, 
		    					   interfaceHash);
		        try {
			        ObjectOutput objectoutput = call.getOutputStream();
	                // writeObject handles the int[] as a single object, writing its length and
	                // elements together.
	                objectoutput.writeObject(ports);
			    } catch (java.io.IOException e) {
			        throw new java.rmi.MarshalException("error marshalling " +
							"arguments", e);
			    }
			    ref.invoke(call);
			    ref.done(call);
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (com.adventnet.nms.store.NmsStorageException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception",e);
        }
	}
	
    /**
     * Operation 3: the int[] overload that also carries a SocketListener. Apart from the second
     * argument it follows the same steps as the single-argument form.
     */
    public void deRegisterForTraps(int[] ports, SocketListener listener)
	throws com.adventnet.nms.store.NmsStorageException, 
	    java.rmi.RemoteException
    {
        try {
            if (useNewInvoke) {
            	// Arguments go in declaration order, the ports array first and the listener
            	// second, matching the parameter types looked up for this Method.
            	ref.invoke(this, $method_deRegisterForTraps_3, new java.lang.Object[] {ports,listener}, 1994636201569698540l);
            }else{
		        RemoteCall call = ref.newCall(this, operations, 3, 
		    					   interfaceHash);
		        try {
			        ObjectOutput objectoutput = call.getOutputStream();
			        // Both arguments are objects, so both use writeObject, ports first then
			        // listener.
			        objectoutput.writeObject(ports);
			        objectoutput.writeObject(listener);
			    } catch (java.io.IOException e) {
			        throw new java.rmi.MarshalException("error marshalling " +
							"arguments", e);
			    }
			    ref.invoke(call);
			    ref.done(call);
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (com.adventnet.nms.store.NmsStorageException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception",e);
        }
	}
    
    /**
     * Operation 4: no arguments, returns the server's boolean. Unlike the void methods, the stream
     * path reads the result before releasing the call.
     */
    public boolean deleteAllTrapFilters()
	throws java.rmi.RemoteException
    {
        try {
            if (useNewInvoke) {
            	// null is given as the argument array because the method has no parameters; the
            	// result comes back boxed as a Boolean.
            	Object object=ref.invoke(this, $method_deleteAllTrapFilters_4, null, 5160691607663465807l);
            	// Unboxing a null result would throw NullPointerException, which the
            	// RuntimeException catch passes through unchanged.
            	return ((java.lang.Boolean) object).booleanValue();
            }else{
		        // No output stream is opened because there is nothing to marshal, so invoke
		        // follows newCall directly.
		        RemoteCall call = ref.newCall(this, operations, 4, 
		    				       interfaceHash);
		        ref.invoke(call);
		        try {
			        ObjectInput objectinput = call.getInputStream();
			        // readBoolean matches the primitive boolean return; the reply carries a
			        // primitive, not a Boolean object.
			        return objectinput.readBoolean();
			    } catch (java.io.IOException e) {
			        throw new java.rmi.UnmarshalException(
					"error unmarshalling return", e);
			    } finally {
			        // done sits in finally, so the call is released after a successful read and
			        // after an UnmarshalException alike.
			        ref.done(call);
			    }
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (Exception e) {
            // Only RemoteException is declared here, so every other checked exception becomes
            // UnexpectedException.
            throw new java.rmi.UnexpectedException("undeclared checked exception",e);
        }
	}
	
    /**
     * Operation 5: same shape as deleteAllTrapFilters, no arguments and a boolean result, only
     * RemoteException declared.
     */
    public boolean deleteAllTrapParsers()
	throws java.rmi.RemoteException
    {
        try {
            if (useNewInvoke) {
            	// The Boolean returned by invoke is unboxed on the next line; the method-based
            	// path has no stream to read from.
            	Object object=ref.invoke(this, $method_deleteAllTrapParsers_5, null, 2362290747391828341l);
            	return ((java.lang.Boolean) object).booleanValue();
            }else{
		        // Index 5 selects "boolean deleteAllTrapParsers()"; the call takes no arguments,
		        // so nothing is written.
		        RemoteCall call = ref.newCall(this, operations, 5, 
		    				       interfaceHash);
		        ref.invoke(call);
		        try {
			        ObjectInput objectinput = call.getInputStream();
			        return objectinput.readBoolean();
			    } catch (java.io.IOException e) {
			        throw new java.rmi.UnmarshalException(
					"error unmarshalling return", e);
			    } finally {
			        // Released in finally, as in every method that reads a return value.
			        ref.done(call);
			    }
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception",e);
        }
	}
	/**
	 * Operation 6: sends an array of parser names and returns a boolean. It declares both
	 * FaultException and NmsStorageException, so both reach the caller unchanged.
	 */
	public boolean deleteTrapParsers(String[] parserNames)
	throws com.adventnet.nms.fault.FaultException, 
	    com.adventnet.nms.store.NmsStorageException, 
	    java.rmi.RemoteException
    {
        try {
            if (useNewInvoke) {
            	// The String[] is the single element of the argument array; a null parserNames
            	// array is sent as null.
            	Object object=ref.invoke(this, $method_deleteTrapParsers_6, new java.lang.Object[] {parserNames}, 4548907775075824979l);
            	return ((java.lang.Boolean) object).booleanValue();
            }else{
		        RemoteCall call = ref.newCall(this, operations, 6, 
		    				       interfaceHash);
		        try {
			        ObjectOutput objectoutput = call.getOutputStream();
			        // The whole array is written as one object; each name is serialized inside it.
			        objectoutput.writeObject(parserNames);
			    } catch (java.io.IOException e) {
			        throw new java.rmi.MarshalException("error marshalling " +
							"arguments", e);
			    }
			    // Called only after marshalling succeeded; a marshalling error leaves through the
			    // MarshalException above before invoke runs.
			    ref.invoke(call);
			    try {
			        ObjectInput objectinput = call.getInputStream();
			        // The boolean is read from the reply only after invoke returned normally; an
			        // exception raised remotely is thrown by invoke instead.
			        return objectinput.readBoolean();
			    } catch (java.io.IOException e) {
			        throw new java.rmi.UnmarshalException(
						"error unmarshalling return", e);
			    } finally {
			        ref.done(call);
			    }
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (com.adventnet.nms.fault.FaultException e) {
            // Declared checked exceptions are rethrown as is, ahead of the catch-all, which must
            // stay last.
            throw e;
        } catch (com.adventnet.nms.store.NmsStorageException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception",e);
        }
	}
	
    /**
     * Operation 7: a String[] of group names plus a boolean, returning a boolean.
     */
    public boolean disableTrapsForGroups(String[] groupNames, boolean flag)
	throws com.adventnet.nms.fault.FaultException, 
	    com.adventnet.nms.store.NmsStorageException, 
	    java.rmi.RemoteException
    {
        try {
            if (useNewInvoke) {
            	// new Boolean(flag) boxes the primitive. For groupNames {"g1"} and flag true, the
            	// array sent is {String[]{"g1"}, Boolean true}, and the reply is unboxed on the
            	// next line.
            	Object object=ref.invoke(this, $method_disableTrapsForGroups_7, new java.lang.Object[] {groupNames, new Boolean(flag)}, -6640321220228766890l);
            	return ((java.lang.Boolean) object).booleanValue();
            }else{
                // Index 7 selects "boolean disableTrapsForGroups(java.lang.String[], boolean)".
                RemoteCall call = ref.newCall(this, operations, 7, 
		    				       interfaceHash);
	            try {
	                ObjectOutput objectoutput = call.getOutputStream();
	                // The array is written as an object and the flag as a raw boolean, in that
	                // order, matching the operation signature.
	                objectoutput.writeObject(groupNames);
	    		    objectoutput.writeBoolean(flag);
	    		} catch (java.io.IOException e) {
			        throw new java.rmi.MarshalException("error marshalling " +
					    				"arguments", e);
			    }
	           	ref.invoke(call);
	           	try {
	        	    ObjectInput objectinput = call.getInputStream();
		            // Reads the primitive result; an IOException here becomes UnmarshalException
		            // while done still runs in finally.
		            return objectinput.readBoolean();
	    		} catch (java.io.IOException e) {
		        throw new java.rmi.UnmarshalException(
				    	"error unmarshalling return", e);
			    } finally {
	        	        ref.done(call);
			    }
      	    }	
          } catch (RuntimeException e) {
                throw e;
          } catch (java.rmi.RemoteException e) {
                throw e;
          } catch (com.adventnet.nms.fault.FaultException e) {
                throw e;
          } catch (com.adventnet.nms.store.NmsStorageException e) {
                throw e;
          } catch (Exception e) {
                // Wraps any checked exception other than the three declared types.
                throw new java.rmi.UnexpectedException("undeclared checked exception",e);
          }

	}
    
    /**
     * Operation 8: the node counterpart of disableTrapsForGroups, with the same argument layout of
     * a String[] then a boolean and a boolean result.
     */
    public boolean disableTrapsForNodes(String[] nodeNames, boolean flag)
	throws com.adventnet.nms.fault.FaultException, 
	    com.adventnet.nms.store.NmsStorageException, 
	    java.rmi.RemoteException
    {
        try {
            if (useNewInvoke){
                // Arguments are boxed into {nodeNames, Boolean(flag)} and the Boolean reply is
                // unboxed, as in the group variant.
                Object object=ref.invoke(this, $method_disableTrapsForNodes_8, new java.lang.Object[] {nodeNames, new Boolean(flag)}, -6713069808750793817l);
                return ((java.lang.Boolean) object).booleanValue();
            }else{
                // Index 8 selects "boolean disableTrapsForNodes(java.lang.String[], boolean)".
                RemoteCall call = ref.newCall(this, operations, 8, 
                                                   interfaceHash);
                try {
                    ObjectOutput objectoutput = call.getOutputStream();
                    objectoutput.writeObject(nodeNames);
                    // The flag follows the array with writeBoolean; writing it as an object would
                    // not match the primitive parameter.
                    objectoutput.writeBoolean(flag);
                } catch (java.io.IOException e) {
                    throw new java.rmi.MarshalException("error marshalling " +
                                            "arguments", e);
                }
                ref.invoke(call);
                try {
                    ObjectInput objectinput = call.getInputStream();
                    return objectinput.readBoolean();
                } catch (java.io.IOException e) {
                    throw new java.rmi.UnmarshalException(
                        "error unmarshalling return", e);
                } finally {
                    // Released in finally whether or not the boolean read succeeds.
                    ref.done(call);
                }
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (com.adventnet.nms.fault.FaultException e) {
            throw e;
        } catch (com.adventnet.nms.store.NmsStorageException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception",e);
        }
    }
	
    /**
     * Operation 9: a String[] of filter names and a boolean, no result. Since nothing is read
     * back, done follows invoke directly on the stream path.
     */
    public void enableFilters(String[] filterNames, boolean enable)
	throws com.adventnet.nms.fault.FaultException, 
	    com.adventnet.nms.store.NmsStorageException, 
	    java.rmi.RemoteException
    {
        try {
            if (useNewInvoke){
                // The return value of invoke is ignored because the method is void.
                ref.invoke(this, $method_enableFilters_9, new java.lang.Object[] {filterNames, new Boolean(enable)}, 8499157939142304961l);
            }else{
                // Index 9 selects "void enableFilters(java.lang.String[], boolean)".
                RemoteCall call = ref.newCall(this, operations, 9, 
                                                   interfaceHash);
                try {
                    ObjectOutput objectoutput = call.getOutputStream();
                    objectoutput.writeObject(filterNames);
                    // The enable flag is written after the names array, in parameter order.
                    objectoutput.writeBoolean(enable);
                } catch (java.io.IOException e) {
                    throw new java.rmi.MarshalException("error marshalling " +
                                            "arguments", e);
                }
                ref.invoke(call);
                // Reached only when invoke returns normally; an exception from invoke skips it and
                // goes to the catches below.
                ref.done(call);
                }
                    } catch (RuntimeException e) {
                        throw e;
                    } catch (java.rmi.RemoteException e) {
                        throw e;
                    } catch (com.adventnet.nms.fault.FaultException e) {
                        throw e;
                    } catch (com.adventnet.nms.store.NmsStorageException e) {
                        throw e;
                    } catch (Exception e) {
                        throw new java.rmi.UnexpectedException("undeclared checked exception",e);
                    }
    }
    
    /**
     * Operation 10: the parser counterpart of enableFilters, with the same arguments and no
     * result.
     */
    public void enableParsers(String[] parserNames, boolean enable)
	throws com.adventnet.nms.fault.FaultException, 
	    com.adventnet.nms.store.NmsStorageException, 
	    java.rmi.RemoteException
    {
        try {
            if (useNewInvoke){
                // Argument array {parserNames, Boolean(enable)}; nothing is returned.
                ref.invoke(this, $method_enableParsers_10, new java.lang.Object[] {parserNames, new Boolean(enable)}, 548041952976175935l);
            }else{
                // Index 10 selects "void enableParsers(java.lang.String[], boolean)".
                RemoteCall call = ref.newCall(this, operations, 10, 
                                                   interfaceHash);
                try {
                    ObjectOutput objectoutput = call.getOutputStream();
                    objectoutput.writeObject(parserNames);
    				// The boolean follows the names array, matching the signature in the
    				// operations table.
    				objectoutput.writeBoolean(enable);
                } catch (java.io.IOException e) {
                    throw new java.rmi.MarshalException("error marshalling " +
                                            "arguments", e);
                }
                ref.invoke(call);
                ref.done(call);
            }
    		} catch (RuntimeException e) {
    		    throw e;
    		} catch (java.rmi.RemoteException e) {
    		    throw e;
    		} catch (com.adventnet.nms.fault.FaultException e) {
    		    throw e;
    		} catch (com.adventnet.nms.store.NmsStorageException e) {
    		    throw e;
    		} catch (Exception e) {
    		    throw new java.rmi.UnexpectedException("undeclared checked exception",e);
    		}
    }
    /**
     * Operation 11: a String[] of group names, returning a boolean. Unlike disableTrapsForGroups
     * it sends no flag.
     */
    public boolean enableTrapsForGroups(String[] groupNames)
	throws com.adventnet.nms.fault.FaultException, 
	    com.adventnet.nms.store.NmsStorageException, 
	    java.rmi.RemoteException
    {
        try {
            if (useNewInvoke) {
                // One-element argument array holding groupNames; the Boolean reply is unboxed on
                // the next line.
                Object object=ref.invoke(this, $method_enableTrapsForGroups_11, new java.lang.Object[] {groupNames}, 6144407545143383116l);
                return ((java.lang.Boolean) object).booleanValue();
            }else{
                // Index 11 selects "boolean enableTrapsForGroups(java.lang.String[])".
                RemoteCall call = ref.newCall(this, operations, 11, 
                                                   interfaceHash);
                try {
                    ObjectOutput objectoutput = call.getOutputStream();
                    objectoutput.writeObject(groupNames);
                } catch (java.io.IOException e) {
                    throw new java.rmi.MarshalException("error marshalling " +
                                            "arguments", e);
                }
                ref.invoke(call);
                try {
                    ObjectInput objectinput = call.getInputStream();
                    // Reads the primitive result written by the server side of the call.
                    return objectinput.readBoolean();
                } catch (java.io.IOException e) {
                    throw new java.rmi.UnmarshalException(
                        "error unmarshalling return", e);
                } finally {
                    ref.done(call);
                }
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (com.adventnet.nms.fault.FaultException e) {
            throw e;
        } catch (com.adventnet.nms.store.NmsStorageException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception",e);
        }
    }
    
    /**
     * Operation 12: the node counterpart of enableTrapsForGroups, one String[] in and a boolean
     * out.
     */
    public boolean enableTrapsForNodes(String[] nodeNames)
	throws com.adventnet.nms.fault.FaultException, 
	    com.adventnet.nms.store.NmsStorageException, 
	    java.rmi.RemoteException
    {
        try {
            if (useNewInvoke) {
                // One-element argument array holding nodeNames; the result comes back as a Boolean
                // object.
                Object object=ref.invoke(this, $method_enableTrapsForNodes_12, new java.lang.Object[] {nodeNames}, -6773892737394064395l);
                return ((java.lang.Boolean) object).booleanValue();
            }else{
                // Index 12 selects "boolean enableTrapsForNodes(java.lang.String[])".
                RemoteCall call = ref.newCall(this, operations, 12, 
                                                   interfaceHash);
                try {
                    ObjectOutput objectoutput = call.getOutputStream();
                    objectoutput.writeObject(nodeNames);
                } catch (java.io.IOException e) {
                    throw new java.rmi.MarshalException("error marshalling " +
                                            "arguments", e);
                }
                ref.invoke(call);
                try {
                    ObjectInput objectinput = call.getInputStream();
                    return objectinput.readBoolean();
                } catch (java.io.IOException e) {
                    throw new java.rmi.UnmarshalException(
                        "error unmarshalling return", e);
                } finally {
                    // Released in finally so an unmarshalling failure still releases the call.
                    ref.done(call);
                }
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (com.adventnet.nms.fault.FaultException e) {
            throw e;
        } catch (com.adventnet.nms.store.NmsStorageException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception",e);
        }
    }
    
    /**
     * Operation 13: no arguments, returns an array of TrapFilterHolder objects. Only
     * RemoteException is declared.
     */
    public TrapFilterHolder[] getAllTrapFilters()
	throws java.rmi.RemoteException
    {
        try {
            if (useNewInvoke){
                // The cast assumes a TrapFilterHolder[] comes back. Another type surfaces as
                // ClassCastException through the RuntimeException catch, while a null result is
                // returned as null.
                TrapFilterHolder[] obj=(TrapFilterHolder[])ref.invoke(this, $method_getAllTrapFilters_13, null, -1743163271754089485l);
                return obj;
            }else{
                // Index 13 selects the getAllTrapFilters entry, whose signature string ends in
                // "[]" for the array return.
                RemoteCall call = ref.newCall(this, operations, 13, 
                                                   interfaceHash);
                ref.invoke(call);
                try {
                    ObjectInput objectinput = call.getInputStream();
                    // readObject needs TrapFilterHolder available locally; if the class is
                    // missing, ClassNotFoundException becomes UnmarshalException, the same as an
                    // I/O failure.
                    return (TrapFilterHolder[]) objectinput.readObject();
                } catch (java.io.IOException e) {
                    throw new java.rmi.UnmarshalException(
                        "error unmarshalling return", e);
                } catch (java.lang.ClassNotFoundException e) {
                    throw new java.rmi.UnmarshalException(
                        "error unmarshalling return", e);
                } finally {
                    // Released in finally once the array is read or the read fails.
                    ref.done(call);
                }
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception",e);
        }
    }
    
    /**
     * Operation 14: no arguments, returns an array of TrapParser objects, with the same handling
     * as getAllTrapFilters.
     */
    public TrapParser[] getAllTrapParsers()
	throws java.rmi.RemoteException
    {
        try {
            if (useNewInvoke){
                // Cast straight to TrapParser[]; a null reply stays null and a wrong type throws
                // ClassCastException.
                TrapParser[] object=(TrapParser[]) ref.invoke(this, $method_getAllTrapParsers_14, null, 4458127584089112012l);
                return object;
            }else{
                // Index 14 selects the getAllTrapParsers entry.
                RemoteCall call = ref.newCall(this, operations, 14, 
                                                   interfaceHash);
                ref.invoke(call);
                try {
                    ObjectInput objectinput = call.getInputStream();
                    // An object return, so it is read with readObject and cast, unlike the
                    // readBoolean used for boolean results.
                    return (TrapParser[]) objectinput.readObject();
                } catch (java.io.IOException e) {
                    throw new java.rmi.UnmarshalException(
                        "error unmarshalling return", e);
                } catch (java.lang.ClassNotFoundException e) {
                    throw new java.rmi.UnmarshalException(
                        "error unmarshalling return", e);
                } finally {
                    ref.done(call);
                }
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception",e);
        }
    }
    
    /**
     * Operation 15: no arguments, returns a String[] of group names.
     */
    public String[] getGroupsDisabledForTraps()
	throws java.rmi.RemoteException
    {
        try {
            if (useNewInvoke){
                // Kept as Object until the cast on the next line; a null reply is returned as
                // null.
                Object object=ref.invoke(this, $method_getGroupsDisabledForTraps_15, null, -2115654047076870625l);
                return (String[])object;
            }else{
                // Index 15 selects the getGroupsDisabledForTraps entry.
                RemoteCall call = ref.newCall(this, operations, 15, 
                                                   interfaceHash);
                ref.invoke(call);
                try {
                    ObjectInput objectinput = call.getInputStream();
                    // readObject can throw ClassNotFoundException as well as IOException, so both
                    // get their own UnmarshalException catch.
                    return (String[]) objectinput.readObject();
                } catch (java.io.IOException e) {
                    throw new java.rmi.UnmarshalException(
                        "error unmarshalling return", e);
                } catch (java.lang.ClassNotFoundException e) {
                    throw new java.rmi.UnmarshalException(
                        "error unmarshalling return", e);
                } finally {
                    ref.done(call);
                }
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception",e);
        }
    }
    
    /**
     * Operation 16: the node counterpart of getGroupsDisabledForTraps, no arguments and a String[]
     * result.
     */
    public String[] getNodesDisabledForTraps()
	throws java.rmi.RemoteException
    {
        try {
            if (useNewInvoke){
                // Null argument array because the method takes no parameters.
                Object object=ref.invoke(this, $method_getNodesDisabledForTraps_16, null, -3730469840680988881l);
                return (String[])object;
            }else{
                // Index 16 selects the getNodesDisabledForTraps entry.
                RemoteCall call = ref.newCall(this, operations, 16, 
                                                   interfaceHash);
                ref.invoke(call);
                try {
                    ObjectInput objectinput = call.getInputStream();
                    return (String[]) objectinput.readObject();
                } catch (java.io.IOException e) {
                    throw new java.rmi.UnmarshalException(
                        "error unmarshalling return", e);
                } catch (java.lang.ClassNotFoundException e) {
                    throw new java.rmi.UnmarshalException(
                        "error unmarshalling return", e);
                } finally {
                    // Released in finally after the array is read or the read fails.
                    ref.done(call);
                }
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception",e);
        }
    }
    
    /**
     * Operation 17: sends a file name and returns a TrapFilterHolder array. It declares
     * FaultException but not NmsStorageException, so the latter would be wrapped in
     * UnexpectedException.
     */
    public TrapFilterHolder[] getTrapFiltersFromFile(String fileName)
	throws com.adventnet.nms.fault.FaultException, 
	    java.rmi.RemoteException
    {
        try {
            if (useNewInvoke){
                // Cast to TrapFilterHolder[], stored as Object, and cast again on return; the
                // first cast already fails with ClassCastException on a wrong type.
                Object object=(TrapFilterHolder[]) ref.invoke(this, $method_getTrapFiltersFromFile_17, new java.lang.Object[] {fileName}, -2849170345679251956l);
                return (TrapFilterHolder[])object;
            }else{
                // Index 17 selects the getTrapFiltersFromFile entry.
                RemoteCall call = ref.newCall(this, operations, 17, 
                                                   interfaceHash);
                try {
                    ObjectOutput objectoutput = call.getOutputStream();
                    // The file name is sent as a serialized String; the stub itself never opens
                    // the file.
                    objectoutput.writeObject(fileName);
                } catch (java.io.IOException e) {
                    throw new java.rmi.MarshalException("error marshalling " +
                                            "arguments", e);
                }
                ref.invoke(call);
                try {
                    ObjectInput objectinput = call.getInputStream();
                    // Read back as an object and cast; a missing class becomes UnmarshalException
                    // below.
                    return (TrapFilterHolder[]) objectinput.readObject();
                } catch (java.io.IOException e) {
                    throw new java.rmi.UnmarshalException(
                        "error unmarshalling return", e);
                } catch (java.lang.ClassNotFoundException e) {
                    throw new java.rmi.UnmarshalException(
                        "error unmarshalling return", e);
                } finally {
                    ref.done(call);
                }
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (com.adventnet.nms.fault.FaultException e) {
            // FaultException is passed through because it is declared; every other checked type
            // falls to the wrap.
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception",e);
        }
    }
    
    /**
     * Operation 18: sends a String[] of parser names and returns the matching TrapParser array as
     * the server builds it.
     */
    public TrapParser[] getTrapParsers(String[] parserNames)
	throws com.adventnet.nms.fault.FaultException, 
	    java.rmi.RemoteException
    {
        try {
            if (useNewInvoke){
                // The names array is the only argument; the result is cast on the next line.
                Object object=ref.invoke(this, $method_getTrapParsers_18, new java.lang.Object[] {parserNames}, -5973908031379545271l);
                return (TrapParser[])object;
            }else{
                // Index 18 selects "getTrapParsers(java.lang.String[])", kept apart from the
                // FromFile and FromMib variants at indices 19 and 20.
                RemoteCall call = ref.newCall(this, operations, 18, 
                                                  interfaceHash);
                try {
                    ObjectOutput objectoutput = call.getOutputStream();
                    objectoutput.writeObject(parserNames);
                } catch (java.io.IOException e) {
                    throw new java.rmi.MarshalException("error marshalling " +
                                            "arguments", e);
                }
                ref.invoke(call);
                try {
                    ObjectInput objectinput = call.getInputStream();
                    // Reads and casts the returned array; a null reply is returned as null.
                    return (TrapParser[]) objectinput.readObject();
                } catch (java.io.IOException e) {
                    throw new java.rmi.UnmarshalException(
                        "error unmarshalling return", e);
                } catch (java.lang.ClassNotFoundException e) {
                    throw new java.rmi.UnmarshalException(
                        "error unmarshalling return", e);
                } finally {
                    ref.done(call);
                }
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (com.adventnet.nms.fault.FaultException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception",e);
        }
    }
    
    /**
     * Operation 19: sends a file name and returns a TrapParser array; only FaultException and
     * RemoteException are declared.
     */
    public TrapParser[] getTrapParsersFromFile(String fileName)
	throws com.adventnet.nms.fault.FaultException, 
	    java.rmi.RemoteException
    {
        try {
            if (useNewInvoke){
                // The one-element argument array holds fileName.
                Object object=ref.invoke(this, $method_getTrapParsersFromFile_19, new java.lang.Object[] {fileName}, 8088821532456566946l);
                return (TrapParser[]) object;
            }else{
                // Index 19 selects the getTrapParsersFromFile entry.
                RemoteCall call = ref.newCall(this, operations, 19, 
                                                   interfaceHash);
                try {
                    ObjectOutput objectoutput = call.getOutputStream();
                    objectoutput.writeObject(fileName);
                } catch (java.io.IOException e) {
                    throw new java.rmi.MarshalException("error marshalling " +
                                            "arguments", e);
                }
                ref.invoke(call);
                try {
                    ObjectInput objectinput = call.getInputStream();
                    // Both readObject failures, I/O and missing class, become UnmarshalException.
                    return (TrapParser[]) objectinput.readObject();
                } catch (java.io.IOException e) {
                    throw new java.rmi.UnmarshalException(
                        "error unmarshalling return", e);
                } catch (java.lang.ClassNotFoundException e) {
                    throw new java.rmi.UnmarshalException(
                        "error unmarshalling return", e);
                } finally {
                    ref.done(call);
                }
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (com.adventnet.nms.fault.FaultException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception",e);
        }
    }
    
    /**
     * Operation 20: sends a MIB name as a String and returns a TrapParser array, with the same
     * layout as getTrapParsersFromFile.
     */
    public TrapParser[] getTrapParsersFromMib(String mibName)
	throws com.adventnet.nms.fault.FaultException, 
	    java.rmi.RemoteException
    {
        try {
            if (useNewInvoke){
                // The one-element argument array holds mibName; the reply is cast to TrapParser[].
                Object object=ref.invoke(this, $method_getTrapParsersFromMib_20, new java.lang.Object[] {mibName},7897785482391985783l);
                return (TrapParser[]) object;
            }else{
                // Index 20 selects the getTrapParsersFromMib entry.
                RemoteCall call = ref.newCall(this, operations, 20, 
                                                   interfaceHash);
                try {
                    ObjectOutput objectoutput = call.getOutputStream();
                    objectoutput.writeObject(mibName);
                } catch (java.io.IOException e) {
                    throw new java.rmi.MarshalException("error marshalling " +
                                            "arguments", e);
                }
                ref.invoke(call);
                try {
                    ObjectInput objectinput = call.getInputStream();
                    return (TrapParser[]) objectinput.readObject();
                } catch (java.io.IOException e) {
                    throw new java.rmi.UnmarshalException(
                        "error unmarshalling return", e);
                } catch (java.lang.ClassNotFoundException e) {
                    throw new java.rmi.UnmarshalException(
                        "error unmarshalling return", e);
                } finally {
                    // Released in finally whether the array read succeeds or not.
                    ref.done(call);
                }
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (com.adventnet.nms.fault.FaultException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception",e);
        }
    }
    
    /**
     * Operation 21: the register counterpart of deRegisterForTrap, an int port and a listener with
     * no result.
     */
    public void registerForTrap(int port, SocketListener listener)
	throws com.adventnet.nms.store.NmsStorageException, 
	    java.rmi.RemoteException
    {
        try {
            if (useNewInvoke){
                // new Integer(port) boxes explicitly, with the same effect as the autoboxing in
                // deRegisterForTrap; the array is {Integer(port), listener}.
                ref.invoke(this, $method_registerForTrap_21, new java.lang.Object[]{new Integer(port),listener},-6302385847092135936l);
            }else{
                // Index 21 selects "void registerForTrap(int,
                // com.adventnet.nms.trap.SocketListener)".
                RemoteCall call = ref.newCall(this, operations, 21, 
                                                   interfaceHash);
                try {
                    ObjectOutput objectoutput = call.getOutputStream();
                    // The raw int goes first, then the listener object, in declaration order.
                    objectoutput.writeInt(port);
                    objectoutput.writeObject(listener);
                } catch (java.io.IOException e) {
                    throw new java.rmi.MarshalException("error marshalling " +
                                            "arguments", e);
                }
                ref.invoke(call);
                // No return value, so done directly follows a normal return from invoke.
                ref.done(call);
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (com.adventnet.nms.store.NmsStorageException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception",e);
        }
    }
    /**
     * Operation 22: the int[] overload without a listener.
     */
    public void registerForTraps(int[] ports)
	throws com.adventnet.nms.store.NmsStorageException, 
	    java.rmi.RemoteException
    {
        try {
            if (useNewInvoke){
                // The int[] is wrapped as the single element of the Object[] argument array.
                ref.invoke(this, $method_registerForTraps_22, new java.lang.Object[] {	ports}, -4961881715286727748l);
            }else{
                // Index 22 must differ from index 23, the overload that adds a listener.
                RemoteCall call = ref.newCall(this, operations, 22, 
                                                   interfaceHash);
                try {
                    ObjectOutput objectoutput = call.getOutputStream();
                    // The array goes as one serialized object; a null array is sent as null.
                    objectoutput.writeObject(ports);
                } catch (java.io.IOException e) {
                    throw new java.rmi.MarshalException("error marshalling " +
                                            "arguments", e);
                }
                ref.invoke(call);
                ref.done(call);
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (com.adventnet.nms.store.NmsStorageException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception",e);
        }
    }
    
    /**
     * Operation 23: an int[] of ports plus a listener, no result.
     */
    public void registerForTraps(int[] ports, SocketListener listener)
	throws com.adventnet.nms.store.NmsStorageException, 
	    java.rmi.RemoteException
    {
        try {
            if (useNewInvoke){
                // Argument array {ports, listener}, in the order of the looked-up parameter types.
                ref.invoke(this, $method_registerForTraps_23, new java.lang.Object[] {	ports,listener}, -8361913950757215505l);
            }else{
                // Index 23 selects the two-argument registerForTraps entry.
                RemoteCall call = ref.newCall(this, operations, 23, 
                                                   interfaceHash);
                try {
                    ObjectOutput objectoutput = call.getOutputStream();
                    // Both arguments are objects written in order, ports before listener.
                    objectoutput.writeObject(ports);
                    objectoutput.writeObject(listener);
                } catch (java.io.IOException e) {
                    throw new java.rmi.MarshalException("error marshalling " +
                                            "arguments", e);
                }
                ref.invoke(call);
                ref.done(call);
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (com.adventnet.nms.store.NmsStorageException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception",e);
        }
    }
    
    /**
     * Operation 24: sends a TrapFilterHolder array and a file name, returning a boolean;
     * FaultException and NmsStorageException are declared.
     */
    public boolean saveTrapFiltersToFile(TrapFilterHolder[] filters, String fileName)
	throws com.adventnet.nms.fault.FaultException, 
	    com.adventnet.nms.store.NmsStorageException, 
	    java.rmi.RemoteException
    {
        try {
            if (useNewInvoke){
                // Argument array {filters, fileName}; the reply is a Boolean unboxed on the next
                // line.
                Object object=ref.invoke(this, $method_saveTrapFiltersToFile_24, new java.lang.Object[]{filters,fileName}, 8461151297757178488l);
                return ((java.lang.Boolean) object).booleanValue();
            }else{
                // Index 24 selects "boolean saveTrapFiltersToFile(...TrapFilterHolder[],
                // java.lang.String)".
                RemoteCall call = ref.newCall(this, operations, 24, 
                                                   interfaceHash);
                try {
                    ObjectOutput objectoutput = call.getOutputStream();
                    // The filter array is serialized first, so its elements travel with it; the
                    // file name follows as a second object.
                    objectoutput.writeObject(filters);
                    objectoutput.writeObject(fileName);
    				} catch (java.io.IOException e) {
    				    throw new java.rmi.MarshalException("error marshalling " +
    						    			"arguments", e);
    				    }
				ref.invoke(call);
    				try {
    				    ObjectInput objectinput = call.getInputStream();
    				    // Reads the primitive boolean result after a normal return from invoke.
    				    return objectinput.readBoolean();
    				} catch (java.io.IOException e) {
    				    throw new java.rmi.UnmarshalException(
    						"error unmarshalling return", e);
    				} finally {
    				    ref.done(call);
    				}
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (com.adventnet.nms.fault.FaultException e) {
            throw e;
        } catch (com.adventnet.nms.store.NmsStorageException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception",e);
        }
	}

    /**
     * Operation 25: the parser counterpart of saveTrapFiltersToFile, a TrapParser array and a file
     * name with a boolean result.
     */
    public boolean saveTrapParsersToFile(TrapParser[] parsers, String fileName)
	throws com.adventnet.nms.fault.FaultException, 
	    com.adventnet.nms.store.NmsStorageException, 
	    java.rmi.RemoteException
    {
        try {
            if (useNewInvoke){
                // Argument array {parsers, fileName}; the Boolean reply is unboxed on return.
                Object object=ref.invoke(this, $method_saveTrapParsersToFile_25, new java.lang.Object[]{parsers,fileName}, 4774983459935194990l);
                return ((java.lang.Boolean) object).booleanValue();
            }else{
                // Index 25 selects the saveTrapParsersToFile entry.
                RemoteCall call = ref.newCall(this, operations, 25, 
                                                   interfaceHash);
                try {
                    ObjectOutput objectoutput = call.getOutputStream();
                    // The parsers array goes first, then the file name, matching the operation
                    // signature.
                    objectoutput.writeObject(parsers);
    				objectoutput.writeObject(fileName);
    				}catch (java.io.IOException e) {
    				    throw new java.rmi.MarshalException("error marshalling " +
    						    			"arguments", e);
    				    }
    				ref.invoke(call);
    				try {
    				    ObjectInput objectinput = call.getInputStream();
    				    return objectinput.readBoolean();
    				} catch (java.io.IOException e) {
    				    throw new java.rmi.UnmarshalException(
    						"error unmarshalling return", e);
    				} finally {
    				    // Released in finally whatever the outcome of the read.
    				    ref.done(call);
                    }
                }
            } catch (RuntimeException e) {
                throw e;
            } catch (java.rmi.RemoteException e) {
                throw e;
            } catch (com.adventnet.nms.fault.FaultException e) {
                throw e;
            } catch (com.adventnet.nms.store.NmsStorageException e) {
                throw e;
            } catch (Exception e) {
                throw new java.rmi.UnexpectedException("undeclared checked exception",e);
            }
	}
    /**
     * Operation 26: a single boolean, no result; only RemoteException is declared, so any checked
     * exception from the call is wrapped.
     */
    public void setEnableReceiveTraps(boolean enable)
	throws java.rmi.RemoteException
    {
        try {
            if (useNewInvoke){
                // The one-element argument array holds new Boolean(enable).
                ref.invoke(this, $method_setEnableReceiveTraps_26, new java.lang.Object[] {	new Boolean(enable)},8438210623146586485l);
                }else{
                // Index 26 selects "void setEnableReceiveTraps(boolean)".
                RemoteCall call = ref.newCall(this, operations, 26, 
                                                   interfaceHash);
                try {
                    ObjectOutput objectoutput = call.getOutputStream();
                    // Written as a raw boolean because the parameter is primitive.
                    objectoutput.writeBoolean(enable);
                } catch (java.io.IOException e) {
                    throw new java.rmi.MarshalException("error marshalling " +
                                            "arguments", e);
                }
                ref.invoke(call);
                ref.done(call);
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception",e);
        }
    }
    /**
     * Operation 27: one TrapFilterHolder and a boolean, returning a boolean.
     */
    public boolean setTrapFilter(TrapFilterHolder filter, boolean flag)
	throws com.adventnet.nms.fault.FaultException, 
	    com.adventnet.nms.store.NmsStorageException, 
	    java.rmi.RemoteException
    {
        try {
            if (useNewInvoke){
                // Argument array {filter, Boolean(flag)}; the result is unboxed on the next line.
                Object object=ref.invoke(this, $method_setTrapFilter_27, new java.lang.Object[] {	filter,new Boolean(flag)},1417599323959395801l);
                return ((java.lang.Boolean) object).booleanValue();
            }else{
                // Index 27 selects "boolean setTrapFilter(...TrapFilterHolder, boolean)", distinct
                // from the array form at 28.
                RemoteCall call = ref.newCall(this, operations, 27, 
                                                   interfaceHash);
                try {
                    ObjectOutput objectoutput = call.getOutputStream();
                    objectoutput.writeObject(filter);
                    // The flag follows the serialized filter object as a raw boolean.
                    objectoutput.writeBoolean(flag);
                } catch (java.io.IOException e) {
                    throw new java.rmi.MarshalException("error marshalling " +
                                            "arguments", e);
                }
                ref.invoke(call);
                try {
                    ObjectInput objectinput = call.getInputStream();
                    return objectinput.readBoolean();
                } catch (java.io.IOException e) {
                    throw new java.rmi.UnmarshalException(
                        "error unmarshalling return", e);
                } finally {
                    ref.done(call);
                }
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (com.adventnet.nms.fault.FaultException e) {
            throw e;
        } catch (com.adventnet.nms.store.NmsStorageException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception",e);
        }
    }
    /**
     * Operation 28: a TrapFilterHolder array and two booleans, returning a boolean. The two flags
     * differ only by position, so their order on both paths is what tells them apart.
     */
    public boolean setTrapFilters(TrapFilterHolder[] filters, boolean firstFlag, boolean secondFlag)
	throws com.adventnet.nms.fault.FaultException, 
	    com.adventnet.nms.store.NmsStorageException, 
	    java.rmi.RemoteException
    {
        try {
            if (useNewInvoke){
                // For filters f, firstFlag true and secondFlag false, the array sent is {f,
                // Boolean true, Boolean false}; swapping the two entries would swap their meaning
                // on the server.
                Object object=ref.invoke(this, $method_setTrapFilters_28, new java.lang.Object[] {	filters,new Boolean(firstFlag),new Boolean(secondFlag)},7322402629531840738l);
                return ((java.lang.Boolean) object).booleanValue();
            }else{
                // Index 28 selects "boolean setTrapFilters(...TrapFilterHolder[], boolean,
                // boolean)".
                RemoteCall call = ref.newCall(this, operations, 28, 
                                                   interfaceHash);
                try {
                    ObjectOutput objectoutput = call.getOutputStream();
                    objectoutput.writeObject(filters);
                    // firstFlag is written before secondFlag, matching parameter order; both are
                    // raw booleans after the array object.
                    objectoutput.writeBoolean(firstFlag);
                    objectoutput.writeBoolean(secondFlag);
                } catch (java.io.IOException e) {
                    throw new java.rmi.MarshalException("error marshalling " +
                                            "arguments", e);
                }
                ref.invoke(call);
                try {
                    ObjectInput objectinput = call.getInputStream();
                    return objectinput.readBoolean();
                } catch (java.io.IOException e) {
                    throw new java.rmi.UnmarshalException(
                                        "error unmarshalling return", e);
                } finally {
                    // Released in finally after the boolean is read or the read fails.
                    ref.done(call);
                }
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (com.adventnet.nms.fault.FaultException e) {
            throw e;
        } catch (com.adventnet.nms.store.NmsStorageException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception",e);
        }
    }

    /**
     * Operation 29: sends one TrapParser and returns a boolean, with the same exceptions declared
     * as setTrapFilter.
     */
    public boolean setTrapParser(TrapParser parser)
	throws com.adventnet.nms.fault.FaultException, 
	    com.adventnet.nms.store.NmsStorageException, 
	    java.rmi.RemoteException
    {
         try {
                if (useNewInvoke){
                    // The one-element argument array holds parser; the Boolean reply is unboxed on
                    // return.
                    Object object=ref.invoke(this, $method_setTrapParser_29, new java.lang.Object[] {	parser},6567883912254175734l);
                    return ((java.lang.Boolean) object).booleanValue();
                }else{
                    // Index 29 selects "boolean setTrapParser(...TrapParser)", distinct from the
                    // array form at index 30.
                    RemoteCall call = ref.newCall(this, operations, 29, 
                                                       interfaceHash);
                    try {
                        ObjectOutput objectoutput = call.getOutputStream();
                        objectoutput.writeObject(parser);
                    } catch (java.io.IOException e) {
                        throw new java.rmi.MarshalException("error marshalling " +
                                                "arguments", e);
                    }
                    ref.invoke(call);
                    try {
                        ObjectInput objectinput = call.getInputStream();
                        // Reads the primitive result after a normal return from invoke.
                        return objectinput.readBoolean();
                    } catch (java.io.IOException e) {
                        throw new java.rmi.UnmarshalException(
                            "error unmarshalling return", e);
                    } finally {
                        ref.done(call);
                    }
                }
            } catch (RuntimeException e) {
                throw e;
            } catch (java.rmi.RemoteException e) {
                throw e;
            } catch (com.adventnet.nms.fault.FaultException e) {
                throw e;
            } catch (com.adventnet.nms.store.NmsStorageException e) {
                throw e;
            } catch (Exception e) {
                throw new java.rmi.UnexpectedException("undeclared checked exception",e);
            }
    }
    
    /**
     * Operation 30, the last entry in the operations table: a TrapParser array plus a boolean,
     * returning a boolean.
     */
    public boolean setTrapParsers(TrapParser[] parsers, boolean flag)
            	throws com.adventnet.nms.fault.FaultException, 
            	    com.adventnet.nms.store.NmsStorageException, 
            	    java.rmi.RemoteException
                  {
            try {
                if (useNewInvoke){
                    // Argument array {parsers, Boolean(flag)}; the result is unboxed on the next
                    // line.
                    Object object=ref.invoke(this, $method_setTrapParsers_30, 
                            		new java.lang.Object[] {parsers,new Boolean(flag)},8189175619213434378l);
                    return ((java.lang.Boolean) object).booleanValue();
                }else{
                    // Index 30 is the highest operation number; a new table entry placed after it
                    // would not shift any existing index.
                    RemoteCall call = ref.newCall(this, operations, 30, 
                                                       interfaceHash);
                    try {
                        ObjectOutput objectoutput = call.getOutputStream();
                        objectoutput.writeObject(parsers);
            			// The flag follows the serialized parsers array as a raw boolean.
            			objectoutput.writeBoolean(flag);
            		} catch (java.io.IOException e) {
            		    throw new java.rmi.MarshalException("error marshalling " +
            				    	"arguments", e);
            		}
        		    ref.invoke(call);
    		        try {
    		            ObjectInput objectinput = call.getInputStream();
    		            return objectinput.readBoolean();
    		        } catch (java.io.IOException e) {
    		            throw new java.rmi.UnmarshalException(
    				    "error unmarshalling return", e);
            		} finally {
        		        // Released in finally, as in every method that reads a return value.
        		        ref.done(call);
			}
    		    }
        	} catch (RuntimeException e) {
            	    throw e;
        	} catch (java.rmi.RemoteException e) {
            	    throw e;
        	} catch (com.adventnet.nms.fault.FaultException e) {
            	    throw e;
        	} catch (com.adventnet.nms.store.NmsStorageException e) {
                    throw e;
            	} catch (Exception e) {
                    // Any checked exception outside the three declared types is wrapped in
                    // UnexpectedException.
                    throw new java.rmi.UnexpectedException("undeclared checked exception",e);
            	}
            }

}
