/*
 * Client-side RMI proxy that forwards 103 topology-store methods to a remote object through the
 * RemoteRef inherited from RemoteObject. The static initializer picks, once for the whole class,
 * one of two call paths. If RemoteRef offers invoke(Remote, Method, Object[], long) and every
 * interface method is found by reflection, each call passes a cached Method handle, boxed
 * arguments and a per-method hash. Otherwise each call opens a RemoteCall by its index in
 * operations plus interfaceHash, writes its arguments, invokes, reads the reply and releases the
 * call with done. On both paths, RuntimeExceptions, RemoteExceptions and each method's declared
 * checked exceptions pass through unchanged, and any other checked exception is wrapped in
 * UnexpectedException; deleteNodeFromCache alone throws without contacting the server.
 */
package com.adventnet.nms.topodb;
import java.lang.reflect.Method;
import java.rmi.Remote;
import java.rmi.server.Operation;
import java.rmi.server.RemoteStub;
import com.adventnet.management.transaction.UserTransactionException;
import com.adventnet.nms.store.NmsStorageException;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.rmi.MarshalException;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.UnmarshalException;
import java.rmi.server.RemoteCall;
import java.rmi.server.RemoteRef;
import java.util.Vector;
import com.adventnet.nms.util.AccessDeniedException;
import com.adventnet.nms.util.TimeoutException;
import java.util.Properties;
import com.adventnet.nms.store.DBVector;
import java.rmi.server.RemoteObject;
import java.util.Hashtable;

/**
 * Final, so no subclass can alter how calls are forwarded. Implementing TopoAPI lets callers hold
 * this proxy wherever that interface is expected. Every forwarding method sends through the ref
 * field inherited from RemoteObject, so the stub holds no other per-instance state.
 */
public final class TopoDB_Stub extends RemoteStub implements TopoAPI, Remote
{

/**
 * One Operation per forwarding method: 103 entries, indices 0 to 102, in the same order as the
 * $method_ fields. The old path passes only an index to newCall, so each method's hard-coded index
 * must keep naming its own signature, and inserting or reordering an entry would shift every later
 * method onto the wrong operation. Overloads such as the four addNode forms have separate indices
 * (1 to 4). The new path never reads this table.
 */
private static final Operation[] operations = {
        new Operation("boolean addNetwork(java.lang.String, java.lang.String)"),
        new Operation("boolean addNode(com.adventnet.nms.topodb.ManagedObject)"),
        new Operation("java.lang.String addNode(com.adventnet.nms.topodb.ManagedObject, boolean, boolean)"),
        new Operation("java.lang.String addNode(com.adventnet.nms.topodb.ManagedObject, boolean, boolean, boolean)"),
        new Operation("java.lang.String addNode(com.adventnet.nms.topodb.ManagedObject, boolean, boolean, boolean, boolean)"),
        new Operation("boolean addNodeToTopoDB(java.lang.String, java.lang.String)"),
        new Operation("boolean addNodeToTopoDB(java.lang.String, java.lang.String, java.lang.String, int)"),
        new Operation("boolean addNodesToTopoDB(java.lang.String, java.lang.String, java.lang.String)"),
        new Operation("boolean addNodesToTopoDB(java.lang.String[], java.lang.String)"),
        new Operation("boolean addObject(com.adventnet.nms.topodb.ManagedObject)"),
        new Operation("java.lang.String addObject(com.adventnet.nms.topodb.ManagedObject, boolean)"),
        new Operation("java.lang.String addObject(com.adventnet.nms.topodb.ManagedObject, boolean, boolean)"),
        new Operation("void addObjects(java.lang.String, java.util.Vector)"),
        new Operation("void addTopoListener(com.adventnet.nms.topodb.TopoListener)"),
        new Operation("boolean changeDiscInterval(java.lang.String, int)"),
        new Operation("boolean changePingRetries(java.lang.String, int)"),
        new Operation("boolean changePollInterval(java.lang.String, int)"),
        new Operation("boolean changeSnmpRetries(java.lang.String, int)"),
        new Operation("com.adventnet.nms.topodb.ManagedObject checkOut(java.lang.String)"),
        new Operation("com.adventnet.nms.topodb.ManagedObject checkOut(java.lang.String, int)"),
        new Operation("com.adventnet.nms.topodb.ManagedObject checkOutIfAvailable(java.lang.String)"),
        new Operation("boolean checkWritePermission(com.adventnet.nms.topodb.ManagedObject)"),
        new Operation("void clearLockForObject(java.lang.String, int)"),
        new Operation("void clearRouterBusyFlag()"),
        new Operation("boolean deleteObject(com.adventnet.nms.topodb.ManagedObject)"),
        new Operation("boolean deleteObject(com.adventnet.nms.topodb.ManagedObject, boolean)"),
        new Operation("boolean deleteObject(com.adventnet.nms.topodb.ManagedObject, boolean, boolean)"),
        new Operation("boolean deleteObjectAndSubElements(java.lang.String)"),
        new Operation("void deleteObjectAndSubElements(java.lang.String, int)"),
        new Operation("void deleteObjects(java.lang.String, java.util.Properties)"),
        new Operation("void deleteObjects(java.lang.String, java.util.Properties, int)"),
        new Operation("boolean deregisterTopoSubscriber(com.adventnet.nms.topodb.TopoSubscriber)"),
        new Operation("void doStatusPoll(java.lang.String)"),
        new Operation("boolean dontDiscoverNetwork(java.lang.String, java.lang.String)"),
        new Operation("boolean dontDiscoverNode(java.lang.String, java.lang.String)"),
        new Operation("com.adventnet.nms.topodb.ManagedObject getByName(java.lang.String)"),
        new Operation("java.util.Vector getCompleteList()"),
        new Operation("int getCurrentLockType(com.adventnet.nms.topodb.ManagedObject)"),
        new Operation("com.adventnet.nms.store.DBVector getDbObjects()"),
        new Operation("java.util.Properties getDiscoveryParameters()"),
        new Operation("java.util.Vector getGroupNames()"),
        new Operation("java.lang.String getGroupNamesOfMO(java.lang.String)[]"),
        new Operation("com.adventnet.nms.topodb.IpAddress getInterface(java.lang.String)"),
        new Operation("java.lang.String getInterfaceObjectKey(java.lang.String)"),
        new Operation("java.util.Vector getInterfaces()"),
        new Operation("java.util.Vector getInterfacesOfNetwork(java.lang.String)"),
        new Operation("java.util.Vector getInterfacesOfNode(java.lang.String)"),
        new Operation("java.util.Vector getList()"),
        new Operation("java.lang.String getLocalNetworkAddrs()"),
        new Operation("java.lang.String getLockedObjectKeys()[]"),
        new Operation("java.lang.String getMOClassHierarchy(java.lang.String)[]"),
        new Operation("java.lang.String getMOHierarchyForClass(java.lang.String)[]"),
        new Operation("java.util.Vector getMembersOfGroup(java.lang.String)"),
        new Operation("com.adventnet.nms.topodb.Network getNet(java.lang.String)"),
        new Operation("java.util.Vector getNetworks()"),
        new Operation("com.adventnet.nms.topodb.Node getNode(java.lang.String)"),
        new Operation("java.lang.String getNodeNameByIP(java.lang.String)"),
        new Operation("java.util.Properties getNodeProperties(java.lang.String)"),
        new Operation("java.util.Vector getNodes()"),
        new Operation("java.util.Vector getNodesOfNetwork(java.lang.String)"),
        new Operation("int getNumInterfaces()"),
        new Operation("int getNumNetworks()"),
        new Operation("int getNumNodes()"),
        new Operation("int getNumObjects()"),
        new Operation("java.util.Vector getObjectNamesWithProps(java.util.Properties)"),
        new Operation("java.util.Vector getObjectNamesWithProps(java.util.Properties, boolean)"),
        new Operation("java.util.Vector getObjects(java.lang.String, java.util.Properties)"),
        new Operation("java.util.Properties getPropertiesOfObject(java.lang.String)"),
        new Operation("java.util.Hashtable getSeedFileParameters()"),
        new Operation("boolean isInitialized()"),
        new Operation("boolean isManagedObjectPresent(java.lang.String)"),
        new Operation("com.adventnet.nms.topodb.ManagedObject lock(com.adventnet.nms.topodb.ManagedObject, int, int)"),
        new Operation("void pollStatus(java.util.Properties)"),
        new Operation("boolean refreshObject(com.adventnet.nms.topodb.ManagedObject)"),
        new Operation("boolean register(com.adventnet.nms.topodb.TopoActionListener)"),
        new Operation("boolean register(com.adventnet.nms.topodb.TopoObserver)"),
        new Operation("boolean registerNotificationFilter(com.adventnet.nms.topodb.TopoNotificationFilter)"),
        new Operation("boolean registerTopoSubscriber(com.adventnet.nms.topodb.TopoSubscriber, java.lang.String)"),
        new Operation("boolean removeAddressRangeToDiscover(java.lang.String, java.lang.String, java.lang.String, java.lang.String)"),
        new Operation("boolean removeMOFromGroup(java.lang.String[], java.lang.String)"),
        new Operation("boolean removeNodeFromTopoDB(java.lang.String)"),
        new Operation("boolean removeNodesFromTopoDB(java.lang.String[])"),
        new Operation("void removeTopoListener(com.adventnet.nms.topodb.TopoListener)"),
        new Operation("void saveTopoDBState()"),
        new Operation("boolean setAddressRangeToDiscover(java.lang.String, java.lang.String, java.lang.String, java.lang.String)"),
        new Operation("boolean setAutoCommit(boolean)"),
        new Operation("void setDisTopoLoggingMode(boolean)"),
        new Operation("boolean setDiscover(java.lang.String, boolean)"),
        new Operation("boolean setDiscoveryParameters(java.util.Properties)"),
        new Operation("boolean setGroupForMembers(java.lang.String[], java.lang.String)"),
        new Operation("boolean setGroupsForMO(java.lang.String, java.lang.String[], boolean)"),
        new Operation("void setManaged(java.lang.String, boolean)"),
        new Operation("void setManagedAll(com.adventnet.nms.topodb.Network, boolean)"),
        new Operation("void setManagedAll(com.adventnet.nms.topodb.Node, boolean)"),
        new Operation("void suppressInfoEvents(boolean)"),
        new Operation("void unlock(com.adventnet.nms.topodb.ManagedObject)"),
        new Operation("boolean unregister(com.adventnet.nms.topodb.TopoActionListener)"),
        new Operation("boolean unregister(com.adventnet.nms.topodb.TopoObserver)"),
        new Operation("boolean unregisterNotificationFilter(com.adventnet.nms.topodb.TopoNotificationFilter)"),
        new Operation("boolean updateObject(com.adventnet.nms.topodb.ManagedObject)"),
        new Operation("boolean updateObject(com.adventnet.nms.topodb.ManagedObject, boolean)"),
        new Operation("boolean updateObject(com.adventnet.nms.topodb.ManagedObject, boolean, boolean)"),
        new Operation("boolean updateStatus(java.lang.String, int)")
    };
    
    /**
     * Sent with every old-path newCall together with the operation index. The new path ignores it
     * and passes a separate per-method long to invoke instead. It is a fixed constant, not
     * computed here.
     */
    private static final long interfaceHash = 8624375873540180946L;
    
/**
 * Fixed stream version for serialized stubs. Java serialization rejects a stream whose stored
 * value differs from the class's, so changing it breaks reading of stubs written with the old
 * value.
 */
private static final long serialVersionUID = 2;

/**
 * Written only in the static initializer and read by every forwarding method to choose its path.
 * It ends true only when the RemoteRef.invoke probe and all 103 reflective lookups succeed,
 * because a NoSuchMethodException from any lookup resets it to false in the catch.
 */
private static boolean useNewInvoke;
/**
 * Reflective handles, one per operations index, with the numeric suffix equal to that index:
 * addNetwork is 0 and updateStatus is 102. If a lookup fails partway through the initializer,
 * earlier handles stay set and later ones stay null. Only the new path reads these handles.
 */
private static Method $method_addNetwork_0;
private static Method $method_addNode_1;
private static Method $method_addNode_2;
private static Method $method_addNode_3;
private static Method $method_addNode_4;
private static Method $method_addNodeToTopoDB_5;
private static Method $method_addNodeToTopoDB_6;
private static Method $method_addNodesToTopoDB_7;
private static Method $method_addNodesToTopoDB_8;
private static Method $method_addObject_9;
private static Method $method_addObject_10;
private static Method $method_addObject_11;
private static Method $method_addObjects_12;
private static Method $method_addTopoListener_13;
private static Method $method_changeDiscInterval_14;

