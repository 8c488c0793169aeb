package com.adventnet.nms.topodb;
import java.lang.reflect.Method;
import java.rmi.Remote;
import java.rmi.server.Operation;
import java.rmi.server.RemoteStub;

/**
 * Client-side RMI stub for TopoAPI. Each remote call is sent either by index into the operations
 * table (the older call form) or by a cached Method object (the newer call form). The useNewInvoke
 * flag decides which form is used.
 */
public final class TopoDB_Stub extends RemoteStub implements TopoAPI, Remote
{

/**
 * Operation signatures used by the older call form. A call is identified by its position in this
 * array, so the order must match the skeleton on the server exactly. Inserting, removing or
 * reordering an entry makes calls dispatch to the wrong server method. The order follows the
 * method name and then the parameter list, and overloads sit next to each other.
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
     * Hash of the whole TopoAPI interface. The older call form sends it so the server can reject a
     * stub built from a different version of the interface. It must change whenever the operations
     * table changes, or the server may accept calls whose indices no longer line up.
     */
    private static final long interfaceHash = 8624375873540180946L;
    
/**
 * Version 2 marks a stub that supports both call forms. Changing it breaks deserialization of
 * stubs that were already sent to clients.
 */
private static final long serialVersionUID = 2;

/**
 * Set once when the class is initialized. It is true only if the runtime offers the per-method
 * invoke on RemoteRef and every Method field below could be resolved. Otherwise calls fall back to
 * the operations table and interfaceHash.
 */
private static boolean useNewInvoke;
/**
 * Method handles for the newer call form. The number suffix matches the index of the same
 * signature in the operations table, so the two lists must stay in step. For example,
 * $method_addNode_2 and operations[2] both name addNode(ManagedObject, boolean, boolean).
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
private static Method $method_changePingRetries_15;
private static Method $method_changePollInterval_16;
private static Method $method_changeSnmpRetries_17;
private static Method $method_checkOut_18;
private static Method $method_checkOut_19;
private static Method $method_checkOutIfAvailable_20;
private static Method $method_checkWritePermission_21;
private static Method $method_clearLockForObject_22;
private static Method $method_clearRouterBusyFlag_23;
/**
 * Three deleteObject overloads take one, two and three arguments. Each needs its own handle so the
 * server resolves the exact overload. The same holds for the other overloaded groups such as
 * addNode, addObject and updateObject.
 */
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
 * The two register overloads differ only by parameter type, TopoActionListener versus
 * TopoObserver. The handles must therefore be looked up with the exact parameter class, not by
 * name alone.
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
 * The setManagedAll handle at index 92 takes a Network and the one at index 93 takes a Node,
 * matching the order in the operations table.
 */
private static Method $method_setManagedAll_92;
private static Method $method_setManagedAll_93;
private static Method $method_suppressInfoEvents_94;
private static Method $method_unlock_95;
private static Method $method_unregister_96;
private static Method $method_unregister_97;
private static Method $method_unregisterNotificationFilter_98;
private static Method $method_updateObject_99;
private static Method $method_updateObject_100;
private static Method $method_updateObject_101;
private static Method $method_updateStatus_102;

/**
 * Cached Class objects used when looking up the Method handles, so each class literal is loaded
 * only once. Each is resolved by name the first time it is needed and then reused from this field.
 */
static java.lang.Class class$java$rmi$server$RemoteRef;

static java.lang.Class class$java$rmi$Remote;

static java.lang.Class class$java$lang$reflect$Method;

/**
 * Class of Object[], used as the argument-array type when looking up the newer RemoteRef invoke
 * method.
 */
static java.lang.Class array$Ljava$lang$Object;

static java.lang.Class class$com$adventnet$nms$topodb$TopoAPI;

static java.lang.Class class$java$lang$String;

static java.lang.Class class$com$adventnet$nms$topodb$ManagedObject;

/**
 * Class of String[], needed for the handles of methods that take or return a String array, such as
 * addNodesToTopoDB, removeMOFromGroup and setGroupsForMO.
 */
static java.lang.Class array$Ljava$lang$String;

static java.lang.Class class$java$util$Vector;

static java.lang.Class class$com$adventnet$nms$topodb$TopoListener;

static java.lang.Class class$java$util$Properties;

static java.lang.Class class$com$adventnet$nms$topodb$TopoSubscriber;

/**
 * CommonAPI is looked up together with TopoAPI because some of the Method handles may be declared
 * on CommonAPI rather than on TopoAPI itself.
 */
static java.lang.Class class$com$adventnet$nms$util$CommonAPI;

static java.lang.Class class$com$adventnet$nms$topodb$TopoActionListener;

static java.lang.Class class$com$adventnet$nms$topodb$TopoObserver;

static java.lang.Class class$com$adventnet$nms$topodb$TopoNotificationFilter;

static java.lang.Class class$com$adventnet$nms$topodb$Network;

static java.lang.Class class$com$adventnet$nms$topodb$Node;

}
