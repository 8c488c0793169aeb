/*
 * Forwards each of the 38 map-database operations to a remote server over Java RMI, serving as the
 * client-side proxy for a remote MapAPI object. A static initializer resolves a reflective Method
 * for every operation and sets one flag that picks the call path for the life of the class. With
 * the flag set, each method passes its arguments as an Object array, together with a per-method
 * hash, to RemoteRef.invoke, then casts or unboxes the reply. Otherwise it opens a RemoteCall by
 * index into the operations table, writes the arguments to the call's stream, invokes it, reads
 * the reply and releases the call with done. Both paths share one catch chain per method, which
 * rethrows the exceptions that method declares unchanged and wraps any other checked exception in
 * UnexpectedException.
 */
package com.adventnet.nms.mapdb;

import com.adventnet.management.transaction.UserTransactionException;
import com.adventnet.nms.store.NmsStorageException;

import java.io.ObjectOutput;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.server.Operation;
import java.rmi.server.RemoteCall;
import java.rmi.server.RemoteObject;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;
import java.sql.SQLException;
import java.util.Properties;
import java.util.Vector;

/**
 * Final and derived from RemoteStub, so each instance carries the inherited RemoteRef field ref,
 * which every method dereferences to reach the server; implementing MapAPI lets callers hold it
 * wherever a MapAPI is expected.
 */