   /** Reflective method handles used when useNewInvoke is set. */
private static Method $method_changePingRetries_15;
private static Method $method_changePollInterval_16;
private static Method $method_changeSnmpRetries_17;
private static Method $method_checkOut_18;
private static Method $method_checkOut_19;
private static Method $method_checkOutIfAvailable_20;
private static Method $method_checkWritePermission_21;
private static Method $method_clearLockForObject_22;
private static Method $method_clearRouterBusyFlag_23;
private static Method $method_deleteObject_24;
private static Method $method_deleteObject_25;
private static Method $method_deleteObject_26;
private static Method $method_deleteObjectAndSubElements_27;
private static Method $method_deleteObjectAndSubElements_28;
private static Method $method_deleteObjects_29;
private static Method $method_deleteObjects_30;
private static Method $method_deregisterTopoSubscriber_31;

private static Method $method_doStatusPoll_32;
private static Method $method_dontDiscoverNetwork_33;
private static Method $method_dontDiscoverNode_34;
private static Method $method_getByName_35;
private static Method $method_getCompleteList_36;
private static Method $method_getCurrentLockType_37;
private static Method $method_getDbObjects_38;
private static Method $method_getDiscoveryParameters_39;
private static Method $method_getGroupNames_40;
private static Method $method_getGroupNamesOfMO_41;
private static Method $method_getInterface_42;
private static Method $method_getInterfaceObjectKey_43;
private static Method $method_getInterfaces_44;
private static Method $method_getInterfacesOfNetwork_45;
private static Method $method_getInterfacesOfNode_46;
private static Method $method_getList_47;
private static Method $method_getLocalNetworkAddrs_48;
private static Method $method_getLockedObjectKeys_49;

private static Method $method_getMOClassHierarchy_50;
private static Method $method_getMOHierarchyForClass_51;
private static Method $method_getMembersOfGroup_52;
private static Method $method_getNet_53;
private static Method $method_getNetworks_54;
private static Method $method_getNode_55;
private static Method $method_getNodeNameByIP_56;
private static Method $method_getNodeProperties_57;
private static Method $method_getNodes_58;
private static Method $method_getNodesOfNetwork_59;
private static Method $method_getNumInterfaces_60;
private static Method $method_getNumNetworks_61;
private static Method $method_getNumNodes_62;
private static Method $method_getNumObjects_63;
private static Method $method_getObjectNamesWithProps_64;
private static Method $method_getObjectNamesWithProps_65;
private static Method $method_getObjects_66;

private static Method $method_getPropertiesOfObject_67;
private static Method $method_getSeedFileParameters_68;
private static Method $method_isInitialized_69;
private static Method $method_isManagedObjectPresent_70;
private static Method $method_lock_71;
private static Method $method_pollStatus_72;
private static Method $method_refreshObject_73;
/**
 * The two register overloads are told apart only by parameter type, TopoActionListener versus
 * TopoObserver, and use separate indices 74 and 75.
 */
private static Method $method_register_74;
private static Method $method_register_75;
private static Method $method_registerNotificationFilter_76;
private static Method $method_registerTopoSubscriber_77;
private static Method $method_removeAddressRangeToDiscover_78;
private static Method $method_removeMOFromGroup_79;
private static Method $method_removeNodeFromTopoDB_80;
private static Method $method_removeNodesFromTopoDB_81;
private static Method $method_removeTopoListener_82;
private static Method $method_saveTopoDBState_83;
private static Method $method_setAddressRangeToDiscover_84;

private static Method $method_setAutoCommit_85;
private static Method $method_setDisTopoLoggingMode_86;
private static Method $method_setDiscover_87;
private static Method $method_setDiscoveryParameters_88;
private static Method $method_setGroupForMembers_89;
private static Method $method_setGroupsForMO_90;
private static Method $method_setManaged_91;
/**
 * setManagedAll is overloaded on Network (index 92) and Node (index 93). Java picks the overload
 * at compile time from the argument's static type, and each overload then sends its own handle or
 * index.
 */
private static Method $method_setManagedAll_92;
private static Method $method_setManagedAll_93;
private static Method $method_suppressInfoEvents_94;
private static Method $method_unlock_95;

/**
 * The unregister pair mirrors register: 96 takes a TopoActionListener and 97 a TopoObserver.
 */
private static Method $method_unregister_96;
private static Method $method_unregister_97;
private static Method $method_unregisterNotificationFilter_98;

private static Method $method_updateObject_99;
private static Method $method_updateObject_100;
private static Method $method_updateObject_101;
private static Method $method_updateStatus_102;

/**
 * This and the following Class fields are lazy caches used while the static initializer builds
 * parameter-type arrays. Each use tests for null, and on null loads the class by name through
 * class$ and stores it, so each class is loaded by name at most once. The code shown assigns them
 * only inside the static initializer.
 */
static java.lang.Class class$java$rmi$server$RemoteRef;

static java.lang.Class class$java$rmi$Remote;

static java.lang.Class class$java$lang$reflect$Method;

/**
 * Holds the Class of Object[], loaded by the array name "[Ljava.lang.Object;". Object[] is the
 * third parameter type of the RemoteRef.invoke overload being probed.
 */
static java.lang.Class array$Ljava$lang$Object;

static java.lang.Class class$com$adventnet$nms$topodb$TopoAPI;

static java.lang.Class class$java$lang$String;

static java.lang.Class class$com$adventnet$nms$topodb$ManagedObject;

/**
 * Class of String[], needed for the array-taking methods: addNodesToTopoDB, removeMOFromGroup,
 * removeNodesFromTopoDB, setGroupForMembers and setGroupsForMO.
 */
static java.lang.Class array$Ljava$lang$String;

static java.lang.Class class$java$util$Vector;

static java.lang.Class class$com$adventnet$nms$topodb$TopoListener;

static java.lang.Class class$java$util$Properties;

static java.lang.Class class$com$adventnet$nms$topodb$TopoSubscriber;

/**
 * Used for exactly three lookups: getCompleteList, the one-argument getObjectNamesWithProps and
 * getPropertiesOfObject are resolved on CommonAPI instead of TopoAPI. The Method object passed to
 * invoke for them therefore comes from CommonAPI.
 */
static java.lang.Class class$com$adventnet$nms$util$CommonAPI;

static java.lang.Class class$com$adventnet$nms$topodb$TopoActionListener;

static java.lang.Class class$com$adventnet$nms$topodb$TopoObserver;

static java.lang.Class class$com$adventnet$nms$topodb$TopoNotificationFilter;

/**
 * Network and Node below are the parameter types that separate the two setManagedAll overloads
 * during lookup.
 */
static java.lang.Class class$com$adventnet$nms$topodb$Network;

static java.lang.Class class$com$adventnet$nms$topodb$Node;


/*
 * Stub for the TopoDB remote object class. 
 */
	static {
		// The probe: getMethod asks RemoteRef for invoke(Remote, Method, Object[], long), the
		// overload that sends a call from a Method handle and a hash. The returned Method is
		// discarded because only success matters. If the overload is absent, NoSuchMethodException
		// jumps to the catch and useNewInvoke keeps its default of false.
		try {
			((class$java$rmi$server$RemoteRef != null)
			 ? class$java$rmi$server$RemoteRef : (class$java$rmi$server$RemoteRef = class$("java.rmi.server.RemoteRef"))).getMethod("invoke", new Class[] {((class$java$rmi$Remote != null) ? class$java$rmi$Remote : (class$java$rmi$Remote = class$("java.rmi.Remote"))), ((class$java$lang$reflect$Method != null) ? class$java$lang$reflect$Method : (class$java$lang$reflect$Method = class$("java.lang.reflect.Method"))), ((array$Ljava$lang$Object != null) ? array$Ljava$lang$Object : (array$Ljava$lang$Object = class$("[Ljava.lang.Object;"))), Long.TYPE});
			// Set before the per-method lookups. A method missing later in this block therefore
			// flips it back to false, and then all 103 methods use the operations path, not just
			// the missing one.
			useNewInvoke = true;
			// Each lookup names the method and its exact parameter Class list. getMethod treats
			// the primitive boolean and Boolean as different types, which is why primitive
			// parameters use the TYPE constants. A list that matches no declared overload throws
			// NoSuchMethodException and disables the new path for the whole stub.
			$method_addNetwork_0 = ((class$com$adventnet$nms$topodb$TopoAPI != null) ? class$com$adventnet$nms$topodb$TopoAPI : (class$com$adventnet$nms$topodb$TopoAPI = class$("com.adventnet.nms.topodb.TopoAPI"))).getMethod("addNetwork", new Class[] {((class$java$lang$String != null) ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))), ((class$java$lang$String != null) ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String")))});
			// The four addNode overloads differ only in how many Boolean.TYPE entries follow
			// ManagedObject: zero, two, three and four. Each list resolves to a different Method.
			$method_addNode_1 = ((class$com$adventnet$nms$topodb$TopoAPI != null) ? class$com$adventnet$nms$topodb$TopoAPI : (class$com$adventnet$nms$topodb$TopoAPI = class$("com.adventnet.nms.topodb.TopoAPI"))).getMethod("addNode", new Class[] {((class$com$adventnet$nms$topodb$ManagedObject != null) ? class$com$adventnet$nms$topodb$ManagedObject : (class$com$adventnet$nms$topodb$ManagedObject = class$("com.adventnet.nms.topodb.ManagedObject")))});
			$method_addNode_2 = ((class$com$adventnet$nms$topodb$TopoAPI != null) ? class$com$adventnet$nms$topodb$TopoAPI : (class$com$adventnet$nms$topodb$TopoAPI = class$("com.adventnet.nms.topodb.TopoAPI"))).getMethod("addNode", new Class[] {((class$com$adventnet$nms$topodb$ManagedObject != null) ? class$com$adventnet$nms$topodb$ManagedObject : (class$com$adventnet$nms$topodb$ManagedObject = class$("com.adventnet.nms.topodb.ManagedObject"))), Boolean.TYPE, Boolean.TYPE});
			$method_addNode_3 = ((class$com$adventnet$nms$topodb$TopoAPI != null) ? class$com$adventnet$nms$topodb$TopoAPI : (class$com$adventnet$nms$topodb$TopoAPI = class$("com.adventnet.nms.topodb.TopoAPI"))).getMethod("addNode", new Class[] {((class$com$adventnet$nms$topodb$ManagedObject != null) ? class$com$adventnet$nms$topodb$ManagedObject : (class$com$adventnet$nms$topodb$ManagedObject = class$("com.adventnet.nms.topodb.ManagedObject"))), Boolean.TYPE, Boolean.TYPE, Boolean.TYPE});
			$method_addNode_4 = ((class$com$adventnet$nms$topodb$TopoAPI != null) ? class$com$adventnet$nms$topodb$TopoAPI : (class$com$adventnet$nms$topodb$TopoAPI = class$("com.adventnet.nms.topodb.TopoAPI"))).getMethod("addNode", new Class[] {((class$com$adventnet$nms$topodb$ManagedObject != null) ? class$com$adventnet$nms$topodb$ManagedObject : (class$com$adventnet$nms$topodb$ManagedObject = class$("com.adventnet.nms.topodb.ManagedObject"))), Boolean.TYPE, Boolean.TYPE, Boolean.TYPE, Boolean.TYPE});
			$method_addNodeToTopoDB_5 = ((class$com$adventnet$nms$topodb$TopoAPI != null) ? class$com$adventnet$nms$topodb$TopoAPI : (class$com$adventnet$nms$topodb$TopoAPI = class$("com.adventnet.nms.topodb.TopoAPI"))).getMethod("addNodeToTopoDB", new Class[] {((class$java$lang$String != null) ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))), ((class$java$lang$String != null) ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String")))});
			$method_addNodeToTopoDB_6 = ((class$com$adventnet$nms$topodb$TopoAPI != null) ? class$com$adventnet$nms$topodb$TopoAPI : (class$com$adventnet$nms$topodb$TopoAPI = class$("com.adventnet.nms.topodb.TopoAPI"))).getMethod("addNodeToTopoDB", new Class[] {((class$java$lang$String != null) ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))), ((class$java$lang$String != null) ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))), ((class$java$lang$String != null) ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))), Integer.TYPE});
			$method_addNodesToTopoDB_7 = ((class$com$adventnet$nms$topodb$TopoAPI != null) ? class$com$adventnet$nms$topodb$TopoAPI : (class$com$adventnet$nms$topodb$TopoAPI = class$("com.adventnet.nms.topodb.TopoAPI"))).getMethod("addNodesToTopoDB", new Class[] {((class$java$lang$String != null) ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))), ((class$java$lang$String != null) ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))), ((class$java$lang$String != null) ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String")))});
			// The String[] parameter is matched with the array Class loaded from
			// "[Ljava.lang.String;". A plain String entry would find no method.
			$method_addNodesToTopoDB_8 = ((class$com$adventnet$nms$topodb$TopoAPI != null) ? class$com$adventnet$nms$topodb$TopoAPI : (class$com$adventnet$nms$topodb$TopoAPI = class$("com.adventnet.nms.topodb.TopoAPI"))).getMethod("addNodesToTopoDB", new Class[] {((array$Ljava$lang$String != null) ? array$Ljava$lang$String : (array$Ljava$lang$String = class$("[Ljava.lang.String;"))), ((class$java$lang$String != null) ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String")))});
			$method_addObject_9 = ((class$com$adventnet$nms$topodb$TopoAPI != null) ? class$com$adventnet$nms$topodb$TopoAPI : (class$com$adventnet$nms$topodb$TopoAPI = class$("com.adventnet.nms.topodb.TopoAPI"))).getMethod("addObject", new Class[] {((class$com$adventnet$nms$topodb$ManagedObject != null) ? class$com$adventnet$nms$topodb$ManagedObject : (class$com$adventnet$nms$topodb$ManagedObject = class$("com.adventnet.nms.topodb.ManagedObject")))});
			$method_addObject_10 = ((class$com$adventnet$nms$topodb$TopoAPI != null) ? class$com$adventnet$nms$topodb$TopoAPI : (class$com$adventnet$nms$topodb$TopoAPI = class$("com.adventnet.nms.topodb.TopoAPI"))).getMethod("addObject", new Class[] {((class$com$adventnet$nms$topodb$ManagedObject != null) ? class$com$adventnet$nms$topodb$ManagedObject : (class$com$adventnet$nms$topodb$ManagedObject = class$("com.adventnet.nms.topodb.ManagedObject"))), Boolean.TYPE});
			$method_addObject_11 = ((class$com$adventnet$nms$topodb$TopoAPI != null) ? class$com$adventnet$nms$topodb$TopoAPI : (class$com$adventnet$nms$topodb$TopoAPI = class$("com.adventnet.nms.topodb.TopoAPI"))).getMethod("addObject", new Class[] {((class$com$adventnet$nms$topodb$ManagedObject != null) ? class$com$adventnet$nms$topodb$ManagedObject : (class$com$adventnet$nms$topodb$ManagedObject = class$("com.adventnet.nms.topodb.ManagedObject"))), Boolean.TYPE, Boolean.TYPE});
			$method_addObjects_12 = ((class$com$adventnet$nms$topodb$TopoAPI != null) ? class$com$adventnet$nms$topodb$TopoAPI : (class$com$adventnet$nms$topodb$TopoAPI = class$("com.adventnet.nms.topodb.TopoAPI"))).getMethod("addObjects", new Class[] {((class$java$lang$String != null) ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))), ((class$java$util$Vector != null) ? class$java$util$Vector : (class$java$util$Vector = class$("java.util.Vector")))});
			$method_addTopoListener_13 = ((class$com$adventnet$nms$topodb$TopoAPI != null) ? class$com$adventnet$nms$topodb$TopoAPI : (class$com$adventnet$nms$topodb$TopoAPI = class$("com.adventnet.nms.topodb.TopoAPI"))).getMethod("addTopoListener", new Class[] {((class$com$adventnet$nms$topodb$TopoListener != null) ? class$com$adventnet$nms$topodb$TopoListener : (class$com$adventnet$nms$topodb$TopoListener = class$("com.adventnet.nms.topodb.TopoListener")))});
			$method_changeDiscInterval_14 = ((class$com$adventnet$nms$topodb$TopoAPI != null) ? class$com$adventnet$nms$topodb$TopoAPI : (class$com$adventnet$nms$topodb$TopoAPI = class$("com.adventnet.nms.topodb.TopoAPI"))).getMethod("changeDiscInterval", new Class[] {((class$java$lang$String != null) ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))), Integer.TYPE});
			$method_changePingRetries_15 = ((class$com$adventnet$nms$topodb$TopoAPI != null) ? class$com$adventnet$nms$topodb$TopoAPI : (class$com$adventnet$nms$topodb$TopoAPI = class$("com.adventnet.nms.topodb.TopoAPI"))).getMethod("changePingRetries", new Class[] {((class$java$lang$String != null) ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))), Integer.TYPE});
			$method_changePollInterval_16 = ((class$com$adventnet$nms$topodb$TopoAPI != null) ? class$com$adventnet$nms$topodb$TopoAPI : (class$com$adventnet$nms$topodb$TopoAPI = class$("com.adventnet.nms.topodb.TopoAPI"))).getMethod("changePollInterval", new Class[] {((class$java$lang$String != null) ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))), Integer.TYPE});
			$method_changeSnmpRetries_17 = ((class$com$adventnet$nms$topodb$TopoAPI != null) ? class$com$adventnet$nms$topodb$TopoAPI : (class$com$adventnet$nms$topodb$TopoAPI = class$("com.adventnet.nms.topodb.TopoAPI"))).getMethod("changeSnmpRetries", new Class[] {((class$java$lang$String != null) ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))), Integer.TYPE});
			$method_checkOut_18 = ((class$com$adventnet$nms$topodb$TopoAPI != null) ? class$com$adventnet$nms$topodb$TopoAPI : (class$com$adventnet$nms$topodb$TopoAPI = class$("com.adventnet.nms.topodb.TopoAPI"))).getMethod("checkOut", new Class[] {((class$java$lang$String != null) ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String")))});
			$method_checkOut_19 = ((class$com$adventnet$nms$topodb$TopoAPI != null) ? class$com$adventnet$nms$topodb$TopoAPI : (class$com$adventnet$nms$topodb$TopoAPI = class$("com.adventnet.nms.topodb.TopoAPI"))).getMethod("checkOut", new Class[] {((class$java$lang$String != null) ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))), Integer.TYPE});
			$method_checkOutIfAvailable_20 = ((class$com$adventnet$nms$topodb$TopoAPI != null) ? class$com$adventnet$nms$topodb$TopoAPI : (class$com$adventnet$nms$topodb$TopoAPI = class$("com.adventnet.nms.topodb.TopoAPI"))).getMethod("checkOutIfAvailable", new Class[] {((class$java$lang$String != null) ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String")))});
			$method_checkWritePermission_21 = ((class$com$adventnet$nms$topodb$TopoAPI != null) ? class$com$adventnet$nms$topodb$TopoAPI : (class$com$adventnet$nms$topodb$TopoAPI = class$("com.adventnet.nms.topodb.TopoAPI"))).getMethod("checkWritePermission", new Class[] {((class$com$adventnet$nms$topodb$ManagedObject != null) ? class$com$adventnet$nms$topodb$ManagedObject : (class$com$adventnet$nms$topodb$ManagedObject = class$("com.adventnet.nms.topodb.ManagedObject")))});
			$method_clearLockForObject_22 = ((class$com$adventnet$nms$topodb$TopoAPI != null) ? class$com$adventnet$nms$topodb$TopoAPI : (class$com$adventnet$nms$topodb$TopoAPI = class$("com.adventnet.nms.topodb.TopoAPI"))).getMethod("clearLockForObject", new Class[] {((class$java$lang$String != null) ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))), Integer.TYPE});
			// A method without parameters is looked up with an empty Class array, which matches
			// only the zero-argument overload.
			$method_clearRouterBusyFlag_23 = ((class$com$adventnet$nms$topodb$TopoAPI != null) ? class$com$adventnet$nms$topodb$TopoAPI : (class$com$adventnet$nms$topodb$TopoAPI = class$("com.adventnet.nms.topodb.TopoAPI"))).getMethod("clearRouterBusyFlag", new Class[] {});
			$method_deleteObject_24 = ((class$com$adventnet$nms$topodb$TopoAPI != null) ? class$com$adventnet$nms$topodb$TopoAPI : (class$com$adventnet$nms$topodb$TopoAPI = class$("com.adventnet.nms.topodb.TopoAPI"))).getMethod("deleteObject", new Class[] {((class$com$adventnet$nms$topodb$ManagedObject != null) ? class$com$adventnet$nms$topodb$ManagedObject : (class$com$adventnet$nms$topodb$ManagedObject = class$("com.adventnet.nms.topodb.ManagedObject")))});
			$method_deleteObject_25 = ((class$com$adventnet$nms$topodb$TopoAPI != null) ? class$com$adventnet$nms$topodb$TopoAPI : (class$com$adventnet$nms$topodb$TopoAPI = class$("com.adventnet.nms.topodb.TopoAPI"))).getMethod("deleteObject", new Class[] {((class$com$adventnet$nms$topodb$ManagedObject != null) ? class$com$adventnet$nms$topodb$ManagedObject : (class$com$adventnet$nms$topodb$ManagedObject = class$("com.adventnet.nms.topodb.ManagedObject"))), Boolean.TYPE});
			$method_deleteObject_26 = ((class$com$adventnet$nms$topodb$TopoAPI != null) ? class$com$adventnet$nms$topodb$TopoAPI : (class$com$adventnet$nms$topodb$TopoAPI = class$("com.adventnet.nms.topodb.TopoAPI"))).getMethod("deleteObject", new Class[] {((class$com$adventnet$nms$topodb$ManagedObject != null) ? class$com$adventnet$nms$topodb$ManagedObject : (class$com$adventnet$nms$topodb$ManagedObject = class$("com.adventnet.nms.topodb.ManagedObject"))), Boolean.TYPE, Boolean.TYPE});
			$method_deleteObjectAndSubElements_27 = ((class$com$adventnet$nms$topodb$TopoAPI != null) ? class$com$adventnet$nms$topodb$TopoAPI : (class$com$adventnet$nms$topodb$TopoAPI = class$("com.adventnet.nms.topodb.TopoAPI"))).getMethod("deleteObjectAndSubElements", new Class[] {((class$java$lang$String != null) ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String")))});
			$method_deleteObjectAndSubElements_28 = ((class$com$adventnet$nms$topodb$TopoAPI != null) ? class$com$adventnet$nms$topodb$TopoAPI : (class$com$adventnet$nms$topodb$TopoAPI = class$("com.adventnet.nms.topodb.TopoAPI"))).getMethod("deleteObjectAndSubElements", new Class[] {((class$java$lang$String != null) ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))), Integer.TYPE});
			$method_deleteObjects_29 = ((class$com$adventnet$nms$topodb$TopoAPI != null) ? class$com$adventnet$nms$topodb$TopoAPI : (class$com$adventnet$nms$topodb$TopoAPI = class$("com.adventnet.nms.topodb.TopoAPI"))).getMethod("deleteObjects", new Class[] {((class$java$lang$String != null) ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))), ((class$java$util$Properties != null) ? class$java$util$Properties : (class$java$util$Properties = class$("java.util.Properties")))});
			$method_deleteObjects_30 = ((class$com$adventnet$nms$topodb$TopoAPI != null) ? class$com$adventnet$nms$topodb$TopoAPI : (class$com$adventnet$nms$topodb$TopoAPI = class$("com.adventnet.nms.topodb.TopoAPI"))).getMethod("deleteObjects", new Class[] {((class$java$lang$String != null) ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))), ((class$java$util$Properties != null) ? class$java$util$Properties : (class$java$util$Properties = class$("java.util.Properties"))), Integer.TYPE});
			$method_deregisterTopoSubscriber_31 = ((class$com$adventnet$nms$topodb$TopoAPI != null) ? class$com$adventnet$nms$topodb$TopoAPI : (class$com$adventnet$nms$topodb$TopoAPI = class$("com.adventnet.nms.topodb.TopoAPI"))).getMethod("deregisterTopoSubscriber", new Class[] {((class$com$adventnet$nms$topodb$TopoSubscriber != null) ? class$com$adventnet$nms$topodb$TopoSubscriber : (class$com$adventnet$nms$topodb$TopoSubscriber = class$("com.adventnet.nms.topodb.TopoSubscriber")))});
			$method_doStatusPoll_32 = ((class$com$adventnet$nms$topodb$TopoAPI != null) ? class$com$adventnet$nms$topodb$TopoAPI : (class$com$adventnet$nms$topodb$TopoAPI = class$("com.adventnet.nms.topodb.TopoAPI"))).getMethod("doStatusPoll", new Class[] {((class$java$lang$String != null) ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String")))});
			$method_dontDiscoverNetwork_33 = ((class$com$adventnet$nms$topodb$TopoAPI != null) ? class$com$adventnet$nms$topodb$TopoAPI : (class$com$adventnet$nms$topodb$TopoAPI = class$("com.adventnet.nms.topodb.TopoAPI"))).getMethod("dontDiscoverNetwork", new Class[] {((class$java$lang$String != null) ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))), ((class$java$lang$String != null) ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String")))});
			$method_dontDiscoverNode_34 = ((class$com$adventnet$nms$topodb$TopoAPI != null) ? class$com$adventnet$nms$topodb$TopoAPI : (class$com$adventnet$nms$topodb$TopoAPI = class$("com.adventnet.nms.topodb.TopoAPI"))).getMethod("dontDiscoverNode", new Class[] {((class$java$lang$String != null) ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))), ((class$java$lang$String != null) ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String")))});
			$method_getByName_35 = ((class$com$adventnet$nms$topodb$TopoAPI != null) ? class$com$adventnet$nms$topodb$TopoAPI : (class$com$adventnet$nms$topodb$TopoAPI = class$("com.adventnet.nms.topodb.TopoAPI"))).getMethod("getByName", new Class[] {((class$java$lang$String != null) ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String")))});
			// Resolved on CommonAPI rather than TopoAPI. The handle still works with this stub
			// because invoke receives the handle together with this proxy.
			$method_getCompleteList_36 = ((class$com$adventnet$nms$util$CommonAPI != null) ? class$com$adventnet$nms$util$CommonAPI : (class$com$adventnet$nms$util$CommonAPI = class$("com.adventnet.nms.util.CommonAPI"))).getMethod("getCompleteList", new Class[] {});
			$method_getCurrentLockType_37 = ((class$com$adventnet$nms$topodb$TopoAPI != null) ? class$com$adventnet$nms$topodb$TopoAPI : (class$com$adventnet$nms$topodb$TopoAPI = class$("com.adventnet.nms.topodb.TopoAPI"))).getMethod("getCurrentLockType", new Class[] {((class$com$adventnet$nms$topodb$ManagedObject != null) ? class$com$adventnet$nms$topodb$ManagedObject : (class$com$adventnet$nms$topodb$ManagedObject = class$("com.adventnet.nms.topodb.ManagedObject")))});
			$method_getDbObjects_38 = ((class$com$adventnet$nms$topodb$TopoAPI != null) ? class$com$adventnet$nms$topodb$TopoAPI : (class$com$adventnet$nms$topodb$TopoAPI = class$("com.adventnet.nms.topodb.TopoAPI"))).getMethod("getDbObjects", new Class[] {});
			$method_getDiscoveryParameters_39 = ((class$com$adventnet$nms$topodb$TopoAPI != null) ? class$com$adventnet$nms$topodb$TopoAPI : (class$com$adventnet$nms$topodb$TopoAPI = class$("com.adventnet.nms.topodb.TopoAPI"))).getMethod("getDiscoveryParameters", new Class[] {});
			$method_getGroupNames_40 = ((class$com$adventnet$nms$topodb$TopoAPI != null) ? class$com$adventnet$nms$topodb$TopoAPI : (class$com$adventnet$nms$topodb$TopoAPI = class$("com.adventnet.nms.topodb.TopoAPI"))).getMethod("getGroupNames", new Class[] {});
			$method_getGroupNamesOfMO_41 = ((class$com$adventnet$nms$topodb$TopoAPI != null) ? class$com$adventnet$nms$topodb$TopoAPI : (class$com$adventnet$nms$topodb$TopoAPI = class$("com.adventnet.nms.topodb.TopoAPI"))).getMethod("getGroupNamesOfMO", new Class[] {((class$java$lang$String != null) ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String")))});
			$method_getInterface_42 = ((class$com$adventnet$nms$topodb$TopoAPI != null) ? class$com$adventnet$nms$topodb$TopoAPI : (class$com$adventnet$nms$topodb$TopoAPI = class$("com.adventnet.nms.topodb.TopoAPI"))).getMethod("getInterface", new Class[] {((class$java$lang$String != null) ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String")))});
			$method_getInterfaceObjectKey_43 = ((class$com$adventnet$nms$topodb$TopoAPI != null) ? class$com$adventnet$nms$topodb$TopoAPI : (class$com$adventnet$nms$topodb$TopoAPI = class$("com.adventnet.nms.topodb.TopoAPI"))).getMethod("getInterfaceObjectKey", new Class[] {((class$java$lang$String != null) ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String")))});
			$method_getInterfaces_44 = ((class$com$adventnet$nms$topodb$TopoAPI != null) ? class$com$adventnet$nms$topodb$TopoAPI : (class$com$adventnet$nms$topodb$TopoAPI = class$("com.adventnet.nms.topodb.TopoAPI"))).getMethod("getInterfaces", new Class[] {});
			$method_getInterfacesOfNetwork_45 = ((class$com$adventnet$nms$topodb$TopoAPI != null) ? class$com$adventnet$nms$topodb$TopoAPI : (class$com$adventnet$nms$topodb$TopoAPI = class$("com.adventnet.nms.topodb.TopoAPI"))).getMethod("getInterfacesOfNetwork", new Class[] {((class$java$lang$String != null) ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String")))});
			$method_getInterfacesOfNode_46 = ((class$com$adventnet$nms$topodb$TopoAPI != null) ? class$com$adventnet$nms$topodb$TopoAPI : (class$com$adventnet$nms$topodb$TopoAPI = class$("com.adventnet.nms.topodb.TopoAPI"))).getMethod("getInterfacesOfNode", new Class[] {((class$java$lang$String != null) ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String")))});
			$method_getList_47 = ((class$com$adventnet$nms$topodb$TopoAPI != null) ? class$com$adventnet$nms$topodb$TopoAPI : (class$com$adventnet$nms$topodb$TopoAPI = class$("com.adventnet.nms.topodb.TopoAPI"))).getMethod("getList", new Class[] {});
			$method_getLocalNetworkAddrs_48 = ((class$com$adventnet$nms$topodb$TopoAPI != null) ? class$com$adventnet$nms$topodb$TopoAPI : (class$com$adventnet$nms$topodb$TopoAPI = class$("com.adventnet.nms.topodb.TopoAPI"))).getMethod("getLocalNetworkAddrs", new Class[] {});
			$method_getLockedObjectKeys_49 = ((class$com$adventnet$nms$topodb$TopoAPI != null) ? class$com$adventnet$nms$topodb$TopoAPI : (class$com$adventnet$nms$topodb$TopoAPI = class$("com.adventnet.nms.topodb.TopoAPI"))).getMethod("getLockedObjectKeys", new Class[] {});
			$method_getMOClassHierarchy_50 = ((class$com$adventnet$nms$topodb$TopoAPI != null) ? class$com$adventnet$nms$topodb$TopoAPI : (class$com$adventnet$nms$topodb$TopoAPI = class$("com.adventnet.nms.topodb.TopoAPI"))).getMethod("getMOClassHierarchy", new Class[] {((class$java$lang$String != null) ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String")))});
			$method_getMOHierarchyForClass_51 = ((class$com$adventnet$nms$topodb$TopoAPI != null) ? class$com$adventnet$nms$topodb$TopoAPI : (class$com$adventnet$nms$topodb$TopoAPI = class$("com.adventnet.nms.topodb.TopoAPI"))).getMethod("getMOHierarchyForClass", new Class[] {((class$java$lang$String != null) ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String")))});
			$method_getMembersOfGroup_52 = ((class$com$adventnet$nms$topodb$TopoAPI != null) ? class$com$adventnet$nms$topodb$TopoAPI : (class$com$adventnet$nms$topodb$TopoAPI = class$("com.adventnet.nms.topodb.TopoAPI"))).getMethod("getMembersOfGroup", new Class[] {((class$java$lang$String != null) ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String")))});
			$method_getNet_53 = ((class$com$adventnet$nms$topodb$TopoAPI != null) ? class$com$adventnet$nms$topodb$TopoAPI : (class$com$adventnet$nms$topodb$TopoAPI = class$("com.adventnet.nms.topodb.TopoAPI"))).getMethod("getNet", new Class[] {((class$java$lang$String != null) ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String")))});
			$method_getNetworks_54 = ((class$com$adventnet$nms$topodb$TopoAPI != null) ? class$com$adventnet$nms$topodb$TopoAPI : (class$com$adventnet$nms$topodb$TopoAPI = class$("com.adventnet.nms.topodb.TopoAPI"))).getMethod("getNetworks", new Class[] {});
			$method_getNode_55 = ((class$com$adventnet$nms$topodb$TopoAPI != null) ? class$com$adventnet$nms$topodb$TopoAPI : (class$com$adventnet$nms$topodb$TopoAPI = class$("com.adventnet.nms.topodb.TopoAPI"))).getMethod("getNode", new Class[] {((class$java$lang$String != null) ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String")))});
			$method_getNodeNameByIP_56 = ((class$com$adventnet$nms$topodb$TopoAPI != null) ? class$com$adventnet$nms$topodb$TopoAPI : (class$com$adventnet$nms$topodb$TopoAPI = class$("com.adventnet.nms.topodb.TopoAPI"))).getMethod("getNodeNameByIP", new Class[] {((class$java$lang$String != null) ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String")))});
			$method_getNodeProperties_57 = ((class$com$adventnet$nms$topodb$TopoAPI != null) ? class$com$adventnet$nms$topodb$TopoAPI : (class$com$adventnet$nms$topodb$TopoAPI = class$("com.adventnet.nms.topodb.TopoAPI"))).getMethod("getNodeProperties", new Class[] {((class$java$lang$String != null) ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String")))});
			$method_getNodes_58 = ((class$com$adventnet$nms$topodb$TopoAPI != null) ? class$com$adventnet$nms$topodb$TopoAPI : (class$com$adventnet$nms$topodb$TopoAPI = class$("com.adventnet.nms.topodb.TopoAPI"))).getMethod("getNodes", new Class[] {});
			$method_getNodesOfNetwork_59 = ((class$com$adventnet$nms$topodb$TopoAPI != null) ? class$com$adventnet$nms$topodb$TopoAPI : (class$com$adventnet$nms$topodb$TopoAPI = class$("com.adventnet.nms.topodb.TopoAPI"))).getMethod("getNodesOfNetwork", new Class[] {((class$java$lang$String != null) ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String")))});
			$method_getNumInterfaces_60 = ((class$com$adventnet$nms$topodb$TopoAPI != null) ? class$com$adventnet$nms$topodb$TopoAPI : (class$com$adventnet$nms$topodb$TopoAPI = class$("com.adventnet.nms.topodb.TopoAPI"))).getMethod("getNumInterfaces", new Class[] {});
			$method_getNumNetworks_61 = ((class$com$adventnet$nms$topodb$TopoAPI != null) ? class$com$adventnet$nms$topodb$TopoAPI : (class$com$adventnet$nms$topodb$TopoAPI = class$("com.adventnet.nms.topodb.TopoAPI"))).getMethod("getNumNetworks", new Class[] {});
			$method_getNumNodes_62 = ((class$com$adventnet$nms$topodb$TopoAPI != null) ? class$com$adventnet$nms$topodb$TopoAPI : (class$com$adventnet$nms$topodb$TopoAPI = class$("com.adventnet.nms.topodb.TopoAPI"))).getMethod("getNumNodes", new Class[] {});
			$method_getNumObjects_63 = ((class$com$adventnet$nms$topodb$TopoAPI != null) ? class$com$adventnet$nms$topodb$TopoAPI : (class$com$adventnet$nms$topodb$TopoAPI = class$("com.adventnet.nms.topodb.TopoAPI"))).getMethod("getNumObjects", new Class[] {});
			// The one-argument getObjectNamesWithProps comes from CommonAPI, while the next line
			// resolves the (Properties, boolean) overload from TopoAPI.
			$method_getObjectNamesWithProps_64 = ((class$com$adventnet$nms$util$CommonAPI != null) ? class$com$adventnet$nms$util$CommonAPI : (class$com$adventnet$nms$util$CommonAPI = class$("com.adventnet.nms.util.CommonAPI"))).getMethod("getObjectNamesWithProps", new Class[] {((class$java$util$Properties != null) ? class$java$util$Properties : (class$java$util$Properties = class$("java.util.Properties")))});
			$method_getObjectNamesWithProps_65 = ((class$com$adventnet$nms$topodb$TopoAPI != null) ? class$com$adventnet$nms$topodb$TopoAPI : (class$com$adventnet$nms$topodb$TopoAPI = class$("com.adventnet.nms.topodb.TopoAPI"))).getMethod("getObjectNamesWithProps", new Class[] {((class$java$util$Properties != null) ? class$java$util$Properties : (class$java$util$Properties = class$("java.util.Properties"))), Boolean.TYPE});
			$method_getObjects_66 = ((class$com$adventnet$nms$topodb$TopoAPI != null) ? class$com$adventnet$nms$topodb$TopoAPI : (class$com$adventnet$nms$topodb$TopoAPI = class$("com.adventnet.nms.topodb.TopoAPI"))).getMethod("getObjects", new Class[] {((class$java$lang$String != null) ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))), ((class$java$util$Properties != null) ? class$java$util$Properties : (class$java$util$Properties = class$("java.util.Properties")))});
			// The third and last lookup resolved on CommonAPI.
			$method_getPropertiesOfObject_67 = ((class$com$adventnet$nms$util$CommonAPI != null) ? class$com$adventnet$nms$util$CommonAPI : (class$com$adventnet$nms$util$CommonAPI = class$("com.adventnet.nms.util.CommonAPI"))).getMethod("getPropertiesOfObject", new Class[] {((class$java$lang$String != null) ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String")))});
			$method_getSeedFileParameters_68 = ((class$com$adventnet$nms$topodb$TopoAPI != null) ? class$com$adventnet$nms$topodb$TopoAPI : (class$com$adventnet$nms$topodb$TopoAPI = class$("com.adventnet.nms.topodb.TopoAPI"))).getMethod("getSeedFileParameters", new Class[] {});
			$method_isInitialized_69 = ((class$com$adventnet$nms$topodb$TopoAPI != null) ? class$com$adventnet$nms$topodb$TopoAPI : (class$com$adventnet$nms$topodb$TopoAPI = class$("com.adventnet.nms.topodb.TopoAPI"))).getMethod("isInitialized", new Class[] {});
			$method_isManagedObjectPresent_70 = ((class$com$adventnet$nms$topodb$TopoAPI != null) ? class$com$adventnet$nms$topodb$TopoAPI : (class$com$adventnet$nms$topodb$TopoAPI = class$("com.adventnet.nms.topodb.TopoAPI"))).getMethod("isManagedObjectPresent", new Class[] {((class$java$lang$String != null) ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String")))});
			// lock takes ManagedObject followed by two Integer.TYPE entries, so a call with two
			// boxed Integers matches it.
			$method_lock_71 = ((class$com$adventnet$nms$topodb$TopoAPI != null) ? class$com$adventnet$nms$topodb$TopoAPI : (class$com$adventnet$nms$topodb$TopoAPI = class$("com.adventnet.nms.topodb.TopoAPI"))).getMethod("lock", new Class[] {((class$com$adventnet$nms$topodb$ManagedObject != null) ? class$com$adventnet$nms$topodb$ManagedObject : (class$com$adventnet$nms$topodb$ManagedObject = class$("com.adventnet.nms.topodb.ManagedObject"))), Integer.TYPE, Integer.TYPE});
			$method_pollStatus_72 = ((class$com$adventnet$nms$topodb$TopoAPI != null) ? class$com$adventnet$nms$topodb$TopoAPI : (class$com$adventnet$nms$topodb$TopoAPI = class$("com.adventnet.nms.topodb.TopoAPI"))).getMethod("pollStatus", new Class[] {((class$java$util$Properties != null) ? class$java$util$Properties : (class$java$util$Properties = class$("java.util.Properties")))});
			$method_refreshObject_73 = ((class$com$adventnet$nms$topodb$TopoAPI != null) ? class$com$adventnet$nms$topodb$TopoAPI : (class$com$adventnet$nms$topodb$TopoAPI = class$("com.adventnet.nms.topodb.TopoAPI"))).getMethod("refreshObject", new Class[] {((class$com$adventnet$nms$topodb$ManagedObject != null) ? class$com$adventnet$nms$topodb$ManagedObject : (class$com$adventnet$nms$topodb$ManagedObject = class$("com.adventnet.nms.topodb.ManagedObject")))});
			$method_register_74 = ((class$com$adventnet$nms$topodb$TopoAPI != null) ? class$com$adventnet$nms$topodb$TopoAPI : (class$com$adventnet$nms$topodb$TopoAPI = class$("com.adventnet.nms.topodb.TopoAPI"))).getMethod("register", new Class[] {((class$com$adventnet$nms$topodb$TopoActionListener != null) ? class$com$adventnet$nms$topodb$TopoActionListener : (class$com$adventnet$nms$topodb$TopoActionListener = class$("com.adventnet.nms.topodb.TopoActionListener")))});
			$method_register_75 = ((class$com$adventnet$nms$topodb$TopoAPI != null) ? class$com$adventnet$nms$topodb$TopoAPI : (class$com$adventnet$nms$topodb$TopoAPI = class$("com.adventnet.nms.topodb.TopoAPI"))).getMethod("register", new Class[] {((class$com$adventnet$nms$topodb$TopoObserver != null) ? class$com$adventnet$nms$topodb$TopoObserver : (class$com$adventnet$nms$topodb$TopoObserver = class$("com.adventnet.nms.topodb.TopoObserver")))});
			$method_registerNotificationFilter_76 = ((class$com$adventnet$nms$topodb$TopoAPI != null) ? class$com$adventnet$nms$topodb$TopoAPI : (class$com$adventnet$nms$topodb$TopoAPI = class$("com.adventnet.nms.topodb.TopoAPI"))).getMethod("registerNotificationFilter", new Class[] {((class$com$adventnet$nms$topodb$TopoNotificationFilter != null) ? class$com$adventnet$nms$topodb$TopoNotificationFilter : (class$com$adventnet$nms$topodb$TopoNotificationFilter = class$("com.adventnet.nms.topodb.TopoNotificationFilter")))});
			$method_registerTopoSubscriber_77 = ((class$com$adventnet$nms$topodb$TopoAPI != null) ? class$com$adventnet$nms$topodb$TopoAPI : (class$com$adventnet$nms$topodb$TopoAPI = class$("com.adventnet.nms.topodb.TopoAPI"))).getMethod("registerTopoSubscriber", new Class[] {((class$com$adventnet$nms$topodb$TopoSubscriber != null) ? class$com$adventnet$nms$topodb$TopoSubscriber : (class$com$adventnet$nms$topodb$TopoSubscriber = class$("com.adventnet.nms.topodb.TopoSubscriber"))), ((class$java$lang$String != null) ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String")))});
			$method_removeAddressRangeToDiscover_78 = ((class$com$adventnet$nms$topodb$TopoAPI != null) ? class$com$adventnet$nms$topodb$TopoAPI : (class$com$adventnet$nms$topodb$TopoAPI = class$("com.adventnet.nms.topodb.TopoAPI"))).getMethod("removeAddressRangeToDiscover", new Class[] {((class$java$lang$String != null) ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))), ((class$java$lang$String != null) ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))), ((class$java$lang$String != null) ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))), ((class$java$lang$String != null) ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String")))});
			$method_removeMOFromGroup_79 = ((class$com$adventnet$nms$topodb$TopoAPI != null) ? class$com$adventnet$nms$topodb$TopoAPI : (class$com$adventnet$nms$topodb$TopoAPI = class$("com.adventnet.nms.topodb.TopoAPI"))).getMethod("removeMOFromGroup", new Class[] {((array$Ljava$lang$String != null) ? array$Ljava$lang$String : (array$Ljava$lang$String = class$("[Ljava.lang.String;"))), ((class$java$lang$String != null) ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String")))});
			$method_removeNodeFromTopoDB_80 = ((class$com$adventnet$nms$topodb$TopoAPI != null) ? class$com$adventnet$nms$topodb$TopoAPI : (class$com$adventnet$nms$topodb$TopoAPI = class$("com.adventnet.nms.topodb.TopoAPI"))).getMethod("removeNodeFromTopoDB", new Class[] {((class$java$lang$String != null) ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String")))});
			$method_removeNodesFromTopoDB_81 = ((class$com$adventnet$nms$topodb$TopoAPI != null) ? class$com$adventnet$nms$topodb$TopoAPI : (class$com$adventnet$nms$topodb$TopoAPI = class$("com.adventnet.nms.topodb.TopoAPI"))).getMethod("removeNodesFromTopoDB", new Class[] {((array$Ljava$lang$String != null) ? array$Ljava$lang$String : (array$Ljava$lang$String = class$("[Ljava.lang.String;")))});
			$method_removeTopoListener_82 = ((class$com$adventnet$nms$topodb$TopoAPI != null) ? class$com$adventnet$nms$topodb$TopoAPI : (class$com$adventnet$nms$topodb$TopoAPI = class$("com.adventnet.nms.topodb.TopoAPI"))).getMethod("removeTopoListener", new Class[] {((class$com$adventnet$nms$topodb$TopoListener != null) ? class$com$adventnet$nms$topodb$TopoListener : (class$com$adventnet$nms$topodb$TopoListener = class$("com.adventnet.nms.topodb.TopoListener")))});
			$method_saveTopoDBState_83 = ((class$com$adventnet$nms$topodb$TopoAPI != null) ? class$com$adventnet$nms$topodb$TopoAPI : (class$com$adventnet$nms$topodb$TopoAPI = class$("com.adventnet.nms.topodb.TopoAPI"))).getMethod("saveTopoDBState", new Class[] {});
			$method_setAddressRangeToDiscover_84 = ((class$com$adventnet$nms$topodb$TopoAPI != null) ? class$com$adventnet$nms$topodb$TopoAPI : (class$com$adventnet$nms$topodb$TopoAPI = class$("com.adventnet.nms.topodb.TopoAPI"))).getMethod("setAddressRangeToDiscover", new Class[] {((class$java$lang$String != null) ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))), ((class$java$lang$String != null) ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))), ((class$java$lang$String != null) ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))), ((class$java$lang$String != null) ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String")))});
			$method_setAutoCommit_85 = ((class$com$adventnet$nms$topodb$TopoAPI != null) ? class$com$adventnet$nms$topodb$TopoAPI : (class$com$adventnet$nms$topodb$TopoAPI = class$("com.adventnet.nms.topodb.TopoAPI"))).getMethod("setAutoCommit", new Class[] {Boolean.TYPE});
			$method_setDisTopoLoggingMode_86 = ((class$com$adventnet$nms$topodb$TopoAPI != null) ? class$com$adventnet$nms$topodb$TopoAPI : (class$com$adventnet$nms$topodb$TopoAPI = class$("com.adventnet.nms.topodb.TopoAPI"))).getMethod("setDisTopoLoggingMode", new Class[] {Boolean.TYPE});
			$method_setDiscover_87 = ((class$com$adventnet$nms$topodb$TopoAPI != null) ? class$com$adventnet$nms$topodb$TopoAPI : (class$com$adventnet$nms$topodb$TopoAPI = class$("com.adventnet.nms.topodb.TopoAPI"))).getMethod("setDiscover", new Class[] {((class$java$lang$String != null) ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))), Boolean.TYPE});
			$method_setDiscoveryParameters_88 = ((class$com$adventnet$nms$topodb$TopoAPI != null) ? class$com$adventnet$nms$topodb$TopoAPI : (class$com$adventnet$nms$topodb$TopoAPI = class$("com.adventnet.nms.topodb.TopoAPI"))).getMethod("setDiscoveryParameters", new Class[] {((class$java$util$Properties != null) ? class$java$util$Properties : (class$java$util$Properties = class$("java.util.Properties")))});
			$method_setGroupForMembers_89 = ((class$com$adventnet$nms$topodb$TopoAPI != null) ? class$com$adventnet$nms$topodb$TopoAPI : (class$com$adventnet$nms$topodb$TopoAPI = class$("com.adventnet.nms.topodb.TopoAPI"))).getMethod("setGroupForMembers", new Class[] {((array$Ljava$lang$String != null) ? array$Ljava$lang$String : (array$Ljava$lang$String = class$("[Ljava.lang.String;"))), ((class$java$lang$String != null) ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String")))});
			$method_setGroupsForMO_90 = ((class$com$adventnet$nms$topodb$TopoAPI != null) ? class$com$adventnet$nms$topodb$TopoAPI : (class$com$adventnet$nms$topodb$TopoAPI = class$("com.adventnet.nms.topodb.TopoAPI"))).getMethod("setGroupsForMO", new Class[] {((class$java$lang$String != null) ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))), ((array$Ljava$lang$String != null) ? array$Ljava$lang$String : (array$Ljava$lang$String = class$("[Ljava.lang.String;"))), Boolean.TYPE});
			$method_setManaged_91 = ((class$com$adventnet$nms$topodb$TopoAPI != null) ? class$com$adventnet$nms$topodb$TopoAPI : (class$com$adventnet$nms$topodb$TopoAPI = class$("com.adventnet.nms.topodb.TopoAPI"))).getMethod("setManaged", new Class[] {((class$java$lang$String != null) ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))), Boolean.TYPE});
			// setManagedAll is resolved twice, once with Network and once with Node as its first
			// parameter type. The boolean second parameter is the same in both.
			$method_setManagedAll_92 = ((class$com$adventnet$nms$topodb$TopoAPI != null) ? class$com$adventnet$nms$topodb$TopoAPI : (class$com$adventnet$nms$topodb$TopoAPI = class$("com.adventnet.nms.topodb.TopoAPI"))).getMethod("setManagedAll", new Class[] {((class$com$adventnet$nms$topodb$Network != null) ? class$com$adventnet$nms$topodb$Network : (class$com$adventnet$nms$topodb$Network = class$("com.adventnet.nms.topodb.Network"))), Boolean.TYPE});
			$method_setManagedAll_93 = ((class$com$adventnet$nms$topodb$TopoAPI != null) ? class$com$adventnet$nms$topodb$TopoAPI : (class$com$adventnet$nms$topodb$TopoAPI = class$("com.adventnet.nms.topodb.TopoAPI"))).getMethod("setManagedAll", new Class[] {((class$com$adventnet$nms$topodb$Node != null) ? class$com$adventnet$nms$topodb$Node : (class$com$adventnet$nms$topodb$Node = class$("com.adventnet.nms.topodb.Node"))), Boolean.TYPE});
			$method_suppressInfoEvents_94 = ((class$com$adventnet$nms$topodb$TopoAPI != null) ? class$com$adventnet$nms$topodb$TopoAPI : (class$com$adventnet$nms$topodb$TopoAPI = class$("com.adventnet.nms.topodb.TopoAPI"))).getMethod("suppressInfoEvents", new Class[] {Boolean.TYPE});
			$method_unlock_95 = ((class$com$adventnet$nms$topodb$TopoAPI != null) ? class$com$adventnet$nms$topodb$TopoAPI : (class$com$adventnet$nms$topodb$TopoAPI = class$("com.adventnet.nms.topodb.TopoAPI"))).getMethod("unlock", new Class[] {((class$com$adventnet$nms$topodb$ManagedObject != null) ? class$com$adventnet$nms$topodb$ManagedObject : (class$com$adventnet$nms$topodb$ManagedObject = class$("com.adventnet.nms.topodb.ManagedObject")))});
			$method_unregister_96 = ((class$com$adventnet$nms$topodb$TopoAPI != null) ? class$com$adventnet$nms$topodb$TopoAPI : (class$com$adventnet$nms$topodb$TopoAPI = class$("com.adventnet.nms.topodb.TopoAPI"))).getMethod("unregister", new Class[] {((class$com$adventnet$nms$topodb$TopoActionListener != null) ? class$com$adventnet$nms$topodb$TopoActionListener : (class$com$adventnet$nms$topodb$TopoActionListener = class$("com.adventnet.nms.topodb.TopoActionListener")))});
			$method_unregister_97 = ((class$com$adventnet$nms$topodb$TopoAPI != null) ? class$com$adventnet$nms$topodb$TopoAPI : (class$com$adventnet$nms$topodb$TopoAPI = class$("com.adventnet.nms.topodb.TopoAPI"))).getMethod("unregister", new Class[] {((class$com$adventnet$nms$topodb$TopoObserver != null) ? class$com$adventnet$nms$topodb$TopoObserver : (class$com$adventnet$nms$topodb$TopoObserver = class$("com.adventnet.nms.topodb.TopoObserver")))});
			$method_unregisterNotificationFilter_98 = ((class$com$adventnet$nms$topodb$TopoAPI != null) ? class$com$adventnet$nms$topodb$TopoAPI : (class$com$adventnet$nms$topodb$TopoAPI = class$("com.adventnet.nms.topodb.TopoAPI"))).getMethod("unregisterNotificationFilter", new Class[] {((class$com$adventnet$nms$topodb$TopoNotificationFilter != null) ? class$com$adventnet$nms$topodb$TopoNotificationFilter : (class$com$adventnet$nms$topodb$TopoNotificationFilter = class$("com.adventnet.nms.topodb.TopoNotificationFilter")))});
			$method_updateObject_99 = ((class$com$adventnet$nms$topodb$TopoAPI != null) ? class$com$adventnet$nms$topodb$TopoAPI : (class$com$adventnet$nms$topodb$TopoAPI = class$("com.adventnet.nms.topodb.TopoAPI"))).getMethod("updateObject", new Class[] {((class$com$adventnet$nms$topodb$ManagedObject != null) ? class$com$adventnet$nms$topodb$ManagedObject : (class$com$adventnet$nms$topodb$ManagedObject = class$("com.adventnet.nms.topodb.ManagedObject")))});
			$method_updateObject_100 = ((class$com$adventnet$nms$topodb$TopoAPI != null) ? class$com$adventnet$nms$topodb$TopoAPI : (class$com$adventnet$nms$topodb$TopoAPI = class$("com.adventnet.nms.topodb.TopoAPI"))).getMethod("updateObject", new Class[] {((class$com$adventnet$nms$topodb$ManagedObject != null) ? class$com$adventnet$nms$topodb$ManagedObject : (class$com$adventnet$nms$topodb$ManagedObject = class$("com.adventnet.nms.topodb.ManagedObject"))), Boolean.TYPE});
			$method_updateObject_101 = ((class$com$adventnet$nms$topodb$TopoAPI != null) ? class$com$adventnet$nms$topodb$TopoAPI : (class$com$adventnet$nms$topodb$TopoAPI = class$("com.adventnet.nms.topodb.TopoAPI"))).getMethod("updateObject", new Class[] {((class$com$adventnet$nms$topodb$ManagedObject != null) ? class$com$adventnet$nms$topodb$ManagedObject : (class$com$adventnet$nms$topodb$ManagedObject = class$("com.adventnet.nms.topodb.ManagedObject"))), Boolean.TYPE, Boolean.TYPE});
			$method_updateStatus_102 = ((class$com$adventnet$nms$topodb$TopoAPI != null) ? class$com$adventnet$nms$topodb$TopoAPI : (class$com$adventnet$nms$topodb$TopoAPI = class$("com.adventnet.nms.topodb.TopoAPI"))).getMethod("updateStatus", new Class[] {((class$java$lang$String != null) ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))), Integer.TYPE});
		} catch (NoSuchMethodException e) {
			// Only NoSuchMethodException is handled here. A ClassNotFoundException inside class$
			// becomes NoClassDefFoundError, an Error this catch does not take, so class
			// initialization fails instead of falling back.
			useNewInvoke = false;
		}
	}


   /**
    * Leaves the inherited ref unset. When a stub is read from a serialized stream, RemoteObject's
    * deserialization fills ref, and that is how a stub built this way gets a reference to call
    * through.
    */
   public TopoDB_Stub() { }

   /**
    * Binds the stub to a given RemoteRef; both call paths in every forwarding method go through
    * this ref.
    */
   public TopoDB_Stub(RemoteRef ref) {
      super(ref);
   }

   /**
    * Forwards addNetwork as operations[0] and returns the server's boolean. New path: both strings
    * go into an Object[] and the Object result is unboxed from Boolean. Old path: the strings are
    * written with writeObject in parameter order, and the reply is one readBoolean.
    */
   public boolean addNetwork(String first, String second) throws UserTransactionException, NmsStorageException, RemoteException {
      // The outer try only sorts exceptions. The catches below rethrow RuntimeException and
      // RemoteException first, then this method's declared checked exceptions, and wrap anything
      // else.
      try {
         if(useNewInvoke) {
            // ref.invoke returns the remote return value as an Object, which is a Boolean for a
            // boolean method, so the cast and booleanValue recover the primitive. The long is this
            // invoke overload's method-hash parameter, fixed for addNetwork.
            Object result = this.ref.invoke(this, $method_addNetwork_0, new Object[]{first, second}, 2475229367370966647L);
            return ((Boolean)result).booleanValue();
         } else {
            // Index 0 selects addNetwork(String, String) in operations. Together with
            // interfaceHash it identifies the method on the old path.
            RemoteCall call = this.ref.newCall(this, operations, 0, interfaceHash);

            try {
               // Arguments must be fully written before ref.invoke(call) sends the call. An
               // IOException while writing becomes MarshalException, a RemoteException subtype, so
               // the outer catch passes it on unchanged.
               ObjectOutput out = call.getOutputStream();
               out.writeObject(first);
               out.writeObject(second);
            } catch (IOException e) {
               throw new MarshalException("error marshalling arguments", e);
            }

            // Sends the call and blocks for the reply. Only after it returns does the call's input
            // stream hold the result.
            this.ref.invoke(call);

            boolean returnValue;
            try {
               ObjectInput in = call.getInputStream();
               // A boolean return comes back as a single byte read by readBoolean: 1 for true, 0
               // for false. No object is involved.
               returnValue = in.readBoolean();
            } catch (IOException e) {
               throw new UnmarshalException("error unmarshalling return", e);
            } finally {
               // done releases the call and sits in finally, so it runs whether reading succeeds
               // or throws.
               this.ref.done(call);
            }

            return returnValue;
         }
      } catch (RuntimeException e) {
         // Caught first so the final catch(Exception) cannot wrap unchecked exceptions, including
         // a ClassCastException from a result cast.
         throw e;
      } catch (RemoteException e) {
         // Also covers MarshalException, UnmarshalException and UnexpectedException, which all
         // extend RemoteException, so they reach the caller unwrapped.
         throw e;
      } catch (UserTransactionException e) {
         throw e;
      } catch (NmsStorageException e) {
         throw e;
      } catch (Exception e) {
         // Reached only by checked exceptions outside the throws clause, which invoke can surface
         // because it is declared to throw Exception. UnexpectedException is itself a
         // RemoteException, so the method never throws beyond its declaration.
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }

   /**
    * Forwards addNode(ManagedObject) as operations[1] and returns a boolean. On the old path the
    * whole object goes through writeObject. Anything in it that the stream cannot serialize raises
    * an IOException, which surfaces as MarshalException.
    */
   public boolean addNode(ManagedObject managedObject) throws UserTransactionException, NmsStorageException, RemoteException {
      try {
         if(useNewInvoke) {
            // The one-element array carries the object unchanged. The reply is a Boolean that is
            // unboxed on the next line.
            Object result = this.ref.invoke(this, $method_addNode_1, new Object[]{managedObject}, 6189380898377825912L);
            return ((Boolean)result).booleanValue();
         } else {
            // Index 1 is the one-argument addNode. The three- to five-argument forms use indices 2
            // to 4, so an index mix-up would reach a different overload.
            RemoteCall call = this.ref.newCall(this, operations, 1, interfaceHash);

            try {
               ObjectOutput out = call.getOutputStream();
               out.writeObject(managedObject);
            } catch (IOException e) {
               throw new MarshalException("error marshalling arguments", e);
            }

            this.ref.invoke(call);

            boolean returnValue;
            try {
               ObjectInput in = call.getInputStream();
               // The boolean reply is one byte on the old path, the same encoding as every other
               // boolean method here.
               returnValue = in.readBoolean();
            } catch (IOException e) {
               throw new UnmarshalException("error unmarshalling return", e);
            } finally {
               this.ref.done(call);
            }

            return returnValue;
         }
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (UserTransactionException e) {
         throw e;
      } catch (NmsStorageException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }

   /**
    * Forwards addNode with two flags as operations[2] and returns a String. For example,
    * addNode(mo, true, false) sends mo followed by the bytes 1 and 0 on the old path, and
    * Object[]{mo, TRUE, FALSE} on the new path.
    */
   public String addNode(ManagedObject managedObject, boolean flag1, boolean flag2) throws UserTransactionException, NmsStorageException, RemoteException {
      try {
         if(useNewInvoke) {
            // The Object[] can hold only objects, so each boolean is boxed into a Boolean.
            // Positions must follow the parameter order that $method_addNode_2 declares.
            Object result = this.ref.invoke(this, $method_addNode_2, new Object[]{managedObject, new Boolean(flag1), new Boolean(flag2)}, -3429097954269035519L);
            return (String)result;
         } else {
            // Index 2, the (ManagedObject, boolean, boolean) overload.
            RemoteCall call = this.ref.newCall(this, operations, 2, interfaceHash);

            try {
               ObjectOutput out = call.getOutputStream();
               // Write order must match parameter order: the object first, then flag1, then flag2,
               // each flag as one raw byte with no type tag.
               out.writeObject(managedObject);
               out.writeBoolean(flag1);
               out.writeBoolean(flag2);
            } catch (IOException e) {
               throw new MarshalException("error marshalling arguments", e);
            }

            this.ref.invoke(call);

            String returnValue;
            try {
               ObjectInput in = call.getInputStream();
               // readObject can also fail with ClassNotFoundException when the reply names a class
               // this side cannot load. That and IOException both become UnmarshalException. A
               // null reply passes the String cast as null.
               returnValue = (String)in.readObject();
            } catch (IOException e) {
               throw new UnmarshalException("error unmarshalling return", e);
            } catch (ClassNotFoundException e) {
               throw new UnmarshalException("error unmarshalling return", e);
            } finally {
               this.ref.done(call);
            }

            return returnValue;
         }
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (UserTransactionException e) {
         throw e;
      } catch (NmsStorageException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }

   /**
    * Forwards the three-flag addNode as operations[3] and returns a String. The old path writes
    * the object and then three single-byte booleans, for example 1, 1, 0 for (true, true, false).
    */
   public String addNode(ManagedObject managedObject, boolean flag1, boolean flag2, boolean flag3) throws UserTransactionException, NmsStorageException, RemoteException {
      try {
         if(useNewInvoke) {
            // Three Booleans follow the object, matching the three Boolean.TYPE entries used when
            // $method_addNode_3 was looked up.
            Object result = this.ref.invoke(this, $method_addNode_3, new Object[]{managedObject, new Boolean(flag1), new Boolean(flag2), new Boolean(flag3)}, 4963098405136616392L);
            return (String)result;
         } else {
            // Index 3; the extra writeBoolean below is the only difference from index 2.
            RemoteCall call = this.ref.newCall(this, operations, 3, interfaceHash);

            try {
               ObjectOutput out = call.getOutputStream();
               out.writeObject(managedObject);
               out.writeBoolean(flag1);
               out.writeBoolean(flag2);
               out.writeBoolean(flag3);
            } catch (IOException e) {
               throw new MarshalException("error marshalling arguments", e);
            }

            this.ref.invoke(call);

            String returnValue;
            try {
               ObjectInput in = call.getInputStream();
               // The String result is read as an object, so it may be null. A non-String reply
               // fails the cast with ClassCastException, which the first catch rethrows.
               returnValue = (String)in.readObject();
            } catch (IOException e) {
               throw new UnmarshalException("error unmarshalling return", e);
            } catch (ClassNotFoundException e) {
               throw new UnmarshalException("error unmarshalling return", e);
            } finally {
               this.ref.done(call);
            }

            return returnValue;
         }
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (UserTransactionException e) {
         throw e;
      } catch (NmsStorageException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }

   /**
    * Forwards the four-flag addNode as operations[4] and returns a String. For example, (mo,
    * false, false, true, true) goes on the old path as mo then the bytes 0, 0, 1, 1.
    */
   public String addNode(ManagedObject managedObject, boolean flag1, boolean flag2, boolean flag3, boolean flag4) throws UserTransactionException, NmsStorageException, RemoteException {
      try {
         if(useNewInvoke) {
            // Four boxed flags match the four Boolean.TYPE entries of this overload's lookup.
            Object result = this.ref.invoke(this, $method_addNode_4, new Object[]{managedObject, new Boolean(flag1), new Boolean(flag2), new Boolean(flag3), new Boolean(flag4)}, 20251095676412055L);
            return (String)result;
         } else {
            // Index 4, the last of the four addNode entries in operations.
            RemoteCall call = this.ref.newCall(this, operations, 4, interfaceHash);

            try {
               ObjectOutput out = call.getOutputStream();
               // One writeObject followed by four writeBoolean calls. Dropping or reordering a
               // write would shift every later value the server reads.
               out.writeObject(managedObject);
               out.writeBoolean(flag1);
               out.writeBoolean(flag2);
               out.writeBoolean(flag3);
               out.writeBoolean(flag4);
            } catch (IOException e) {
               throw new MarshalException("error marshalling arguments", e);
            }

            this.ref.invoke(call);

            String returnValue;
            try {
               ObjectInput in = call.getInputStream();
               returnValue = (String)in.readObject();
            } catch (IOException e) {
               throw new UnmarshalException("error unmarshalling return", e);
            } catch (ClassNotFoundException e) {
               throw new UnmarshalException("error unmarshalling return", e);
            } finally {
               this.ref.done(call);
            }

            return returnValue;
         }
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (UserTransactionException e) {
         throw e;
      } catch (NmsStorageException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }

   /**
    * Forwards the two-string addNodeToTopoDB as operations[5] and returns a boolean. Its wire
    * layout is the same as addNetwork's, only the index differs.
    */
   public boolean addNodeToTopoDB(String first, String second) throws UserTransactionException, NmsStorageException, RemoteException {
      try {
         if(useNewInvoke) {
            // Both strings go unchanged in the argument array; the Boolean reply is unboxed.
            Object result = this.ref.invoke(this, $method_addNodeToTopoDB_5, new Object[]{first, second}, 91794261587004230L);
            return ((Boolean)result).booleanValue();
         } else {
            // Index 5; the four-argument overload is 6.
            RemoteCall call = this.ref.newCall(this, operations, 5, interfaceHash);

            try {
               ObjectOutput out = call.getOutputStream();
               out.writeObject(first);
               out.writeObject(second);
            } catch (IOException e) {
               throw new MarshalException("error marshalling arguments", e);
            }

            this.ref.invoke(call);

            boolean returnValue;
            try {
               ObjectInput in = call.getInputStream();
               returnValue = in.readBoolean();
            } catch (IOException e) {
               throw new UnmarshalException("error unmarshalling return", e);
            } finally {
               this.ref.done(call);
            }

            return returnValue;
         }
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (UserTransactionException e) {
         throw e;
      } catch (NmsStorageException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }

   /**
    * Forwards the four-argument addNodeToTopoDB as operations[6]: three strings, then an int, and
    * a boolean reply.
    */
   public boolean addNodeToTopoDB(String first, String second, String third, int number) throws UserTransactionException, NmsStorageException, RemoteException {
      try {
         if(useNewInvoke) {
            // The int is boxed as Integer to fit the Object[]; for example, 161 travels as
            // Integer(161).
            Object result = this.ref.invoke(this, $method_addNodeToTopoDB_6, new Object[]{first, second, third, new Integer(number)}, -8894549851503865998L);
            return ((Boolean)result).booleanValue();
         } else {
            // Index 6, the (String, String, String, int) overload.
            RemoteCall call = this.ref.newCall(this, operations, 6, interfaceHash);

            try {
               ObjectOutput out = call.getOutputStream();
               out.writeObject(first);
               out.writeObject(second);
               out.writeObject(third);
               // writeInt sends the int as four big-endian bytes, so 161 goes out as 00 00 00 A1
               // after the three string objects.
               out.writeInt(number);
            } catch (IOException e) {
               throw new MarshalException("error marshalling arguments", e);
            }

            this.ref.invoke(call);

            boolean returnValue;
            try {
               ObjectInput in = call.getInputStream();
               returnValue = in.readBoolean();
            } catch (IOException e) {
               throw new UnmarshalException("error unmarshalling return", e);
            } finally {
               this.ref.done(call);
            }

            return returnValue;
         }
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (UserTransactionException e) {
         throw e;
      } catch (NmsStorageException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }

   /**
    * Forwards the three-string addNodesToTopoDB as operations[7] and returns a boolean. It shares
    * its name with index 8, which takes a String[].
    */
   public boolean addNodesToTopoDB(String first, String second, String third) throws UserTransactionException, NmsStorageException, RemoteException {
      try {
         if(useNewInvoke) {
            // The three strings are sent in parameter order.
            Object result = this.ref.invoke(this, $method_addNodesToTopoDB_7, new Object[]{first, second, third}, -2299887090045086930L);
            return ((Boolean)result).booleanValue();
         } else {
            // Index 7, the (String, String, String) form.
            RemoteCall call = this.ref.newCall(this, operations, 7, interfaceHash);

            try {
               ObjectOutput out = call.getOutputStream();
               out.writeObject(first);
               out.writeObject(second);
               out.writeObject(third);
            } catch (IOException e) {
               throw new MarshalException("error marshalling arguments", e);
            }

            this.ref.invoke(call);

            boolean returnValue;
            try {
               ObjectInput in = call.getInputStream();
               returnValue = in.readBoolean();
            } catch (IOException e) {
               throw new UnmarshalException("error unmarshalling return", e);
            } finally {
               this.ref.done(call);
            }

            return returnValue;
         }
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (UserTransactionException e) {
         throw e;
      } catch (NmsStorageException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }

   /**
    * Forwards addNodesToTopoDB(String[], String) as operations[8] and returns a boolean. The array
    * is one argument, one Object[] slot on the new path and one writeObject on the old path.
    */
   public boolean addNodesToTopoDB(String[] values, String second) throws UserTransactionException, NmsStorageException, RemoteException {
      try {
         if(useNewInvoke) {
            // values occupies one slot of the outer Object[] rather than being spread out, so the
            // handle receives exactly two arguments.
            Object result = this.ref.invoke(this, $method_addNodesToTopoDB_8, new Object[]{values, second}, -9115343894650641010L);
            return ((Boolean)result).booleanValue();
         } else {
            // Index 8, the array form of addNodesToTopoDB.
            RemoteCall call = this.ref.newCall(this, operations, 8, interfaceHash);

            try {
               ObjectOutput out = call.getOutputStream();
               // The whole String[] is written as one stream object, with its length and elements,
               // before the second string.
               out.writeObject(values);
               out.writeObject(second);
            } catch (IOException e) {
               throw new MarshalException("error marshalling arguments", e);
            }

            this.ref.invoke(call);

            boolean returnValue;
            try {
               ObjectInput in = call.getInputStream();
               returnValue = in.readBoolean();
            } catch (IOException e) {
               throw new UnmarshalException("error unmarshalling return", e);
            } finally {
               this.ref.done(call);
            }

            return returnValue;
         }
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (UserTransactionException e) {
         throw e;
      } catch (NmsStorageException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }

   /**
    * Forwards addObject(ManagedObject) as operations[9] and returns a boolean; the object travels
    * whole through writeObject.
    */
   public boolean addObject(ManagedObject managedObject) throws UserTransactionException, NmsStorageException, RemoteException {
      try {
         if(useNewInvoke) {
            // One-argument call; the Boolean reply is unboxed.
            Object result = this.ref.invoke(this, $method_addObject_9, new Object[]{managedObject}, -1981957838206659378L);
            return ((Boolean)result).booleanValue();
         } else {
            // Index 9; the flagged addObject overloads are 10 and 11 and return a String instead.
            RemoteCall call = this.ref.newCall(this, operations, 9, interfaceHash);

            try {
               ObjectOutput out = call.getOutputStream();
               out.writeObject(managedObject);
            } catch (IOException e) {
               throw new MarshalException("error marshalling arguments", e);
            }

            this.ref.invoke(call);

            boolean returnValue;
            try {
               ObjectInput in = call.getInputStream();
               returnValue = in.readBoolean();
            } catch (IOException e) {
               throw new UnmarshalException("error unmarshalling return", e);
            } finally {
               this.ref.done(call);
            }

            return returnValue;
         }
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (UserTransactionException e) {
         throw e;
      } catch (NmsStorageException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }

   /**
    * Forwards addObject with one flag as operations[10] and returns a String. For example, (mo,
    * true) goes on the old path as mo then the byte 1.
    */
   public String addObject(ManagedObject managedObject, boolean flag1) throws UserTransactionException, NmsStorageException, RemoteException {
      try {
         if(useNewInvoke) {
            // The single flag is boxed as Boolean, matching the one Boolean.TYPE in this
            // overload's lookup.
            Object result = this.ref.invoke(this, $method_addObject_10, new Object[]{managedObject, new Boolean(flag1)}, -7744829350437548288L);
            return (String)result;
         } else {
            // Index 10.
            RemoteCall call = this.ref.newCall(this, operations, 10, interfaceHash);

            try {
               ObjectOutput out = call.getOutputStream();
               out.writeObject(managedObject);
               out.writeBoolean(flag1);
            } catch (IOException e) {
               throw new MarshalException("error marshalling arguments", e);
            }

            this.ref.invoke(call);

            String returnValue;
            try {
               ObjectInput in = call.getInputStream();
               // The String result comes back as an object. Both readObject failure types become
               // UnmarshalException.
               returnValue = (String)in.readObject();
            } catch (IOException e) {
               throw new UnmarshalException("error unmarshalling return", e);
            } catch (ClassNotFoundException e) {
               throw new UnmarshalException("error unmarshalling return", e);
            } finally {
               this.ref.done(call);
            }

            return returnValue;
         }
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (UserTransactionException e) {
         throw e;
      } catch (NmsStorageException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }

   /**
    * Forwards addObject with two flags as operations[11] and returns a String. The old path writes
    * the object, then two one-byte booleans.
    */
   public String addObject(ManagedObject managedObject, boolean flag1, boolean flag2) throws UserTransactionException, NmsStorageException, RemoteException {
      try {
         if(useNewInvoke) {
            // Two boxed flags follow the object in parameter order.
            Object result = this.ref.invoke(this, $method_addObject_11, new Object[]{managedObject, new Boolean(flag1), new Boolean(flag2)}, -3509043528994242509L);
            return (String)result;
         } else {
            // Index 11, the last addObject entry.
            RemoteCall call = this.ref.newCall(this, operations, 11, interfaceHash);

            try {
               ObjectOutput out = call.getOutputStream();
               out.writeObject(managedObject);
               out.writeBoolean(flag1);
               out.writeBoolean(flag2);
            } catch (IOException e) {
               throw new MarshalException("error marshalling arguments", e);
            }

            this.ref.invoke(call);

            String returnValue;
            try {
               ObjectInput in = call.getInputStream();
               returnValue = (String)in.readObject();
            } catch (IOException e) {
               throw new UnmarshalException("error unmarshalling return", e);
            } catch (ClassNotFoundException e) {
               throw new UnmarshalException("error unmarshalling return", e);
            } finally {
               this.ref.done(call);
            }

            return returnValue;
         }
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (UserTransactionException e) {
         throw e;
      } catch (NmsStorageException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }

   /**
    * Forwards addObjects as operations[12]: a String and a Vector, no return value. The whole
    * Vector is sent as one object, so every element must be serializable or writeObject fails with
    * MarshalException.
    */
   public void addObjects(String first, Vector objects) throws UserTransactionException, NmsStorageException, RemoteException {
      try {
         if(useNewInvoke) {
            // The Object that invoke returns is ignored because the method is void.
            this.ref.invoke(this, $method_addObjects_12, new Object[]{first, objects}, 266705433446996706L);
         } else {
            // Index 12.
            RemoteCall call = this.ref.newCall(this, operations, 12, interfaceHash);

            try {
               ObjectOutput out = call.getOutputStream();
               out.writeObject(first);
               out.writeObject(objects);
            } catch (IOException e) {
               throw new MarshalException("error marshalling arguments", e);
            }

            // With no result to read, the old path goes from invoke straight to done without
            // opening the input stream.
            this.ref.invoke(call);
            this.ref.done(call);
         }

      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (UserTransactionException e) {
         throw e;
      } catch (NmsStorageException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }

   /**
    * Forwards addTopoListener as operations[13], no return value. Only RemoteException is
    * declared, so the catch chain has no application-specific entries.
    */
   public void addTopoListener(TopoListener listener) throws RemoteException {
      try {
         if(useNewInvoke) {
            // The listener is passed as the single argument; the result is ignored.
            this.ref.invoke(this, $method_addTopoListener_13, new Object[]{listener}, -3201154133072175957L);
         } else {
            // Index 13; removeTopoListener is index 82.
            RemoteCall call = this.ref.newCall(this, operations, 13, interfaceHash);

            try {
               ObjectOutput out = call.getOutputStream();
               out.writeObject(listener);
            } catch (IOException e) {
               throw new MarshalException("error marshalling arguments", e);
            }

            this.ref.invoke(call);
            this.ref.done(call);
         }

      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (Exception e) {
         // Any checked exception other than RemoteException is wrapped here, since this method
         // declares no other.
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }

   /**
    * Forwards changeDiscInterval as operations[14] and returns a boolean. For example, ("x", 300)
    * sends the string, then the int 300 as 00 00 01 2C on the old path.
    */
   public boolean changeDiscInterval(String name, int interval) throws RemoteException {
      try {
         if(useNewInvoke) {
            // The interval is boxed as Integer because the array holds objects only.
            Object result = this.ref.invoke(this, $method_changeDiscInterval_14, new Object[]{name, new Integer(interval)}, -6507969694183265951L);
            return ((Boolean)result).booleanValue();
         } else {
            // Index 14; the three change methods after it (15 to 17) share the same (String, int)
            // to boolean shape.
            RemoteCall call = this.ref.newCall(this, operations, 14, interfaceHash);

            try {
               ObjectOutput out = call.getOutputStream();
               out.writeObject(name);
               // The int is written raw after the string, matching the Integer.TYPE position in
               // the lookup.
               out.writeInt(interval);
            } catch (IOException e) {
               throw new MarshalException("error marshalling arguments", e);
            }

            this.ref.invoke(call);

            boolean returnValue;
            try {
               ObjectInput in = call.getInputStream();
               returnValue = in.readBoolean();
            } catch (IOException e) {
               throw new UnmarshalException("error unmarshalling return", e);
            } finally {
               this.ref.done(call);
            }

            return returnValue;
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
    * Forwards changePingRetries as operations[15] and returns a boolean. On the old path the name
    * is written as an object and val as four bytes.
    */
   public boolean changePingRetries(String ipAddress, int val)
      throws RemoteException {
      try {
	 if (useNewInvoke) {
	    // A boxed val, for example Integer(3), goes with the address string. The reply is a
	    // Boolean.
	    Object $result = ref.invoke(this, $method_changePingRetries_15,
				    new Object[] {ipAddress, new Integer(val)},
				    -3521146895446203215L);
	    return ((Boolean) $result).booleanValue();
	 } else {
	    // Index 15.
	    RemoteCall call = ref.newCall(this, operations, 15,
					  interfaceHash);
	    try {
	       ObjectOutput out = call.getOutputStream();
	       out.writeObject(ipAddress);
	       out.writeInt(val);
	    } catch (IOException e) {
	       throw new MarshalException("error marshalling arguments", e);
	    }
	    ref.invoke(call);
	    try {
	       ObjectInput in = call.getInputStream();
	       // The value is read and returned inside the try. The finally's done still runs after
	       // readBoolean and before control leaves the method.
	       boolean $result = in.readBoolean();
	       return $result;
	    } catch (IOException e) {
	       throw new UnmarshalException("error unmarshalling return", e);
	    } finally {
	       ref.done(call);
	    }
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
    * Forwards changePollInterval as operations[16] and returns a boolean. Its layout matches
    * changePingRetries: an object, then an int.
    */
   public boolean changePollInterval(String ipAddress, int val)
      throws RemoteException {
      try {
	 if (useNewInvoke) {
	    // A two-element argument array: the string and the boxed int.
	    Object $result = ref.invoke(this, $method_changePollInterval_16,
				    new Object[] {ipAddress, new Integer(val)},
				    56947293354604212L);
	    return ((Boolean) $result).booleanValue();
	 } else {
	    // Index 16.
	    RemoteCall call = ref.newCall(this, operations, 16,
					  interfaceHash);
	    try {
	       ObjectOutput out = call.getOutputStream();
	       out.writeObject(ipAddress);
	       out.writeInt(val);
	    } catch (IOException e) {
	       throw new MarshalException("error marshalling arguments", e);
	    }
	    ref.invoke(call);
	    try {
	       ObjectInput in = call.getInputStream();
	       // One boolean byte; done runs in the finally below even when the read fails.
	       boolean $result = in.readBoolean();
	       return $result;
	    } catch (IOException e) {
	       throw new UnmarshalException("error unmarshalling return", e);
	    } finally {
	       ref.done(call);
	    }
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
    * Forwards changeSnmpRetries as operations[17] and returns a boolean, with the same (String,
    * int) layout as the two methods above.
    */
   public boolean changeSnmpRetries(String ipAddress, int val)
      throws RemoteException {
      try {
	 if (useNewInvoke) {
	    // Boxes val, for example Integer(2), next to the address string.
	    Object $result = ref.invoke(this, $method_changeSnmpRetries_17,
				    new Object[] {ipAddress, new Integer(val)},
				    -3207598811151938155L);
	    return ((Boolean) $result).booleanValue();
	 } else {
	    // Index 17.
	    RemoteCall call = ref.newCall(this, operations, 17,
					  interfaceHash);
	    try {
	       ObjectOutput out = call.getOutputStream();
	       out.writeObject(ipAddress);
	       out.writeInt(val);
	    } catch (IOException e) {
	       throw new MarshalException("error marshalling arguments", e);
	    }
	    ref.invoke(call);
	    try {
	       ObjectInput in = call.getInputStream();
	       boolean $result = in.readBoolean();
	       return $result;
	    } catch (IOException e) {
	       throw new UnmarshalException("error unmarshalling return", e);
	    } finally {
	       ref.done(call);
	    }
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
    * Forwards checkOut(String) as operations[18] and returns a ManagedObject. TimeoutException is
    * declared besides the transaction and storage exceptions, and the catch chain rethrows it
    * unchanged.
    */
   public com.adventnet.nms.topodb.ManagedObject checkOut(String mnsName)
      throws com.adventnet.management.transaction.UserTransactionException, com.adventnet.nms.store.NmsStorageException, com.adventnet.nms.util.TimeoutException, RemoteException {
	 try {
	 if (useNewInvoke) {
	    // The reply object is cast to ManagedObject. A null reply stays null because a cast
	    // accepts null.
	    Object $result = ref.invoke(this, $method_checkOut_18,
				    new Object[] {mnsName},
				    7478391711885269134L);
	    return ((com.adventnet.nms.topodb.ManagedObject) $result);
	 } else {
	    // Index 18; the (String, int) overload is 19.
	    RemoteCall call = ref.newCall(this, operations, 18,
					  interfaceHash);
	    try {
	       ObjectOutput out = call.getOutputStream();
	       out.writeObject(mnsName);
	    } catch (IOException e) {
	       throw new MarshalException("error marshalling arguments", e);
	    }
	    ref.invoke(call);
	    try {
	       ObjectInput in = call.getInputStream();
	       // The object reply needs readObject, so ClassNotFoundException is possible and becomes
	       // UnmarshalException.
	       com.adventnet.nms.topodb.ManagedObject $result = (com.adventnet.nms.topodb.ManagedObject)
							  in.readObject();
	       return $result;
	    } catch (IOException e) {
	       throw new UnmarshalException("error unmarshalling return", e);
	    } catch (ClassNotFoundException e) {
	       throw new UnmarshalException("error unmarshalling return", e);
	    } finally {
	       ref.done(call);
	    }
	 }
      } catch (RuntimeException e) {
	 throw e;
      } catch (RemoteException e) {
	 throw e;
      } catch (com.adventnet.management.transaction.UserTransactionException e) {
	 throw e;
      } catch (com.adventnet.nms.store.NmsStorageException e) {
	 throw e;
      } catch (com.adventnet.nms.util.TimeoutException e) {
	 throw e;
      } catch (Exception e) {
	 throw new UnexpectedException("undeclared checked exception", e);
      }
   }
   
   /**
    * Forwards checkOut(String, int) as operations[19] and returns a ManagedObject. On the old path
    * the flags int follows the name as four bytes.
    */
   public com.adventnet.nms.topodb.ManagedObject checkOut(String mnsName,
                                                           int flags)
       throws com.adventnet.management.transaction.UserTransactionException, com.adventnet.nms.store.NmsStorageException,
              TimeoutException, RemoteException {
      try {
	 if (useNewInvoke) {
	    // The name and the boxed flags, for example Integer(1), fill the two slots in parameter
	    // order.
	    Object $result = ref.invoke(this, $method_checkOut_19,
				    new Object[] {mnsName, new Integer(flags)},
				    -2071843367859049487L);
	    return ((com.adventnet.nms.topodb.ManagedObject) $result);
	 } else {
	    // Index 19.
	    RemoteCall call = ref.newCall(this, operations, 19,
					  interfaceHash);
	    try {
	       ObjectOutput out = call.getOutputStream();
	       out.writeObject(mnsName);
	       out.writeInt(flags);
	    } catch (IOException e) {
	       throw new MarshalException("error marshalling arguments", e);
	    }
	    ref.invoke(call);
	    try {
	       ObjectInput in = call.getInputStream();
	       com.adventnet.nms.topodb.ManagedObject $result = (com.adventnet.nms.topodb.ManagedObject)
							  in.readObject();
	       return $result;
	    } catch (IOException e) {
	       throw new UnmarshalException("error unmarshalling return", e);
	    } catch (ClassNotFoundException e) {
	       throw new UnmarshalException("error unmarshalling return", e);
	    } finally {
	       ref.done(call);
	    }
	 }
      } catch (RuntimeException e) {
	 throw e;
      } catch (RemoteException e) {
	 throw e;
      } catch (com.adventnet.management.transaction.UserTransactionException e) {
	 throw e;
      } catch (com.adventnet.nms.store.NmsStorageException e) {
	 throw e;
      } catch (TimeoutException e) {
	 throw e;
      } catch (Exception e) {
	 throw new UnexpectedException("undeclared checked exception", e);
      }
   }
   
   /**
    * Forwards checkOutIfAvailable as operations[20] and returns a ManagedObject. It has the same
    * wire shape and exception set as the one-argument checkOut but a separate index and handle.
    */
   public com.adventnet.nms.topodb.ManagedObject checkOutIfAvailable(final String mnsName)
       throws com.adventnet.management.transaction.UserTransactionException, com.adventnet.nms.store.NmsStorageException,
              TimeoutException, RemoteException {
      try {
	 if (useNewInvoke) {
	    // A single-element array with the name.
	    Object $result = ref.invoke(this, $method_checkOutIfAvailable_20,
				    new Object[] {mnsName},
				    6847254356709247786L);
	    return ((com.adventnet.nms.topodb.ManagedObject) $result);
	 } else {
	    // Index 20.
	    RemoteCall call = ref.newCall(this, operations, 20,
					  interfaceHash);
	    try {
	       ObjectOutput out = call.getOutputStream();
	       out.writeObject(mnsName);
	    } catch (IOException e) {
	       throw new MarshalException("error marshalling arguments", e);
	    }
	    ref.invoke(call);
	    try {
	       ObjectInput in = call.getInputStream();
	       com.adventnet.nms.topodb.ManagedObject $result = (com.adventnet.nms.topodb.ManagedObject)
							  in.readObject();
	       return $result;
	    } catch (IOException e) {
	       throw new UnmarshalException("error unmarshalling return", e);
	    } catch (ClassNotFoundException e) {
	       throw new UnmarshalException("error unmarshalling return", e);
	    } finally {
	       ref.done(call);
	    }
	 }
      } catch (RuntimeException e) {
	 throw e;
      } catch (RemoteException e) {
	 throw e;
      } catch (com.adventnet.management.transaction.UserTransactionException e) {
	 throw e;
      } catch (com.adventnet.nms.store.NmsStorageException e) {
	 throw e;
      } catch (TimeoutException e) {
	 throw e;
      } catch (Exception e) {
	 throw new UnexpectedException("undeclared checked exception", e);
      }
   }
   
   /**
    * Forwards checkWritePermission as operations[21] and returns a boolean. Only RemoteException
    * is declared, so any other checked exception is wrapped.
    */
   public boolean checkWritePermission(com.adventnet.nms.topodb.ManagedObject mo)
      throws RemoteException {
      try {
	 if (useNewInvoke) {
	    // The ManagedObject goes as the only argument; the Boolean reply is unboxed.
	    Object $result = ref.invoke(this, $method_checkWritePermission_21,
				    new Object[] {mo},
				    796637148216691043L);
	    return ((Boolean) $result).booleanValue();
	 } else {
	    // Index 21.
	    RemoteCall call = ref.newCall(this, operations, 21,
					  interfaceHash);
	    try {
	       ObjectOutput out = call.getOutputStream();
	       out.writeObject(mo);
	    } catch (IOException e) {
	       throw new MarshalException("error marshalling arguments", e);
	    }
	    ref.invoke(call);
	    try {
	       ObjectInput in = call.getInputStream();
	       boolean $result = in.readBoolean();
	       return $result;
	    } catch (IOException e) {
	       throw new UnmarshalException("error unmarshalling return", e);
	    } finally {
	       ref.done(call);
	    }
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
    * Loads a class by its binary name for the static initializer's caches, including array names
    * such as "[Ljava.lang.String;". A missing class becomes NoClassDefFoundError carrying only the
    * original message, so the initializer's NoSuchMethodException catch does not handle it and
    * class initialization fails.
    */
   static Class class$(String name) {
      try {
	 return Class.forName(name);
      } catch (ClassNotFoundException e) {
	 // NoClassDefFoundError is an Error, so it needs no throws clause and escapes the static block
	 // unchanged.
	 throw new NoClassDefFoundError(e.getMessage());
      }
   }
   
   /**
    * Forwards clearLockForObject as operations[22], no return value. On the old path the target
    * string is followed by lockID as four bytes.
    */
   public void clearLockForObject(String target, int lockID)
      throws RemoteException {
      try {
	 if (useNewInvoke) {
	    // The boxed lockID goes in the second slot; the result is ignored.
	    ref.invoke(this, $method_clearLockForObject_22,
				    new Object[] {target, new Integer(lockID)},
				    89029844252996380L);
	 } else {
	    // Index 22.
	    RemoteCall call = ref.newCall(this, operations, 22,
					  interfaceHash);
	    try {
	       ObjectOutput out = call.getOutputStream();
	       out.writeObject(target);
	       out.writeInt(lockID);
	    } catch (IOException e) {
	       throw new MarshalException("error marshalling arguments", e);
	    }
	    // A void call: done follows invoke directly because no reply stream is read.
	    ref.invoke(call);
	    ref.done(call);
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
    * Forwards clearRouterBusyFlag as operations[23]: no arguments and no return value.
    */
   public void clearRouterBusyFlag()
      throws RemoteException {
      try {
	 if (useNewInvoke) {
	    // With no arguments, the new path passes null rather than an empty array as the argument
	    // array.
	    ref.invoke(this, $method_clearRouterBusyFlag_23,
				    null,
				    -2266171354563817895L);
	 } else {
	    // Index 23. The old path never opens an output stream and goes from newCall straight to
	    // invoke.
	    RemoteCall call = ref.newCall(this, operations, 23,
					  interfaceHash);
	    ref.invoke(call);
	    ref.done(call);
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
    * Forwards deleteObject(ManagedObject) as operations[24] and returns a boolean. The three
    * deleteObject overloads occupy indices 24 to 26.
    */
   public boolean deleteObject(com.adventnet.nms.topodb.ManagedObject object)
      throws com.adventnet.management.transaction.UserTransactionException, com.adventnet.nms.store.NmsStorageException, RemoteException {
	 try {
	 if (useNewInvoke) {
	    // A single object argument; the Boolean reply is unboxed.
	    Object $result = ref.invoke(this, $method_deleteObject_24,
				    new Object[] {object},
				    2585550436639858551L);
	    return ((Boolean) $result).booleanValue();
	 } else {
	    // Index 24.
	    RemoteCall call = ref.newCall(this, operations, 24,
					  interfaceHash);
	    try {
	       ObjectOutput out = call.getOutputStream();
	       out.writeObject(object);
	    } catch (IOException e) {
	       throw new MarshalException("error marshalling arguments", e);
	    }
	    ref.invoke(call);
	    try {
	       ObjectInput in = call.getInputStream();
	       boolean $result = in.readBoolean();
	       return $result;
	    } catch (IOException e) {
	       throw new UnmarshalException("error unmarshalling return", e);
	    } finally {
	       ref.done(call);
	    }
	 }
      } catch (RuntimeException e) {
	 throw e;
      } catch (RemoteException e) {
	 throw e;
      } catch (com.adventnet.management.transaction.UserTransactionException e) {
	 throw e;
      } catch (com.adventnet.nms.store.NmsStorageException e) {
	 throw e;
      } catch (Exception e) {
	 throw new UnexpectedException("undeclared checked exception", e);
      }
   }
   
   /**
    * Forwards deleteObject with deleteRelations as operations[25] and returns a boolean. For
    * example, (mo, true) sends mo then the byte 1 on the old path.
    */
   public boolean deleteObject(com.adventnet.nms.topodb.ManagedObject mo,
                               boolean deleteRelations)
       throws com.adventnet.management.transaction.UserTransactionException,
              NmsStorageException, RemoteException {
      try {
	 if (useNewInvoke) {
	    // The flag is boxed as Boolean to match the Boolean.TYPE in the lookup.
	    Object $result = ref.invoke(this, $method_deleteObject_25,
				    new Object[] {mo, new Boolean(deleteRelations)},
				    2505631160798136077L);
	    return ((Boolean) $result).booleanValue();
	 } else {
	    // Index 25.
	    RemoteCall call = ref.newCall(this, operations, 25,
					  interfaceHash);
	    try {
	       ObjectOutput out = call.getOutputStream();
	       out.writeObject(mo);
	       out.writeBoolean(deleteRelations);
	    } catch (IOException e) {
	       throw new MarshalException("error marshalling arguments", e);
	    }
	    ref.invoke(call);
	    try {
	       ObjectInput in = call.getInputStream();
	       boolean $result = in.readBoolean();
	       return $result;
	    } catch (IOException e) {
	       throw new UnmarshalException("error unmarshalling return", e);
	    } finally {
	       ref.done(call);
	    }
	 }
      } catch (RuntimeException e) {
	 throw e;
      } catch (RemoteException e) {
	 throw e;
      } catch (com.adventnet.management.transaction.UserTransactionException e) {
	 throw e;
      } catch (NmsStorageException e) {
	 throw e;
      } catch (Exception e) {
	 throw new UnexpectedException("undeclared checked exception", e);
      }
   }
   
   /**
    * Forwards deleteObject with two flags as operations[26] and returns a boolean. It also
    * declares AccessDeniedException, which is rethrown rather than wrapped.
    */
   public boolean deleteObject(com.adventnet.nms.topodb.ManagedObject mo,
                               boolean forceDelete, boolean deleteBasedOn)
       throws com.adventnet.management.transaction.UserTransactionException, NmsStorageException, AccessDeniedException, RemoteException {
	 try {
	 if (useNewInvoke) {
	    // Both flags are boxed in order, forceDelete then deleteBasedOn.
	    Object $result = ref.invoke(this, $method_deleteObject_26,
				    new Object[] {mo, new Boolean(forceDelete), new Boolean(deleteBasedOn)},
				    -1880355972416569838L);
	    return ((Boolean) $result).booleanValue();
	 } else {
	    // Index 26.
	    RemoteCall call = ref.newCall(this, operations, 26,
					  interfaceHash);
	    try {
	       ObjectOutput out = call.getOutputStream();
	       out.writeObject(mo);
	       // Flags are written as raw bytes in declaration order; (mo, false, true) sends mo, 0,
	       // 1.
	       out.writeBoolean(forceDelete);
	       out.writeBoolean(deleteBasedOn);
	    } catch (IOException e) {
	       throw new MarshalException("error marshalling arguments", e);
	    }
	    ref.invoke(call);
	    try {
	       ObjectInput in = call.getInputStream();
	       boolean $result = in.readBoolean();
	       return $result;
	    } catch (IOException e) {
	       throw new UnmarshalException("error unmarshalling return", e);
	    } finally {
	       ref.done(call);
	    }
	 }
      } catch (RuntimeException e) {
	 throw e;
      } catch (RemoteException e) {
	 throw e;
      } catch (com.adventnet.management.transaction.UserTransactionException e) {
	 throw e;
      } catch (com.adventnet.nms.store.NmsStorageException e) {
	 throw e;
      } catch (com.adventnet.nms.util.AccessDeniedException e) {
	 throw e;
      } catch (Exception e) {
	 throw new UnexpectedException("undeclared checked exception", e);
      }
   }
   
   /**
    * Forwards deleteObjectAndSubElements(String) as operations[27] and returns a boolean. The
    * (String, int) overload at index 28 returns nothing.
    */
   public boolean deleteObjectAndSubElements(String mnsName)
      throws com.adventnet.management.transaction.UserTransactionException, com.adventnet.nms.store.NmsStorageException, RemoteException {
	 try {
	 if (useNewInvoke) {
	    // A single string argument; the reply is a Boolean.
	    Object $result = ref.invoke(this, $method_deleteObjectAndSubElements_27,
				    new Object[] {mnsName},
				    -9146923384441998805L);
	    return ((Boolean) $result).booleanValue();
	 } else {
	    // Index 27.
	    RemoteCall call = ref.newCall(this, operations, 27,
					  interfaceHash);
	    try {
	       ObjectOutput out = call.getOutputStream();
	       out.writeObject(mnsName);
	    } catch (IOException e) {
	       throw new MarshalException("error marshalling arguments", e);
	    }
	    ref.invoke(call);
	    try {
	       ObjectInput in = call.getInputStream();
	       boolean $result = in.readBoolean();
	       return $result;
	    } catch (IOException e) {
	       throw new UnmarshalException("error unmarshalling return", e);
	    } finally {
	       ref.done(call);
	    }
	 }
      } catch (RuntimeException e) {
	 throw e;
      } catch (RemoteException e) {
	 throw e;
      } catch (com.adventnet.management.transaction.UserTransactionException e) {
	 throw e;
      } catch (com.adventnet.nms.store.NmsStorageException e) {
	 throw e;
      } catch (Exception e) {
	 throw new UnexpectedException("undeclared checked exception", e);
      }
   }
   
   /**
    * Forwards deleteObjectAndSubElements(String, int) as operations[28], no return value.
    * objectCount travels as four bytes after the target string.
    */
   public void deleteObjectAndSubElements(String target, int objectCount)
      throws com.adventnet.management.transaction.UserTransactionException, com.adventnet.nms.store.NmsStorageException, RemoteException {
	 try {
	 if (useNewInvoke) {
	    // The boxed objectCount goes in the second slot; the returned Object is ignored.
	    ref.invoke(this, $method_deleteObjectAndSubElements_28,
				    new Object[] {target, new Integer(objectCount)},
				    -5969740335565797793L);
	 } else {
	    // Index 28.
	    RemoteCall call = ref.newCall(this, operations, 28,
					  interfaceHash);
	    try {
	       ObjectOutput out = call.getOutputStream();
	       out.writeObject(target);
	       out.writeInt(objectCount);
	    } catch (IOException e) {
	       throw new MarshalException("error marshalling arguments", e);
	    }
	    ref.invoke(call);
	    ref.done(call);
	 }
      } catch (RuntimeException e) {
	 throw e;
      } catch (RemoteException e) {
	 throw e;
      } catch (com.adventnet.management.transaction.UserTransactionException e) {
	 throw e;
      } catch (com.adventnet.nms.store.NmsStorageException e) {
	 throw e;
      } catch (Exception e) {
	 throw new UnexpectedException("undeclared checked exception", e);
      }
   }
   
   /**
    * Forwards deleteObjects(String, Properties) as operations[29], no return value. The Properties
    * object is serialized whole with all its entries.
    */
   public void deleteObjects(String criteria, Properties props)
      throws com.adventnet.management.transaction.UserTransactionException, com.adventnet.nms.store.NmsStorageException, RemoteException {
	 try {
	 if (useNewInvoke) {
	    // The criteria string and the Properties fill the two slots in parameter order.
	    ref.invoke(this, $method_deleteObjects_29,
				    new Object[] {criteria, props},
				    6820668268748489816L);
	 } else {
	    // Index 29; the overload with an extra int is 30.
	    RemoteCall call = ref.newCall(this, operations, 29,
					  interfaceHash);
	    try {
	       ObjectOutput out = call.getOutputStream();
	       out.writeObject(criteria);
	       out.writeObject(props);
	    } catch (IOException e) {
	       throw new MarshalException("error marshalling arguments", e);
	    }
	    ref.invoke(call);
	    ref.done(call);
	 }
      } catch (RuntimeException e) {
	 throw e;
      } catch (RemoteException e) {
	 throw e;
      } catch (com.adventnet.management.transaction.UserTransactionException e) {
	 throw e;
      } catch (com.adventnet.nms.store.NmsStorageException e) {
	 throw e;
      } catch (Exception e) {
	 throw new UnexpectedException("undeclared checked exception", e);
      }
   }
   
   /**
    * Forwards deleteObjects with an extra int as operations[30], no return value. Layout: two
    * objects, then four bytes for flags.
    */
   public void deleteObjects(String criteria, Properties props, int flags)
      throws com.adventnet.management.transaction.UserTransactionException, com.adventnet.nms.store.NmsStorageException, RemoteException {
	 try {
	 if (useNewInvoke) {
	    // Three slots: criteria, props and the boxed flags.
	    ref.invoke(this, $method_deleteObjects_30,
				    new Object[] {criteria, props, new Integer(flags)},
				    8616793636325761085L);
	 } else {
	    // Index 30.
	    RemoteCall call = ref.newCall(this, operations, 30,
					  interfaceHash);
	    try {
	       ObjectOutput out = call.getOutputStream();
	       out.writeObject(criteria);
	       out.writeObject(props);
	       // The int is written last, after both objects, matching its position in the signature.
	       out.writeInt(flags);
	    } catch (IOException e) {
	       throw new MarshalException("error marshalling arguments", e);
	    }
	    ref.invoke(call);
	    ref.done(call);
	 }
      } catch (RuntimeException e) {
	 throw e;
      } catch (RemoteException e) {
	 throw e;
      } catch (com.adventnet.management.transaction.UserTransactionException e) {
	 throw e;
      } catch (com.adventnet.nms.store.NmsStorageException e) {
	 throw e;
      } catch (Exception e) {
	 throw new UnexpectedException("undeclared checked exception", e);
      }
   }
   
   /**
    * Forwards deregisterTopoSubscriber as operations[31] and returns a boolean. The subscriber is
    * the single argument.
    */
   public boolean deregisterTopoSubscriber(final com.adventnet.nms.topodb.TopoSubscriber subscriber)
      throws RemoteException {
      try {
	 if (useNewInvoke) {
	    // The Boolean reply is unboxed.
	    Object $result = ref.invoke(this, $method_deregisterTopoSubscriber_31,
				    new Object[] {subscriber},
				    1325771701006931471L);
	    return ((Boolean) $result).booleanValue();
	 } else {
	    // Index 31; registerTopoSubscriber is 77.
	    RemoteCall call = ref.newCall(this, operations, 31,
					  interfaceHash);
	    try {
	       ObjectOutput out = call.getOutputStream();
	       out.writeObject(subscriber);
	    } catch (IOException e) {
	       throw new MarshalException("error marshalling arguments", e);
	    }
	    ref.invoke(call);
	    try {
	       ObjectInput in = call.getInputStream();
	       boolean $result = in.readBoolean();
	       return $result;
	    } catch (IOException e) {
	       throw new UnmarshalException("error unmarshalling return", e);
	    } finally {
	       ref.done(call);
	    }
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
     * Forwards doStatusPoll as operations[32], no return value. It declares the transaction and
     * storage exceptions, which pass through unwrapped.
     */
    public void doStatusPoll(String moName)
        throws UserTransactionException,
               NmsStorageException,
               java.rmi.RemoteException
    {
	try {
	    // The name is the only argument; the returned Object is discarded.
	    if (useNewInvoke) {
		ref.invoke(this, $method_doStatusPoll_32, new Object[] {
		    moName
		}, 2880294593929909471L);
	    } else {
		// Index 32.
		RemoteCall call =
		    ref.newCall(this, operations, 32,
				interfaceHash);
		try {
		    ObjectOutput out = call.getOutputStream();
		    out.writeObject(moName);
		} catch (java.io.IOException ex) {
		    throw new java.rmi.MarshalException(
					    "error marshalling arguments", ex);
		}
		// Void method: invoke is followed directly by done.
		ref.invoke(call);
		ref.done(call);
	    }
	} catch (java.lang.RuntimeException ex) {
	    throw ex;
	} catch (java.rmi.RemoteException ex) {
	    throw ex;
	} catch (com.adventnet.management.transaction.UserTransactionException ex) {
	    throw ex;
	} catch (com.adventnet.nms.store.NmsStorageException ex) {
	    throw ex;
	} catch (java.lang.Exception ex) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception",
						   ex);
	}
    }

    /**
     * Forwards dontDiscoverNetwork as operations[33] and returns a boolean. Two strings are
     * written in order: the address, then the mask.
     */
    public boolean dontDiscoverNetwork(String ipAddr, String subnetMask)
        throws java.rmi.RemoteException
    {
	try {
	    if (useNewInvoke) {
		// Both strings go unchanged; the Boolean result is unboxed.
		Object $result = ref.invoke(this, $method_dontDiscoverNetwork_33, new Object[] {
		    ipAddr, subnetMask
		}, -7304590387647699065L);
		return ((Boolean) $result).booleanValue();
	    } else {
		// Index 33; dontDiscoverNode, with the same shape, is 34.
		RemoteCall call =
		    ref.newCall(this, operations, 33,
				interfaceHash);
		try {
		    ObjectOutput out = call.getOutputStream();
		    out.writeObject(ipAddr);
		    out.writeObject(subnetMask);
		} catch (java.io.IOException ex) {
		    throw new java.rmi.MarshalException(
					    "error marshalling arguments", ex);
		}
		ref.invoke(call);
		try {
		    ObjectInput in = call.getInputStream();
		    // Returns straight from the read. The finally's done still runs before the method
		    // exits.
		    return in.readBoolean();
		} catch (java.io.IOException ex) {
		    throw new java.rmi.UnmarshalException(
					    "error unmarshalling return", ex);
		} finally {
		    ref.done(call);
		}
	    }
	} catch (java.lang.RuntimeException ex) {
	    throw ex;
	} catch (java.rmi.RemoteException ex) {
	    throw ex;
	} catch (java.lang.Exception ex) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception",
						   ex);
	}
    }

    /**
     * Forwards dontDiscoverNode as operations[34] and returns a boolean, with the same two-string
     * layout as dontDiscoverNetwork.
     */
    public boolean dontDiscoverNode(String ipAddr, String subnetMask)
        throws java.rmi.RemoteException
    {
	try {
	    if (useNewInvoke) {
		// Address and mask in parameter order.
		Object $result = ref.invoke(this, $method_dontDiscoverNode_34, new Object[] {
		    ipAddr, subnetMask
		}, 5609748377145164712L);
		return ((Boolean) $result).booleanValue();
	    } else {
		// Index 34.
		RemoteCall call =
		    ref.newCall(this, operations, 34,
				interfaceHash);
		try {
		    ObjectOutput out = call.getOutputStream();
		    out.writeObject(ipAddr);
		    out.writeObject(subnetMask);
		} catch (java.io.IOException ex) {
		    throw new java.rmi.MarshalException(
					    "error marshalling arguments", ex);
		}
		ref.invoke(call);
		try {
		    ObjectInput in = call.getInputStream();
		    return in.readBoolean();
		} catch (java.io.IOException ex) {
		    throw new java.rmi.UnmarshalException(
					    "error unmarshalling return", ex);
		} finally {
		    ref.done(call);
		}
	    }
	} catch (java.lang.RuntimeException ex) {
	    throw ex;
	} catch (java.rmi.RemoteException ex) {
	    throw ex;
	} catch (java.lang.Exception ex) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception",
						   ex);
	}
    }

    /**
     * Forwards getByName as operations[35] and returns a ManagedObject. A null reply is returned
     * as null, since the cast accepts it.
     */
    public ManagedObject getByName(String objName)
        throws UserTransactionException,
               NmsStorageException,
               java.rmi.RemoteException
    {
	try {
	    if (useNewInvoke) {
		// The reply is cast to ManagedObject; any other type raises ClassCastException, which the
		// first catch rethrows.
		Object $result = ref.invoke(this, $method_getByName_35, new Object[] {
		    objName
		}, -8393971776118907082L);
		return (ManagedObject) $result;
	    } else {
		// Index 35.
		RemoteCall call =
		    ref.newCall(this, operations, 35,
				interfaceHash);
		try {
		    ObjectOutput out = call.getOutputStream();
		    out.writeObject(objName);
		} catch (java.io.IOException ex) {
		    throw new java.rmi.MarshalException(
					    "error marshalling arguments", ex);
		}
		ref.invoke(call);
		try {
		    ObjectInput in = call.getInputStream();
		    // Read as a plain Object and cast after reading.
		    Object $result = in.readObject();
		    return (ManagedObject) $result;
		} catch (java.io.IOException ex) {
		    throw new java.rmi.UnmarshalException(
					    "error unmarshalling return", ex);
		} catch (java.lang.ClassNotFoundException ex) {
		    throw new java.rmi.UnmarshalException(
					    "error unmarshalling return", ex);
		} finally {
		    ref.done(call);
		}
	    }
	} catch (java.lang.RuntimeException ex) {
	    throw ex;
	} catch (java.rmi.RemoteException ex) {
	    throw ex;
	} catch (com.adventnet.management.transaction.UserTransactionException ex) {
	    throw ex;
	} catch (com.adventnet.nms.store.NmsStorageException ex) {
	    throw ex;
	} catch (java.lang.Exception ex) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception",
						   ex);
	}
    }

    /**
     * Forwards getCompleteList as operations[36] and returns a Vector. Its handle was looked up on
     * CommonAPI, not TopoAPI.
     */
    public Vector getCompleteList()
        throws UserTransactionException,
               NmsStorageException,
               java.rmi.RemoteException
    {
	try {
	    if (useNewInvoke) {
		// No arguments, so null is passed as the argument array.
		Object $result = ref.invoke(this, $method_getCompleteList_36, null, 7759144329937907649L);
		return (Vector) $result;
	    } else {
		// Index 36. Without arguments the old path skips the output stream.
		RemoteCall call =
		    ref.newCall(this, operations, 36,
				interfaceHash);
		ref.invoke(call);
		try {
		    ObjectInput in = call.getInputStream();
		    Object $result = in.readObject();
		    return (Vector) $result;
		} catch (java.io.IOException ex) {
		    throw new java.rmi.UnmarshalException(
					    "error unmarshalling return", ex);
		} catch (java.lang.ClassNotFoundException ex) {
		    throw new java.rmi.UnmarshalException(
					    "error unmarshalling return", ex);
		} finally {
		    ref.done(call);
		}
	    }
	} catch (java.lang.RuntimeException ex) {
	    throw ex;
	} catch (java.rmi.RemoteException ex) {
	    throw ex;
	} catch (com.adventnet.management.transaction.UserTransactionException ex) {
	    throw ex;
	} catch (com.adventnet.nms.store.NmsStorageException ex) {
	    throw ex;
	} catch (java.lang.Exception ex) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception",
						   ex);
	}
    }

    /**
     * Forwards getCurrentLockType as operations[37] and returns an int. The new path returns an
     * Integer that is unboxed, and the old path reads four bytes with readInt.
     */
    public int getCurrentLockType(ManagedObject moobj)
        throws java.rmi.RemoteException
    {
	try {
	    if (useNewInvoke) {
		Object $result = ref.invoke(this, $method_getCurrentLockType_37, new Object[] {
		    moobj
		}, -4922951323455280987L);
		// The reply must be an Integer; intValue recovers the primitive.
		return ((Integer) $result).intValue();
	    } else {
		// Index 37.
		RemoteCall call =
		    ref.newCall(this, operations, 37,
				interfaceHash);
		try {
		    ObjectOutput out = call.getOutputStream();
		    out.writeObject(moobj);
		} catch (java.io.IOException ex) {
		    throw new java.rmi.MarshalException(
					    "error marshalling arguments", ex);
		}
		ref.invoke(call);
		try {
		    ObjectInput in = call.getInputStream();
		    // readInt consumes four big-endian bytes; for example, 00 00 00 02 yields 2.
		    return in.readInt();
		} catch (java.io.IOException ex) {
		    throw new java.rmi.UnmarshalException(
					    "error unmarshalling return", ex);
		} finally {
		    ref.done(call);
		}
	    }
	} catch (java.lang.RuntimeException ex) {
	    throw ex;
	} catch (java.rmi.RemoteException ex) {
	    throw ex;
	} catch (java.lang.Exception ex) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception",
						   ex);
	}
    }

    /**
     * Forwards getDbObjects as operations[38] and returns a DBVector. Only RemoteException is
     * declared.
     */
    public DBVector getDbObjects()
        throws java.rmi.RemoteException
    {
	try {
	    if (useNewInvoke) {
		// Null argument array; the result is cast to DBVector.
		Object $result = ref.invoke(this, $method_getDbObjects_38, null, -6513800577598504517L);
		return (DBVector) $result;
	    } else {
		// Index 38.
		RemoteCall call =
		    ref.newCall(this, operations, 38,
				interfaceHash);
		ref.invoke(call);
		try {
		    ObjectInput in = call.getInputStream();
		    Object $result = in.readObject();
		    return (DBVector) $result;
		} catch (java.io.IOException ex) {
		    throw new java.rmi.UnmarshalException(
					    "error unmarshalling return", ex);
		} catch (java.lang.ClassNotFoundException ex) {
		    throw new java.rmi.UnmarshalException(
					    "error unmarshalling return", ex);
		} finally {
		    ref.done(call);
		}
	    }
	} catch (java.lang.RuntimeException ex) {
	    throw ex;
	} catch (java.rmi.RemoteException ex) {
	    throw ex;
	} catch (java.lang.Exception ex) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception",
						   ex);
	}
    }

    /**
     * Forwards getDiscoveryParameters as operations[39] and returns Properties deserialized from
     * the reply.
     */
    public java.util.Properties getDiscoveryParameters()
        throws java.rmi.RemoteException
    {
	try {
	    if (useNewInvoke) {
		// No arguments; the result is cast to Properties.
		Object $result = ref.invoke(this, $method_getDiscoveryParameters_39, null, -4457950997964908838L);
		return (java.util.Properties) $result;
	    } else {
		// Index 39; the setter counterpart setDiscoveryParameters is 88.
		RemoteCall call =
		    ref.newCall(this, operations, 39,
				interfaceHash);
		ref.invoke(call);
		try {
		    ObjectInput in = call.getInputStream();
		    Object $result = in.readObject();
		    return (java.util.Properties) $result;
		} catch (java.io.IOException ex) {
		    throw new java.rmi.UnmarshalException(
					    "error unmarshalling return", ex);
		} catch (java.lang.ClassNotFoundException ex) {
		    throw new java.rmi.UnmarshalException(
					    "error unmarshalling return", ex);
		} finally {
		    ref.done(call);
		}
	    }
	} catch (java.lang.RuntimeException ex) {
	    throw ex;
	} catch (java.rmi.RemoteException ex) {
	    throw ex;
	} catch (java.lang.Exception ex) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception",
						   ex);
	}
    }

    /**
     * Forwards getGroupNames as operations[40] and returns a Vector.
     */
    public Vector getGroupNames()
        throws UserTransactionException,
               NmsStorageException,
               java.rmi.RemoteException
    {
	try {
	    if (useNewInvoke) {
		// Null argument array; Vector cast.
		Object $result = ref.invoke(this, $method_getGroupNames_40, null, 2415019777866646798L);
		return (Vector) $result;
	    } else {
		// Index 40.
		RemoteCall call =
		    ref.newCall(this, operations, 40,
				interfaceHash);
		ref.invoke(call);
		try {
		    ObjectInput in = call.getInputStream();
		    Object $result = in.readObject();
		    return (Vector) $result;
		} catch (java.io.IOException ex) {
		    throw new java.rmi.UnmarshalException(
					    "error unmarshalling return", ex);
		} catch (java.lang.ClassNotFoundException ex) {
		    throw new java.rmi.UnmarshalException(
					    "error unmarshalling return", ex);
		} finally {
		    ref.done(call);
		}
	    }
	} catch (java.lang.RuntimeException ex) {
	    throw ex;
	} catch (java.rmi.RemoteException ex) {
	    throw ex;
	} catch (com.adventnet.management.transaction.UserTransactionException ex) {
	    throw ex;
	} catch (com.adventnet.nms.store.NmsStorageException ex) {
	    throw ex;
	} catch (java.lang.Exception ex) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception",
						   ex);
	}
    }

    /**
     * Forwards getGroupNamesOfMO as operations[41] and returns a String[]. The whole array arrives
     * as one stream object.
     */
    public String[] getGroupNamesOfMO(String moName)
        throws UserTransactionException,
               NmsStorageException,
               java.rmi.RemoteException
    {
	try {
	    if (useNewInvoke) {
		// The single name argument; the result is cast to String[].
		Object $result = ref.invoke(this, $method_getGroupNamesOfMO_41, new Object[] {
		    moName
		}, 7413359415784466002L);
		return (String[]) $result;
	    } else {
		// Index 41.
		RemoteCall call =
		    ref.newCall(this, operations, 41,
				interfaceHash);
		try {
		    ObjectOutput out = call.getOutputStream();
		    out.writeObject(moName);
		} catch (java.io.IOException ex) {
		    throw new java.rmi.MarshalException(
					    "error marshalling arguments", ex);
		}
		ref.invoke(call);
		try {
		    ObjectInput in = call.getInputStream();
		    Object $result = in.readObject();
		    // The array cast needs the reply's runtime type to be String[]; an Object[] holding
		    // strings would fail with ClassCastException.
		    return (String[]) $result;
		} catch (java.io.IOException ex) {
		    throw new java.rmi.UnmarshalException(
					    "error unmarshalling return", ex);
		} catch (java.lang.ClassNotFoundException ex) {
		    throw new java.rmi.UnmarshalException(
					    "error unmarshalling return", ex);
		} finally {
		    ref.done(call);
		}
	    }
	} catch (java.lang.RuntimeException ex) {
	    throw ex;
	} catch (java.rmi.RemoteException ex) {
	    throw ex;
	} catch (com.adventnet.management.transaction.UserTransactionException ex) {
	    throw ex;
	} catch (com.adventnet.nms.store.NmsStorageException ex) {
	    throw ex;
	} catch (java.lang.Exception ex) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception",
						   ex);
	}
    }

    /**
     * Forwards getInterface as operations[42] and returns an IpAddress object.
     */
    public IpAddress getInterface(String objName)
        throws UserTransactionException,
               NmsStorageException,
               java.rmi.RemoteException
    {
	try {
	    if (useNewInvoke) {
		// The single name argument; IpAddress cast.
		Object $result = ref.invoke(this, $method_getInterface_42, new Object[] {
		    objName
		}, -5655856242447837691L);
		return (IpAddress) $result;
	    } else {
		// Index 42.
		RemoteCall call =
		    ref.newCall(this, operations, 42,
				interfaceHash);
		try {
		    ObjectOutput out = call.getOutputStream();
		    out.writeObject(objName);
		} catch (java.io.IOException ex) {
		    throw new java.rmi.MarshalException(
					    "error marshalling arguments", ex);
		}
		ref.invoke(call);
		try {
		    ObjectInput in = call.getInputStream();
		    Object $result = in.readObject();
		    return (IpAddress) $result;
		} catch (java.io.IOException ex) {
		    throw new java.rmi.UnmarshalException(
					    "error unmarshalling return", ex);
		} catch (java.lang.ClassNotFoundException ex) {
		    throw new java.rmi.UnmarshalException(
					    "error unmarshalling return", ex);
		} finally {
		    ref.done(call);
		}
	    }
	} catch (java.lang.RuntimeException ex) {
	    throw ex;
	} catch (java.rmi.RemoteException ex) {
	    throw ex;
	} catch (com.adventnet.management.transaction.UserTransactionException ex) {
	    throw ex;
	} catch (com.adventnet.nms.store.NmsStorageException ex) {
	    throw ex;
	} catch (java.lang.Exception ex) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception",
						   ex);
	}
    }

    /**
     * Forwards getInterfaceObjectKey as operations[43], sending an address string and returning a
     * String.
     */
    public String getInterfaceObjectKey(String ipAddr)
        throws UserTransactionException,
               NmsStorageException,
               java.rmi.RemoteException
    {
	try {
	    if (useNewInvoke) {
		// A one-element argument array; String cast.
		Object $result = ref.invoke(this, $method_getInterfaceObjectKey_43, new Object[] {
		    ipAddr
		}, -6070653954150480308L);
		return (String) $result;
	    } else {
		// Index 43.
		RemoteCall call =
		    ref.newCall(this, operations, 43,
				interfaceHash);
		try {
		    ObjectOutput out = call.getOutputStream();
		    out.writeObject(ipAddr);
		} catch (java.io.IOException ex) {
		    throw new java.rmi.MarshalException(
					    "error marshalling arguments", ex);
		}
		ref.invoke(call);
		try {
		    ObjectInput in = call.getInputStream();
		    Object $result = in.readObject();
		    return (String) $result;
		} catch (java.io.IOException ex) {
		    throw new java.rmi.UnmarshalException(
					    "error unmarshalling return", ex);
		} catch (java.lang.ClassNotFoundException ex) {
		    throw new java.rmi.UnmarshalException(
					    "error unmarshalling return", ex);
		} finally {
		    ref.done(call);
		}
	    }
	} catch (java.lang.RuntimeException ex) {
	    throw ex;
	} catch (java.rmi.RemoteException ex) {
	    throw ex;
	} catch (com.adventnet.management.transaction.UserTransactionException ex) {
	    throw ex;
	} catch (com.adventnet.nms.store.NmsStorageException ex) {
	    throw ex;
	} catch (java.lang.Exception ex) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception",
						   ex);
	}
    }

    /**
     * Forwards getInterfaces as operations[44] and returns a Vector; it takes no arguments.
     */
    public Vector getInterfaces()
        throws UserTransactionException,
               NmsStorageException,
               java.rmi.RemoteException
    {
	try {
	    if (useNewInvoke) {
		// Null argument array; Vector cast.
		Object $result = ref.invoke(this, $method_getInterfaces_44, null, 6032286967050836657L);
		return (Vector) $result;
	    } else {
		// Index 44.
		RemoteCall call =
		    ref.newCall(this, operations, 44,
				interfaceHash);
		ref.invoke(call);
		try {
		    ObjectInput in = call.getInputStream();
		    Object $result = in.readObject();
		    return (Vector) $result;
		} catch (java.io.IOException ex) {
		    throw new java.rmi.UnmarshalException(
					    "error unmarshalling return", ex);
		} catch (java.lang.ClassNotFoundException ex) {
		    throw new java.rmi.UnmarshalException(
					    "error unmarshalling return", ex);
		} finally {
		    ref.done(call);
		}
	    }
	} catch (java.lang.RuntimeException ex) {
	    throw ex;
	} catch (java.rmi.RemoteException ex) {
	    throw ex;
	} catch (com.adventnet.management.transaction.UserTransactionException ex) {
	    throw ex;
	} catch (com.adventnet.nms.store.NmsStorageException ex) {
	    throw ex;
	} catch (java.lang.Exception ex) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception",
						   ex);
	}
    }

    /**
     * Forwards getInterfacesOfNetwork as operations[45] and returns a Vector.
     */
    public Vector getInterfacesOfNetwork(String networkAddr)
        throws UserTransactionException,
               NmsStorageException,
               java.rmi.RemoteException
    {
	try {
	    if (useNewInvoke) {
		// The single network-address argument.
		Object $result = ref.invoke(this, $method_getInterfacesOfNetwork_45, new Object[] {
		    networkAddr
		}, -9026307361914801126L);
		return (Vector) $result;
	    } else {
		// Index 45.
		RemoteCall call =
		    ref.newCall(this, operations, 45,
				interfaceHash);
		try {
		    ObjectOutput out = call.getOutputStream();
		    out.writeObject(networkAddr);
		} catch (java.io.IOException ex) {
		    throw new java.rmi.MarshalException(
					    "error marshalling arguments", ex);
		}
		ref.invoke(call);
		try {
		    ObjectInput in = call.getInputStream();
		    Object $result = in.readObject();
		    return (Vector) $result;
		} catch (java.io.IOException ex) {
		    throw new java.rmi.UnmarshalException(
					    "error unmarshalling return", ex);
		} catch (java.lang.ClassNotFoundException ex) {
		    throw new java.rmi.UnmarshalException(
					    "error unmarshalling return", ex);
		} finally {
		    ref.done(call);
		}
	    }
	} catch (java.lang.RuntimeException ex) {
	    throw ex;
	} catch (java.rmi.RemoteException ex) {
	    throw ex;
	} catch (com.adventnet.management.transaction.UserTransactionException ex) {
	    throw ex;
	} catch (com.adventnet.nms.store.NmsStorageException ex) {
	    throw ex;
	} catch (java.lang.Exception ex) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception",
						   ex);
	}
    }

    /**
     * Forwards getInterfacesOfNode as operations[46] and returns a Vector.
     */
    public Vector getInterfacesOfNode(String nodeKey)
        throws UserTransactionException,
               NmsStorageException,
               java.rmi.RemoteException
    {
	try {
	    if (useNewInvoke) {
		// The single node-key argument.
		Object $result = ref.invoke(this, $method_getInterfacesOfNode_46, new Object[] {
		    nodeKey
		}, -7833070116218470887L);
		return (Vector) $result;
	    } else {
		// Index 46.
		RemoteCall call =
		    ref.newCall(this, operations, 46,
				interfaceHash);
		try {
		    ObjectOutput out = call.getOutputStream();
		    out.writeObject(nodeKey);
		} catch (java.io.IOException ex) {
		    throw new java.rmi.MarshalException(
					    "error marshalling arguments", ex);
		}
		ref.invoke(call);
		try {
		    ObjectInput in = call.getInputStream();
		    Object $result = in.readObject();
		    return (Vector) $result;
		} catch (java.io.IOException ex) {
		    throw new java.rmi.UnmarshalException(
					    "error unmarshalling return", ex);
		} catch (java.lang.ClassNotFoundException ex) {
		    throw new java.rmi.UnmarshalException(
					    "error unmarshalling return", ex);
		} finally {
		    ref.done(call);
		}
	    }
	} catch (java.lang.RuntimeException ex) {
	    throw ex;
	} catch (java.rmi.RemoteException ex) {
	    throw ex;
	} catch (com.adventnet.management.transaction.UserTransactionException ex) {
	    throw ex;
	} catch (com.adventnet.nms.store.NmsStorageException ex) {
	    throw ex;
	} catch (java.lang.Exception ex) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception",
						   ex);
	}
    }

    /**
     * Forwards getList as operations[47] and returns a Vector. It declares the transaction and
     * storage exceptions despite taking no arguments.
     */
    public Vector getList()
        throws UserTransactionException,
               NmsStorageException,
               java.rmi.RemoteException
    {
	try {
	    if (useNewInvoke) {
		// Null argument array; Vector cast.
		Object $result = ref.invoke(this, $method_getList_47, null, -4033828401923336111L);
		return (Vector) $result;
	    } else {
		// Index 47.
		RemoteCall call =
		    ref.newCall(this, operations, 47,
				interfaceHash);
		ref.invoke(call);
		try {
		    ObjectInput in = call.getInputStream();
		    Object $result = in.readObject();
		    return (Vector) $result;
		} catch (java.io.IOException ex) {
		    throw new java.rmi.UnmarshalException(
					    "error unmarshalling return", ex);
		} catch (java.lang.ClassNotFoundException ex) {
		    throw new java.rmi.UnmarshalException(
					    "error unmarshalling return", ex);
		} finally {
		    ref.done(call);
		}
	    }
	} catch (java.lang.RuntimeException ex) {
	    throw ex;
	} catch (java.rmi.RemoteException ex) {
	    throw ex;
	} catch (com.adventnet.management.transaction.UserTransactionException ex) {
	    throw ex;
	} catch (com.adventnet.nms.store.NmsStorageException ex) {
	    throw ex;
	} catch (java.lang.Exception ex) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception",
						   ex);
	}
    }

    /**
     * Forwards getLocalNetworkAddrs as operations[48] and returns a single String. Only
     * RemoteException is declared.
     */
    public String getLocalNetworkAddrs()
        throws java.rmi.RemoteException
    {
	try {
	    if (useNewInvoke) {
		// No arguments; String cast.
		Object $result = ref.invoke(this, $method_getLocalNetworkAddrs_48, null, -2775261237953624078L);
		return (String) $result;
	    } else {
		// Index 48.
		RemoteCall call =
		    ref.newCall(this, operations, 48,
				interfaceHash);
		ref.invoke(call);
		try {
		    ObjectInput in = call.getInputStream();
		    Object $result = in.readObject();
		    return (String) $result;
		} catch (java.io.IOException ex) {
		    throw new java.rmi.UnmarshalException(
					    "error unmarshalling return", ex);
		} catch (java.lang.ClassNotFoundException ex) {
		    throw new java.rmi.UnmarshalException(
					    "error unmarshalling return", ex);
		} finally {
		    ref.done(call);
		}
	    }
	} catch (java.lang.RuntimeException ex) {
	    throw ex;
	} catch (java.rmi.RemoteException ex) {
	    throw ex;
	} catch (java.lang.Exception ex) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception",
						   ex);
	}
    }

    /**
     * Forwards getLockedObjectKeys as operations[49] and returns a String[].
     */
    public String[] getLockedObjectKeys()
        throws java.rmi.RemoteException
    {
	try {
	    if (useNewInvoke) {
		// Null argument array; String[] cast.
		Object $result = ref.invoke(this, $method_getLockedObjectKeys_49, null, 5616813127141611028L);
		return (String[]) $result;
	    } else {
		// Index 49.
		RemoteCall call =
		    ref.newCall(this, operations, 49,
				interfaceHash);
		ref.invoke(call);
		try {
		    ObjectInput in = call.getInputStream();
		    Object $result = in.readObject();
		    return (String[]) $result;
		} catch (java.io.IOException ex) {
		    throw new java.rmi.UnmarshalException(
					    "error unmarshalling return", ex);
		} catch (java.lang.ClassNotFoundException ex) {
		    throw new java.rmi.UnmarshalException(
					    "error unmarshalling return", ex);
		} finally {
		    ref.done(call);
		}
	    }
	} catch (java.lang.RuntimeException ex) {
	    throw ex;
	} catch (java.rmi.RemoteException ex) {
	    throw ex;
	} catch (java.lang.Exception ex) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception",
						   ex);
	}
    }



    /**
     * Forwards getMOClassHierarchy as operations[50] and returns a String[]. The result is stored
     * in a local inside the try and returned after the finally has released the call.
     */
    public String[] getMOClassHierarchy(String className) throws UserTransactionException, NmsStorageException, RemoteException {
        try {
            if (useNewInvoke) {
                // The className argument; String[] cast.
                Object $result = ref.invoke(this, $method_getMOClassHierarchy_50, new Object[] {className}, 6497004520948927574L);
                return ((String[]) $result);
            } else {
                // The cast matches newCall's RemoteObject parameter type; it is the same object as
                // this.
                RemoteCall call = ref.newCall((RemoteObject) this, operations, 50, interfaceHash);
                try {
                    ObjectOutput out = call.getOutputStream();
                    out.writeObject(className);
                } catch (IOException ex2) {
                    throw new MarshalException("error marshalling arguments", ex2);
                }
                ref.invoke(call);
                // Declared outside the try so the return after the finally can use it; every path
                // out of the try either assigns it or throws.
                String[] result;
                try {
                    ObjectInput in = call.getInputStream();
                    result = (String[]) in.readObject();
                } catch (IOException ex2) {
                    throw new UnmarshalException("error unmarshalling return", ex2);
                } catch (ClassNotFoundException ex3) {
                    throw new UnmarshalException("error unmarshalling return", ex3);
                } finally {
                    ref.done(call);
                }
                return result;
            }
        } catch (RuntimeException $rex0) {
            throw ($rex0);
        } catch (RemoteException $rex1) {
            throw ($rex1);
        } catch (UserTransactionException $rex2) {
            throw ($rex2);
        } catch (NmsStorageException $rex3) {
            throw ($rex3);
        } catch (Exception $rex4) {
            throw new UnexpectedException("undeclared checked exception", $rex4);
        }
    }

    /**
     * Forwards getMOHierarchyForClass as operations[51] and returns a String[]. It declares
     * ClassNotFoundException instead of the transaction and storage exceptions.
     */
    public String[] getMOHierarchyForClass(String clazzName) throws ClassNotFoundException, RemoteException {
        try {
            if (useNewInvoke) {
                // The clazzName argument; String[] cast.
                Object $result = ref.invoke(this, $method_getMOHierarchyForClass_51, new Object[] {clazzName}, -6752478076497833512L);
                return ((String[]) $result);
            } else {
                // Index 51.
                RemoteCall call = ref.newCall((RemoteObject) this, operations, 51, interfaceHash);
                try {
                    ObjectOutput out = call.getOutputStream();
                    out.writeObject(clazzName);
                } catch (IOException ex2) {
                    throw new MarshalException("error marshalling arguments", ex2);
                }
                ref.invoke(call);
                String[] result;
                try {
                    ObjectInput in = call.getInputStream();
                    result = (String[]) in.readObject();
                } catch (IOException ex2) {
                    throw new UnmarshalException("error unmarshalling return", ex2);
                } catch (ClassNotFoundException ex3) {
                    // A ClassNotFoundException from reading the reply becomes UnmarshalException
                    // here, so the method's own ClassNotFoundException catch only sees one thrown
                    // by invoke.
                    throw new UnmarshalException("error unmarshalling return", ex3);
                } finally {
                    ref.done(call);
                }
                return result;
            }
        } catch (RuntimeException $rex0) {
            throw ($rex0);
        } catch (RemoteException $rex1) {
            throw ($rex1);
        } catch (ClassNotFoundException $rex2) {
            throw ($rex2);
        } catch (Exception $rex3) {
            throw new UnexpectedException("undeclared checked exception", $rex3);
        }
    }

    /**
     * Forwards getMembersOfGroup as operations[52] and returns a Vector for the given group name.
     */
    public Vector getMembersOfGroup(String grpName) throws UserTransactionException, NmsStorageException, RemoteException {
        try {
            if (useNewInvoke) {
                // The single grpName argument; Vector cast.
                Object $result = ref.invoke(this, $method_getMembersOfGroup_52, new Object[] {grpName}, 5699868964064108003L);
                return ((Vector) $result);
            } else {
                // Index 52.
                RemoteCall call = ref.newCall((RemoteObject) this, operations, 52, interfaceHash);
                try {
                    ObjectOutput out = call.getOutputStream();
                    out.writeObject(grpName);
                } catch (IOException ex2) {
                    throw new MarshalException("error marshalling arguments", ex2);
                }
                ref.invoke(call);
                Vector result;
                try {
                    ObjectInput in = call.getInputStream();
                    result = (Vector) in.readObject();
                } catch (IOException ex2) {
                    throw new UnmarshalException("error unmarshalling return", ex2);
                } catch (ClassNotFoundException ex3) {
                    throw new UnmarshalException("error unmarshalling return", ex3);
                } finally {
                    ref.done(call);
                }
                return result;
            }
        } catch (RuntimeException $rex0) {
            throw ($rex0);
        } catch (RemoteException $rex1) {
            throw ($rex1);
        } catch (UserTransactionException $rex2) {
            throw ($rex2);
        } catch (NmsStorageException $rex3) {
            throw ($rex3);
        } catch (Exception $rex4) {
            throw new UnexpectedException("undeclared checked exception", $rex4);
        }
    }

    /**
     * Forwards getNet as operations[53] and returns a Network.
     */
    public Network getNet(String netName) throws UserTransactionException, NmsStorageException, RemoteException {
        try {
            if (useNewInvoke) {
                // The single netName argument; Network cast.
                Object $result = ref.invoke(this, $method_getNet_53, new Object[] {netName}, -8872108214160409682L);
                return ((Network) $result);
            } else {
                // Index 53.
                RemoteCall call = ref.newCall((RemoteObject) this, operations, 53, interfaceHash);
                try {
                    ObjectOutput out = call.getOutputStream();
                    out.writeObject(netName);
                } catch (IOException ex2) {
                    throw new MarshalException("error marshalling arguments", ex2);
                }
                ref.invoke(call);
                Network result;
                try {
                    ObjectInput in = call.getInputStream();
                    result = (Network) in.readObject();
                } catch (IOException ex2) {
                    throw new UnmarshalException("error unmarshalling return", ex2);
                } catch (ClassNotFoundException ex3) {
                    throw new UnmarshalException("error unmarshalling return", ex3);
                } finally {
                    ref.done(call);
                }
                return result;
            }
        } catch (RuntimeException $rex0) {
            throw ($rex0);
        } catch (RemoteException $rex1) {
            throw ($rex1);
        } catch (UserTransactionException $rex2) {
            throw ($rex2);
        } catch (NmsStorageException $rex3) {
            throw ($rex3);
        } catch (Exception $rex4) {
            throw new UnexpectedException("undeclared checked exception", $rex4);
        }
    }

    /**
     * Forwards getNetworks as operations[54] and returns a Vector; it takes no arguments.
     */
    public Vector getNetworks() throws UserTransactionException, NmsStorageException, RemoteException {
        try {
            if (useNewInvoke) {
                // Null argument array; Vector cast.
                Object $result = ref.invoke(this, $method_getNetworks_54, null, -8195637791275773166L);
                return ((Vector) $result);
            } else {
                // Index 54. With no arguments, invoke follows newCall directly.
                RemoteCall call = ref.newCall((RemoteObject) this, operations, 54, interfaceHash);
                ref.invoke(call);
                Vector result;
                try {
                    ObjectInput in = call.getInputStream();
                    result = (Vector) in.readObject();
                } catch (IOException ex2) {
                    throw new UnmarshalException("error unmarshalling return", ex2);
                } catch (ClassNotFoundException ex3) {
                    throw new UnmarshalException("error unmarshalling return", ex3);
                } finally {
                    ref.done(call);
                }
                return result;
            }
        } catch (RuntimeException $rex0) {
            throw ($rex0);
        } catch (RemoteException $rex1) {
            throw ($rex1);
        } catch (UserTransactionException $rex2) {
            throw ($rex2);
        } catch (NmsStorageException $rex3) {
            throw ($rex3);
        } catch (Exception $rex4) {
            throw new UnexpectedException("undeclared checked exception", $rex4);
        }
    }

    /**
     * Forwards getNode as operations[55] and returns a Node.
     */
    public Node getNode(String nodeName) throws UserTransactionException, NmsStorageException, RemoteException {
        try {
            if (useNewInvoke) {
                // The single nodeName argument; Node cast.
                Object $result = ref.invoke(this, $method_getNode_55, new Object[] {nodeName}, 4025579297262608511L);
                return ((Node) $result);
            } else {
                // Index 55.
                RemoteCall call = ref.newCall((RemoteObject) this, operations, 55, interfaceHash);
                try {
                    ObjectOutput out = call.getOutputStream();
                    out.writeObject(nodeName);
                } catch (IOException ex2) {
                    throw new MarshalException("error marshalling arguments", ex2);
                }
                ref.invoke(call);
                Node result;
                try {
                    ObjectInput in = call.getInputStream();
                    result = (Node) in.readObject();
                } catch (IOException ex2) {
                    throw new UnmarshalException("error unmarshalling return", ex2);
                } catch (ClassNotFoundException ex3) {
                    throw new UnmarshalException("error unmarshalling return", ex3);
                } finally {
                    ref.done(call);
                }
                return result;
            }
        } catch (RuntimeException $rex0) {
            throw ($rex0);
        } catch (RemoteException $rex1) {
            throw ($rex1);
        } catch (UserTransactionException $rex2) {
            throw ($rex2);
        } catch (NmsStorageException $rex3) {
            throw ($rex3);
        } catch (Exception $rex4) {
            throw new UnexpectedException("undeclared checked exception", $rex4);
        }
    }

    /**
     * Forwards getNodeNameByIP as operations[56], sending an address string and returning a
     * String.
     */
    public String getNodeNameByIP(String ip) throws UserTransactionException, NmsStorageException, RemoteException {
        try {
            if (useNewInvoke) {
                // The single ip argument; String cast.
                Object $result = ref.invoke(this, $method_getNodeNameByIP_56, new Object[] {ip}, 2090605021437988283L);
                return ((String) $result);
            } else {
                // Index 56.
                RemoteCall call = ref.newCall((RemoteObject) this, operations, 56, interfaceHash);
                try {
                    ObjectOutput out = call.getOutputStream();
                    out.writeObject(ip);
                } catch (IOException ex2) {
                    throw new MarshalException("error marshalling arguments", ex2);
                }
                ref.invoke(call);
                String result;
                try {
                    ObjectInput in = call.getInputStream();
                    result = (String) in.readObject();
                } catch (IOException ex2) {
                    throw new UnmarshalException("error unmarshalling return", ex2);
                } catch (ClassNotFoundException ex3) {
                    throw new UnmarshalException("error unmarshalling return", ex3);
                } finally {
                    ref.done(call);
                }
                return result;
            }
        } catch (RuntimeException $rex0) {
            throw ($rex0);
        } catch (RemoteException $rex1) {
            throw ($rex1);
        } catch (UserTransactionException $rex2) {
            throw ($rex2);
        } catch (NmsStorageException $rex3) {
            throw ($rex3);
        } catch (Exception $rex4) {
            throw new UnexpectedException("undeclared checked exception", $rex4);
        }
    }

    /**
     * Forwards getNodeProperties as operations[57] and returns Properties.
     */
    public Properties getNodeProperties(String nodeName) throws UserTransactionException, NmsStorageException, RemoteException {
        try {
            if (useNewInvoke) {
                // The single nodeName argument; Properties cast.
                Object $result = ref.invoke(this, $method_getNodeProperties_57, new Object[] {nodeName}, 1240950347143265222L);
                return ((Properties) $result);
            } else {
                // Index 57.
                RemoteCall call = ref.newCall((RemoteObject) this, operations, 57, interfaceHash);
                try {
                    ObjectOutput out = call.getOutputStream();
                    out.writeObject(nodeName);
                } catch (IOException ex2) {
                    throw new MarshalException("error marshalling arguments", ex2);
                }
                ref.invoke(call);
                Properties result;
                try {
                    ObjectInput in = call.getInputStream();
                    result = (Properties) in.readObject();
                } catch (IOException ex2) {
                    throw new UnmarshalException("error unmarshalling return", ex2);
                } catch (ClassNotFoundException ex3) {
                    throw new UnmarshalException("error unmarshalling return", ex3);
                } finally {
                    ref.done(call);
                }
                return result;
            }
        } catch (RuntimeException $rex0) {
            throw ($rex0);
        } catch (RemoteException $rex1) {
            throw ($rex1);
        } catch (UserTransactionException $rex2) {
            throw ($rex2);
        } catch (NmsStorageException $rex3) {
            throw ($rex3);
        } catch (Exception $rex4) {
            throw new UnexpectedException("undeclared checked exception", $rex4);
        }
    }

    /**
     * Forwards getNodes as operations[58] and returns a Vector; it takes no arguments.
     */
    public Vector getNodes() throws UserTransactionException, NmsStorageException, RemoteException {
        try {
            if (useNewInvoke) {
                // Null argument array; Vector cast.
                Object $result = ref.invoke(this, $method_getNodes_58, null, 2403568421557766195L);
                return ((Vector) $result);
            } else {
                // Index 58.
                RemoteCall call = ref.newCall((RemoteObject) this, operations, 58, interfaceHash);
                ref.invoke(call);
                Vector result;
                try {
                    ObjectInput in = call.getInputStream();
                    result = (Vector) in.readObject();
                } catch (IOException ex2) {
                    throw new UnmarshalException("error unmarshalling return", ex2);
                } catch (ClassNotFoundException ex3) {
                    throw new UnmarshalException("error unmarshalling return", ex3);
                } finally {
                    ref.done(call);
                }
                return result;
            }
        } catch (RuntimeException $rex0) {
            throw ($rex0);
        } catch (RemoteException $rex1) {
            throw ($rex1);
        } catch (UserTransactionException $rex2) {
            throw ($rex2);
        } catch (NmsStorageException $rex3) {
            throw ($rex3);
        } catch (Exception $rex4) {
            throw new UnexpectedException("undeclared checked exception", $rex4);
        }
    }

    /**
     * Forwards getNodesOfNetwork as operations[59] and returns a Vector.
     */
    public Vector getNodesOfNetwork(String netName) throws UserTransactionException, NmsStorageException, RemoteException {
        try {
            if (useNewInvoke) {
                // The single netName argument; Vector cast.
                Object $result = ref.invoke(this, $method_getNodesOfNetwork_59, new Object[] {netName}, -6978481324474180963L);
                return ((Vector) $result);
            } else {
                // Index 59.
                RemoteCall call = ref.newCall((RemoteObject) this, operations, 59, interfaceHash);
                try {
                    ObjectOutput out = call.getOutputStream();
                    out.writeObject(netName);
                } catch (IOException ex2) {
                    throw new MarshalException("error marshalling arguments", ex2);
                }
                ref.invoke(call);
                Vector result;
                try {
                    ObjectInput in = call.getInputStream();
                    result = (Vector) in.readObject();
                } catch (IOException ex2) {
                    throw new UnmarshalException("error unmarshalling return", ex2);
                } catch (ClassNotFoundException ex3) {
                    throw new UnmarshalException("error unmarshalling return", ex3);
                } finally {
                    ref.done(call);
                }
                return result;
            }
        } catch (RuntimeException $rex0) {
            throw ($rex0);
        } catch (RemoteException $rex1) {
            throw ($rex1);
        } catch (UserTransactionException $rex2) {
            throw ($rex2);
        } catch (NmsStorageException $rex3) {
            throw ($rex3);
        } catch (Exception $rex4) {
            throw new UnexpectedException("undeclared checked exception", $rex4);
        }
    }

    /**
     * Forwards getNumInterfaces as operations[60] and returns an int. The four count methods at
     * indices 60 to 63 all share this no-argument, int-result shape.
     */
    public int getNumInterfaces() throws UserTransactionException, NmsStorageException, RemoteException {
        try {
            if (useNewInvoke) {
                Object $result = ref.invoke(this, $method_getNumInterfaces_60, null, 560168257761069823L);
                // The reply is an Integer, unboxed with intValue.
                return ((Integer) $result).intValue();
            } else {
                // Index 60.
                RemoteCall call = ref.newCall((RemoteObject) this, operations, 60, interfaceHash);
                ref.invoke(call);
                int result;
                try {
                    ObjectInput in = call.getInputStream();
                    // Four bytes read as an int, with no object header.
                    result = in.readInt();
                } catch (IOException ex2) {
                    throw new UnmarshalException("error unmarshalling return", ex2);
                } finally {
                    ref.done(call);
                }
                return result;
            }
        } catch (RuntimeException $rex0) {
            throw ($rex0);
        } catch (RemoteException $rex1) {
            throw ($rex1);
        } catch (UserTransactionException $rex2) {
            throw ($rex2);
        } catch (NmsStorageException $rex3) {
            throw ($rex3);
        } catch (Exception $rex4) {
            throw new UnexpectedException("undeclared checked exception", $rex4);
        }
    }

    /**
     * Forwards getNumNetworks as operations[61] and returns an int.
     */
    public int getNumNetworks() throws UserTransactionException, NmsStorageException, RemoteException {
        try {
            if (useNewInvoke) {
                // Null argument array; Integer unboxed.
                Object $result = ref.invoke(this, $method_getNumNetworks_61, null, -1416428018075318693L);
                return ((Integer) $result).intValue();
            } else {
                // Index 61.
                RemoteCall call = ref.newCall((RemoteObject) this, operations, 61, interfaceHash);
                ref.invoke(call);
                int result;
                try {
                    ObjectInput in = call.getInputStream();
                    result = in.readInt();
                } catch (IOException ex2) {
                    throw new UnmarshalException("error unmarshalling return", ex2);
                } finally {
                    ref.done(call);
                }
                return result;
            }
        } catch (RuntimeException $rex0) {
            throw ($rex0);
        } catch (RemoteException $rex1) {
            throw ($rex1);
        } catch (UserTransactionException $rex2) {
            throw ($rex2);
        } catch (NmsStorageException $rex3) {
            throw ($rex3);
        } catch (Exception $rex4) {
            throw new UnexpectedException("undeclared checked exception", $rex4);
        }
    }

    /**
     * Forwards getNumNodes as operations[62] and returns an int.
     */
    public int getNumNodes() throws UserTransactionException, NmsStorageException, RemoteException {
        try {
            if (useNewInvoke) {
                // Null argument array; Integer unboxed.
                Object $result = ref.invoke(this, $method_getNumNodes_62, null, -5895001775981378682L);
                return ((Integer) $result).intValue();
            } else {
                // Index 62.
                RemoteCall call = ref.newCall((RemoteObject) this, operations, 62, interfaceHash);
                ref.invoke(call);
                int result;
                try {
                    ObjectInput in = call.getInputStream();
                    result = in.readInt();
                } catch (IOException ex2) {
                    throw new UnmarshalException("error unmarshalling return", ex2);
                } finally {
                    ref.done(call);
                }
                return result;
            }
        } catch (RuntimeException $rex0) {
            throw ($rex0);
        } catch (RemoteException $rex1) {
            throw ($rex1);
        } catch (UserTransactionException $rex2) {
            throw ($rex2);
        } catch (NmsStorageException $rex3) {
            throw ($rex3);
        } catch (Exception $rex4) {
            throw new UnexpectedException("undeclared checked exception", $rex4);
        }
    }

    /**
     * Forwards getNumObjects as operations[63] and returns an int.
     */
    public int getNumObjects() throws UserTransactionException, NmsStorageException, RemoteException {
        try {
            if (useNewInvoke) {
                // Null argument array; Integer unboxed.
                Object $result = ref.invoke(this, $method_getNumObjects_63, null, -8555298845310331815L);
                return ((Integer) $result).intValue();
            } else {
                // Index 63.
                RemoteCall call = ref.newCall((RemoteObject) this, operations, 63, interfaceHash);
                ref.invoke(call);
                int result;
                try {
                    ObjectInput in = call.getInputStream();
                    result = in.readInt();
                } catch (IOException ex2) {
                    throw new UnmarshalException("error unmarshalling return", ex2);
                } finally {
                    ref.done(call);
                }
                return result;
            }
        } catch (RuntimeException $rex0) {
            throw ($rex0);
        } catch (RemoteException $rex1) {
            throw ($rex1);
        } catch (UserTransactionException $rex2) {
            throw ($rex2);
        } catch (NmsStorageException $rex3) {
            throw ($rex3);
        } catch (Exception $rex4) {
            throw new UnexpectedException("undeclared checked exception", $rex4);
        }
    }

    /**
     * Forwards the one-argument getObjectNamesWithProps as operations[64] and returns a Vector.
     * Its handle comes from CommonAPI. The catch order follows the throws clause, with storage
     * before transaction.
     */
    public Vector getObjectNamesWithProps(Properties props) throws RemoteException, NmsStorageException, UserTransactionException {
        try {
            if (useNewInvoke) {
                // The Properties filter is the only argument.
                Object $result = ref.invoke(this, $method_getObjectNamesWithProps_64, new Object[] {props}, 5605228135763525714L);
                return ((Vector) $result);
            } else {
                // Index 64; the (Properties, boolean) overload is 65.
                RemoteCall call = ref.newCall((RemoteObject) this, operations, 64, interfaceHash);
                try {
                    ObjectOutput out = call.getOutputStream();
                    out.writeObject(props);
                } catch (IOException ex2) {
                    throw new MarshalException("error marshalling arguments", ex2);
                }
                ref.invoke(call);
                Vector result;
                try {
                    ObjectInput in = call.getInputStream();
                    result = (Vector) in.readObject();
                } catch (IOException ex2) {
                    throw new UnmarshalException("error unmarshalling return", ex2);
                } catch (ClassNotFoundException ex3) {
                    throw new UnmarshalException("error unmarshalling return", ex3);
                } finally {
                    ref.done(call);
                }
                return result;
            }
        } catch (RuntimeException $rex0) {
            throw ($rex0);
        } catch (RemoteException $rex1) {
            throw ($rex1);
        } catch (NmsStorageException $rex2) {
            throw ($rex2);
        } catch (UserTransactionException $rex3) {
            throw ($rex3);
        } catch (Exception $rex4) {
            throw new UnexpectedException("undeclared checked exception", $rex4);
        }
    }

    /**
     * Forwards getObjectNamesWithProps(Properties, boolean) as operations[65] and returns a
     * Vector. On the old path the flag follows the Properties as one byte, for example 1 for true.
     */
    public Vector getObjectNamesWithProps(Properties props, boolean name) throws UserTransactionException, NmsStorageException, RemoteException {
        try {
            if (useNewInvoke) {
                // The flag is boxed as Boolean in the second slot, matching this handle's lookup
                // on TopoAPI.
                Object $result = ref.invoke(this, $method_getObjectNamesWithProps_65, new Object[] {props, new Boolean(name)}, -1733727351775422226L);
                return ((Vector) $result);
            } else {
                // Index 65.
                RemoteCall call = ref.newCall((RemoteObject) this, operations, 65, interfaceHash);
                try {
                    ObjectOutput out = call.getOutputStream();
                    out.writeObject(props);
                    out.writeBoolean(name);
                } catch (IOException ex2) {
                    throw new MarshalException("error marshalling arguments", ex2);
                }
                ref.invoke(call);
                Vector result;
                try {
                    ObjectInput in = call.getInputStream();
                    result = (Vector) in.readObject();
                } catch (IOException ex2) {
                    throw new UnmarshalException("error unmarshalling return", ex2);
                } catch (ClassNotFoundException ex3) {
                    throw new UnmarshalException("error unmarshalling return", ex3);
                } finally {
                    ref.done(call);
                }
                return result;
            }
        } catch (RuntimeException $rex0) {
            throw ($rex0);
        } catch (RemoteException $rex1) {
            throw ($rex1);
        } catch (UserTransactionException $rex2) {
            throw ($rex2);
        } catch (NmsStorageException $rex3) {
            throw ($rex3);
        } catch (Exception $rex4) {
            throw new UnexpectedException("undeclared checked exception", $rex4);
        }
    }

    /**
     * Forwards getObjects as operations[66] and returns a Vector. A class name and a Properties
     * filter are sent in that order.
     */
    public Vector getObjects(String className, Properties props) throws UserTransactionException, NmsStorageException, RemoteException {
        try {
            if (useNewInvoke) {
                // Two slots: className, then props.
                Object $result = ref.invoke(this, $method_getObjects_66, new Object[] {className, props}, 1132154532947967392L);
                return ((Vector) $result);
            } else {
                // Index 66.
                RemoteCall call = ref.newCall((RemoteObject) this, operations, 66, interfaceHash);
                try {
                    ObjectOutput out = call.getOutputStream();
                    out.writeObject(className);
                    out.writeObject(props);
                } catch (IOException ex2) {
                    throw new MarshalException("error marshalling arguments", ex2);
                }
                ref.invoke(call);
                Vector result;
                try {
                    ObjectInput in = call.getInputStream();
                    result = (Vector) in.readObject();
                } catch (IOException ex2) {
                    throw new UnmarshalException("error unmarshalling return", ex2);
                } catch (ClassNotFoundException ex3) {
                    throw new UnmarshalException("error unmarshalling return", ex3);
                } finally {
                    ref.done(call);
                }
                return result;
            }
        } catch (RuntimeException $rex0) {
            throw ($rex0);
        } catch (RemoteException $rex1) {
            throw ($rex1);
        } catch (UserTransactionException $rex2) {
            throw ($rex2);
        } catch (NmsStorageException $rex3) {
            throw ($rex3);
        } catch (Exception $rex4) {
            throw new UnexpectedException("undeclared checked exception", $rex4);
        }
    }


    /**
     * Forwards getPropertiesOfObject as operations[67] and returns Properties. Its handle was
     * looked up on CommonAPI.
     */
    public Properties getPropertiesOfObject(String param) throws UserTransactionException, NmsStorageException, RemoteException {
        try {
            if (useNewInvoke) {
                // The single string argument; Properties cast.
                Object $result = ref.invoke(this, $method_getPropertiesOfObject_67, new Object[]{param}, -3623265860312733156L);
                return ((Properties) $result);
            } else {
                // Index 67.
                RemoteCall call = ref.newCall(this, operations, 67, interfaceHash);
                try {
                    ObjectOutput out = call.getOutputStream();
                    out.writeObject(param);
                } catch (java.io.IOException ex) {
                    throw new MarshalException("error marshalling arguments", ex);
                }
                ref.invoke(call);
                // Holds the raw reply. It is cast only after the finally has run done, so a
                // ClassCastException surfaces after the call is released.
                Object $result;
                try {
                    ObjectInput in = call.getInputStream();
                    $result = in.readObject();
                } catch (java.io.IOException ex) {
                    throw new UnmarshalException("error unmarshalling return", ex);
                } catch (java.lang.ClassNotFoundException ex) {
                    throw new UnmarshalException("error unmarshalling return", ex);
                } finally {
                    ref.done(call);
                }
                return ((Properties) $result);
            }
        } catch (RuntimeException ex) {
            throw ex;
        } catch (RemoteException ex) {
            throw ex;
        } catch (UserTransactionException ex) {
            throw ex;
        } catch (NmsStorageException ex) {
            throw ex;
        } catch (java.lang.Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Forwards getSeedFileParameters as operations[68] and returns a Hashtable. Only
     * RemoteException is declared.
     */
    public Hashtable getSeedFileParameters() throws RemoteException {
        try {
            if (useNewInvoke) {
                // Null argument array; Hashtable cast.
                Object $result = ref.invoke(this, $method_getSeedFileParameters_68, null, 268783164513895734L);
                return ((Hashtable) $result);
            } else {
                // Index 68.
                RemoteCall call = ref.newCall(this, operations, 68, interfaceHash);
                ref.invoke(call);
                Object $result;
                try {
                    ObjectInput in = call.getInputStream();
                    $result = in.readObject();
                } catch (java.io.IOException ex) {
                    throw new UnmarshalException("error unmarshalling return", ex);
                } catch (java.lang.ClassNotFoundException ex) {
                    throw new UnmarshalException("error unmarshalling return", ex);
                } finally {
                    ref.done(call);
                }
                // The cast happens after done; a reply of another type raises ClassCastException,
                // which the first catch rethrows.
                return ((Hashtable) $result);
            }
        } catch (RuntimeException ex) {
            throw ex;
        } catch (RemoteException ex) {
            throw ex;
        } catch (java.lang.Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Forwards isInitialized as operations[69] and returns a boolean; it takes no arguments.
     */
    public boolean isInitialized() throws RemoteException {
        try {
            if (useNewInvoke) {
                // Null argument array; Boolean unboxed.
                Object $result = ref.invoke(this, $method_isInitialized_69, null, -9085314404410485318L);
                return ((Boolean) $result).booleanValue();
            } else {
                // Index 69.
                RemoteCall call = ref.newCall(this, operations, 69, interfaceHash);
                ref.invoke(call);
                boolean $result;
                try {
                    ObjectInput in = call.getInputStream();
                    $result = in.readBoolean();
                } catch (java.io.IOException ex) {
                    throw new UnmarshalException("error unmarshalling return", ex);
                } finally {
                    ref.done(call);
                }
                return $result;
            }
        } catch (RuntimeException ex) {
            throw ex;
        } catch (RemoteException ex) {
            throw ex;
        } catch (java.lang.Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Forwards isManagedObjectPresent as operations[70] and returns a boolean for the given name.
     */
    public boolean isManagedObjectPresent(String param) throws UserTransactionException, NmsStorageException, RemoteException {
        try {
            if (useNewInvoke) {
                // The single string argument; Boolean unboxed.
                Object $result = ref.invoke(this, $method_isManagedObjectPresent_70, new Object[]{param}, 4495029135548245432L);
                return ((Boolean) $result).booleanValue();
            } else {
                // Index 70.
                RemoteCall call = ref.newCall(this, operations, 70, interfaceHash);
                try {
                    ObjectOutput out = call.getOutputStream();
                    out.writeObject(param);
                } catch (java.io.IOException ex) {
                    throw new MarshalException("error marshalling arguments", ex);
                }
                ref.invoke(call);
                boolean $result;
                try {
                    ObjectInput in = call.getInputStream();
                    $result = in.readBoolean();
                } catch (java.io.IOException ex) {
                    throw new UnmarshalException("error unmarshalling return", ex);
                } finally {
                    ref.done(call);
                }
                return $result;
            }
        } catch (RuntimeException ex) {
            throw ex;
        } catch (RemoteException ex) {
            throw ex;
        } catch (UserTransactionException ex) {
            throw ex;
        } catch (NmsStorageException ex) {
            throw ex;
        } catch (java.lang.Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Forwards lock as operations[71] and returns a ManagedObject. For example, lock(mo, 2, 5000)
     * sends mo, then 00 00 00 02, then 00 00 13 88 on the old path. Only TimeoutException and
     * RemoteException are declared.
     */
    public ManagedObject lock(ManagedObject param1, int param2, int param3) throws TimeoutException, RemoteException {
        try {
            if (useNewInvoke) {
                // Both ints are boxed as Integer and placed after the object, matching the two
                // Integer.TYPE entries of the lookup.
                Object $result = ref.invoke(this, $method_lock_71, new Object[]{param1, new Integer(param2), new Integer(param3)}, 4521854159535059590L);
                return ((ManagedObject) $result);
            } else {
                // Index 71; unlock is 95.
                RemoteCall call = ref.newCall(this, operations, 71, interfaceHash);
                try {
                    ObjectOutput out = call.getOutputStream();
                    out.writeObject(param1);
                    // param2 goes before param3, each as four raw bytes.
                    out.writeInt(param2);
                    out.writeInt(param3);
                } catch (java.io.IOException ex) {
                    throw new MarshalException("error marshalling arguments", ex);
                }
                ref.invoke(call);
                Object $result;
                try {
                    ObjectInput in = call.getInputStream();
                    $result = in.readObject();
                } catch (java.io.IOException ex) {
                    throw new UnmarshalException("error unmarshalling return", ex);
                } catch (java.lang.ClassNotFoundException ex) {
                    throw new UnmarshalException("error unmarshalling return", ex);
                } finally {
                    ref.done(call);
                }
                // The cast to ManagedObject runs after done; a null reply is returned as null.
                return ((ManagedObject) $result);
            }
        } catch (RuntimeException ex) {
            throw ex;
        } catch (RemoteException ex) {
            throw ex;
        } catch (TimeoutException ex) {
            throw ex;
        } catch (java.lang.Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Forwards pollStatus as operations[72], no return value. The Properties argument is
     * serialized whole.
     */
    public void pollStatus(Properties param) throws UserTransactionException, NmsStorageException, RemoteException {
        try {
            if (useNewInvoke) {
                // The result of invoke is ignored and the method returns early.
                ref.invoke(this, $method_pollStatus_72, new Object[]{param}, -3139127015994907863L);
                return;
            } else {
                // Index 72.
                RemoteCall call = ref.newCall(this, operations, 72, interfaceHash);
                try {
                    ObjectOutput out = call.getOutputStream();
                    out.writeObject(param);
                } catch (java.io.IOException ex) {
                    throw new MarshalException("error marshalling arguments", ex);
                }
                ref.invoke(call);
                ref.done(call);
            }
        } catch (RuntimeException ex) {
            throw ex;
        } catch (RemoteException ex) {
            throw ex;
        } catch (UserTransactionException ex) {
            throw ex;
        } catch (NmsStorageException ex) {
            throw ex;
        } catch (java.lang.Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Forwards refreshObject as operations[73] and returns a boolean.
     */
    public boolean refreshObject(ManagedObject param) throws UserTransactionException, NmsStorageException, RemoteException {
        try {
            if (useNewInvoke) {
                // The single ManagedObject argument; Boolean unboxed.
                Object $result = ref.invoke(this, $method_refreshObject_73, new Object[]{param}, -8421857189635240037L);
                return ((Boolean) $result).booleanValue();
            } else {
                // Index 73.
                RemoteCall call = ref.newCall(this, operations, 73, interfaceHash);
                try {
                    ObjectOutput out = call.getOutputStream();
                    out.writeObject(param);
                } catch (java.io.IOException ex) {
                    throw new MarshalException("error marshalling arguments", ex);
                }
                ref.invoke(call);
                boolean $result;
                try {
                    ObjectInput in = call.getInputStream();
                    $result = in.readBoolean();
                } catch (java.io.IOException ex) {
                    throw new UnmarshalException("error unmarshalling return", ex);
                } finally {
                    ref.done(call);
                }
                return $result;
            }
        } catch (RuntimeException ex) {
            throw ex;
        } catch (RemoteException ex) {
            throw ex;
        } catch (UserTransactionException ex) {
            throw ex;
        } catch (NmsStorageException ex) {
            throw ex;
        } catch (java.lang.Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Forwards register(TopoActionListener) as operations[74] and returns a boolean.
     */
    public boolean register(TopoActionListener param) throws RemoteException {
        try {
            if (useNewInvoke) {
                // This handle was resolved with the TopoActionListener parameter type, so it
                // cannot be confused with the TopoObserver overload.
                Object $result = ref.invoke(this, $method_register_74, new Object[]{param}, -9125416040252327154L);
                return ((Boolean) $result).booleanValue();
            } else {
                // Index 74.
                RemoteCall call = ref.newCall(this, operations, 74, interfaceHash);
                try {
                    ObjectOutput out = call.getOutputStream();
                    out.writeObject(param);
                } catch (java.io.IOException ex) {
                    throw new MarshalException("error marshalling arguments", ex);
                }
                ref.invoke(call);
                boolean $result;
                try {
                    ObjectInput in = call.getInputStream();
                    $result = in.readBoolean();
                } catch (java.io.IOException ex) {
                    throw new UnmarshalException("error unmarshalling return", ex);
                } finally {
                    ref.done(call);
                }
                return $result;
            }
        } catch (RuntimeException ex) {
            throw ex;
        } catch (RemoteException ex) {
            throw ex;
        } catch (java.lang.Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Forwards register(TopoObserver) as operations[75] and returns a boolean.
     */
    public boolean register(TopoObserver param) throws RemoteException {
        try {
            if (useNewInvoke) {
                // The observer overload's own handle and hash.
                Object $result = ref.invoke(this, $method_register_75, new Object[]{param}, 2175249909931578028L);
                return ((Boolean) $result).booleanValue();
            } else {
                // Index 75.
                RemoteCall call = ref.newCall(this, operations, 75, interfaceHash);
                try {
                    ObjectOutput out = call.getOutputStream();
                    out.writeObject(param);
                } catch (java.io.IOException ex) {
                    throw new MarshalException("error marshalling arguments", ex);
                }
                ref.invoke(call);
                boolean $result;
                try {
                    ObjectInput in = call.getInputStream();
                    $result = in.readBoolean();
                } catch (java.io.IOException ex) {
                    throw new UnmarshalException("error unmarshalling return", ex);
                } finally {
                    ref.done(call);
                }
                return $result;
            }
        } catch (RuntimeException ex) {
            throw ex;
        } catch (RemoteException ex) {
            throw ex;
        } catch (java.lang.Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Forwards registerNotificationFilter as operations[76] and returns a boolean;
     * unregisterNotificationFilter is index 98.
     */
    public boolean registerNotificationFilter(TopoNotificationFilter param) throws RemoteException {
        try {
            if (useNewInvoke) {
                // The single filter argument; Boolean unboxed.
                Object $result = ref.invoke(this, $method_registerNotificationFilter_76, new Object[]{param}, -8386734283764082314L);
                return ((Boolean) $result).booleanValue();
            } else {
                // Index 76.
                RemoteCall call = ref.newCall(this, operations, 76, interfaceHash);
                try {
                    ObjectOutput out = call.getOutputStream();
                    out.writeObject(param);
                } catch (java.io.IOException ex) {
                    throw new MarshalException("error marshalling arguments", ex);
                }
                ref.invoke(call);
                boolean $result;
                try {
                    ObjectInput in = call.getInputStream();
                    $result = in.readBoolean();
                } catch (java.io.IOException ex) {
                    throw new UnmarshalException("error unmarshalling return", ex);
                } finally {
                    ref.done(call);
                }
                return $result;
            }
        } catch (RuntimeException ex) {
            throw ex;
        } catch (RemoteException ex) {
            throw ex;
        } catch (java.lang.Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Forwards registerTopoSubscriber as operations[77] and returns a boolean. The subscriber is
     * written first, then the string.
     */
    public boolean registerTopoSubscriber(TopoSubscriber param1, String param2) throws RemoteException {
        try {
            if (useNewInvoke) {
                // Two slots, in parameter order.
                Object $result = ref.invoke(this, $method_registerTopoSubscriber_77, new Object[]{param1, param2}, 8510324434574189408L);
                return ((Boolean) $result).booleanValue();
            } else {
                // Index 77.
                RemoteCall call = ref.newCall(this, operations, 77, interfaceHash);
                try {
                    ObjectOutput out = call.getOutputStream();
                    out.writeObject(param1);
                    out.writeObject(param2);
                } catch (java.io.IOException ex) {
                    throw new MarshalException("error marshalling arguments", ex);
                }
                ref.invoke(call);
                boolean $result;
                try {
                    ObjectInput in = call.getInputStream();
                    $result = in.readBoolean();
                } catch (java.io.IOException ex) {
                    throw new UnmarshalException("error unmarshalling return", ex);
                } finally {
                    ref.done(call);
                }
                return $result;
            }
        } catch (RuntimeException ex) {
            throw ex;
        } catch (RemoteException ex) {
            throw ex;
        } catch (java.lang.Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Forwards removeAddressRangeToDiscover as operations[78] and returns a boolean. Four strings
     * are written in order, so swapping two arguments at the call site changes what the server
     * receives.
     */
    public boolean removeAddressRangeToDiscover(String param1, String param2, String param3, String param4) throws UserTransactionException, NmsStorageException, RemoteException {
        try {
            if (useNewInvoke) {
                // Four string slots, in parameter order.
                Object $result = ref.invoke(this, $method_removeAddressRangeToDiscover_78, new Object[]{param1, param2, param3, param4}, 3905008494712128183L);
                return ((Boolean) $result).booleanValue();
            } else {
                // Index 78; setAddressRangeToDiscover, with the same shape, is 84.
                RemoteCall call = ref.newCall(this, operations, 78, interfaceHash);
                try {
                    ObjectOutput out = call.getOutputStream();
                    out.writeObject(param1);
                    out.writeObject(param2);
                    out.writeObject(param3);
                    out.writeObject(param4);
                } catch (java.io.IOException ex) {
                    throw new MarshalException("error marshalling arguments", ex);
                }
                ref.invoke(call);
                boolean $result;
                try {
                    ObjectInput in = call.getInputStream();
                    $result = in.readBoolean();
                } catch (java.io.IOException ex) {
                    throw new UnmarshalException("error unmarshalling return", ex);
                } finally {
                    ref.done(call);
                }
                return $result;
            }
        } catch (RuntimeException ex) {
            throw ex;
        } catch (RemoteException ex) {
            throw ex;
        } catch (UserTransactionException ex) {
            throw ex;
        } catch (NmsStorageException ex) {
            throw ex;
        } catch (java.lang.Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Forwards removeMOFromGroup as operations[79] and returns a boolean. The String[] goes as one
     * object, followed by the group string.
     */
    public boolean removeMOFromGroup(String[] param1, String param2) throws UserTransactionException, NmsStorageException, RemoteException {
        try {
            if (useNewInvoke) {
                // The array takes one slot; the group name takes the second.
                Object $result = ref.invoke(this, $method_removeMOFromGroup_79, new Object[]{param1, param2}, 1662529799471048522L);
                return ((Boolean) $result).booleanValue();
            } else {
                // Index 79.
                RemoteCall call = ref.newCall(this, operations, 79, interfaceHash);
                try {
                    ObjectOutput out = call.getOutputStream();
                    out.writeObject(param1);
                    out.writeObject(param2);
                } catch (java.io.IOException ex) {
                    throw new MarshalException("error marshalling arguments", ex);
                }
                ref.invoke(call);
                boolean $result;
                try {
                    ObjectInput in = call.getInputStream();
                    $result = in.readBoolean();
                } catch (java.io.IOException ex) {
                    throw new UnmarshalException("error unmarshalling return", ex);
                } finally {
                    ref.done(call);
                }
                return $result;
            }
        } catch (RuntimeException ex) {
            throw ex;
        } catch (RemoteException ex) {
            throw ex;
        } catch (UserTransactionException ex) {
            throw ex;
        } catch (NmsStorageException ex) {
            throw ex;
        } catch (java.lang.Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Forwards removeNodeFromTopoDB as operations[80] and returns a boolean.
     */
    public boolean removeNodeFromTopoDB(String param) throws UserTransactionException, NmsStorageException, RemoteException {
        try {
            if (useNewInvoke) {
                // The single string argument; Boolean unboxed.
                Object $result = ref.invoke(this, $method_removeNodeFromTopoDB_80, new Object[]{param}, 7076202434053830966L);
                return ((Boolean) $result).booleanValue();
            } else {
                // Index 80; the array form is 81.
                RemoteCall call = ref.newCall(this, operations, 80, interfaceHash);
                try {
                    ObjectOutput out = call.getOutputStream();
                    out.writeObject(param);
                } catch (java.io.IOException ex) {
                    throw new MarshalException("error marshalling arguments", ex);
                }
                ref.invoke(call);
                boolean $result;
                try {
                    ObjectInput in = call.getInputStream();
                    $result = in.readBoolean();
                } catch (java.io.IOException ex) {
                    throw new UnmarshalException("error unmarshalling return", ex);
                } finally {
                    ref.done(call);
                }
                return $result;
            }
        } catch (RuntimeException ex) {
            throw ex;
        } catch (RemoteException ex) {
            throw ex;
        } catch (UserTransactionException ex) {
            throw ex;
        } catch (NmsStorageException ex) {
            throw ex;
        } catch (java.lang.Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Forwards removeNodesFromTopoDB as operations[81] and returns a boolean. The String[] travels
     * as one object.
     */
    public boolean removeNodesFromTopoDB(String[] param) throws UserTransactionException, NmsStorageException, RemoteException {
        try {
            if (useNewInvoke) {
                // The array is the whole argument; it is not spread across the Object[].
                Object $result = ref.invoke(this, $method_removeNodesFromTopoDB_81, new Object[]{param}, -4499359856505392798L);
                return ((Boolean) $result).booleanValue();
            } else {
                // Index 81.
                RemoteCall call = ref.newCall(this, operations, 81, interfaceHash);
                try {
                    ObjectOutput out = call.getOutputStream();
                    out.writeObject(param);
                } catch (java.io.IOException ex) {
                    throw new MarshalException("error marshalling arguments", ex);
                }
                ref.invoke(call);
                boolean $result;
                try {
                    ObjectInput in = call.getInputStream();
                    $result = in.readBoolean();
                } catch (java.io.IOException ex) {
                    throw new UnmarshalException("error unmarshalling return", ex);
                } finally {
                    ref.done(call);
                }
                return $result;
            }
        } catch (RuntimeException ex) {
            throw ex;
        } catch (RemoteException ex) {
            throw ex;
        } catch (UserTransactionException ex) {
            throw ex;
        } catch (NmsStorageException ex) {
            throw ex;
        } catch (java.lang.Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Forwards removeTopoListener as operations[82], no return value.
     */
    public void removeTopoListener(TopoListener param) throws RemoteException {
        try {
            if (useNewInvoke) {
                // The result of invoke is ignored and the method returns.
                ref.invoke(this, $method_removeTopoListener_82, new Object[]{param}, -4056291852520329495L);
                return;
            } else {
                // Index 82; addTopoListener is 13.
                RemoteCall call = ref.newCall(this, operations, 82, interfaceHash);
                try {
                    ObjectOutput out = call.getOutputStream();
                    out.writeObject(param);
                } catch (java.io.IOException ex) {
                    throw new MarshalException("error marshalling arguments", ex);
                }
                ref.invoke(call);
                ref.done(call);
            }
        } catch (RuntimeException ex) {
            throw ex;
        } catch (RemoteException ex) {
            throw ex;
        } catch (java.lang.Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Forwards saveTopoDBState as operations[83]: no arguments and no return value.
     */
    public void saveTopoDBState() throws RemoteException {
        try {
            if (useNewInvoke) {
                // Null argument array; the result is ignored.
                ref.invoke(this, $method_saveTopoDBState_83, null, 5826997114906734102L);
            } else {
                // Index 83. The old path never touches the call's streams, only invoke and done.
                RemoteCall call = ref.newCall(this, operations, 83, interfaceHash);
                ref.invoke(call);
                ref.done(call);
            }
        } catch (RuntimeException ex) {
            throw ex;
        } catch (RemoteException ex) {
            throw ex;
        } catch (java.lang.Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Forwards setAddressRangeToDiscover as operations[84] and returns a boolean. Four strings are
     * written in parameter order.
     */
    public boolean setAddressRangeToDiscover(String param1, String param2, String param3, String param4) throws UserTransactionException, NmsStorageException, RemoteException {
        try {
            if (useNewInvoke) {
                // Four string slots.
                Object $result = ref.invoke(this, $method_setAddressRangeToDiscover_84, new Object[]{param1, param2, param3, param4}, 5631082890720534706L);
                return ((Boolean) $result).booleanValue();
            } else {
                // Index 84.
                RemoteCall call = ref.newCall(this, operations, 84, interfaceHash);
                try {
                    ObjectOutput out = call.getOutputStream();
                    out.writeObject(param1);
                    out.writeObject(param2);
                    out.writeObject(param3);
                    out.writeObject(param4);
                } catch (java.io.IOException ex) {
                    throw new MarshalException("error marshalling arguments", ex);
                }
                ref.invoke(call);
                boolean $result;
                try {
                    ObjectInput in = call.getInputStream();
                    $result = in.readBoolean();
                } catch (java.io.IOException ex) {
                    throw new UnmarshalException("error unmarshalling return", ex);
                } finally {
                    ref.done(call);
                }
                return $result;
            }
        } catch (RuntimeException ex) {
            throw ex;
        } catch (RemoteException ex) {
            throw ex;
        } catch (UserTransactionException ex) {
            throw ex;
        } catch (NmsStorageException ex) {
            throw ex;
        } catch (java.lang.Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }


    /**
     * Forwards setAutoCommit as operations[85] and returns a boolean. It declares SQLException,
     * which the catch chain rethrows unchanged.
     */
    public boolean setAutoCommit(boolean autocommit) throws java.rmi.RemoteException, java.sql.SQLException
    {
        try {
            if (useNewInvoke) {
                // The flag is boxed as Boolean. The early return makes the code after this if the
                // old path.
                Object $result = ref.invoke(this, $method_setAutoCommit_85, new java.lang.Object[] {new Boolean(autocommit)}, -1820935680520765769L);
                return ((Boolean) $result).booleanValue();
            }
            // Index 85. Control reaches this line only when useNewInvoke is false, since the new
            // path has already returned.
            java.rmi.server.RemoteCall call = ref.newCall(this, operations, 85, interfaceHash);
            try {
                java.io.ObjectOutput out = call.getOutputStream();
                // The flag is sent as one byte, with no object before it.
                out.writeBoolean(autocommit);
            } catch (java.io.IOException ex) {
                throw new java.rmi.MarshalException("error marshalling arguments", ex);
            }
            ref.invoke(call);
            try {
                java.io.ObjectInput in = call.getInputStream();
                // Returns from inside the try; done in the finally runs first.
                return in.readBoolean();
            } catch (java.io.IOException ex) {
                throw new java.rmi.UnmarshalException("error unmarshalling return", ex);
            } finally {
                ref.done(call);
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (java.sql.SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Forwards setDisTopoLoggingMode as operations[86], no return value. The single boolean is the
     * whole payload.
     */
    public void setDisTopoLoggingMode(boolean logging) throws java.rmi.RemoteException
    {
        try {
            if (useNewInvoke) {
                // The boxed flag goes as the only argument.
                ref.invoke(this, $method_setDisTopoLoggingMode_86, new java.lang.Object[] {new Boolean(logging)}, 7743833127349747418L);
            } else {
                // Index 86.
                java.rmi.server.RemoteCall call = ref.newCall(this, operations, 86, interfaceHash);
                try {
                    java.io.ObjectOutput out = call.getOutputStream();
                    // One byte on the wire: 1 for true, 0 for false.
                    out.writeBoolean(logging);
                } catch (java.io.IOException ex) {
                    throw new java.rmi.MarshalException("error marshalling arguments", ex);
                }
                ref.invoke(call);
                ref.done(call);
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Forwards setDiscover as operations[87] and returns a boolean. On the old path, theClass is
     * written as an object, then the flag as one byte.
     */
    public boolean setDiscover(java.lang.String theClass, boolean set) throws com.adventnet.management.transaction.UserTransactionException, com.adventnet.nms.store.NmsStorageException, java.rmi.RemoteException
    {
        try {
            if (useNewInvoke) {
                // Two slots: the string and the boxed flag.
                Object $result = ref.invoke(this, $method_setDiscover_87, new java.lang.Object[] {theClass, new Boolean(set)}, 6991618225842732867L);
                return ((Boolean) $result).booleanValue();
            }
            // Index 87; the new path has already returned if it ran.
            java.rmi.server.RemoteCall call = ref.newCall(this, operations, 87, interfaceHash);
            try {
                java.io.ObjectOutput out = call.getOutputStream();
                out.writeObject(theClass);
                out.writeBoolean(set);
            } catch (java.io.IOException ex) {
                throw new java.rmi.MarshalException("error marshalling arguments", ex);
            }
            ref.invoke(call);
            try {
                java.io.ObjectInput in = call.getInputStream();
                return in.readBoolean();
            } catch (java.io.IOException ex) {
                throw new java.rmi.UnmarshalException("error unmarshalling return", ex);
            } finally {
                ref.done(call);
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (com.adventnet.management.transaction.UserTransactionException e) {
            throw e;
        } catch (com.adventnet.nms.store.NmsStorageException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Forwards setDiscoveryParameters as operations[88] and returns a boolean. The Properties is
     * serialized whole.
     */
    public boolean setDiscoveryParameters(java.util.Properties parameters) throws com.adventnet.management.transaction.UserTransactionException, com.adventnet.nms.store.NmsStorageException, java.rmi.RemoteException
    {
        try {
            if (useNewInvoke) {
                // The single Properties argument; Boolean unboxed.
                Object $result = ref.invoke(this, $method_setDiscoveryParameters_88, new java.lang.Object[] {parameters}, -2462686383883010505L);
                return ((Boolean) $result).booleanValue();
            }
            // Index 88.
            java.rmi.server.RemoteCall call = ref.newCall(this, operations, 88, interfaceHash);
            try {
                java.io.ObjectOutput out = call.getOutputStream();
                out.writeObject(parameters);
            } catch (java.io.IOException ex) {
                throw new java.rmi.MarshalException("error marshalling arguments", ex);
            }
            ref.invoke(call);
            try {
                java.io.ObjectInput in = call.getInputStream();
                return in.readBoolean();
            } catch (java.io.IOException ex) {
                throw new java.rmi.UnmarshalException("error unmarshalling return", ex);
            } finally {
                ref.done(call);
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (com.adventnet.management.transaction.UserTransactionException e) {
            throw e;
        } catch (com.adventnet.nms.store.NmsStorageException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Forwards setGroupForMembers as operations[89] and returns a boolean. The names array goes
     * first, then the group name.
     */
    public boolean setGroupForMembers(java.lang.String[] strNames, java.lang.String sGroup) throws com.adventnet.management.transaction.UserTransactionException, com.adventnet.nms.store.NmsStorageException, java.rmi.RemoteException
    {
        try {
            if (useNewInvoke) {
                // The array takes one slot.
                Object $result = ref.invoke(this, $method_setGroupForMembers_89, new java.lang.Object[] {strNames, sGroup}, -728342167365940762L);
                return ((Boolean) $result).booleanValue();
            }
            // Index 89.
            java.rmi.server.RemoteCall call = ref.newCall(this, operations, 89, interfaceHash);
            try {
                java.io.ObjectOutput out = call.getOutputStream();
                out.writeObject(strNames);
                out.writeObject(sGroup);
            } catch (java.io.IOException ex) {
                throw new java.rmi.MarshalException("error marshalling arguments", ex);
            }
            ref.invoke(call);
            try {
                java.io.ObjectInput in = call.getInputStream();
                return in.readBoolean();
            } catch (java.io.IOException ex) {
                throw new java.rmi.UnmarshalException("error unmarshalling return", ex);
            } finally {
                ref.done(call);
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (com.adventnet.management.transaction.UserTransactionException e) {
            throw e;
        } catch (com.adventnet.nms.store.NmsStorageException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Forwards setGroupsForMO as operations[90] and returns a boolean. Layout: the name object,
     * the groups array object, then one flag byte.
     */
    public boolean setGroupsForMO(java.lang.String name, java.lang.String[] groups, boolean groupState) throws com.adventnet.management.transaction.UserTransactionException, com.adventnet.nms.store.NmsStorageException, java.rmi.RemoteException
    {
        try {
            if (useNewInvoke) {
                // Three slots; groupState is boxed as Boolean.
                Object $result = ref.invoke(this, $method_setGroupsForMO_90, new java.lang.Object[] {name, groups, new Boolean(groupState)}, -3629358237620662383L);
                return ((Boolean) $result).booleanValue();
            }
            // Index 90.
            java.rmi.server.RemoteCall call = ref.newCall(this, operations, 90, interfaceHash);
            try {
                java.io.ObjectOutput out = call.getOutputStream();
                out.writeObject(name);
                out.writeObject(groups);
                // The boolean goes last, after both objects, matching the Boolean.TYPE at the end
                // of the lookup.
                out.writeBoolean(groupState);
            } catch (java.io.IOException ex) {
                throw new java.rmi.MarshalException("error marshalling arguments", ex);
            }
            ref.invoke(call);
            try {
                java.io.ObjectInput in = call.getInputStream();
                return in.readBoolean();
            } catch (java.io.IOException ex) {
                throw new java.rmi.UnmarshalException("error unmarshalling return", ex);
            } finally {
                ref.done(call);
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (com.adventnet.management.transaction.UserTransactionException e) {
            throw e;
        } catch (com.adventnet.nms.store.NmsStorageException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Forwards setManaged as operations[91], no return value. The name object is followed by one
     * flag byte.
     */
    public void setManaged(java.lang.String object, boolean newState) throws com.adventnet.management.transaction.UserTransactionException, com.adventnet.nms.store.NmsStorageException, java.rmi.RemoteException
    {
        try {
            if (useNewInvoke) {
                // The string and the boxed newState; the result is ignored.
                ref.invoke(this, $method_setManaged_91, new java.lang.Object[] {object, new Boolean(newState)}, -3194656161795706377L);
            } else {
                // Index 91.
                java.rmi.server.RemoteCall call = ref.newCall(this, operations, 91, interfaceHash);
                try {
                    java.io.ObjectOutput out = call.getOutputStream();
                    out.writeObject(object);
                    out.writeBoolean(newState);
                } catch (java.io.IOException ex) {
                    throw new java.rmi.MarshalException("error marshalling arguments", ex);
                }
                ref.invoke(call);
                ref.done(call);
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (com.adventnet.management.transaction.UserTransactionException e) {
            throw e;
        } catch (com.adventnet.nms.store.NmsStorageException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Forwards setManagedAll(Network, boolean) as operations[92], no return value. The Network is
     * serialized whole.
     */
    public void setManagedAll(Network network, boolean newState) throws com.adventnet.management.transaction.UserTransactionException, com.adventnet.nms.store.NmsStorageException, java.rmi.RemoteException
    {
        try {
            if (useNewInvoke) {
                // The Network overload's handle and hash. The compile-time type of the first
                // argument decides whether this method or the Node overload runs.
                ref.invoke(this, $method_setManagedAll_92, new java.lang.Object[] {network, new Boolean(newState)}, -3910718670337503053L);
            } else {
                // Index 92.
                java.rmi.server.RemoteCall call = ref.newCall(this, operations, 92, interfaceHash);
                try {
                    java.io.ObjectOutput out = call.getOutputStream();
                    out.writeObject(network);
                    out.writeBoolean(newState);
                } catch (java.io.IOException ex) {
                    throw new java.rmi.MarshalException("error marshalling arguments", ex);
                }
                ref.invoke(call);
                ref.done(call);
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (com.adventnet.management.transaction.UserTransactionException e) {
            throw e;
        } catch (com.adventnet.nms.store.NmsStorageException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Forwards setManagedAll(Node, boolean) as operations[93], no return value.
     */
    public void setManagedAll(Node node, boolean newState) throws com.adventnet.management.transaction.UserTransactionException, com.adventnet.nms.store.NmsStorageException, java.rmi.RemoteException
    {
        try {
            if (useNewInvoke) {
                // The Node overload's handle; the flag is boxed as Boolean.
                ref.invoke(this, $method_setManagedAll_93, new java.lang.Object[] {node, new Boolean(newState)}, 8794087614411976743L);
            } else {
                // Index 93.
                java.rmi.server.RemoteCall call = ref.newCall(this, operations, 93, interfaceHash);
                try {
                    java.io.ObjectOutput out = call.getOutputStream();
                    out.writeObject(node);
                    out.writeBoolean(newState);
                } catch (java.io.IOException ex) {
                    throw new java.rmi.MarshalException("error marshalling arguments", ex);
                }
                ref.invoke(call);
                ref.done(call);
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (com.adventnet.management.transaction.UserTransactionException e) {
            throw e;
        } catch (com.adventnet.nms.store.NmsStorageException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Forwards suppressInfoEvents as operations[94], no return value. The single boolean is the
     * only payload.
     */
    public void suppressInfoEvents(boolean suppress) throws java.rmi.RemoteException
    {
        try {
            if (useNewInvoke) {
                // The boxed flag goes as the only argument.
                ref.invoke(this, $method_suppressInfoEvents_94, new java.lang.Object[] {new Boolean(suppress)}, 8840610834571261409L);
            } else {
                // Index 94.
                java.rmi.server.RemoteCall call = ref.newCall(this, operations, 94, interfaceHash);
                try {
                    java.io.ObjectOutput out = call.getOutputStream();
                    out.writeBoolean(suppress);
                } catch (java.io.IOException ex) {
                    throw new java.rmi.MarshalException("error marshalling arguments", ex);
                }
                ref.invoke(call);
                ref.done(call);
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Forwards unlock as operations[95], no return value. Only RemoteException is declared.
     */
    public void unlock(ManagedObject managedObject) throws java.rmi.RemoteException
    {
        try {
            if (useNewInvoke) {
                // The single ManagedObject argument; the result is ignored.
                ref.invoke(this, $method_unlock_95, new java.lang.Object[] {managedObject}, 3750384717153644902L);
            } else {
                // Index 95.
                java.rmi.server.RemoteCall call = ref.newCall(this, operations, 95, interfaceHash);
                try {
                    java.io.ObjectOutput out = call.getOutputStream();
                    out.writeObject(managedObject);
                } catch (java.io.IOException ex) {
                    throw new java.rmi.MarshalException("error marshalling arguments", ex);
                }
                ref.invoke(call);
                ref.done(call);
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Forwards unregister(TopoActionListener) as operations[96] and returns a boolean.
     */
    public boolean unregister(TopoActionListener action) throws java.rmi.RemoteException
    {
        try {
            if (useNewInvoke) {
                // The listener overload's handle, resolved with the TopoActionListener type.
                Object $result = ref.invoke(this, $method_unregister_96, new java.lang.Object[] {action}, 5745287326698896560L);
                return ((Boolean) $result).booleanValue();
            }
            // Index 96.
            java.rmi.server.RemoteCall call = ref.newCall(this, operations, 96, interfaceHash);
            try {
                java.io.ObjectOutput out = call.getOutputStream();
                out.writeObject(action);
            } catch (java.io.IOException ex) {
                throw new java.rmi.MarshalException("error marshalling arguments", ex);
            }
            ref.invoke(call);
            try {
                java.io.ObjectInput in = call.getInputStream();
                return in.readBoolean();
            } catch (java.io.IOException ex) {
                throw new java.rmi.UnmarshalException("error unmarshalling return", ex);
            } finally {
                ref.done(call);
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Forwards unregister(TopoObserver) as operations[97] and returns a boolean.
     */
    public boolean unregister(TopoObserver observer) throws java.rmi.RemoteException
    {
        try {
            if (useNewInvoke) {
                // The observer overload's handle and hash.
                Object $result = ref.invoke(this, $method_unregister_97, new java.lang.Object[] {observer}, 4103548009092362201L);
                return ((Boolean) $result).booleanValue();
            }
            // Index 97.
            java.rmi.server.RemoteCall call = ref.newCall(this, operations, 97, interfaceHash);
            try {
                java.io.ObjectOutput out = call.getOutputStream();
                out.writeObject(observer);
            } catch (java.io.IOException ex) {
                throw new java.rmi.MarshalException("error marshalling arguments", ex);
            }
            ref.invoke(call);
            try {
                java.io.ObjectInput in = call.getInputStream();
                return in.readBoolean();
            } catch (java.io.IOException ex) {
                throw new java.rmi.UnmarshalException("error unmarshalling return", ex);
            } finally {
                ref.done(call);
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Forwards unregisterNotificationFilter as operations[98] and returns a boolean.
     */
    public boolean unregisterNotificationFilter(TopoNotificationFilter object) throws java.rmi.RemoteException
    {
        try {
            if (useNewInvoke) {
                // The single filter argument; Boolean unboxed.
                Object $result = ref.invoke(this, $method_unregisterNotificationFilter_98, new java.lang.Object[] {object}, -1841080788068603628L);
                return ((Boolean) $result).booleanValue();
            }
            // Index 98.
            java.rmi.server.RemoteCall call = ref.newCall(this, operations, 98, interfaceHash);
            try {
                java.io.ObjectOutput out = call.getOutputStream();
                out.writeObject(object);
            } catch (java.io.IOException ex) {
                throw new java.rmi.MarshalException("error marshalling arguments", ex);
            }
            ref.invoke(call);
            try {
                java.io.ObjectInput in = call.getInputStream();
                return in.readBoolean();
            } catch (java.io.IOException ex) {
                throw new java.rmi.UnmarshalException("error unmarshalling return", ex);
            } finally {
                ref.done(call);
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Forwards updateObject(ManagedObject) as operations[99] and returns a boolean.
     * AccessDeniedException is declared and rethrown unchanged, together with the transaction and
     * storage exceptions.
     */
    public boolean updateObject(ManagedObject managedObject) throws com.adventnet.management.transaction.UserTransactionException, com.adventnet.nms.store.NmsStorageException, com.adventnet.nms.util.AccessDeniedException, java.rmi.RemoteException
    {
        try {
            if (useNewInvoke) {
                // The single object argument; Boolean unboxed.
                Object $result = ref.invoke(this, $method_updateObject_99, new java.lang.Object[] {managedObject}, -4641645085555027854L);
                return ((Boolean) $result).booleanValue();
            }
            // Index 99; the flagged overloads are 100 and 101.
            java.rmi.server.RemoteCall call = ref.newCall(this, operations, 99, interfaceHash);
            try {
                java.io.ObjectOutput out = call.getOutputStream();
                out.writeObject(managedObject);
            } catch (java.io.IOException ex) {
                throw new java.rmi.MarshalException("error marshalling arguments", ex);
            }
            ref.invoke(call);
            try {
                java.io.ObjectInput in = call.getInputStream();
                return in.readBoolean();
            } catch (java.io.IOException ex) {
                throw new java.rmi.UnmarshalException("error unmarshalling return", ex);
            } finally {
                ref.done(call);
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (com.adventnet.management.transaction.UserTransactionException e) {
            throw e;
        } catch (com.adventnet.nms.store.NmsStorageException e) {
            throw e;
        } catch (com.adventnet.nms.util.AccessDeniedException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Forwards updateObject with sendEvent as operations[100] and returns a boolean. For example,
     * (mo, true) sends mo, then the byte 1, on the old path.
     */
    public boolean updateObject(ManagedObject managedObject, boolean sendEvent) throws com.adventnet.management.transaction.UserTransactionException, com.adventnet.nms.store.NmsStorageException, com.adventnet.nms.util.AccessDeniedException, java.rmi.RemoteException
    {
        try {
            if (useNewInvoke) {
                // Object plus boxed flag, matching the (ManagedObject, boolean) lookup.
                Object $result = ref.invoke(this, $method_updateObject_100, new java.lang.Object[] {managedObject, new Boolean(sendEvent)}, 4000156382799405529L);
                return ((Boolean) $result).booleanValue();
            }
            // Index 100.
            java.rmi.server.RemoteCall call = ref.newCall(this, operations, 100, interfaceHash);
            try {
                java.io.ObjectOutput out = call.getOutputStream();
                out.writeObject(managedObject);
                out.writeBoolean(sendEvent);
            } catch (java.io.IOException ex) {
                throw new java.rmi.MarshalException("error marshalling arguments", ex);
            }
            ref.invoke(call);
            try {
                java.io.ObjectInput in = call.getInputStream();
                return in.readBoolean();
            } catch (java.io.IOException ex) {
                throw new java.rmi.UnmarshalException("error unmarshalling return", ex);
            } finally {
                ref.done(call);
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (com.adventnet.management.transaction.UserTransactionException e) {
            throw e;
        } catch (com.adventnet.nms.store.NmsStorageException e) {
            throw e;
        } catch (com.adventnet.nms.util.AccessDeniedException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Forwards updateObject with two flags as operations[101] and returns a boolean. The old path
     * writes the object, then sendEvent, then isCriticalEvent, one byte each.
     */
    public boolean updateObject(ManagedObject managedObject, boolean sendEvent, boolean isCriticalEvent) throws com.adventnet.management.transaction.UserTransactionException, com.adventnet.nms.store.NmsStorageException, com.adventnet.nms.util.AccessDeniedException, java.rmi.RemoteException
    {
        try {
            if (useNewInvoke) {
                // Three slots in parameter order; both flags are boxed.
                Object $result = ref.invoke(this, $method_updateObject_101, new java.lang.Object[] {managedObject, new Boolean(sendEvent), new Boolean(isCriticalEvent)}, 5423494204646919763L);
                return ((Boolean) $result).booleanValue();
            }
            // Index 101.
            java.rmi.server.RemoteCall call = ref.newCall(this, operations, 101, interfaceHash);
            try {
                java.io.ObjectOutput out = call.getOutputStream();
                out.writeObject(managedObject);
                out.writeBoolean(sendEvent);
                // isCriticalEvent is written after sendEvent; reversing the writes would swap
                // their meaning on the receiving side.
                out.writeBoolean(isCriticalEvent);
            } catch (java.io.IOException ex) {
                throw new java.rmi.MarshalException("error marshalling arguments", ex);
            }
            ref.invoke(call);
            try {
                java.io.ObjectInput in = call.getInputStream();
                return in.readBoolean();
            } catch (java.io.IOException ex) {
                throw new java.rmi.UnmarshalException("error unmarshalling return", ex);
            } finally {
                ref.done(call);
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (com.adventnet.management.transaction.UserTransactionException e) {
            throw e;
        } catch (com.adventnet.nms.store.NmsStorageException e) {
            throw e;
        } catch (com.adventnet.nms.util.AccessDeniedException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Forwards updateStatus as operations[102], the last index, and returns a boolean. On the old
     * path the name is followed by status as four bytes.
     */
    public boolean updateStatus(java.lang.String mo_name, int status) throws com.adventnet.management.transaction.UserTransactionException, com.adventnet.nms.store.NmsStorageException, java.rmi.RemoteException
    {
        try {
            if (useNewInvoke) {
                // The name and the boxed status; for example, status 5 travels as Integer(5).
                Object $result = ref.invoke(this, $method_updateStatus_102, new java.lang.Object[] {mo_name, new Integer(status)}, 1278397462254266305L);
                return ((Boolean) $result).booleanValue();
            }
            // Index 102, the final entry of operations.
            java.rmi.server.RemoteCall call = ref.newCall(this, operations, 102, interfaceHash);
            try {
                java.io.ObjectOutput out = call.getOutputStream();
                out.writeObject(mo_name);
                // The int is written as four big-endian bytes; status 5 goes out as 00 00 00 05.
                out.writeInt(status);
            } catch (java.io.IOException ex) {
                throw new java.rmi.MarshalException("error marshalling arguments", ex);
            }
            ref.invoke(call);
            try {
                java.io.ObjectInput in = call.getInputStream();
                return in.readBoolean();
            } catch (java.io.IOException ex) {
                throw new java.rmi.UnmarshalException("error unmarshalling return", ex);
            } finally {
                ref.done(call);
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (com.adventnet.management.transaction.UserTransactionException e) {
            throw e;
        } catch (com.adventnet.nms.store.NmsStorageException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }


   /** The operations table, matched by index with the server's skeleton, holds no entry for this method: this stub does not carry it. */
   public void deleteNodeFromCache(String deviceName) {
      // Throws on every call without touching ref, so the remote object is never contacted.
      // Callers get an unchecked exception instead of a RemoteException.
      throw new UnsupportedOperationException("deleteNodeFromCache is only for local callers of the topology store");
   }
}
