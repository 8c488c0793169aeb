/*
 * Client-side proxy that forwards every NmsPolicyAPI call to a remote object through the RemoteRef
 * inherited from RemoteStub, then hands back the decoded result. A static initializer decides once
 * for the whole class which of two transport paths to use. One path calls the reflective
 * RemoteRef.invoke with a resolved Method and a per-method hash. The other streams arguments over
 * a RemoteCall picked by operation index and interfaceHash. On that older path each call follows
 * the order newCall, write arguments, invoke, read result, done. All remote methods also sort
 * failures the same way: runtime, remote and declared checked exceptions pass through, and any
 * other checked exception is wrapped in UnexpectedException.
 */
package com.adventnet.management.policydb;

import com.adventnet.management.transaction.UserTransactionException;
import com.adventnet.nms.store.NmsStorageException;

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
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * Declared final and holding no instance fields of its own, so all per-proxy state is the
 * inherited ref. Callers see only the NmsPolicyAPI interface, while the Remote marker lets RMI
 * treat an instance as a remote reference when it is passed or returned.
 */
public final class NmsPolicyAPIImpl_Stub
    extends RemoteStub
    implements NmsPolicyAPI, Remote
{
    /**
     * Signature table for the older RemoteCall path; the position of each entry is the operation
     * number passed to newCall, so index 0 is addAction and index 19 is updatePolicy. Reordering,
     * inserting or removing an entry shifts every later number, and calls would then be sent as a
     * different operation than the method that made them.
     */
    private static final Operation[] operations = {
	new Operation("boolean addAction(java.lang.String, com.adventnet.management.policydb.PolicyAction)"),
	new Operation("boolean addCondition(java.lang.String, com.adventnet.management.policydb.PolicyCondition)"),
	new Operation("boolean addPolicy(com.adventnet.management.policydb.PolicyObject)"),
	new Operation("boolean addPolicyActionAndCondition(java.lang.String, com.adventnet.management.policydb.PolicyAction, com.adventnet.management.policydb.PolicyCondition)"),
	new Operation("boolean deletePolicy(java.lang.String)"),
	new Operation("void executePolicy(com.adventnet.management.policydb.PolicyEvent)"),
	new Operation("java.util.Vector getCompleteList()"),
	new Operation("java.util.Vector getObjectNamesWithProps(java.util.Properties)"),
	new Operation("com.adventnet.management.policydb.PolicyObject getPolicy(java.lang.String)"),
	new Operation("com.adventnet.management.policydb.PolicyObject getPolicy(java.lang.String, boolean)"),
	new Operation("java.util.Hashtable getPolicyConfParameters()"),
	new Operation("java.util.Vector getPolicyNames()"),
	new Operation("java.util.Properties getPropertiesOfObject(java.lang.String)"),
	new Operation("boolean isInitialized()"),
	new Operation("boolean register(com.adventnet.management.policydb.PolicyObserver)"),
	new Operation("void removeAllObservers()"),
	new Operation("boolean removeObserver(com.adventnet.management.policydb.PolicyObserver)"),
	new Operation("void setPolicyStatus(java.lang.String, int)"),
	new Operation("boolean stopPolicy(java.lang.String)"),
	new Operation("boolean updatePolicy(java.lang.String, java.util.Properties)")
    };
    
    /**
     * Interface-wide hash passed with each newCall on the older path, next to the operation index;
     * it is sent unchanged and is never computed or checked here.
     */
    private static final long interfaceHash = 803286880873167882L;
    
    /**
     * Fixes the serialized form of the stub, which RMI serializes whenever the proxy is passed or
     * returned by value; changing it stops older serialized proxies from deserializing into this
     * class.
     */
    private static final long serialVersionUID = 2;
    
    /**
     * Set only by the static initializer and read at the start of every remote method; true
     * selects the reflective invoke path, false selects the RemoteCall path, and it never changes
     * after class initialization.
     */
    private static boolean useNewInvoke;
    /**
     * Resolved interface methods for the reflective path, numbered in the same order as the
     * operations table; they are only used while useNewInvoke is true, and for the two getPolicy
     * overloads the suffix and parameter types are what keep them apart.
     */
    private static java.lang.reflect.Method $method_addAction_0;
    private static java.lang.reflect.Method $method_addCondition_1;
    private static java.lang.reflect.Method $method_addPolicy_2;
    private static java.lang.reflect.Method $method_addPolicyActionAndCondition_3;
    private static java.lang.reflect.Method $method_deletePolicy_4;
    private static java.lang.reflect.Method $method_executePolicy_5;
    private static java.lang.reflect.Method $method_getCompleteList_6;
    private static java.lang.reflect.Method $method_getObjectNamesWithProps_7;
    private static java.lang.reflect.Method $method_getPolicy_8;
    private static java.lang.reflect.Method $method_getPolicy_9;
    private static java.lang.reflect.Method $method_getPolicyConfParameters_10;
    private static java.lang.reflect.Method $method_getPolicyNames_11;
    private static java.lang.reflect.Method $method_getPropertiesOfObject_12;
    private static java.lang.reflect.Method $method_isInitialized_13;
    private static java.lang.reflect.Method $method_register_14;
    private static java.lang.reflect.Method $method_removeAllObservers_15;
    private static java.lang.reflect.Method $method_removeObserver_16;
    private static java.lang.reflect.Method $method_setPolicyStatus_17;
    private static java.lang.reflect.Method $method_stopPolicy_18;
    private static java.lang.reflect.Method $method_updatePolicy_19;
    /**
     * Lazily filled Class caches used by the initializer; each expression checks for null, loads
     * the class by name through class$ on first use, stores it, and reuses the cached value after
     * that.
     */
    static Class class$java$rmi$server$RemoteRef;
    static Class class$java$rmi$Remote;
    static Class class$java$lang$reflect$Method;
    static Class array$Ljava$lang$Object;
    static Class class$com$adventnet$management$policydb$NmsPolicyAPI;
    static Class class$java$lang$String;
    static Class class$com$adventnet$management$policydb$PolicyAction;
    static Class class$com$adventnet$management$policydb$PolicyCondition;
    static Class class$com$adventnet$management$policydb$PolicyObject;
    static Class class$com$adventnet$management$policydb$PolicyEvent;
    static Class class$com$adventnet$nms$util$CommonAPI;
    static Class class$java$util$Properties;
    static Class class$com$adventnet$management$policydb$PolicyObserver;
    
    static {
	// Probes for RemoteRef.invoke(Remote, Method, Object[], long); getMethod throws
	// NoSuchMethodException when that overload is absent, which jumps straight to the fallback and
	// leaves the reflective path unused.
	try {
	    (class$java$rmi$server$RemoteRef != null ? class$java$rmi$server$RemoteRef : (class$java$rmi$server$RemoteRef = class$("java.rmi.server.RemoteRef"))).getMethod("invoke", (class$java$rmi$Remote != null ? class$java$rmi$Remote : (class$java$rmi$Remote = class$("java.rmi.Remote"))), (class$java$lang$reflect$Method != null ? class$java$lang$reflect$Method : (class$java$lang$reflect$Method = class$("java.lang.reflect.Method"))), array$Ljava$lang$Object != null ? array$Ljava$lang$Object : (array$Ljava$lang$Object = class$("[Ljava.lang.Object;")), (long.class));
	    // Set before the Method lookups below, so if any later lookup throws, the catch clause
	    // resets the flag; as a result the reflective path runs only when every Method field was
	    // resolved.
	    useNewInvoke = true;
	    // Each lookup passes the exact parameter types of the interface method; a signature that
	    // differs by even one parameter type makes getMethod fail, which disables the reflective
	    // path for the whole class.
	    $method_addAction_0 = (class$com$adventnet$management$policydb$NmsPolicyAPI != null ? class$com$adventnet$management$policydb$NmsPolicyAPI : (class$com$adventnet$management$policydb$NmsPolicyAPI = class$("com.adventnet.management.policydb.NmsPolicyAPI"))).getMethod("addAction", (class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))), (class$com$adventnet$management$policydb$PolicyAction != null ? class$com$adventnet$management$policydb$PolicyAction : (class$com$adventnet$management$policydb$PolicyAction = class$("com.adventnet.management.policydb.PolicyAction"))));
	    $method_addCondition_1 = (class$com$adventnet$management$policydb$NmsPolicyAPI != null ? class$com$adventnet$management$policydb$NmsPolicyAPI : (class$com$adventnet$management$policydb$NmsPolicyAPI = class$("com.adventnet.management.policydb.NmsPolicyAPI"))).getMethod("addCondition", (class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))), (class$com$adventnet$management$policydb$PolicyCondition != null ? class$com$adventnet$management$policydb$PolicyCondition : (class$com$adventnet$management$policydb$PolicyCondition = class$("com.adventnet.management.policydb.PolicyCondition"))));
	    $method_addPolicy_2 = (class$com$adventnet$management$policydb$NmsPolicyAPI != null ? class$com$adventnet$management$policydb$NmsPolicyAPI : (class$com$adventnet$management$policydb$NmsPolicyAPI = class$("com.adventnet.management.policydb.NmsPolicyAPI"))).getMethod("addPolicy", (class$com$adventnet$management$policydb$PolicyObject != null ? class$com$adventnet$management$policydb$PolicyObject : (class$com$adventnet$management$policydb$PolicyObject = class$("com.adventnet.management.policydb.PolicyObject"))));
	    $method_addPolicyActionAndCondition_3 = (class$com$adventnet$management$policydb$NmsPolicyAPI != null ? class$com$adventnet$management$policydb$NmsPolicyAPI : (class$com$adventnet$management$policydb$NmsPolicyAPI = class$("com.adventnet.management.policydb.NmsPolicyAPI"))).getMethod("addPolicyActionAndCondition", (class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))), (class$com$adventnet$management$policydb$PolicyAction != null ? class$com$adventnet$management$policydb$PolicyAction : (class$com$adventnet$management$policydb$PolicyAction = class$("com.adventnet.management.policydb.PolicyAction"))), (class$com$adventnet$management$policydb$PolicyCondition != null ? class$com$adventnet$management$policydb$PolicyCondition : (class$com$adventnet$management$policydb$PolicyCondition = class$("com.adventnet.management.policydb.PolicyCondition"))));
	    $method_deletePolicy_4 = (class$com$adventnet$management$policydb$NmsPolicyAPI != null ? class$com$adventnet$management$policydb$NmsPolicyAPI : (class$com$adventnet$management$policydb$NmsPolicyAPI = class$("com.adventnet.management.policydb.NmsPolicyAPI"))).getMethod("deletePolicy", (class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))));
	    $method_executePolicy_5 = (class$com$adventnet$management$policydb$NmsPolicyAPI != null ? class$com$adventnet$management$policydb$NmsPolicyAPI : (class$com$adventnet$management$policydb$NmsPolicyAPI = class$("com.adventnet.management.policydb.NmsPolicyAPI"))).getMethod("executePolicy", (class$com$adventnet$management$policydb$PolicyEvent != null ? class$com$adventnet$management$policydb$PolicyEvent : (class$com$adventnet$management$policydb$PolicyEvent = class$("com.adventnet.management.policydb.PolicyEvent"))));
	    // Resolved on CommonAPI rather than NmsPolicyAPI, as are getObjectNamesWithProps and
	    // getPropertiesOfObject, so these three Method objects come from that type.
	    $method_getCompleteList_6 = (class$com$adventnet$nms$util$CommonAPI != null ? class$com$adventnet$nms$util$CommonAPI : (class$com$adventnet$nms$util$CommonAPI = class$("com.adventnet.nms.util.CommonAPI"))).getMethod("getCompleteList");
	    $method_getObjectNamesWithProps_7 = (class$com$adventnet$nms$util$CommonAPI != null ? class$com$adventnet$nms$util$CommonAPI : (class$com$adventnet$nms$util$CommonAPI = class$("com.adventnet.nms.util.CommonAPI"))).getMethod("getObjectNamesWithProps", (class$java$util$Properties != null ? class$java$util$Properties : (class$java$util$Properties = class$("java.util.Properties"))));
	    $method_getPolicy_8 = (class$com$adventnet$management$policydb$NmsPolicyAPI != null ? class$com$adventnet$management$policydb$NmsPolicyAPI : (class$com$adventnet$management$policydb$NmsPolicyAPI = class$("com.adventnet.management.policydb.NmsPolicyAPI"))).getMethod("getPolicy", (class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))));
	    // boolean.class picks the two-argument getPolicy overload; the one-argument lookup just
	    // above resolves the other overload from the same name.
	    $method_getPolicy_9 = (class$com$adventnet$management$policydb$NmsPolicyAPI != null ? class$com$adventnet$management$policydb$NmsPolicyAPI : (class$com$adventnet$management$policydb$NmsPolicyAPI = class$("com.adventnet.management.policydb.NmsPolicyAPI"))).getMethod("getPolicy", (class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))), (boolean.class));
	    $method_getPolicyConfParameters_10 = (class$com$adventnet$management$policydb$NmsPolicyAPI != null ? class$com$adventnet$management$policydb$NmsPolicyAPI : (class$com$adventnet$management$policydb$NmsPolicyAPI = class$("com.adventnet.management.policydb.NmsPolicyAPI"))).getMethod("getPolicyConfParameters");
	    $method_getPolicyNames_11 = (class$com$adventnet$management$policydb$NmsPolicyAPI != null ? class$com$adventnet$management$policydb$NmsPolicyAPI : (class$com$adventnet$management$policydb$NmsPolicyAPI = class$("com.adventnet.management.policydb.NmsPolicyAPI"))).getMethod("getPolicyNames");
	    $method_getPropertiesOfObject_12 = (class$com$adventnet$nms$util$CommonAPI != null ? class$com$adventnet$nms$util$CommonAPI : (class$com$adventnet$nms$util$CommonAPI = class$("com.adventnet.nms.util.CommonAPI"))).getMethod("getPropertiesOfObject", (class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))));
	    $method_isInitialized_13 = (class$com$adventnet$management$policydb$NmsPolicyAPI != null ? class$com$adventnet$management$policydb$NmsPolicyAPI : (class$com$adventnet$management$policydb$NmsPolicyAPI = class$("com.adventnet.management.policydb.NmsPolicyAPI"))).getMethod("isInitialized");
	    $method_register_14 = (class$com$adventnet$management$policydb$NmsPolicyAPI != null ? class$com$adventnet$management$policydb$NmsPolicyAPI : (class$com$adventnet$management$policydb$NmsPolicyAPI = class$("com.adventnet.management.policydb.NmsPolicyAPI"))).getMethod("register", (class$com$adventnet$management$policydb$PolicyObserver != null ? class$com$adventnet$management$policydb$PolicyObserver : (class$com$adventnet$management$policydb$PolicyObserver = class$("com.adventnet.management.policydb.PolicyObserver"))));
	    $method_removeAllObservers_15 = (class$com$adventnet$management$policydb$NmsPolicyAPI != null ? class$com$adventnet$management$policydb$NmsPolicyAPI : (class$com$adventnet$management$policydb$NmsPolicyAPI = class$("com.adventnet.management.policydb.NmsPolicyAPI"))).getMethod("removeAllObservers");
	    $method_removeObserver_16 = (class$com$adventnet$management$policydb$NmsPolicyAPI != null ? class$com$adventnet$management$policydb$NmsPolicyAPI : (class$com$adventnet$management$policydb$NmsPolicyAPI = class$("com.adventnet.management.policydb.NmsPolicyAPI"))).getMethod("removeObserver", (class$com$adventnet$management$policydb$PolicyObserver != null ? class$com$adventnet$management$policydb$PolicyObserver : (class$com$adventnet$management$policydb$PolicyObserver = class$("com.adventnet.management.policydb.PolicyObserver"))));
	    // int.class matches the primitive status parameter, so the lookup must name the primitive
	    // type and not Integer.
	    $method_setPolicyStatus_17 = (class$com$adventnet$management$policydb$NmsPolicyAPI != null ? class$com$adventnet$management$policydb$NmsPolicyAPI : (class$com$adventnet$management$policydb$NmsPolicyAPI = class$("com.adventnet.management.policydb.NmsPolicyAPI"))).getMethod("setPolicyStatus", (class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))), (int.class));
	    $method_stopPolicy_18 = (class$com$adventnet$management$policydb$NmsPolicyAPI != null ? class$com$adventnet$management$policydb$NmsPolicyAPI : (class$com$adventnet$management$policydb$NmsPolicyAPI = class$("com.adventnet.management.policydb.NmsPolicyAPI"))).getMethod("stopPolicy", (class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))));
	    $method_updatePolicy_19 = (class$com$adventnet$management$policydb$NmsPolicyAPI != null ? class$com$adventnet$management$policydb$NmsPolicyAPI : (class$com$adventnet$management$policydb$NmsPolicyAPI = class$("com.adventnet.management.policydb.NmsPolicyAPI"))).getMethod("updatePolicy", (class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))), (class$java$util$Properties != null ? class$java$util$Properties : (class$java$util$Properties = class$("java.util.Properties"))));
	} catch (NoSuchMethodException _nsme) {
	    // Fallback: every call on any instance now uses the RemoteCall path with the operations
	    // table and interfaceHash.
	    useNewInvoke = false;
	}
    }
    
    /**
     * Leaves the inherited ref unset; a stub built this way can only make calls once a reference
     * is restored, which RemoteObject does during deserialization.
     */
    public NmsPolicyAPIImpl_Stub() {
    }
    
    /**
     * Binds the proxy to the given remote reference; every method then goes through this ref for
     * both transport paths.
     */
    public NmsPolicyAPIImpl_Stub(RemoteRef ref) {
	super(ref);
    }
    
    /**
     * Sends the action name and action to the remote addAction and returns its boolean; on the
     * older path this is operation 0 with two object arguments.
     */
    public boolean addAction(String actionName, PolicyAction action)
	throws RemoteException {
	try {
	    if (useNewInvoke) {
		// Arguments travel as an Object array in declaration order, and the server's result comes
		// back boxed, so it is unboxed from Boolean before returning.
		Object objReturn = ref.invoke(this, $method_addAction_0, new java.lang.Object[] { actionName, action }, 3013511531808724377L);
		return ((Boolean) objReturn).booleanValue();
	    }
	    // Older path: newCall opens a call for operation 0 of the table; the arguments must be
	    // written before ref.invoke(call), because invoke sends the request and waits for the
	    // reply.
	    RemoteCall call = ref.newCall(this, operations, 0, interfaceHash);
	    try {
		ObjectOutput out = call.getOutputStream();
		out.writeObject(actionName);
		out.writeObject(action);
	    } catch (IOException ioe) {
		// Any failure while writing arguments surfaces as MarshalException, a RemoteException, so
		// it passes through the catch clauses below unchanged.
		throw new MarshalException("error marshalling arguments", ioe);
	    }
	    // Sends the marshalled request and blocks until the server replies; an exception raised by
	    // the server is rethrown here and is then sorted by the catch clauses below.
	    ref.invoke(call);
	    try {
		ObjectInput _in = call.getInputStream();
		// A boolean result is read as a primitive, matching how the server writes a boolean return
		// on this path.
		return _in.readBoolean();
	    } catch (IOException ioe) {
		throw new UnmarshalException("error unmarshalling return", ioe);
	    } finally {
		// Runs whether reading succeeds or fails, so the call is released with ref.done once the
		// result has been consumed.
		ref.done(call);
	    }
	} catch (RuntimeException re) {
	    // Unchecked exceptions, including ClassCastException from a mismatched result, reach the
	    // caller as they are.
	    throw re;
	} catch (RemoteException re) {
	    throw re;
	} catch (Exception e) {
	    // Catch-all for checked exceptions not declared by addAction: for example, a server-side
	    // checked exception other than RemoteException reaches the caller as an
	    // UnexpectedException with the original as its cause.
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    /**
     * Same shape as addAction but for conditions, sent as operation 1 with the name first and the
     * condition second.
     */
    public boolean addCondition(String conditionName, 
				PolicyCondition condition) throws RemoteException {
	try {
	    if (useNewInvoke) {
		Object objReturn = ref.invoke(this, $method_addCondition_1, new java.lang.Object[] { conditionName, condition }, 2029128966320042618L);
		return ((Boolean) objReturn).booleanValue();
	    }
	    RemoteCall call = ref.newCall(this, operations, 1, interfaceHash);
	    try {
		ObjectOutput out = call.getOutputStream();
		out.writeObject(conditionName);
		out.writeObject(condition);
	    } catch (IOException ioe) {
		throw new MarshalException("error marshalling arguments", ioe);
	    }
	    ref.invoke(call);
	    try {
		ObjectInput _in = call.getInputStream();
		return _in.readBoolean();
	    } catch (IOException ioe) {
		throw new UnmarshalException("error unmarshalling return", ioe);
	    } finally {
		ref.done(call);
	    }
	} catch (RuntimeException re) {
	    throw re;
	} catch (RemoteException re) {
	    throw re;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    /**
     * Adds a whole policy object remotely; unlike addAction it declares UserTransactionException
     * and NmsStorageException, which get their own catch clauses so they reach the caller
     * unwrapped.
     */
    public boolean addPolicy(PolicyObject po)
	throws UserTransactionException, NmsStorageException, RemoteException {
	try {
	    if (useNewInvoke) {
		Object objReturn = ref.invoke(this, $method_addPolicy_2, new java.lang.Object[] { po }, -5975920454117639378L);
		return ((Boolean) objReturn).booleanValue();
	    }
	    RemoteCall call = ref.newCall(this, operations, 2, interfaceHash);
	    try {
		ObjectOutput out = call.getOutputStream();
		out.writeObject(po);
	    } catch (IOException ioe) {
		throw new MarshalException("error marshalling arguments", ioe);
	    }
	    ref.invoke(call);
	    try {
		ObjectInput _in = call.getInputStream();
		return _in.readBoolean();
	    } catch (IOException ioe) {
		throw new UnmarshalException("error unmarshalling return", ioe);
	    } finally {
		ref.done(call);
	    }
	} catch (RuntimeException re) {
	    throw re;
	} catch (RemoteException re) {
	    throw re;
	} catch (UserTransactionException ee) {
	    throw ee;
	} catch (NmsStorageException ee) {
	    throw ee;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    /**
     * Sends policy name, action and condition together as operation 3 and returns the remote
     * boolean.
     */
    public boolean addPolicyActionAndCondition(String policyName, 
					       PolicyAction action, 
					       PolicyCondition condition)
	throws RemoteException {
	try {
	    if (useNewInvoke) {
		Object objReturn = ref.invoke(this, $method_addPolicyActionAndCondition_3, new java.lang.Object[] { policyName, action, condition }, -7339119331943485137L);
		return ((Boolean) objReturn).booleanValue();
	    }
	    RemoteCall call = ref.newCall(this, operations, 3, interfaceHash);
	    try {
		ObjectOutput out = call.getOutputStream();
		// Write order must match the parameter order of the remote signature in the operations
		// table: name, then action, then condition.
		out.writeObject(policyName);
		out.writeObject(action);
		out.writeObject(condition);
	    } catch (IOException ioe) {
		throw new MarshalException("error marshalling arguments", ioe);
	    }
	    ref.invoke(call);
	    try {
		ObjectInput _in = call.getInputStream();
		return _in.readBoolean();
	    } catch (IOException ioe) {
		throw new UnmarshalException("error unmarshalling return", ioe);
	    } finally {
		ref.done(call);
	    }
	} catch (RuntimeException re) {
	    throw re;
	} catch (RemoteException re) {
	    throw re;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    /**
     * Loads a class by fully qualified name, including array descriptors such as the Object array
     * name used above, and is used only to fill the Class caches.
     */
    static Class class$(String s) {
	try {
	    return (Class) (Class.forName(s));
	} catch (ClassNotFoundException ex) {
	    // A missing class turns into NoClassDefFoundError; thrown during static initialization,
	    // this fails class initialization instead of being caught by the NoSuchMethodException
	    // handler.
	    throw new NoClassDefFoundError(ex.getMessage());
	}
    }
    
     /**
      * Deletes a policy by name as operation 4; storage and transaction failures from the server
      * reach the caller as the declared exceptions.
      */
     public boolean deletePolicy(String policyName)
	throws UserTransactionException, NmsStorageException, RemoteException {
	try {
	    if (useNewInvoke) {
		Object objReturn = ref.invoke(this, $method_deletePolicy_4, new java.lang.Object[] { policyName }, -4404869345249471882L);
		return ((Boolean) objReturn).booleanValue();
	    }
	    RemoteCall call = ref.newCall(this, operations, 4, interfaceHash);
	    try {
		ObjectOutput out = call.getOutputStream();
		out.writeObject(policyName);
	    } catch (IOException ioe) {
		throw new MarshalException("error marshalling arguments", ioe);
	    }
	    ref.invoke(call);
	    try {
		ObjectInput _in = call.getInputStream();
		return _in.readBoolean();
	    } catch (IOException ioe) {
		throw new UnmarshalException("error unmarshalling return", ioe);
	    } finally {
		ref.done(call);
	    }
	} catch (RuntimeException re) {
	    throw re;
	} catch (RemoteException re) {
	    throw re;
	} catch (UserTransactionException ee) {
	    throw ee;
	} catch (NmsStorageException ee) {
	    throw ee;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    /**
     * Fire-and-forget style call with no return value: the event is sent as operation 5 and only
     * exceptions come back.
     */
    public void executePolicy(PolicyEvent event)
	throws UserTransactionException, NmsStorageException, RemoteException {
        try {
            if (useNewInvoke) {
                // The value returned by invoke is discarded because the remote method is void.
                ref.invoke(this, $method_executePolicy_5, new java.lang.Object[] { event }, 1449293626336086411L);
            } else {
                RemoteCall call = ref.newCall(this, operations, 5, interfaceHash);
                try {
                    ObjectOutput out = call.getOutputStream();
                    out.writeObject(event);
                } catch (IOException ioe) {
                    throw new MarshalException("error marshalling arguments", ioe);
                }
                // With no result to read, the call is released right after invoke returns, without
                // opening the input stream.
                ref.invoke(call);
                ref.done(call);
            }
        } catch (RuntimeException re) {
            throw re;
        } catch (RemoteException re) {
            throw re;
        } catch (UserTransactionException ee) {
            throw ee;
        } catch (NmsStorageException ee) {
            throw ee;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Fetches the complete list from the remote side as operation 6; there are no arguments, so
     * nothing is written before invoke.
     */
    public Vector getCompleteList()
	throws UserTransactionException, NmsStorageException, RemoteException {
	try {
	    if (useNewInvoke) {
		// A method with no parameters passes null in place of the argument array, and the returned
		// object is cast to Vector.
		Object objReturn = ref.invoke(this, $method_getCompleteList_6, null, 7759144329937907649L);
		return (Vector) objReturn;
	    }
	    RemoteCall call = ref.newCall(this, operations, 6, interfaceHash);
	    ref.invoke(call);
	    try {
		ObjectInput _in = call.getInputStream();
		// Object results are read with readObject, which can also fail with ClassNotFoundException
		// when the client cannot load a class in the reply.
		Object _result = _in.readObject();
		return (Vector) _result;
	    } catch (IOException ioe) {
		throw new UnmarshalException("error unmarshalling return", ioe);
	    } catch (ClassNotFoundException cnf) {
		// A class missing on the client side is reported as UnmarshalException, so callers see a
		// RemoteException rather than ClassNotFoundException.
		throw new UnmarshalException("error unmarshalling return", cnf);
	    } finally {
		ref.done(call);
	    }
	} catch (RuntimeException re) {
	    throw re;
	} catch (RemoteException re) {
	    throw re;
	} catch (UserTransactionException ee) {
	    throw ee;
	} catch (NmsStorageException ee) {
	    throw ee;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    /**
     * Sends a Properties argument as operation 7 and returns the Vector the server produces; the
     * result is cast without checking its element types.
     */
    public Vector getObjectNamesWithProps(Properties tableNamesWithProps)
	throws UserTransactionException, NmsStorageException, RemoteException {
	try {
	    if (useNewInvoke) {
		Object objReturn = ref.invoke(this, $method_getObjectNamesWithProps_7, new java.lang.Object[] { tableNamesWithProps }, 5605228135763525714L);
		return (Vector) objReturn;
	    }
	    RemoteCall call = ref.newCall(this, operations, 7, interfaceHash);
	    try {
		ObjectOutput out = call.getOutputStream();
		out.writeObject(tableNamesWithProps);
	    } catch (IOException ioe) {
		throw new MarshalException("error marshalling arguments", ioe);
	    }
	    ref.invoke(call);
	    try {
		ObjectInput _in = call.getInputStream();
		Object _result = _in.readObject();
		return (Vector) _result;
	    } catch (IOException ioe) {
		throw new UnmarshalException("error unmarshalling return", ioe);
	    } catch (ClassNotFoundException cnf) {
		throw new UnmarshalException("error unmarshalling return", cnf);
	    } finally {
		ref.done(call);
	    }
	} catch (RuntimeException re) {
	    throw re;
	} catch (RemoteException re) {
	    throw re;
	} catch (UserTransactionException ee) {
	    throw ee;
	} catch (NmsStorageException ee) {
	    throw ee;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    /**
     * One-argument getPolicy, sent as operation 8; it returns whatever PolicyObject the server
     * sends back, and a null reply comes back as null.
     */
    public PolicyObject getPolicy(String policyName)
	throws UserTransactionException, NmsStorageException, RemoteException {
	try {
	    if (useNewInvoke) {
		Object objReturn = ref.invoke(this, $method_getPolicy_8, new java.lang.Object[] { policyName }, 9156796954154993923L);
		return (PolicyObject) objReturn;
	    }
	    RemoteCall call = ref.newCall(this, operations, 8, interfaceHash);
	    try {
		ObjectOutput out = call.getOutputStream();
		out.writeObject(policyName);
	    } catch (IOException ioe) {
		throw new MarshalException("error marshalling arguments", ioe);
	    }
	    ref.invoke(call);
	    try {
		ObjectInput _in = call.getInputStream();
		Object _result = _in.readObject();
		return (PolicyObject) _result;
	    } catch (IOException ioe) {
		throw new UnmarshalException("error unmarshalling return", ioe);
	    } catch (ClassNotFoundException cnf) {
		throw new UnmarshalException("error unmarshalling return", cnf);
	    } finally {
		ref.done(call);
	    }
	} catch (RuntimeException re) {
	    throw re;
	} catch (RemoteException re) {
	    throw re;
	} catch (UserTransactionException ee) {
	    throw ee;
	} catch (NmsStorageException ee) {
	    throw ee;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    /**
     * Two-argument getPolicy, operation 9; the extra flag is a primitive, so it is encoded
     * differently on the two paths.
     */
    public PolicyObject getPolicy(String policyName, boolean fromDb)
	throws UserTransactionException, NmsStorageException, RemoteException {
	try {
	    if (useNewInvoke) {
		// The reflective path needs objects, so fromDb is boxed as Boolean; for fromDb true the
		// array is {policyName, Boolean.TRUE}.
		Object objReturn = ref.invoke(this, $method_getPolicy_9, new java.lang.Object[] { policyName, new java.lang.Boolean(fromDb)}, -5225076657428073260L);
		return (PolicyObject) objReturn;
	    }
	    RemoteCall call = ref.newCall(this, operations, 9, interfaceHash);
	    try {
		ObjectOutput out = call.getOutputStream();
		out.writeObject(policyName);
		// The older path writes the flag as a raw boolean after the name object, matching the
		// primitive parameter of the operation signature.
		out.writeBoolean(fromDb);
	    } catch (IOException ioe) {
		throw new MarshalException("error marshalling arguments", ioe);
	    }
	    ref.invoke(call);
	    try {
		ObjectInput _in = call.getInputStream();
		Object _result = _in.readObject();
		return (PolicyObject) _result;
	    } catch (IOException ioe) {
		throw new UnmarshalException("error unmarshalling return", ioe);
	    } catch (ClassNotFoundException cnf) {
		throw new UnmarshalException("error unmarshalling return", cnf);
	    } finally {
		ref.done(call);
	    }
	} catch (RuntimeException re) {
	    throw re;
	} catch (RemoteException re) {
	    throw re;
	} catch (UserTransactionException ee) {
	    throw ee;
	} catch (NmsStorageException ee) {
	    throw ee;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    /**
     * Reads the remote configuration parameters as a Hashtable through operation 10; it declares
     * only RemoteException, so storage-type failures would arrive wrapped.
     */
    public Hashtable getPolicyConfParameters()
	throws RemoteException {
	try {
	    if (useNewInvoke) {
		Object objReturn = ref.invoke(this, $method_getPolicyConfParameters_10, null, 5910801335580606183L);
		return (Hashtable) objReturn;
	    }
	    RemoteCall call = ref.newCall(this, operations, 10, interfaceHash);
	    ref.invoke(call);
	    try {
		ObjectInput _in = call.getInputStream();
		Object _result = _in.readObject();
		return (Hashtable) _result;
	    } catch (IOException ioe) {
		throw new UnmarshalException("error unmarshalling return", ioe);
	    } catch (ClassNotFoundException cnf) {
		throw new UnmarshalException("error unmarshalling return", cnf);
	    } finally {
		ref.done(call);
	    }
	} catch (RuntimeException re) {
	    throw re;
	} catch (RemoteException re) {
	    throw re;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    /**
     * Returns the remote list of policy names, operation 11, as a Vector with no arguments sent.
     */
    public Vector getPolicyNames()
	throws UserTransactionException, NmsStorageException, RemoteException {
	try {
	    if (useNewInvoke) {
		Object objReturn = ref.invoke(this, $method_getPolicyNames_11, null, -1747184969858803437L);
		return (Vector) objReturn;
	    }
	    RemoteCall call = ref.newCall(this, operations, 11, interfaceHash);
	    ref.invoke(call);
	    try {
		ObjectInput _in = call.getInputStream();
		Object _result = _in.readObject();
		return (Vector) _result;
	    } catch (IOException ioe) {
		throw new UnmarshalException("error unmarshalling return", ioe);
	    } catch (ClassNotFoundException cnf) {
		throw new UnmarshalException("error unmarshalling return", cnf);
	    } finally {
		ref.done(call);
	    }
	} catch (RuntimeException re) {
	    throw re;
	} catch (RemoteException re) {
	    throw re;
	} catch (UserTransactionException ee) {
	    throw ee;
	} catch (NmsStorageException ee) {
	    throw ee;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    /**
     * Looks up the properties of one named object, operation 12, and returns them as a Properties
     * instance built from the reply.
     */
    public Properties getPropertiesOfObject(String objectName)
	throws UserTransactionException, NmsStorageException, RemoteException {
	try {
	    if (useNewInvoke) {
		Object objReturn = ref.invoke(this, $method_getPropertiesOfObject_12, new java.lang.Object[] { objectName }, -3623265860312733156L);
		return (Properties) objReturn;
	    }
	    RemoteCall call = ref.newCall(this, operations, 12, interfaceHash);
	    try {
		ObjectOutput out = call.getOutputStream();
		out.writeObject(objectName);
	    } catch (IOException ioe) {
		throw new MarshalException("error marshalling arguments", ioe);
	    }
	    ref.invoke(call);
	    try {
		ObjectInput _in = call.getInputStream();
		Object _result = _in.readObject();
		return (Properties) _result;
	    } catch (IOException ioe) {
		throw new UnmarshalException("error unmarshalling return", ioe);
	    } catch (ClassNotFoundException cnf) {
		throw new UnmarshalException("error unmarshalling return", cnf);
	    } finally {
		ref.done(call);
	    }
	} catch (RuntimeException re) {
	    throw re;
	} catch (RemoteException re) {
	    throw re;
	} catch (UserTransactionException ee) {
	    throw ee;
	} catch (NmsStorageException ee) {
	    throw ee;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    /**
     * Asks the remote side whether it is initialized, operation 13; there are no arguments, so
     * invoke follows newCall directly.
     */
    public boolean isInitialized()
	throws RemoteException {
	try {
	    if (useNewInvoke) {
		Object objReturn = ref.invoke(this, $method_isInitialized_13, null, -9085314404410485318L);
		return ((Boolean) objReturn).booleanValue();
	    }
	    RemoteCall call = ref.newCall(this, operations, 13, interfaceHash);
	    ref.invoke(call);
	    try {
		ObjectInput _in = call.getInputStream();
		return _in.readBoolean();
	    } catch (IOException ioe) {
		throw new UnmarshalException("error unmarshalling return", ioe);
	    } finally {
		ref.done(call);
	    }
	} catch (RuntimeException re) {
	    throw re;
	} catch (RemoteException re) {
	    throw re;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    /**
     * Passes an observer to the remote register method, operation 14; how the observer is
     * marshalled depends on its runtime type, and the remote boolean is returned.
     */
    public boolean register(PolicyObserver observer)
	throws RemoteException {
	try {
	    if (useNewInvoke) {
		Object objReturn = ref.invoke(this, $method_register_14, new java.lang.Object[] { observer }, -925354144021133533L);
		return ((Boolean) objReturn).booleanValue();
	    }
	    RemoteCall call = ref.newCall(this, operations, 14, interfaceHash);
	    try {
		ObjectOutput out = call.getOutputStream();
		out.writeObject(observer);
	    } catch (IOException ioe) {
		throw new MarshalException("error marshalling arguments", ioe);
	    }
	    ref.invoke(call);
	    try {
		ObjectInput _in = call.getInputStream();
		return _in.readBoolean();
	    } catch (IOException ioe) {
		throw new UnmarshalException("error unmarshalling return", ioe);
	    } finally {
		ref.done(call);
	    }
	} catch (RuntimeException re) {
	    throw re;
	} catch (RemoteException re) {
	    throw re;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    /**
     * Void, argument-free call, operation 15; the older path is just newCall, invoke and done.
     */
    public void removeAllObservers()
	throws RemoteException {
	try {
	    if (useNewInvoke) {
		ref.invoke(this, $method_removeAllObservers_15, null, -4697982203562010153L);
	    } else {
	    RemoteCall call = ref.newCall(this, operations, 15, interfaceHash);
	        ref.invoke(call);
	        ref.done(call);
            }
	} catch (RuntimeException re) {
	    throw re;
	} catch (RemoteException re) {
	    throw re;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    /**
     * Counterpart of register, operation 16, sending the observer and returning the remote
     * boolean.
     */
    public boolean removeObserver(PolicyObserver observer)
	throws RemoteException {
	try {
	    if (useNewInvoke) {
		Object objReturn = ref.invoke(this, $method_removeObserver_16, new java.lang.Object[] { observer }, 5647566533302083865L);
		return ((Boolean) objReturn).booleanValue();
	    }
	    RemoteCall call = ref.newCall(this, operations, 16, interfaceHash);
	    try {
		ObjectOutput out = call.getOutputStream();
		out.writeObject(observer);
	    } catch (IOException ioe) {
		throw new MarshalException("error marshalling arguments", ioe);
	    }
	    ref.invoke(call);
	    try {
		ObjectInput _in = call.getInputStream();
		return _in.readBoolean();
	    } catch (IOException ioe) {
		throw new UnmarshalException("error unmarshalling return", ioe);
	    } finally {
		ref.done(call);
	    }
	} catch (RuntimeException re) {
	    throw re;
	} catch (RemoteException re) {
	    throw re;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    /**
     * Sets a policy's status, operation 17; nothing is returned, so both paths finish right after
     * the request completes.
     */
    public void setPolicyStatus(String policyName, int status)
	throws UserTransactionException, NmsStorageException, RemoteException {
	try {
	    if (useNewInvoke) {
		// The int status is boxed as Integer for the reflective path; a status of 2 travels as
		// Integer.valueOf(2)'s equivalent object, new Integer(2).
		ref.invoke(this, $method_setPolicyStatus_17, new java.lang.Object[] { policyName, new java.lang.Integer(status)}, 5874619270848577236L);
	    }
	    else {
	    RemoteCall call = ref.newCall(this, operations, 17, interfaceHash);
	    try {
		ObjectOutput out = call.getOutputStream();
		out.writeObject(policyName);
		// The older path writes the status as a raw int after the name, matching the primitive in
		// the operations signature.
		out.writeInt(status);
	    } catch (IOException ioe) {
		throw new MarshalException("error marshalling arguments", ioe);
	    }
	    ref.invoke(call);
	    ref.done(call);
            }
	} catch (RuntimeException re) {
	    throw re;
	} catch (RemoteException re) {
	    throw re;
	} catch (UserTransactionException ee) {
	    throw ee;
	} catch (NmsStorageException ee) {
	    throw ee;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    /**
     * Stops a named policy remotely, operation 18, and returns the server's boolean; storage and
     * transaction exceptions pass through unchanged.
     */
    public boolean stopPolicy(String policyName)
	throws UserTransactionException, NmsStorageException, RemoteException {
	try {
	    if (useNewInvoke) {
		Object objReturn = ref.invoke(this, $method_stopPolicy_18, new java.lang.Object[] { policyName }, -7556010865293115983L);
		return ((Boolean) objReturn).booleanValue();
	    }
	    RemoteCall call = ref.newCall(this, operations, 18, interfaceHash);
	    try {
		ObjectOutput out = call.getOutputStream();
		out.writeObject(policyName);
	    } catch (IOException ioe) {
		throw new MarshalException("error marshalling arguments", ioe);
	    }
	    ref.invoke(call);
	    try {
		ObjectInput _in = call.getInputStream();
		return _in.readBoolean();
	    } catch (IOException ioe) {
		throw new UnmarshalException("error unmarshalling return", ioe);
	    } finally {
		ref.done(call);
	    }
	} catch (RuntimeException re) {
	    throw re;
	} catch (RemoteException re) {
	    throw re;
	} catch (UserTransactionException ee) {
	    throw ee;
	} catch (NmsStorageException ee) {
	    throw ee;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    /**
     * Updates a named policy with a Properties argument, operation 19, the last entry in the
     * operations table.
     */
    public boolean updatePolicy(String policyName, 
				Properties props)
	throws UserTransactionException, NmsStorageException, RemoteException {
	try {
	    if (useNewInvoke) {
		Object objReturn = ref.invoke(this, $method_updatePolicy_19, new java.lang.Object[] { policyName, props }, 8178984826952259239L);
		return ((Boolean) objReturn).booleanValue();
	    }
	    RemoteCall call = ref.newCall(this, operations, 19, interfaceHash);
	    try {
		ObjectOutput out = call.getOutputStream();
		out.writeObject(policyName);
		// The name is written before the properties, so both arguments reach the server in their
		// declared parameter order.
		out.writeObject(props);
	    } catch (IOException ioe) {
		throw new MarshalException("error marshalling arguments", ioe);
	    }
	    ref.invoke(call);
	    try {
		ObjectInput _in = call.getInputStream();
		return _in.readBoolean();
	    } catch (IOException ioe) {
		throw new UnmarshalException("error unmarshalling return", ioe);
	    } finally {
		ref.done(call);
	    }
	} catch (RuntimeException re) {
	    throw re;
	} catch (RemoteException re) {
	    throw re;
	} catch (UserTransactionException ee) {
	    throw ee;
	} catch (NmsStorageException ee) {
	    throw ee;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
}