public final class MapAPIProxyImpl_Stub
	extends RemoteStub
	implements MapAPI, Remote
{
	/**
	 * Fixes the version of the stub's serialized form; stubs travel to clients by serialization,
	 * so a different value on either end makes the stream fail to read.
	 */
	private static final long serialVersionUID = 2;

	/**
	 * Sent with every call on the RemoteCall path so the server side can check it against its own
	 * interface hash and reject a mismatched client; the Method-based path sends a per-method hash
	 * instead and ignores this value.
	 */
	private static final long interfaceHash = 6195812534368095157L;

	/**
	 * Signature table for the RemoteCall path: newCall receives this array plus an index, and each
	 * stub method hard-codes its index, so position is the contract. For example, addMap(String,
	 * Properties, int) is entry 6 and its method passes 6. Inserting or reordering an entry
	 * without renumbering every newCall would send a different operation than the caller asked
	 * for.
	 */
	private static final Operation[] operations = {
		new Operation("boolean addContainer(java.lang.String, java.util.Properties)"), 
		new Operation("boolean addCustomMap(java.lang.String, java.util.Properties, java.util.Properties)"), 
		new Operation("boolean addCustomMap(java.lang.String, java.util.Properties, java.util.Properties, int)"), 
		new Operation("boolean addGroup(java.lang.String, java.util.Properties)"), 
		new Operation("boolean addLink(java.lang.String, java.util.Properties)"), 
		new Operation("boolean addMap(java.lang.String, java.util.Properties)"), 
		new Operation("boolean addMap(java.lang.String, java.util.Properties, int)"), 
		new Operation("void addObjects(java.lang.String, java.util.Vector)"), 
		new Operation("boolean addSymbol(java.lang.String, java.util.Properties)"), 
		new Operation("boolean deleteContainer(java.lang.String, java.lang.String)"), 
		new Operation("boolean deleteGroup(java.lang.String, java.lang.String)"), 
		new Operation("boolean deleteLink(java.lang.String, java.lang.String)"), 
		new Operation("boolean deleteMap(java.lang.String)"), 
		new Operation("boolean deleteSymbol(java.lang.String, java.lang.String)"), 
		new Operation("boolean doesTheMapExist(java.lang.String)"), 
		new Operation("java.util.Vector getAllSymbolProperties(java.lang.String)"), 
		new Operation("java.util.Vector getCompleteList()"), 
		new Operation("java.util.Vector getCustomMapNames()"), 
		new Operation("java.util.Vector getDefaultMapNames()"), 
		new Operation("java.util.Properties getLinkProperties(java.lang.String, java.lang.String)"), 
		new Operation("com.adventnet.nms.mapdb.MapDB getMap(java.lang.String)"), 
		new Operation("java.util.Vector getMapNames()"), 
		new Operation("java.lang.Object getObject(java.lang.String)"), 
		new Operation("java.util.Vector getObjectNamesWithProps(java.util.Properties)"), 
		new Operation("java.util.Vector getObjects(java.lang.String, java.util.Properties)"), 
		new Operation("java.util.Properties getPropertiesOfObject(java.lang.String)"), 
		new Operation("java.util.Vector getSymbolNames(java.lang.String)"), 
		new Operation("java.util.Vector getSymbolNamesAssociatedWithObject(java.lang.String)"), 
		new Operation("java.util.Vector getSymbolNamesAssociatedWithObject(java.lang.String, java.lang.String)"), 
		new Operation("java.util.Properties getSymbolProperties(java.lang.String, java.lang.String)"), 
		new Operation("void saveMapManagerState()"), 
		new Operation("boolean setAutoCommit(boolean)"), 
		new Operation("boolean updateContainer(java.lang.String, java.util.Properties)"), 
		new Operation("boolean updateGroup(java.lang.String, java.util.Properties)"), 
		new Operation("boolean updateLink(java.lang.String, java.util.Properties)"), 
		new Operation("boolean updateMap(java.lang.String, java.util.Properties)"), 
		new Operation("boolean updateMap(java.lang.String, java.util.Properties, java.util.Properties)"), 
		new Operation("boolean updateSymbol(java.lang.String, java.util.Properties)")
	};
	
	/**
	 * Set true right after the RemoteRef.invoke(Remote, Method, Object[], long) overload is found,
	 * then set false if any lookup in the static block throws NoSuchMethodException; every method
	 * reads it to choose between the Method-based call and the RemoteCall stream path.
	 */
	private static boolean useNewInvoke;
	/**
	 * Reflective handles for the Method-based path, one for each operations entry, with the
	 * numeric suffix equal to that entry's index; each is handed to ref.invoke to name the method
	 * to run remotely, and each stays null until the static block assigns it.
	 */
	private static java.lang.reflect.Method $method_addContainer_0;
	private static java.lang.reflect.Method $method_addCustomMap_1;
	private static java.lang.reflect.Method $method_addCustomMap_2;
	private static java.lang.reflect.Method $method_addGroup_3;
	private static java.lang.reflect.Method $method_addLink_4;
	private static java.lang.reflect.Method $method_addMap_5;
	private static java.lang.reflect.Method $method_addMap_6;
	private static java.lang.reflect.Method $method_addObjects_7;
	private static java.lang.reflect.Method $method_addSymbol_8;
	private static java.lang.reflect.Method $method_deleteContainer_9;
	private static java.lang.reflect.Method $method_deleteGroup_10;
	private static java.lang.reflect.Method $method_deleteLink_11;
	private static java.lang.reflect.Method $method_deleteMap_12;
	private static java.lang.reflect.Method $method_deleteSymbol_13;
	private static java.lang.reflect.Method $method_doesTheMapExist_14;
	private static java.lang.reflect.Method $method_getAllSymbolProperties_15;
	private static java.lang.reflect.Method $method_getCompleteList_16;
	private static java.lang.reflect.Method $method_getCustomMapNames_17;
	private static java.lang.reflect.Method $method_getDefaultMapNames_18;
	private static java.lang.reflect.Method $method_getLinkProperties_19;
	private static java.lang.reflect.Method $method_getMap_20;
	private static java.lang.reflect.Method $method_getMapNames_21;
	private static java.lang.reflect.Method $method_getObject_22;
	private static java.lang.reflect.Method $method_getObjectNamesWithProps_23;
	private static java.lang.reflect.Method $method_getObjects_24;
	private static java.lang.reflect.Method $method_getPropertiesOfObject_25;
	private static java.lang.reflect.Method $method_getSymbolNames_26;
	private static java.lang.reflect.Method $method_getSymbolNamesAssociatedWithObject_27;
	private static java.lang.reflect.Method $method_getSymbolNamesAssociatedWithObject_28;
	private static java.lang.reflect.Method $method_getSymbolProperties_29;
	private static java.lang.reflect.Method $method_saveMapManagerState_30;
	private static java.lang.reflect.Method $method_setAutoCommit_31;
	private static java.lang.reflect.Method $method_updateContainer_32;
	private static java.lang.reflect.Method $method_updateGroup_33;
	private static java.lang.reflect.Method $method_updateLink_34;
	private static java.lang.reflect.Method $method_updateMap_35;
	private static java.lang.reflect.Method $method_updateMap_36;
	private static java.lang.reflect.Method $method_updateSymbol_37;
	
	/**
	 * Class objects cached for the static block; each conditional expression loads its class
	 * through loadClass only when the field is still null and reuses it afterwards, so a type
	 * named in many signatures is resolved once.
	 */
	static Class remoteRefClass;
    static Class remoteClass;
    static Class methodClass; 
    /**
     * Holds the Object[] array type, which Class.forName can only find by its JVM descriptor form,
     * as used in the probe lookup.
     */
    static Class objectArrayClass; 
    static Class mapAPIClass;
    static Class stringClass; 
    static Class propertiesClass;
    static Class vectorClass;
    /**
     * Only the getCompleteList, getObjectNamesWithProps and getPropertiesOfObject handles are
     * looked up on this type; every other handle comes from the map interface class.
     */
    static Class commonAPIClass;
	
	static 
	{
	    // One try covers the probe and all 38 lookups, so the first NoSuchMethodException skips
	    // every assignment after it and goes straight to the catch.
	    try {
        
	    (remoteRefClass != null ? remoteRefClass : (remoteRefClass =  loadClass("java.rmi.server.RemoteRef"))).getMethod("invoke", new Class[] {((remoteClass != null) ? remoteClass : (remoteClass = loadClass("java.rmi.Remote"))), ((methodClass != null) ? methodClass : (methodClass = loadClass("java.lang.reflect.Method"))), ((objectArrayClass != null) ? objectArrayClass : (objectArrayClass = loadClass("[Ljava.lang.Object;"))), Long.TYPE});
        
        // Reached only when the probe found the four-argument invoke overload; the Method returned
        // by that getMethod is discarded because only the success of the lookup matters.
        useNewInvoke = true;
			
		// Parameter types are listed in declaration order and must match exactly; primitives are
		// named by Integer.TYPE or Boolean.TYPE, so a signature with an int parameter, such as
		// entry 6, resolves only with Integer.TYPE and never with Integer.class.
		$method_addContainer_0 = (mapAPIClass != null ? mapAPIClass : (mapAPIClass = loadClass("com.adventnet.nms.mapdb.MapAPI"))).getMethod("addContainer", new Class[] {((stringClass != null) ? stringClass : (stringClass = loadClass("java.lang.String"))), ((propertiesClass != null) ? propertiesClass : (propertiesClass = loadClass("java.util.Properties")))});
		$method_addCustomMap_1 = (mapAPIClass != null ? mapAPIClass : (mapAPIClass = loadClass("com.adventnet.nms.mapdb.MapAPI"))).getMethod("addCustomMap", new Class[] {((stringClass != null) ? stringClass : (stringClass = loadClass("java.lang.String"))), ((propertiesClass != null) ? propertiesClass : (propertiesClass = loadClass("java.util.Properties"))), ((propertiesClass != null) ? propertiesClass : (propertiesClass = loadClass("java.util.Properties")))});
		$method_addCustomMap_2 = (mapAPIClass != null ? mapAPIClass : (mapAPIClass = loadClass("com.adventnet.nms.mapdb.MapAPI"))).getMethod("addCustomMap", new Class[] {((stringClass != null) ? stringClass : (stringClass = loadClass("java.lang.String"))), ((propertiesClass != null) ? propertiesClass : (propertiesClass = loadClass("java.util.Properties"))), ((propertiesClass != null) ? propertiesClass : (propertiesClass = loadClass("java.util.Properties"))), Integer.TYPE});
		$method_addGroup_3 = (mapAPIClass != null ? mapAPIClass : (mapAPIClass = loadClass("com.adventnet.nms.mapdb.MapAPI"))).getMethod("addGroup", new Class[] {((stringClass != null) ? stringClass : (stringClass = loadClass("java.lang.String"))), ((propertiesClass != null) ? propertiesClass : (propertiesClass = loadClass("java.util.Properties")))});
		$method_addLink_4 = (mapAPIClass != null ? mapAPIClass : (mapAPIClass = loadClass("com.adventnet.nms.mapdb.MapAPI"))).getMethod("addLink", new Class[] {((stringClass != null) ? stringClass : (stringClass = loadClass("java.lang.String"))), ((propertiesClass != null) ? propertiesClass : (propertiesClass = loadClass("java.util.Properties")))});
		$method_addMap_5 = (mapAPIClass != null ? mapAPIClass : (mapAPIClass = loadClass("com.adventnet.nms.mapdb.MapAPI"))).getMethod("addMap", new Class[] {((stringClass != null) ? stringClass : (stringClass = loadClass("java.lang.String"))), ((propertiesClass != null) ? propertiesClass : (propertiesClass = loadClass("java.util.Properties")))});
		$method_addMap_6 = (mapAPIClass != null ? mapAPIClass : (mapAPIClass = loadClass("com.adventnet.nms.mapdb.MapAPI"))).getMethod("addMap", new Class[] {((stringClass != null) ? stringClass : (stringClass = loadClass("java.lang.String"))), ((propertiesClass != null) ? propertiesClass : (propertiesClass = loadClass("java.util.Properties"))), Integer.TYPE});
		$method_addObjects_7 = (mapAPIClass != null ? mapAPIClass : (mapAPIClass = loadClass("com.adventnet.nms.mapdb.MapAPI"))).getMethod("addObjects", new Class[] {((stringClass != null) ? stringClass : (stringClass = loadClass("java.lang.String"))), ((vectorClass != null) ? vectorClass : (vectorClass = loadClass("java.util.Vector")))});
		$method_addSymbol_8 = (mapAPIClass != null ? mapAPIClass : (mapAPIClass = loadClass("com.adventnet.nms.mapdb.MapAPI"))).getMethod("addSymbol", new Class[] {((stringClass != null) ? stringClass : (stringClass = loadClass("java.lang.String"))), ((propertiesClass != null) ? propertiesClass : (propertiesClass = loadClass("java.util.Properties")))});
		$method_deleteContainer_9 = (mapAPIClass != null ? mapAPIClass : (mapAPIClass = loadClass("com.adventnet.nms.mapdb.MapAPI"))).getMethod("deleteContainer", new Class[] {((stringClass != null) ? stringClass : (stringClass = loadClass("java.lang.String"))), ((stringClass != null) ? stringClass : (stringClass = loadClass("java.lang.String")))});
		$method_deleteGroup_10 = (mapAPIClass != null ? mapAPIClass : (mapAPIClass = loadClass("com.adventnet.nms.mapdb.MapAPI"))).getMethod("deleteGroup", new Class[] {((stringClass != null) ? stringClass : (stringClass = loadClass("java.lang.String"))), ((stringClass != null) ? stringClass : (stringClass = loadClass("java.lang.String")))});
		$method_deleteLink_11 = (mapAPIClass != null ? mapAPIClass : (mapAPIClass = loadClass("com.adventnet.nms.mapdb.MapAPI"))).getMethod("deleteLink", new Class[] {((stringClass != null) ? stringClass : (stringClass = loadClass("java.lang.String"))), ((stringClass != null) ? stringClass : (stringClass = loadClass("java.lang.String")))});
		$method_deleteMap_12 = (mapAPIClass != null ? mapAPIClass : (mapAPIClass = loadClass("com.adventnet.nms.mapdb.MapAPI"))).getMethod("deleteMap", new Class[] {((stringClass != null) ? stringClass : (stringClass = loadClass("java.lang.String")))});
		$method_deleteSymbol_13 = (mapAPIClass != null ? mapAPIClass : (mapAPIClass = loadClass("com.adventnet.nms.mapdb.MapAPI"))).getMethod("deleteSymbol", new Class[] {((stringClass != null) ? stringClass : (stringClass = loadClass("java.lang.String"))), ((stringClass != null) ? stringClass : (stringClass = loadClass("java.lang.String")))});
		$method_doesTheMapExist_14 = (mapAPIClass != null ? mapAPIClass : (mapAPIClass = loadClass("com.adventnet.nms.mapdb.MapAPI"))).getMethod("doesTheMapExist", new Class[] {((stringClass != null) ? stringClass : (stringClass = loadClass("java.lang.String")))});
		$method_getAllSymbolProperties_15 = (mapAPIClass != null ? mapAPIClass : (mapAPIClass = loadClass("com.adventnet.nms.mapdb.MapAPI"))).getMethod("getAllSymbolProperties", new Class[] {((stringClass != null) ? stringClass : (stringClass = loadClass("java.lang.String")))});
		// Resolved against CommonAPI rather than MapAPI, with an empty type array because the
		// method takes no arguments; entries 23 and 25 are resolved the same way.
		$method_getCompleteList_16 = (commonAPIClass != null ? commonAPIClass : (commonAPIClass = loadClass("com.adventnet.nms.util.CommonAPI"))).getMethod("getCompleteList", new Class[] {});
		$method_getCustomMapNames_17 = (mapAPIClass != null ? mapAPIClass : (mapAPIClass = loadClass("com.adventnet.nms.mapdb.MapAPI"))).getMethod("getCustomMapNames", new Class[] {});
		$method_getDefaultMapNames_18 = (mapAPIClass != null ? mapAPIClass : (mapAPIClass = loadClass("com.adventnet.nms.mapdb.MapAPI"))).getMethod("getDefaultMapNames", new Class[] {});
		$method_getLinkProperties_19 = (mapAPIClass != null ? mapAPIClass : (mapAPIClass = loadClass("com.adventnet.nms.mapdb.MapAPI"))).getMethod("getLinkProperties", new Class[] {((stringClass != null) ? stringClass : (stringClass = loadClass("java.lang.String"))), ((stringClass != null) ? stringClass : (stringClass = loadClass("java.lang.String")))});
		$method_getMap_20 = (mapAPIClass != null ? mapAPIClass : (mapAPIClass = loadClass("com.adventnet.nms.mapdb.MapAPI"))).getMethod("getMap", new Class[] {((stringClass != null) ? stringClass : (stringClass = loadClass("java.lang.String")))});
		$method_getMapNames_21 = (mapAPIClass != null ? mapAPIClass : (mapAPIClass = loadClass("com.adventnet.nms.mapdb.MapAPI"))).getMethod("getMapNames", new Class[] {});
		$method_getObject_22 = (mapAPIClass != null ? mapAPIClass : (mapAPIClass = loadClass("com.adventnet.nms.mapdb.MapAPI"))).getMethod("getObject", new Class[] {((stringClass != null) ? stringClass : (stringClass = loadClass("java.lang.String")))});
		$method_getObjectNamesWithProps_23 = (commonAPIClass != null ? commonAPIClass : (commonAPIClass = loadClass("com.adventnet.nms.util.CommonAPI"))).getMethod("getObjectNamesWithProps", new Class[] {((propertiesClass != null) ? propertiesClass : (propertiesClass = loadClass("java.util.Properties")))});
		$method_getObjects_24 = (mapAPIClass != null ? mapAPIClass : (mapAPIClass = loadClass("com.adventnet.nms.mapdb.MapAPI"))).getMethod("getObjects", new Class[] {((stringClass != null) ? stringClass : (stringClass = loadClass("java.lang.String"))), ((propertiesClass != null) ? propertiesClass : (propertiesClass = loadClass("java.util.Properties")))});
		$method_getPropertiesOfObject_25 = (commonAPIClass != null ? commonAPIClass : (commonAPIClass = loadClass("com.adventnet.nms.util.CommonAPI"))).getMethod("getPropertiesOfObject", new Class[] {((stringClass != null) ? stringClass : (stringClass = loadClass("java.lang.String")))});
		$method_getSymbolNames_26 = (mapAPIClass != null ? mapAPIClass : (mapAPIClass = loadClass("com.adventnet.nms.mapdb.MapAPI"))).getMethod("getSymbolNames", new Class[] {((stringClass != null) ? stringClass : (stringClass = loadClass("java.lang.String")))});
		$method_getSymbolNamesAssociatedWithObject_27 = (mapAPIClass != null ? mapAPIClass : (mapAPIClass = loadClass("com.adventnet.nms.mapdb.MapAPI"))).getMethod("getSymbolNamesAssociatedWithObject", new Class[] {((stringClass != null) ? stringClass : (stringClass = loadClass("java.lang.String")))});
		$method_getSymbolNamesAssociatedWithObject_28 = (mapAPIClass != null ? mapAPIClass : (mapAPIClass = loadClass("com.adventnet.nms.mapdb.MapAPI"))).getMethod("getSymbolNamesAssociatedWithObject", new Class[] {((stringClass != null) ? stringClass : (stringClass = loadClass("java.lang.String"))), ((stringClass != null) ? stringClass : (stringClass = loadClass("java.lang.String")))});
		$method_getSymbolProperties_29 = (mapAPIClass != null ? mapAPIClass : (mapAPIClass = loadClass("com.adventnet.nms.mapdb.MapAPI"))).getMethod("getSymbolProperties", new Class[] {((stringClass != null) ? stringClass : (stringClass = loadClass("java.lang.String"))), ((stringClass != null) ? stringClass : (stringClass = loadClass("java.lang.String")))});
		$method_saveMapManagerState_30 = (mapAPIClass != null ? mapAPIClass : (mapAPIClass = loadClass("com.adventnet.nms.mapdb.MapAPI"))).getMethod("saveMapManagerState", new Class[] {});
		// The boolean parameter is named by Boolean.TYPE, the primitive class, matching
		// setAutoCommit(boolean).
		$method_setAutoCommit_31 = (mapAPIClass != null ? mapAPIClass : (mapAPIClass = loadClass("com.adventnet.nms.mapdb.MapAPI"))).getMethod("setAutoCommit", new Class[] {Boolean.TYPE});
		$method_updateContainer_32 = (mapAPIClass != null ? mapAPIClass : (mapAPIClass = loadClass("com.adventnet.nms.mapdb.MapAPI"))).getMethod("updateContainer", new Class[] {((stringClass != null) ? stringClass : (stringClass = loadClass("java.lang.String"))), ((propertiesClass != null) ? propertiesClass : (propertiesClass = loadClass("java.util.Properties")))});
		$method_updateGroup_33 = (mapAPIClass != null ? mapAPIClass : (mapAPIClass = loadClass("com.adventnet.nms.mapdb.MapAPI"))).getMethod("updateGroup", new Class[] {((stringClass != null) ? stringClass : (stringClass = loadClass("java.lang.String"))), ((propertiesClass != null) ? propertiesClass : (propertiesClass = loadClass("java.util.Properties")))});
		$method_updateLink_34 = (mapAPIClass != null ? mapAPIClass : (mapAPIClass = loadClass("com.adventnet.nms.mapdb.MapAPI"))).getMethod("updateLink", new Class[] {((stringClass != null) ? stringClass : (stringClass = loadClass("java.lang.String"))), ((propertiesClass != null) ? propertiesClass : (propertiesClass = loadClass("java.util.Properties")))});
		$method_updateMap_35 = (mapAPIClass != null ? mapAPIClass : (mapAPIClass = loadClass("com.adventnet.nms.mapdb.MapAPI"))).getMethod("updateMap", new Class[] {((stringClass != null) ? stringClass : (stringClass = loadClass("java.lang.String"))), ((propertiesClass != null) ? propertiesClass : (propertiesClass = loadClass("java.util.Properties")))});
		$method_updateMap_36 = (mapAPIClass != null ? mapAPIClass : (mapAPIClass = loadClass("com.adventnet.nms.mapdb.MapAPI"))).getMethod("updateMap", new Class[] {((stringClass != null) ? stringClass : (stringClass = loadClass("java.lang.String"))), ((propertiesClass != null) ? propertiesClass : (propertiesClass = loadClass("java.util.Properties"))), ((propertiesClass != null) ? propertiesClass : (propertiesClass = loadClass("java.util.Properties")))});
		$method_updateSymbol_37 = (mapAPIClass != null ? mapAPIClass : (mapAPIClass = loadClass("com.adventnet.nms.mapdb.MapAPI"))).getMethod("updateSymbol", new Class[] {((stringClass != null) ? stringClass : (stringClass = loadClass("java.lang.String"))), ((propertiesClass != null) ? propertiesClass : (propertiesClass = loadClass("java.util.Properties")))});
		
			
		} catch (NoSuchMethodException e) {
		    // With the flag false, every method takes the RemoteCall path, which never reads the
		    // Method handles, so the handles left unassigned are not touched; a
		    // ClassNotFoundException from loadClass is not caught here and escapes as an Error.
		    useNewInvoke = false;            
        }
	}

	// constructors
	public MapAPIProxyImpl_Stub() {}
	/**
	 * Passes the reference to RemoteStub, which stores it in the inherited ref field that every
	 * method below uses; the no-argument constructor above does not set that field.
	 */
	public MapAPIProxyImpl_Stub(RemoteRef ref) { super(ref); }

	// methods from remote interfaces

	// implementation of addContainer(String, Properties)
	public boolean addContainer(String container, Properties prop) throws UserTransactionException, NmsStorageException, RemoteException
	{
		// The try spans both call paths, so a failure from either one reaches the same catch chain
		// at the end of the method.
		try{
		// Method-based path: a single ref.invoke marshals the arguments, makes the round trip and
		// unmarshals the reply.
		if(useNewInvoke){
		
		    // Arguments go in parameter order, container then prop; the long is the method hash
		    // the server uses to find addContainer, and the boolean result comes back boxed, so it
		    // is cast to Boolean and unboxed.
		    return ((Boolean) ref.invoke(this, $method_addContainer_0, new Object[]{container, prop}, -7865638821843834476L)).booleanValue();
		}else{
		// Stream path: opnum 0 selects the addContainer entry in operations, and interfaceHash
		// lets the server confirm that both sides share the same interface version.
		RemoteCall call = ref.newCall((RemoteObject)this, operations, 0, interfaceHash);
		try {
			// Arguments must be written in the same order and form the server reads them: first
			// the container name, then the Properties object.
			ObjectOutput objectoutput = call.getOutputStream();
			objectoutput.writeObject(container);
			objectoutput.writeObject(prop);
		} catch (java.io.IOException e) {
			// A write failure surfaces as MarshalException, which is a RemoteException, so the
			// catch chain below passes it through unchanged.
			throw new java.rmi.MarshalException("error marshalling arguments", e);
		}
		// Sends the request and waits for the reply; an exception raised by the server arrives in
		// the reply and is rethrown from this call.
		ref.invoke(call);
		boolean $result;
		try {
			java.io.ObjectInput objectinput = call.getInputStream();
			// The result is a primitive boolean on the wire, so it is read with readBoolean rather
			// than readObject.
			$result = objectinput.readBoolean();
		} catch (java.io.IOException e) {
			throw new java.rmi.UnmarshalException("error unmarshalling return", e);
		} finally {
			// done sits in finally so the call is released whether the read succeeds or throws.
			ref.done(call);
		}
		return $result;	
		}
		}		catch (RuntimeException e) { throw e;
		}		catch (RemoteException e) { throw e;
        }  catch (UserTransactionException e) { throw e;
        }  catch (NmsStorageException e) { throw e;
		}catch(Exception e){
			// Any other checked exception would fall outside the throws clause, so it is wrapped;
			// RuntimeException is caught first so unchecked errors reach the caller unwrapped.
			throw new java.rmi.UnexpectedException("undeclared checked exception", e);
		}
	}

	// implementation of addCustomMap(String, Properties, Properties)
	public boolean addCustomMap(String scopeName, Properties parents, Properties childProp) throws UserTransactionException, NmsStorageException, RemoteException
	{
		try{
		if(useNewInvoke){
		    // Three arguments in declaration order, the scope name followed by the parent and
		    // child Properties; the Boolean reply is unboxed.
		    return ((Boolean) ref.invoke(this, $method_addCustomMap_1, new Object[]{scopeName, parents, childProp}, -5514069208173790318L)).booleanValue();
		}else{
		// Index 1 selects the three-argument addCustomMap, and the four-argument overload uses
		// index 2; on this path only the index distinguishes the two overloads.
		RemoteCall call = ref.newCall((RemoteObject)this, operations, 1, interfaceHash);
		try {
			ObjectOutput objectoutput = call.getOutputStream();
			objectoutput.writeObject(scopeName);
			objectoutput.writeObject(parents);
			// childProp follows parents, matching the parameter order of entry 1.
			objectoutput.writeObject(childProp);
		} catch (java.io.IOException e) {
			throw new java.rmi.MarshalException("error marshalling arguments", e);
		}
		ref.invoke(call);
		boolean $result;
		try {
			java.io.ObjectInput objectinput = call.getInputStream();
			// Reads the single boolean the server sends back for this overload.
			$result = objectinput.readBoolean();
		} catch (java.io.IOException e) {
			throw new java.rmi.UnmarshalException("error unmarshalling return", e);
		} finally {
			// Releases the call even when the read fails.
			ref.done(call);
		}
		return $result;	
		}
		}		catch (RuntimeException e) { throw e;
		}		catch (RemoteException e) { throw e;
        }  catch (UserTransactionException e) { throw e;
        }  catch (NmsStorageException e) { throw e;
		}catch(Exception e){
			// The wrapped exception keeps the original as its cause for the caller to inspect.
			throw new java.rmi.UnexpectedException("undeclared checked exception", e);
		}
	}

	// implementation of addCustomMap(String, Properties, Properties, int)
	public boolean addCustomMap(String scopeName, Properties parents, Properties childProp, int maxNodeNumber) throws UserTransactionException, NmsStorageException, RemoteException
	{
		try{
		if(useNewInvoke){
		    // maxNodeNumber is boxed into an Integer because the argument array holds only
		    // objects, while the parameter type recorded in $method_addCustomMap_2 stays int.
		    return ((Boolean) ref.invoke(this, $method_addCustomMap_2, new Object[]{scopeName, parents, childProp, new Integer(maxNodeNumber)}, -6248920379683871258L)).booleanValue();
		}else{
		// Index 2 is the four-argument addCustomMap.
		RemoteCall call = ref.newCall((RemoteObject)this, operations, 2, interfaceHash);
		try {
			ObjectOutput objectoutput = call.getOutputStream();
			objectoutput.writeObject(scopeName);
			objectoutput.writeObject(parents);
			objectoutput.writeObject(childProp);
			// The int goes last, written as a primitive with writeInt after the three objects; the
			// matching read on the server has to use the same primitive form and position.
			objectoutput.writeInt(maxNodeNumber);
		} catch (java.io.IOException e) {
			throw new java.rmi.MarshalException("error marshalling arguments", e);
		}
		ref.invoke(call);
		boolean $result;
		try {
			java.io.ObjectInput objectinput = call.getInputStream();
			$result = objectinput.readBoolean();
		} catch (java.io.IOException e) {
			throw new java.rmi.UnmarshalException("error unmarshalling return", e);
		} finally {
			// Released in finally, as in every method that reads a result.
			ref.done(call);
		}
		return $result;	
		}
		}		catch (RuntimeException e) { throw e;
		}		catch (RemoteException e) { throw e;
        }  catch (UserTransactionException e) { throw e;
        }  catch (NmsStorageException e) { throw e;
		}catch(Exception e){
			throw new java.rmi.UnexpectedException("undeclared checked exception", e);
		}
	}

	// implementation of addGroup(String, Properties)
	public boolean addGroup(String container, Properties prop) throws UserTransactionException, NmsStorageException, RemoteException
	{
		try{
		if(useNewInvoke){
		    // Both arguments go in parameter order; the name container is simply the first
		    // argument of addGroup.
		    return ((Boolean) ref.invoke(this, $method_addGroup_3, new Object[]{container, prop}, -8960073005867118149L)).booleanValue();
		}else{
		// Index 3 selects addGroup.
		RemoteCall call = ref.newCall((RemoteObject)this, operations, 3, interfaceHash);
		try {
			ObjectOutput objectoutput = call.getOutputStream();
			objectoutput.writeObject(container);
			objectoutput.writeObject(prop);
		} catch (java.io.IOException e) {
			throw new java.rmi.MarshalException("error marshalling arguments", e);
		}
		ref.invoke(call);
		boolean $result;
		try {
			java.io.ObjectInput objectinput = call.getInputStream();
			// The boolean reply is read as a primitive.
			$result = objectinput.readBoolean();
		} catch (java.io.IOException e) {
			throw new java.rmi.UnmarshalException("error unmarshalling return", e);
		} finally {
			ref.done(call);
		}
		return $result;	
		}
		}		catch (RuntimeException e) { throw e;
		}		catch (RemoteException e) { throw e;
        }  catch (UserTransactionException e) { throw e;
        }  catch (NmsStorageException e) { throw e;
		}catch(Exception e){
			// Wraps checked exceptions that are neither UserTransactionException nor
			// NmsStorageException.
			throw new java.rmi.UnexpectedException("undeclared checked exception", e);
		}
	}

	// implementation of addLink(String, Properties)
	public boolean addLink(String container, Properties prop) throws UserTransactionException, NmsStorageException, RemoteException
	{
		try{
		if(useNewInvoke){
		    // Same shape as addGroup, but with the addLink handle and its own method hash.
		    return ((Boolean) ref.invoke(this, $method_addLink_4, new Object[]{container, prop}, -7820654726983618556L)).booleanValue();
		}else{
		// Index 4 selects addLink.
		RemoteCall call = ref.newCall((RemoteObject)this, operations, 4, interfaceHash);
		try {
			ObjectOutput objectoutput = call.getOutputStream();
			objectoutput.writeObject(container);
			// prop is written after the container name.
			objectoutput.writeObject(prop);
		} catch (java.io.IOException e) {
			throw new java.rmi.MarshalException("error marshalling arguments", e);
		}
		ref.invoke(call);
		boolean $result;
		try {
			java.io.ObjectInput objectinput = call.getInputStream();
			$result = objectinput.readBoolean();
		} catch (java.io.IOException e) {
			throw new java.rmi.UnmarshalException("error unmarshalling return", e);
		} finally {
			// Releases the call even when the reply cannot be read.
			ref.done(call);
		}
		return $result;	
		}
		}		catch (RuntimeException e) { throw e;
		}		catch (RemoteException e) { throw e;
        }  catch (UserTransactionException e) { throw e;
        }  catch (NmsStorageException e) { throw e;
		}catch(Exception e){
			throw new java.rmi.UnexpectedException("undeclared checked exception", e);
		}
	}

	// implementation of addMap(String, Properties)
	public boolean addMap(String scopeName, Properties scopeProp) throws UserTransactionException, NmsStorageException, RemoteException
	{
		try{
	    if(useNewInvoke){
	        // Two arguments, scope name and scope Properties; the Boolean reply is unboxed.
	        return ((Boolean) ref.invoke(this, $method_addMap_5, new Object[]{scopeName, scopeProp}, 1818007711596423763L)).booleanValue();
	    }else{
		// Index 5 is the two-argument addMap, and index 6 is the overload that adds an int.
		RemoteCall call = ref.newCall((RemoteObject)this, operations, 5, interfaceHash);
		try {
			ObjectOutput objectoutput = call.getOutputStream();
			objectoutput.writeObject(scopeName);
			// Only two objects are written for this overload.
			objectoutput.writeObject(scopeProp);
		} catch (java.io.IOException e) {
			throw new java.rmi.MarshalException("error marshalling arguments", e);
		}
		ref.invoke(call);
		boolean $result;
		try {
			java.io.ObjectInput objectinput = call.getInputStream();
			$result = objectinput.readBoolean();
		} catch (java.io.IOException e) {
			throw new java.rmi.UnmarshalException("error unmarshalling return", e);
		} finally {
			ref.done(call);
		}
		return $result;	
		}
		}		catch (RuntimeException e) { throw e;
		}		catch (RemoteException e) { throw e;
        }  catch (UserTransactionException e) { throw e;
        }  catch (NmsStorageException e) { throw e;
		}catch(Exception e){
			throw new java.rmi.UnexpectedException("undeclared checked exception", e);
		}
	}

	// implementation of addMap(String, Properties, int)
	public boolean addMap(String scopeName, Properties scopeProp, int maxNodeNumber) throws UserTransactionException, NmsStorageException, RemoteException
	{
		try{
	    if(useNewInvoke){
	        // maxNodeNumber is boxed for the argument array; the handle $method_addMap_6 records
	        // the parameter as a primitive int.
	        return ((Boolean) ref.invoke(this, $method_addMap_6, new Object[]{scopeName, scopeProp, new Integer(maxNodeNumber)}, -1393620395874748054L)).booleanValue();
	    }else{
		// Index 6 selects the three-argument addMap.
		RemoteCall call = ref.newCall((RemoteObject)this, operations, 6, interfaceHash);
		try {
			ObjectOutput objectoutput = call.getOutputStream();
			objectoutput.writeObject(scopeName);
			objectoutput.writeObject(scopeProp);
			// The trailing int is written as a primitive after the two objects.
			objectoutput.writeInt(maxNodeNumber);
		} catch (java.io.IOException e) {
			throw new java.rmi.MarshalException("error marshalling arguments", e);
		}
		ref.invoke(call);
		boolean $result;
		try {
			java.io.ObjectInput objectinput = call.getInputStream();
			$result = objectinput.readBoolean();
		} catch (java.io.IOException e) {
			throw new java.rmi.UnmarshalException("error unmarshalling return", e);
		} finally {
			ref.done(call);
		}
		return $result;	
		}		}		catch (RuntimeException e) { throw e;
		}		catch (RemoteException e) { throw e;
        }  catch (UserTransactionException e) { throw e;
        }  catch (NmsStorageException e) { throw e;
		}catch(Exception e){
			throw new java.rmi.UnexpectedException("undeclared checked exception", e);
		}
	}

	// implementation of addObjects(String, Vector)
	public void addObjects(String parentName, Vector childNames) throws UserTransactionException, NmsStorageException, RemoteException
	{
		try{
	    if(useNewInvoke){
	        // Void method: invoke's returned Object is ignored and nothing is cast.
	        ref.invoke(this, $method_addObjects_7, new Object[]{parentName, childNames}, 266705433446996706L);
	    }else{
		// Index 7 selects addObjects.
		RemoteCall call = ref.newCall((RemoteObject)this, operations, 7, interfaceHash);
		try {
			ObjectOutput objectoutput = call.getOutputStream();
			objectoutput.writeObject(parentName);
			// The Vector is serialized whole, contents included, so each element must itself be
			// serializable or the write fails with a MarshalException.
			objectoutput.writeObject(childNames);
		} catch (java.io.IOException e) {
			throw new java.rmi.MarshalException("error marshalling arguments", e);
		}
		// There is no result to read, so done follows invoke directly to release the call.
		ref.invoke(call);
		ref.done(call);
		}
		}catch (RuntimeException e) { throw e;
		}		catch (RemoteException e) { throw e;
        }  catch (UserTransactionException e) { throw e;
        }  catch (NmsStorageException e) { throw e;
		}
		catch(Exception e){
			throw new java.rmi.UnexpectedException("undeclared checked exception", e);
		}
	}

	// implementation of addSymbol(String, Properties)
	public boolean addSymbol(String scopeName, Properties properties) throws UserTransactionException, NmsStorageException, RemoteException
	{
		try{
	    if(useNewInvoke){
	        // scopeName and properties go in parameter order; the Boolean reply is unboxed.
	        return ((Boolean) ref.invoke(this, $method_addSymbol_8, new Object[]{scopeName, properties}, 5493403032471113666L)).booleanValue();
	    }else{
		// Index 8 selects addSymbol.
		RemoteCall call = ref.newCall((RemoteObject)this, operations, 8, interfaceHash);
		try {
			ObjectOutput objectoutput = call.getOutputStream();
			objectoutput.writeObject(scopeName);
			objectoutput.writeObject(properties);
		} catch (java.io.IOException e) {
			throw new java.rmi.MarshalException("error marshalling arguments", e);
		}
		ref.invoke(call);
		boolean $result;
		try {
			java.io.ObjectInput objectinput = call.getInputStream();
			// Reads the boolean reply as a primitive.
			$result = objectinput.readBoolean();
		} catch (java.io.IOException e) {
			throw new java.rmi.UnmarshalException("error unmarshalling return", e);
		} finally {
			ref.done(call);
		}
		return $result;	
		}		}		catch (RuntimeException e) { throw e;
		}catch (RemoteException e) { throw e;
        }  catch (UserTransactionException e) { throw e;
        }  catch (NmsStorageException e) { throw e;
		}		catch(Exception e){
			throw new java.rmi.UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Resolves a class by name for the static block and turns the checked ClassNotFoundException
	 * into NoClassDefFoundError, which a static initializer may throw; because it is an Error it
	 * propagates as is, and the stub class then fails to initialize.
	 */
	static Class loadClass(String name)
	{
		try {
			// Class.forName with one argument uses the class loader that loaded this stub.
			return(Class.forName(name));
		} catch(ClassNotFoundException e) {
			throw new java.lang.NoClassDefFoundError(e.getMessage());
		}
	}
	// implementation of deleteContainer(String, String)
	public boolean deleteContainer(String scopeObject, String container) throws UserTransactionException, NmsStorageException, RemoteException
	{
		try{
	    if(useNewInvoke){
	        // Two String arguments, scopeObject then container; the Boolean reply is unboxed.
	        return ((Boolean) ref.invoke(this, $method_deleteContainer_9, new Object[]{scopeObject, container}, 917507457789100002L)).booleanValue();
	    }else{
		// Index 9 selects deleteContainer.
		RemoteCall call = ref.newCall((RemoteObject)this, operations, 9, interfaceHash);
		try {
			ObjectOutput objectoutput = call.getOutputStream();
			objectoutput.writeObject(scopeObject);
			// The second string follows the first, in the order the server reads them.
			objectoutput.writeObject(container);
		} catch (java.io.IOException e) {
			throw new java.rmi.MarshalException("error marshalling arguments", e);
		}
		ref.invoke(call);
		boolean $result;
		try {
			java.io.ObjectInput objectinput = call.getInputStream();
			$result = objectinput.readBoolean();
		} catch (java.io.IOException e) {
			throw new java.rmi.UnmarshalException("error unmarshalling return", e);
		} finally {
			ref.done(call);
		}
		return $result;	
		}		}		catch (RuntimeException e) { throw e;
		}		catch (RemoteException e) { throw e;
        }  catch (UserTransactionException e) { throw e;
        }  catch (NmsStorageException e) { throw e;
		}catch(Exception e){
			throw new java.rmi.UnexpectedException("undeclared checked exception", e);
		}
	}

	// implementation of deleteGroup(String, String)
	public boolean deleteGroup(String scopeName, String groupName) throws UserTransactionException, NmsStorageException, RemoteException
	{
		try{
	    if(useNewInvoke){
	        // Sends scopeName and groupName; the reply is unboxed.
	        return ((Boolean) ref.invoke(this, $method_deleteGroup_10, new Object[]{scopeName, groupName}, -496147350914021688L)).booleanValue();
	    }else{
		// Index 10 selects deleteGroup.
		RemoteCall call = ref.newCall((RemoteObject)this, operations, 10, interfaceHash);
		try {
			ObjectOutput objectoutput = call.getOutputStream();
			objectoutput.writeObject(scopeName);
			objectoutput.writeObject(groupName);
		} catch (java.io.IOException e) {
			throw new java.rmi.MarshalException("error marshalling arguments", e);
		}
		ref.invoke(call);
		boolean $result;
		try {
			java.io.ObjectInput objectinput = call.getInputStream();
			$result = objectinput.readBoolean();
		} catch (java.io.IOException e) {
			throw new java.rmi.UnmarshalException("error unmarshalling return", e);
		} finally {
			ref.done(call);
		}
		return $result;	
		}		}		catch (RuntimeException e) { throw e;
		}		catch (RemoteException e) { throw e;
        }  catch (UserTransactionException e) { throw e;
        }  catch (NmsStorageException e) { throw e;
		}catch(Exception e){
			throw new java.rmi.UnexpectedException("undeclared checked exception", e);
		}
	}

	// implementation of deleteLink(String, String)
	public boolean deleteLink(String map, String linkName) throws UserTransactionException, NmsStorageException, RemoteException
	{
		try{
	    if(useNewInvoke){
	        // Sends the map name and the link name, in that order.
	        return ((Boolean) ref.invoke(this, $method_deleteLink_11, new Object[]{map, linkName}, -2149695623560913211L)).booleanValue();
	    }else{
		// Index 11 selects deleteLink.
		RemoteCall call = ref.newCall((RemoteObject)this, operations, 11, interfaceHash);
		try {
			ObjectOutput objectoutput = call.getOutputStream();
			objectoutput.writeObject(map);
			objectoutput.writeObject(linkName);
		} catch (java.io.IOException e) {
			throw new java.rmi.MarshalException("error marshalling arguments", e);
		}
		ref.invoke(call);
		boolean $result;
		try {
			java.io.ObjectInput objectinput = call.getInputStream();
			$result = objectinput.readBoolean();
		} catch (java.io.IOException e) {
			throw new java.rmi.UnmarshalException("error unmarshalling return", e);
		} finally {
			ref.done(call);
		}
		return $result;	
		}		}		catch (RuntimeException e) { throw e;
		}		catch (RemoteException e) { throw e;
        }  catch (UserTransactionException e) { throw e;
        }  catch (NmsStorageException e) { throw e;
        }
		catch(Exception e){
			throw new java.rmi.UnexpectedException("undeclared checked exception", e);
		}
	}

	// implementation of deleteMap(String)
	public boolean deleteMap(String scopeName) throws UserTransactionException, NmsStorageException, RemoteException
	{
		try{
	    if(useNewInvoke){
	        // Single argument, so the array has one element.
	        return ((Boolean) ref.invoke(this, $method_deleteMap_12, new Object[]{scopeName}, -6734456695655687741L)).booleanValue();
	    }else{
		// Index 12 selects deleteMap.
		RemoteCall call = ref.newCall((RemoteObject)this, operations, 12, interfaceHash);
		try {
			java.io.ObjectOutput objectoutput = call.getOutputStream();
			objectoutput.writeObject(scopeName);
		} catch (java.io.IOException e) {
			throw new java.rmi.MarshalException("error marshalling arguments", e);
		}
		ref.invoke(call);
		boolean $result;
		try {
			java.io.ObjectInput objectinput = call.getInputStream();
			$result = objectinput.readBoolean();
		} catch (java.io.IOException e) {
			throw new java.rmi.UnmarshalException("error unmarshalling return", e);
		} finally {
			ref.done(call);
		}
		return $result;	
		}		}		catch (RuntimeException e) { throw e;
		}		catch (RemoteException e) { throw e;
        }  catch (UserTransactionException e) { throw e;
        }  catch (NmsStorageException e) { throw e;
		}catch(Exception e){
			throw new java.rmi.UnexpectedException("undeclared checked exception", e);
		}
	}

	// implementation of deleteSymbol(String, String)
	public boolean deleteSymbol(String scopeObject, String property) throws UserTransactionException, NmsStorageException, RemoteException
	{
		try{
	    if(useNewInvoke){
	        // Sends scopeObject then property.
	        return ((Boolean) ref.invoke(this, $method_deleteSymbol_13, new Object[]{scopeObject, property}, -4195268191000590210L)).booleanValue();
	    }else{
		// Index 13 selects deleteSymbol.
		RemoteCall call = ref.newCall((RemoteObject)this, operations, 13, interfaceHash);
		try {
			ObjectOutput objectoutput = call.getOutputStream();
			objectoutput.writeObject(scopeObject);
			objectoutput.writeObject(property);
		} catch (java.io.IOException e) {
			throw new java.rmi.MarshalException("error marshalling arguments", e);
		}
		ref.invoke(call);
		boolean $result;
		try {
			java.io.ObjectInput objectinput = call.getInputStream();
			$result = objectinput.readBoolean();
		} catch (java.io.IOException e) {
			throw new java.rmi.UnmarshalException("error unmarshalling return", e);
		} finally {
			ref.done(call);
		}
		return $result;	
		}		}		catch (RuntimeException e) { throw e;
		}		catch (RemoteException e) { throw e;
        }  catch (UserTransactionException e) { throw e;
        }  catch (NmsStorageException e) { throw e;
		}catch(Exception e){
			throw new java.rmi.UnexpectedException("undeclared checked exception", e);
		}
	}

	// implementation of doesTheMapExist(String)
	public boolean doesTheMapExist(String scopeName) throws UserTransactionException, NmsStorageException, RemoteException
	{
		try{
	    if(useNewInvoke){
	        // Single String argument; the boolean answer comes back boxed and is unboxed.
	        return ((Boolean) ref.invoke(this, $method_doesTheMapExist_14, new Object[]{scopeName}, 9109005252766704631L)).booleanValue();
	    }else{
		// Index 14 selects doesTheMapExist.
		RemoteCall call = ref.newCall((RemoteObject)this, operations, 14, interfaceHash);
		try {
			ObjectOutput objectoutput = call.getOutputStream();
			objectoutput.writeObject(scopeName);
		} catch (java.io.IOException e) {
			throw new java.rmi.MarshalException("error marshalling arguments", e);
		}
		ref.invoke(call);
		boolean $result;
		try {
			java.io.ObjectInput objectinput = call.getInputStream();
			// A true or false answer is read as a primitive boolean.
			$result = objectinput.readBoolean();
		} catch (java.io.IOException e) {
			throw new java.rmi.UnmarshalException("error unmarshalling return", e);
		} finally {
			ref.done(call);
		}
		return $result;	
		}		}		catch (RuntimeException e) { throw e;
		}		catch (RemoteException e) { throw e;
        }  catch (UserTransactionException e) { throw e;
        }  catch (NmsStorageException e) { throw e;
		}catch(Exception e){
			throw new java.rmi.UnexpectedException("undeclared checked exception", e);
		}
	}

	// implementation of getAllSymbolProperties(String)
	public Vector getAllSymbolProperties(String scopeObject) throws UserTransactionException, NmsStorageException, RemoteException
	{
		try{
	    if(useNewInvoke){
	        // An object result needs only a cast, not unboxing; a reply of another type fails with
	        // ClassCastException, which the RuntimeException catch passes through.
	        return (Vector) ref.invoke(this, $method_getAllSymbolProperties_15, new Object[]{scopeObject}, -2009870386499165001L);
	    }else{
		// Index 15 selects getAllSymbolProperties.
		RemoteCall call = ref.newCall((RemoteObject)this, operations, 15, interfaceHash);
		try {
			java.io.ObjectOutput objectoutput = call.getOutputStream();
			objectoutput.writeObject(scopeObject);
		} catch (java.io.IOException e) {
			throw new java.rmi.MarshalException("error marshalling arguments", e);
		}
		ref.invoke(call);
		Vector $result;
		try {
			java.io.ObjectInput objectinput = call.getInputStream();
			// readObject can also fail with ClassNotFoundException when the reply holds a class
			// the client cannot load, so object-returning methods catch that as well and report it
			// as UnmarshalException.
			$result = (Vector) objectinput.readObject();
		} catch (java.io.IOException e) {
			throw new java.rmi.UnmarshalException("error unmarshalling return", e);
		} catch (java.lang.ClassNotFoundException e) {
			throw new java.rmi.UnmarshalException("error unmarshalling return", e);
		} finally {
			// Released in finally so either unmarshalling failure still frees the call.
			ref.done(call);
		}
		return $result;	
		}
		}		catch (RuntimeException e) { throw e;
		}		catch (RemoteException e) { throw e;
        }  catch (UserTransactionException e) { throw e;
        }  catch (NmsStorageException e) { throw e;
		}catch(Exception e){
			throw new java.rmi.UnexpectedException("undeclared checked exception", e);
		}
	}

	// implementation of getCompleteList()
	public Vector getCompleteList() throws RemoteException, NmsStorageException, UserTransactionException
	{
		try{
	    if(useNewInvoke){
	        // No arguments, so null is passed in place of the argument array.
	        return (Vector) ref.invoke(this, $method_getCompleteList_16, null,7759144329937907649L);	        
	    }else{
		// Index 16; with no arguments, no output stream is opened before invoke.
		RemoteCall call = ref.newCall((RemoteObject)this, operations, 16, interfaceHash);
		ref.invoke(call);
		Vector $result;
		try {
			java.io.ObjectInput objectinput = call.getInputStream();
			$result = (Vector) objectinput.readObject();
		} catch (java.io.IOException e) {
			throw new java.rmi.UnmarshalException("error unmarshalling return", e);
		} catch (java.lang.ClassNotFoundException e) {
			throw new java.rmi.UnmarshalException("error unmarshalling return", e);
		} finally {
			ref.done(call);
		}
		return $result;	
		}
	        }		catch (RuntimeException e) { throw e;
		}		catch (RemoteException e) { throw e;
        }  catch (NmsStorageException e) { throw e;
        } catch (UserTransactionException e) { throw e;
		}catch(Exception e){
			// Catch order, not throws-clause order, decides which handler runs: RuntimeException,
			// then RemoteException, then the two declared checked types, and only then the wrap.
			throw new java.rmi.UnexpectedException("undeclared checked exception", e);
		}
	}

	// implementation of getCustomMapNames()
	public Vector getCustomMapNames() throws UserTransactionException, NmsStorageException, RemoteException
	{
		try{
	    if(useNewInvoke){
	        // No arguments; the reply is cast to Vector.
	        return (Vector) ref.invoke(this, $method_getCustomMapNames_17, null,7596036660388315995L);	        
	    }else{
		// Index 17 selects getCustomMapNames, with nothing to write.
		RemoteCall call = ref.newCall((RemoteObject)this, operations, 17, interfaceHash);
		ref.invoke(call);
		Vector $result;
		try {
			java.io.ObjectInput objectinput = call.getInputStream();
			$result = (Vector) objectinput.readObject();
		} catch (java.io.IOException e) {
			throw new java.rmi.UnmarshalException("error unmarshalling return", e);
		} catch (java.lang.ClassNotFoundException e) {
			throw new java.rmi.UnmarshalException("error unmarshalling return", e);
		} finally {
			ref.done(call);
		}
		return $result;	
		}
	        }		catch (RuntimeException e) { throw e;
		}catch (RemoteException e) { throw e;
        }  catch (UserTransactionException e) { throw e;
        }  catch (NmsStorageException e) { throw e;
		}catch(Exception e){
			throw new java.rmi.UnexpectedException("undeclared checked exception", e);
		}
	}

	// implementation of getDefaultMapNames()
	public Vector getDefaultMapNames() throws UserTransactionException, NmsStorageException, RemoteException
	{
		try{
	    if(useNewInvoke){
	        // No arguments; the reply is cast to Vector.
	        return (Vector) ref.invoke(this, $method_getDefaultMapNames_18, null, -5749160243144229894L);	        
	    }else{
		// Index 18 selects getDefaultMapNames.
		RemoteCall call = ref.newCall((RemoteObject)this, operations, 18, interfaceHash);
		ref.invoke(call);
		Vector $result;
		try {
			java.io.ObjectInput objectinput = call.getInputStream();
			$result = (Vector) objectinput.readObject();
		} catch (java.io.IOException e) {
			throw new java.rmi.UnmarshalException("error unmarshalling return", e);
		} catch (java.lang.ClassNotFoundException e) {
			throw new java.rmi.UnmarshalException("error unmarshalling return", e);
		} finally {
			ref.done(call);
		}
		return $result;	
		}
	        }		catch (RuntimeException e) { throw e;
		}		catch (RemoteException e) { throw e;
        }  catch (UserTransactionException e) { throw e;
        }  catch (NmsStorageException e) { throw e;
		}catch(Exception e){
			throw new java.rmi.UnexpectedException("undeclared checked exception", e);
		}
	}

	// implementation of getLinkProperties(String, String)
	public Properties getLinkProperties(String name, String linkName) throws UserTransactionException, NmsStorageException, RemoteException
	{
		try{
	    if(useNewInvoke){
	        // Two String arguments, name then linkName; the reply is cast to Properties.
	        return (Properties) ref.invoke(this, $method_getLinkProperties_19, new Object[]{name, linkName},5369262574741579780L);	        
	    }else{
	    // Index 19 selects getLinkProperties.
	    RemoteCall call = ref.newCall((RemoteObject)this, operations, 19, interfaceHash);
		try {
			java.io.ObjectOutput objectoutput = call.getOutputStream();
			objectoutput.writeObject(name);
			objectoutput.writeObject(linkName);
		} catch (java.io.IOException e) {
			throw new java.rmi.MarshalException("error marshalling arguments", e);
		}
		ref.invoke(call);
		Properties $result;
		try {
			java.io.ObjectInput objectinput = call.getInputStream();
			// The reply is deserialized as an object and cast to Properties.
			$result = (Properties) objectinput.readObject();
		} catch (java.io.IOException e) {
			throw new java.rmi.UnmarshalException("error unmarshalling return", e);
		} catch (java.lang.ClassNotFoundException e) {
			throw new java.rmi.UnmarshalException("error unmarshalling return", e);
		} finally {
			ref.done(call);
		}
		return $result;	
	    }
	        }		catch (RuntimeException e) { throw e;
		}		catch (RemoteException e) { throw e;
        }  catch (UserTransactionException e) { throw e;
        }  catch (NmsStorageException e) { throw e;
		}catch(Exception e){
			throw new java.rmi.UnexpectedException("undeclared checked exception", e);
		}
	}

	// implementation of getMap(String)
	public MapDB getMap(String scopeName) throws UserTransactionException, NmsStorageException, RemoteException
	{
		try{
	    if(useNewInvoke){
	        // The reply is cast to MapDB; any other type raises ClassCastException, which passes
	        // through unwrapped.
	        return (MapDB) ref.invoke(this, $method_getMap_20, new Object[]{scopeName},2608599219919729814L);	        
	    }else{
	    // Index 20 selects getMap.
	    RemoteCall call = ref.newCall((RemoteObject)this, operations, 20, interfaceHash);
		try {
			java.io.ObjectOutput objectoutput = call.getOutputStream();
			objectoutput.writeObject(scopeName);
		} catch (java.io.IOException e) {
			throw new java.rmi.MarshalException("error marshalling arguments", e);
		}
		ref.invoke(call);
		MapDB $result;
		try {
			java.io.ObjectInput objectinput = call.getInputStream();
			// Deserializes the reply and casts it to MapDB.
			$result = (MapDB) objectinput.readObject();
		} catch (java.io.IOException e) {
			throw new java.rmi.UnmarshalException("error unmarshalling return", e);
		} catch (java.lang.ClassNotFoundException e) {
			throw new java.rmi.UnmarshalException("error unmarshalling return", e);
		} finally {
			ref.done(call);
		}
		return $result;	
	    }
	        }		catch (RuntimeException e) { throw e;
		}		catch (RemoteException e) { throw e;
        }  catch (UserTransactionException e) { throw e;
        }  catch (NmsStorageException e) { throw e;
		}catch(Exception e){
			throw new java.rmi.UnexpectedException("undeclared checked exception", e);
		}
	}

	// implementation of getMapNames()
	public Vector getMapNames() throws UserTransactionException, NmsStorageException, RemoteException
	{
		try{
	    if(useNewInvoke){
	        // No arguments; the Vector reply is cast.
	        return (Vector) ref.invoke(this, $method_getMapNames_21, null, -541660513442821662L);	        
	    }else{
		// Index 21 selects getMapNames.
		RemoteCall call = ref.newCall((RemoteObject)this, operations, 21, interfaceHash);
		ref.invoke(call);
		Vector $result;
		try {
			java.io.ObjectInput objectinput = call.getInputStream();
			$result = (Vector) objectinput.readObject();
		} catch (java.io.IOException e) {
			throw new java.rmi.UnmarshalException("error unmarshalling return", e);
		} catch (java.lang.ClassNotFoundException e) {
			throw new java.rmi.UnmarshalException("error unmarshalling return", e);
		} finally {
			ref.done(call);
		}
		return $result;	
	    }
	        }		catch (RuntimeException e) { throw e;
		}		catch (RemoteException e) { throw e;
        }  catch (UserTransactionException e) { throw e;
        }  catch (NmsStorageException e) { throw e;
		}catch(Exception e){
			throw new java.rmi.UnexpectedException("undeclared checked exception", e);
		}
	}

	// implementation of getObject(String)
	public Object getObject(String name) throws UserTransactionException, NmsStorageException, RemoteException
	{
		try{
	    if(useNewInvoke){
	        // Returned as is, with no cast, because the declared result type is Object.
	        return ref.invoke(this, $method_getObject_22, new Object[]{name},2512601261522930251L);	        
	    }else{
	    // Index 22 selects getObject.
	    RemoteCall call = ref.newCall((RemoteObject)this, operations, 22, interfaceHash);
		try {
			java.io.ObjectOutput objectoutput = call.getOutputStream();
			objectoutput.writeObject(name);
		} catch (java.io.IOException e) {
			throw new java.rmi.MarshalException("error marshalling arguments", e);
		}
		ref.invoke(call);
		Object $result;
		try {
			java.io.ObjectInput objectinput = call.getInputStream();
			// The object is deserialized without a cast; its runtime class must be loadable on the
			// client or ClassNotFoundException is raised.
			$result = objectinput.readObject();
		} catch (java.io.IOException e) {
			throw new java.rmi.UnmarshalException("error unmarshalling return", e);
		} catch (java.lang.ClassNotFoundException e) {
			throw new java.rmi.UnmarshalException("error unmarshalling return", e);
		} finally {
			ref.done(call);
		}
		return $result;	
	    }
	        }		catch (RuntimeException e) { throw e;
		}		catch (RemoteException e) { throw e;
        }  catch (UserTransactionException e) { throw e;
        }  catch (NmsStorageException e) { throw e;
		}catch(Exception e){
			throw new java.rmi.UnexpectedException("undeclared checked exception", e);
		}
	}

	// implementation of getObjectNamesWithProps(Properties)
	public Vector getObjectNamesWithProps(Properties props) throws RemoteException, NmsStorageException, UserTransactionException
	{
		try{
	    if(useNewInvoke){
	        // A single Properties argument; the reply is cast to Vector, and the handle comes from
	        // CommonAPI.
	        return (Vector) ref.invoke(this, $method_getObjectNamesWithProps_23, new Object[]{props},5605228135763525714L);	        
	    }else{
		// Index 23 selects getObjectNamesWithProps.
		RemoteCall call = ref.newCall((RemoteObject)this, operations, 23, interfaceHash);
		try {
			java.io.ObjectOutput objectoutput = call.getOutputStream();
			objectoutput.writeObject(props);
		} catch (java.io.IOException e) {
			throw new java.rmi.MarshalException("error marshalling arguments", e);
		}
		ref.invoke(call);
		Vector $result;
		try {
			java.io.ObjectInput objectinput = call.getInputStream();
			$result = (Vector) objectinput.readObject();
		} catch (java.io.IOException e) {
			throw new java.rmi.UnmarshalException("error unmarshalling return", e);
		} catch (java.lang.ClassNotFoundException e) {
			throw new java.rmi.UnmarshalException("error unmarshalling return", e);
		} finally {
			ref.done(call);
		}
		return $result;	
	    }
	        }		catch (RuntimeException e) { throw e;
		}		catch (RemoteException e) { throw e;
        }  catch (NmsStorageException e) { throw e;
        } catch (UserTransactionException e) { throw e;
		}
		catch(Exception e){
			// Checked exceptions outside RemoteException, NmsStorageException and
			// UserTransactionException are wrapped.
			throw new java.rmi.UnexpectedException("undeclared checked exception", e);
		}
	}

	// implementation of getObjects(String, Properties)
	public Vector getObjects(String scopeObject, Properties property) throws UserTransactionException, NmsStorageException, RemoteException
	{
		try{
	    if(useNewInvoke){
	        // Sends scopeObject then the Properties filter; the reply is cast to Vector.
	        return (Vector) ref.invoke(this, $method_getObjects_24, new Object[]{scopeObject, property},1132154532947967392L);	        
	    }else{
	    // Index 24 selects getObjects.
	    RemoteCall call = ref.newCall((RemoteObject)this, operations, 24, interfaceHash);
		try {
			java.io.ObjectOutput objectoutput = call.getOutputStream();
			objectoutput.writeObject(scopeObject);
			objectoutput.writeObject(property);
		} catch (java.io.IOException e) {
			throw new java.rmi.MarshalException("error marshalling arguments", e);
		}
		ref.invoke(call);
		Vector $result;
		try {
			java.io.ObjectInput objectinput = call.getInputStream();
			$result = (Vector) objectinput.readObject();
		} catch (java.io.IOException e) {
			throw new java.rmi.UnmarshalException("error unmarshalling return", e);
		} catch (java.lang.ClassNotFoundException e) {
			throw new java.rmi.UnmarshalException("error unmarshalling return", e);
		} finally {
			ref.done(call);
		}
		return $result;	
	    }
	        }		catch (RuntimeException e) { throw e;
		}		catch (RemoteException e) { throw e;
        }  catch (UserTransactionException e) { throw e;
        }  catch (NmsStorageException e) { throw e;
		}catch(Exception e){
			throw new java.rmi.UnexpectedException("undeclared checked exception", e);
		}
	}

	// implementation of getPropertiesOfObject(String)
	public Properties getPropertiesOfObject(String objectName) throws RemoteException, NmsStorageException, UserTransactionException
	{
		try{
	    if(useNewInvoke){
	        // One String argument; the reply is cast to Properties, and the handle was resolved on
	        // CommonAPI.
	        return (Properties) ref.invoke(this, $method_getPropertiesOfObject_25, new Object[]{objectName}, -3623265860312733156L);	        
	    }else{
	    // Index 25 selects getPropertiesOfObject.
	    RemoteCall call = ref.newCall((RemoteObject)this, operations, 25, interfaceHash);
		try {
			java.io.ObjectOutput objectoutput = call.getOutputStream();
			objectoutput.writeObject(objectName);
		} catch (java.io.IOException e) {
			throw new java.rmi.MarshalException("error marshalling arguments", e);
		}
		ref.invoke(call);
		Properties $result;
		try {
			java.io.ObjectInput objectinput = call.getInputStream();
			$result = (Properties) objectinput.readObject();
		} catch (java.io.IOException e) {
			throw new java.rmi.UnmarshalException("error unmarshalling return", e);
		} catch (java.lang.ClassNotFoundException e) {
			throw new java.rmi.UnmarshalException("error unmarshalling return", e);
		} finally {
			ref.done(call);
		}
		return $result;	
	    }
	        }		catch (RuntimeException e) { throw e;
		}		
	    catch (RemoteException e) { throw e;
        } catch (NmsStorageException e) { throw e;
        } catch (UserTransactionException e) { throw e;
        }		
	    catch(Exception e){
			throw new java.rmi.UnexpectedException("undeclared checked exception", e);
		}
	}

	// implementation of getSymbolNames(String)
	public Vector getSymbolNames(String scopeObject) throws UserTransactionException, NmsStorageException, RemoteException
	{
		try{
	    if(useNewInvoke){
	        // One String argument; the reply is cast to Vector.
	        return (Vector) ref.invoke(this, $method_getSymbolNames_26, new Object[]{scopeObject}, 4663851478137982302L);	        
	    }else{
	    // Index 26 selects getSymbolNames.
	    RemoteCall call = ref.newCall((RemoteObject)this, operations, 26, interfaceHash);
		try {
			java.io.ObjectOutput objectoutput = call.getOutputStream();
			objectoutput.writeObject(scopeObject);
		} catch (java.io.IOException e) {
			throw new java.rmi.MarshalException("error marshalling arguments", e);
		}
		ref.invoke(call);
		Vector $result;
		try {
			java.io.ObjectInput objectinput = call.getInputStream();
			$result = (Vector) objectinput.readObject();
		} catch (java.io.IOException e) {
			throw new java.rmi.UnmarshalException("error unmarshalling return", e);
		} catch (java.lang.ClassNotFoundException e) {
			throw new java.rmi.UnmarshalException("error unmarshalling return", e);
		} finally {
			ref.done(call);
		}
		return $result;	
	    }
	        }		catch (RuntimeException e) { throw e;
		}		catch (RemoteException e) { throw e;
        }  catch (UserTransactionException e) { throw e;
        }  catch (NmsStorageException e) { throw e;
		}catch(Exception e){
			throw new java.rmi.UnexpectedException("undeclared checked exception", e);
		}
	}

	// implementation of getSymbolNamesAssociatedWithObject(String)
	public Vector getSymbolNamesAssociatedWithObject(String property) throws UserTransactionException, NmsStorageException, RemoteException
	{
		try{
	    if(useNewInvoke){
	        // The one-argument overload, using handle 27 and its own hash.
	        return (Vector) ref.invoke(this, $method_getSymbolNamesAssociatedWithObject_27, new Object[]{property}, 605139915408672127L);	        
	    }else{
	    // Index 27 is the one-argument getSymbolNamesAssociatedWithObject, and index 28 is the
	    // two-argument one.
	    RemoteCall call = ref.newCall((RemoteObject)this, operations, 27, interfaceHash);
		try {
			java.io.ObjectOutput objectoutput = call.getOutputStream();
			objectoutput.writeObject(property);
		} catch (java.io.IOException e) {
			throw new java.rmi.MarshalException("error marshalling arguments", e);
		}
		ref.invoke(call);
		Vector $result;
		try {
			java.io.ObjectInput objectinput = call.getInputStream();
			$result = (Vector) objectinput.readObject();
		} catch (java.io.IOException e) {
			throw new java.rmi.UnmarshalException("error unmarshalling return", e);
		} catch (java.lang.ClassNotFoundException e) {
			throw new java.rmi.UnmarshalException("error unmarshalling return", e);
		} finally {
			ref.done(call);
		}
		return $result;	
	    }
	        }		catch (RuntimeException e) { throw e;
		}		catch (RemoteException e) { throw e;
        }  catch (UserTransactionException e) { throw e;
        }  catch (NmsStorageException e) { throw e;
		}catch(Exception e){
			throw new java.rmi.UnexpectedException("undeclared checked exception", e);
		}
	}

	// implementation of getSymbolNamesAssociatedWithObject(String, String)
	public Vector getSymbolNamesAssociatedWithObject(String mapName, String objectName) throws UserTransactionException, NmsStorageException, RemoteException
	{
		try{
	    if(useNewInvoke){
	        // The two-argument overload sends mapName then objectName.
	        return (Vector) ref.invoke(this, $method_getSymbolNamesAssociatedWithObject_28, new Object[]{mapName, objectName},-6950369887273876249L);	        
	    }else{
	    // Index 28 selects the two-argument overload.
	    RemoteCall call = ref.newCall((RemoteObject)this, operations, 28, interfaceHash);
		try {
			java.io.ObjectOutput objectoutput = call.getOutputStream();
			objectoutput.writeObject(mapName);
			objectoutput.writeObject(objectName);
		} catch (java.io.IOException e) {
			throw new java.rmi.MarshalException("error marshalling arguments", e);
		}
		ref.invoke(call);
		Vector $result;
		try {
			java.io.ObjectInput objectinput = call.getInputStream();
			$result = (Vector) objectinput.readObject();
		} catch (java.io.IOException e) {
			throw new java.rmi.UnmarshalException("error unmarshalling return", e);
		} catch (java.lang.ClassNotFoundException e) {
			throw new java.rmi.UnmarshalException("error unmarshalling return", e);
		} finally {
			ref.done(call);
		}
		return $result;	
	    }
	        }		catch (RuntimeException e) { throw e;
		}		catch (RemoteException e) { throw e;
        }  catch (UserTransactionException e) { throw e;
        }  catch (NmsStorageException e) { throw e;
		}catch(Exception e){
			throw new java.rmi.UnexpectedException("undeclared checked exception", e);
		}
	}

	// implementation of getSymbolProperties(String, String)
	public Properties getSymbolProperties(String scopeObject, String symbolName) throws UserTransactionException, NmsStorageException, RemoteException
	{
		try{
	    if(useNewInvoke){
	        // Sends scopeObject then symbolName; the reply is cast to Properties.
	        return (Properties) ref.invoke(this, $method_getSymbolProperties_29, new Object[]{scopeObject, symbolName},-4238841521320840273L);	        
	    }else{
	    // Index 29 selects getSymbolProperties.
	    RemoteCall call = ref.newCall((RemoteObject)this, operations, 29, interfaceHash);
		try {
			java.io.ObjectOutput objectoutput = call.getOutputStream();
			objectoutput.writeObject(scopeObject);
			objectoutput.writeObject(symbolName);
		} catch (java.io.IOException e) {
			throw new java.rmi.MarshalException("error marshalling arguments", e);
		}
		ref.invoke(call);
		Properties $result;
		try {
			java.io.ObjectInput objectinput = call.getInputStream();
			$result = (Properties) objectinput.readObject();
		} catch (java.io.IOException e) {
			throw new java.rmi.UnmarshalException("error unmarshalling return", e);
		} catch (java.lang.ClassNotFoundException e) {
			throw new java.rmi.UnmarshalException("error unmarshalling return", e);
		} finally {
			ref.done(call);
		}
		return $result;	
	    }
	        }		catch (RuntimeException e) { throw e;
		}		catch (RemoteException e) { throw e;
        }  catch (UserTransactionException e) { throw e;
        }  catch (NmsStorageException e) { throw e;
		}catch(Exception e){
			throw new java.rmi.UnexpectedException("undeclared checked exception", e);
		}
	}

	// implementation of saveMapManagerState()
	public void saveMapManagerState() throws RemoteException
	{
		try{
	    if(useNewInvoke){
	        // Void and argument-free: null replaces the argument array and the returned Object is
	        // ignored.
	        ref.invoke(this, $method_saveMapManagerState_30, null, 1458310758736985987L);	        
	    }else{
		// Index 30; nothing is written and nothing is read.
		RemoteCall call = ref.newCall((RemoteObject)this, operations, 30, interfaceHash);
		ref.invoke(call);
		// done releases the call right after the round trip.
		ref.done(call);
		}
		}		catch (RuntimeException e) { throw e;
		}catch (RemoteException e) { throw e;
		}catch(Exception e){
			// Only RemoteException is declared, so any checked exception the server raises for
			// this call reaches the caller wrapped in UnexpectedException.
			throw new java.rmi.UnexpectedException("undeclared checked exception", e);
		}
	}

	// implementation of setAutoCommit(boolean)
	public boolean setAutoCommit(boolean state) throws RemoteException, SQLException
	{
		try{
	    if(useNewInvoke){
	        // state is boxed into a Boolean for the argument array, and the Boolean reply is
	        // unboxed.
	        return ((Boolean) ref.invoke(this, $method_setAutoCommit_31, new Object[]{new Boolean(state)},-1820935680520765769L)).booleanValue();
	    }else{
		// Index 31 selects setAutoCommit.
		RemoteCall call = ref.newCall((RemoteObject)this, operations, 31, interfaceHash);
		try {
			java.io.ObjectOutput objectoutput = call.getOutputStream();
			// The primitive boolean is written with writeBoolean, matching the boolean parameter
			// type.
			objectoutput.writeBoolean(state);
		} catch (java.io.IOException e) {
			throw new java.rmi.MarshalException("error marshalling arguments", e);
		}
		ref.invoke(call);
		boolean $result;
		try {
			java.io.ObjectInput objectinput = call.getInputStream();
			$result = objectinput.readBoolean();
		} catch (java.io.IOException e) {
			throw new java.rmi.UnmarshalException("error unmarshalling return", e);
		} finally {
			ref.done(call);
		}
		return $result;	
		}		}		catch (RuntimeException e) { throw e;
		}catch (RemoteException e) { throw e;
		} catch (SQLException e) { throw e;
		}catch(Exception e){
			// This method declares SQLException instead of the two storage exceptions, so those,
			// if raised, would arrive wrapped here.
			throw new java.rmi.UnexpectedException("undeclared checked exception", e);
		}
	}

	// implementation of updateContainer(String, Properties)
	public boolean updateContainer(String containerName, Properties cProperties) throws UserTransactionException, NmsStorageException, RemoteException
	{
		try{
	    if(useNewInvoke){
	        // Sends containerName then cProperties; the Boolean reply is unboxed.
	        return ((Boolean) ref.invoke(this, $method_updateContainer_32, new Object[]{containerName, cProperties},-8260403649318724914L)).booleanValue();
	    }else{
		// Index 32 selects updateContainer.
		RemoteCall call = ref.newCall((RemoteObject)this, operations, 32, interfaceHash);
		try {
			java.io.ObjectOutput objectoutput = call.getOutputStream();
			objectoutput.writeObject(containerName);
			objectoutput.writeObject(cProperties);
		} catch (java.io.IOException e) {
			throw new java.rmi.MarshalException("error marshalling arguments", e);
		}
		ref.invoke(call);
		boolean $result;
		try {
			java.io.ObjectInput objectinput = call.getInputStream();
			$result = objectinput.readBoolean();
		} catch (java.io.IOException e) {
			throw new java.rmi.UnmarshalException("error unmarshalling return", e);
		} finally {
			ref.done(call);
		}
		return $result;	
		}		}		catch (RuntimeException e) { throw e;
		}		catch (RemoteException e) { throw e;
        }  catch (UserTransactionException e) { throw e;
        }  catch (NmsStorageException e) { throw e;
		}catch(Exception e){
			throw new java.rmi.UnexpectedException("undeclared checked exception", e);
		}
	}

	// implementation of updateGroup(String, Properties)
	public boolean updateGroup(String groupName, Properties gProperties) throws UserTransactionException, NmsStorageException, RemoteException
	{
		try{
	    if(useNewInvoke){
	        // Sends groupName then gProperties; the reply is unboxed.
	        return ((Boolean) ref.invoke(this, $method_updateGroup_33, new Object[]{groupName, gProperties}, -2063775511121919063L)).booleanValue();
	    }else{
		// Index 33 selects updateGroup.
		RemoteCall call = ref.newCall((RemoteObject)this, operations, 33, interfaceHash);
		try {
			java.io.ObjectOutput objectoutput = call.getOutputStream();
			objectoutput.writeObject(groupName);
			objectoutput.writeObject(gProperties);
		} catch (java.io.IOException e) {
			throw new java.rmi.MarshalException("error marshalling arguments", e);
		}
		ref.invoke(call);
		boolean $result;
		try {
			java.io.ObjectInput objectinput = call.getInputStream();
			$result = objectinput.readBoolean();
		} catch (java.io.IOException e) {
			throw new java.rmi.UnmarshalException("error unmarshalling return", e);
		} finally {
			ref.done(call);
		}
		return $result;	
		}		}		catch (RuntimeException e) { throw e;
		}		catch (RemoteException e) { throw e;
        }  catch (UserTransactionException e) { throw e;
        }  catch (NmsStorageException e) { throw e;
		}catch(Exception e){
			throw new java.rmi.UnexpectedException("undeclared checked exception", e);
		}
	}

	// implementation of updateLink(String, Properties)
	public boolean updateLink(String linkName, Properties properties) throws UserTransactionException, NmsStorageException, RemoteException
	{
		try{
	    if(useNewInvoke){
	        // Sends linkName then properties; the reply is unboxed.
	        return ((Boolean) ref.invoke(this, $method_updateLink_34, new Object[]{linkName, properties}, 9101715641968035872L)).booleanValue();
	    }else{
		// Index 34 selects updateLink.
		RemoteCall call = ref.newCall((RemoteObject)this, operations, 34, interfaceHash);
		try {
			java.io.ObjectOutput objectoutput = call.getOutputStream();
			objectoutput.writeObject(linkName);
			objectoutput.writeObject(properties);
		} catch (java.io.IOException e) {
			throw new java.rmi.MarshalException("error marshalling arguments", e);
		}
		ref.invoke(call);
		boolean $result;
		try {
			java.io.ObjectInput objectinput = call.getInputStream();
			$result = objectinput.readBoolean();
		} catch (java.io.IOException e) {
			throw new java.rmi.UnmarshalException("error unmarshalling return", e);
		} finally {
			ref.done(call);
		}
		return $result;	
		}		}		catch (RuntimeException e) { throw e;
		}		catch (RemoteException e) { throw e;
        }  catch (UserTransactionException e) { throw e;
        }  catch (NmsStorageException e) { throw e;
		}catch(Exception e){
			throw new java.rmi.UnexpectedException("undeclared checked exception", e);
		}
	}

	// implementation of updateMap(String, Properties)
	public boolean updateMap(String scopeName, Properties nProperties) throws UserTransactionException, NmsStorageException, RemoteException
	{
		try{
	    if(useNewInvoke){
	        // The two-argument updateMap, using handle 35.
	        return ((Boolean) ref.invoke(this, $method_updateMap_35, new Object[]{scopeName, nProperties}, -5374986101775249857L)).booleanValue();
	    }else{
		// Index 35 is the two-argument updateMap, and index 36 is the three-argument one.
		RemoteCall call = ref.newCall((RemoteObject)this, operations, 35, interfaceHash);
		try {
			java.io.ObjectOutput objectoutput = call.getOutputStream();
			objectoutput.writeObject(scopeName);
			objectoutput.writeObject(nProperties);
		} catch (java.io.IOException e) {
			throw new java.rmi.MarshalException("error marshalling arguments", e);
		}
		ref.invoke(call);
		boolean $result;
		try {
			java.io.ObjectInput objectinput = call.getInputStream();
			$result = objectinput.readBoolean();
		} catch (java.io.IOException e) {
			throw new java.rmi.UnmarshalException("error unmarshalling return", e);
		} finally {
			ref.done(call);
		}
		return $result;	
		}		}		catch (RuntimeException e) { throw e;
		}		catch (RemoteException e) { throw e;
        }  catch (UserTransactionException e) { throw e;
        }  catch (NmsStorageException e) { throw e;
		}catch(Exception e){
			throw new java.rmi.UnexpectedException("undeclared checked exception", e);
		}
	}

	// implementation of updateMap(String, Properties, Properties)
	public boolean updateMap(String mapName, Properties parents, Properties childProp) throws UserTransactionException, NmsStorageException, RemoteException
	{
		try{
	    if(useNewInvoke){
	        // The three-argument updateMap sends mapName, parents and childProp in order.
	        return ((Boolean) ref.invoke(this, $method_updateMap_36, new Object[]{mapName, parents, childProp},3361068498124801561L)).booleanValue();
	    }else{
		// Index 36 selects the three-argument overload.
		RemoteCall call = ref.newCall((RemoteObject)this, operations, 36, interfaceHash);
		try {
			java.io.ObjectOutput objectoutput = call.getOutputStream();
			objectoutput.writeObject(mapName);
			objectoutput.writeObject(parents);
			objectoutput.writeObject(childProp);
		} catch (java.io.IOException e) {
			throw new java.rmi.MarshalException("error marshalling arguments", e);
		}
		ref.invoke(call);
		boolean $result;
		try {
			java.io.ObjectInput objectinput = call.getInputStream();
			$result = objectinput.readBoolean();
		} catch (java.io.IOException e) {
			throw new java.rmi.UnmarshalException("error unmarshalling return", e);
		} finally {
			ref.done(call);
		}
		return $result;	
		}		}		catch (RuntimeException e) { throw e;
		}		catch (RemoteException e) { throw e;
        }  catch (UserTransactionException e) { throw e;
        }  catch (NmsStorageException e) { throw e;
		}catch(Exception e){
			throw new java.rmi.UnexpectedException("undeclared checked exception", e);
		}
	}

	// implementation of updateSymbol(String, Properties)
	public boolean updateSymbol(String symbolName, Properties sProperties) throws UserTransactionException, NmsStorageException, RemoteException
	{
		try{
	    if(useNewInvoke){
	        // Sends symbolName then sProperties; the reply is unboxed.
	        return ((Boolean) ref.invoke(this, $method_updateSymbol_37, new Object[]{symbolName, sProperties}, 6548241203448202534L)).booleanValue();
	    }else{
		// Index 37, the last entry in operations, selects updateSymbol.
		RemoteCall call = ref.newCall((RemoteObject)this, operations, 37, interfaceHash);
		try {
			java.io.ObjectOutput objectoutput = call.getOutputStream();
			objectoutput.writeObject(symbolName);
			objectoutput.writeObject(sProperties);
		} catch (java.io.IOException e) {
			throw new java.rmi.MarshalException("error marshalling arguments", e);
		}
		ref.invoke(call);
		boolean $result;
		try {
			java.io.ObjectInput objectinput = call.getInputStream();
			$result = objectinput.readBoolean();
		} catch (java.io.IOException e) {
			throw new java.rmi.UnmarshalException("error unmarshalling return", e);
		} finally {
			ref.done(call);
		}
		return $result;	
		}		}		catch (RuntimeException e) { throw e;
		}		catch (RemoteException e) { throw e;
        }  catch (UserTransactionException e) { throw e;
        }  catch (NmsStorageException e) { throw e;
		}catch(Exception e){
			// As in every method, the wrap turns an undeclared checked exception into a
			// RemoteException subtype that the throws clause allows.
			throw new java.rmi.UnexpectedException("undeclared checked exception", e);
		}
	}

}
