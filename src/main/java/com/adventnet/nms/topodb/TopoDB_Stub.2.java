package com.adventnet.nms.topodb;

import java.lang.reflect.Method;
import java.rmi.Remote;
import java.rmi.server.RemoteStub;

/**
 * Stub for the TopoDB remote object class. 
 */
public final class TopoDB_Stub extends RemoteStub
	implements TopoAPI, Remote
{
	/**
	 * Tells whether RemoteRef.invoke(Remote, Method, Object[], long) was found. It stays false
	 * when that lookup throws, and in that case none of the Method fields below are assigned and
	 * all stay null.
	 */
	private static boolean useNewInvoke;
	/**
	 * Each field holds one TopoAPI or CommonAPI method, looked up once in the static block. The
	 * numeric suffix only keeps overloads apart and follows alphabetical order. It carries no
	 * meaning on the remote side.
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

	static {
		// The first lookup only probes whether RemoteRef has the four-argument invoke. Its result
		// is discarded, and only its success or failure matters.
		try {
			((class$java$rmi$server$RemoteRef != null)
			 ? class$java$rmi$server$RemoteRef : (class$java$rmi$server$RemoteRef = class$("java.rmi.server.RemoteRef"))).getMethod("invoke", new Class[] {((class$java$rmi$Remote != null) ? class$java$rmi$Remote : (class$java$rmi$Remote = class$("java.rmi.Remote"))), ((class$java$lang$reflect$Method != null) ? class$java$lang$reflect$Method : (class$java$lang$reflect$Method = class$("java.lang.reflect.Method"))), ((array$Ljava$lang$Object != null) ? array$Ljava$lang$Object : (array$Ljava$lang$Object = class$("[Ljava.lang.Object;"))), Long.TYPE});
			// This is set before any interface method is looked up. If a later getMethod throws
			// NoSuchMethodException, the flag stays true while every field after the failing one
			// remains null.
			useNewInvoke = true;
			// getMethod needs the exact name and exact parameter classes. If either side of
			// TopoAPI is renamed or retyped, the lookup fails and the catch below resets the flag.
			$method_addNetwork_0 = ((class$com$adventnet$nms$topodb$TopoAPI != null) ? class$com$adventnet$nms$topodb$TopoAPI : (class$com$adventnet$nms$topodb$TopoAPI = class$("com.adventnet.nms.topodb.TopoAPI"))).getMethod("addNetwork", new Class[] {((class$java$lang$String != null) ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))), ((class$java$lang$String != null) ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String")))});
			// Four addNode overloads differ only in how many trailing boolean parameters they take
			// (zero to three). Boolean.TYPE is the primitive boolean class, so a method declared
			// with java.lang.Boolean would not match.
			$method_addNode_1 = ((class$com$adventnet$nms$topodb$TopoAPI != null) ? class$com$adventnet$nms$topodb$TopoAPI : (class$com$adventnet$nms$topodb$TopoAPI = class$("com.adventnet.nms.topodb.TopoAPI"))).getMethod("addNode", new Class[] {((class$com$adventnet$nms$topodb$ManagedObject != null) ? class$com$adventnet$nms$topodb$ManagedObject : (class$com$adventnet$nms$topodb$ManagedObject = class$("com.adventnet.nms.topodb.ManagedObject")))});
			$method_addNode_2 = ((class$com$adventnet$nms$topodb$TopoAPI != null) ? class$com$adventnet$nms$topodb$TopoAPI : (class$com$adventnet$nms$topodb$TopoAPI = class$("com.adventnet.nms.topodb.TopoAPI"))).getMethod("addNode", new Class[] {((class$com$adventnet$nms$topodb$ManagedObject != null) ? class$com$adventnet$nms$topodb$ManagedObject : (class$com$adventnet$nms$topodb$ManagedObject = class$("com.adventnet.nms.topodb.ManagedObject"))), Boolean.TYPE, Boolean.TYPE});
			$method_addNode_3 = ((class$com$adventnet$nms$topodb$TopoAPI != null) ? class$com$adventnet$nms$topodb$TopoAPI : (class$com$adventnet$nms$topodb$TopoAPI = class$("com.adventnet.nms.topodb.TopoAPI"))).getMethod("addNode", new Class[] {((class$com$adventnet$nms$topodb$ManagedObject != null) ? class$com$adventnet$nms$topodb$ManagedObject : (class$com$adventnet$nms$topodb$ManagedObject = class$("com.adventnet.nms.topodb.ManagedObject"))), Boolean.TYPE, Boolean.TYPE, Boolean.TYPE});
			$method_addNode_4 = ((class$com$adventnet$nms$topodb$TopoAPI != null) ? class$com$adventnet$nms$topodb$TopoAPI : (class$com$adventnet$nms$topodb$TopoAPI = class$("com.adventnet.nms.topodb.TopoAPI"))).getMethod("addNode", new Class[] {((class$com$adventnet$nms$topodb$ManagedObject != null) ? class$com$adventnet$nms$topodb$ManagedObject : (class$com$adventnet$nms$topodb$ManagedObject = class$("com.adventnet.nms.topodb.ManagedObject"))), Boolean.TYPE, Boolean.TYPE, Boolean.TYPE, Boolean.TYPE});
			$method_addNodeToTopoDB_5 = ((class$com$adventnet$nms$topodb$TopoAPI != null) ? class$com$adventnet$nms$topodb$TopoAPI : (class$com$adventnet$nms$topodb$TopoAPI = class$("com.adventnet.nms.topodb.TopoAPI"))).getMethod("addNodeToTopoDB", new Class[] {((class$java$lang$String != null) ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))), ((class$java$lang$String != null) ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String")))});
			$method_addNodeToTopoDB_6 = ((class$com$adventnet$nms$topodb$TopoAPI != null) ? class$com$adventnet$nms$topodb$TopoAPI : (class$com$adventnet$nms$topodb$TopoAPI = class$("com.adventnet.nms.topodb.TopoAPI"))).getMethod("addNodeToTopoDB", new Class[] {((class$java$lang$String != null) ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))), ((class$java$lang$String != null) ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))), ((class$java$lang$String != null) ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))), Integer.TYPE});
			$method_addNodesToTopoDB_7 = ((class$com$adventnet$nms$topodb$TopoAPI != null) ? class$com$adventnet$nms$topodb$TopoAPI : (class$com$adventnet$nms$topodb$TopoAPI = class$("com.adventnet.nms.topodb.TopoAPI"))).getMethod("addNodesToTopoDB", new Class[] {((class$java$lang$String != null) ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))), ((class$java$lang$String != null) ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))), ((class$java$lang$String != null) ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String")))});
			// "[Ljava.lang.String;" is the JVM binary name for String[], which is the form
			// Class.forName needs for array types. It separates this overload from the
			// three-String one above.
			$method_addNodesToTopoDB_8 = ((class$com$adventnet$nms$topodb$TopoAPI != null) ? class$com$adventnet$nms$topodb$TopoAPI : (class$com$adventnet$nms$topodb$TopoAPI = class$("com.adventnet.nms.topodb.TopoAPI"))).getMethod("addNodesToTopoDB", new Class[] {((array$Ljava$lang$String != null) ? array$Ljava$lang$String : (array$Ljava$lang$String = class$("[Ljava.lang.String;"))), ((class$java$lang$String != null) ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String")))});
			$method_addObject_9 = ((class$com$adventnet$nms$topodb$TopoAPI != null) ? class$com$adventnet$nms$topodb$TopoAPI : (class$com$adventnet$nms$topodb$TopoAPI = class$("com.adventnet.nms.topodb.TopoAPI"))).getMethod("addObject", new Class[] {((class$com$adventnet$nms$topodb$ManagedObject != null) ? class$com$adventnet$nms$topodb$ManagedObject : (class$com$adventnet$nms$topodb$ManagedObject = class$("com.adventnet.nms.topodb.ManagedObject")))});
			$method_addObject_10 = ((class$com$adventnet$nms$topodb$TopoAPI != null) ? class$com$adventnet$nms$topodb$TopoAPI : (class$com$adventnet$nms$topodb$TopoAPI = class$("com.adventnet.nms.topodb.TopoAPI"))).getMethod("addObject", new Class[] {((class$com$adventnet$nms$topodb$ManagedObject != null) ? class$com$adventnet$nms$topodb$ManagedObject : (class$com$adventnet$nms$topodb$ManagedObject = class$("com.adventnet.nms.topodb.ManagedObject"))), Boolean.TYPE});
			$method_addObject_11 = ((class$com$adventnet$nms$topodb$TopoAPI != null) ? class$com$adventnet$nms$topodb$TopoAPI : (class$com$adventnet$nms$topodb$TopoAPI = class$("com.adventnet.nms.topodb.TopoAPI"))).getMethod("addObject", new Class[] {((class$com$adventnet$nms$topodb$ManagedObject != null) ? class$com$adventnet$nms$topodb$ManagedObject : (class$com$adventnet$nms$topodb$ManagedObject = class$("com.adventnet.nms.topodb.ManagedObject"))), Boolean.TYPE, Boolean.TYPE});
			// Vector and Properties arguments are matched by their declared class. getMethod does
			// no widening, so an interface declared with List or Map would not be found here.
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
			// An empty Class array selects the no-argument overload. Passing null would do the
			// same under Class.getMethod.
			$method_clearRouterBusyFlag_23 = ((class$com$adventnet$nms$topodb$TopoAPI != null) ? class$com$adventnet$nms$topodb$TopoAPI : (class$com$adventnet$nms$topodb$TopoAPI = class$("com.adventnet.nms.topodb.TopoAPI"))).getMethod("clearRouterBusyFlag", new Class[] {});
			// The three deleteObject overloads take a ManagedObject plus zero, one or two
			// booleans. The suffixes 24 to 26 follow that order.
			$method_deleteObject_24 = ((class$com$adventnet$nms$topodb$TopoAPI != null) ? class$com$adventnet$nms$topodb$TopoAPI : (class$com$adventnet$nms$topodb$TopoAPI = class$("com.adventnet.nms.topodb.TopoAPI"))).getMethod("deleteObject", new Class[] {((class$com$adventnet$nms$topodb$ManagedObject != null) ? class$com$adventnet$nms$topodb$ManagedObject : (class$com$adventnet$nms$topodb$ManagedObject = class$("com.adventnet.nms.topodb.ManagedObject")))});
			$method_deleteObject_25 = ((class$com$adventnet$nms$topodb$TopoAPI != null) ? class$com$adventnet$nms$topodb$TopoAPI : (class$com$adventnet$nms$topodb$TopoAPI = class$("com.adventnet.nms.topodb.TopoAPI"))).getMethod("deleteObject", new Class[] {((class$com$adventnet$nms$topodb$ManagedObject != null) ? class$com$adventnet$nms$topodb$ManagedObject : (class$com$adventnet$nms$topodb$ManagedObject = class$("com.adventnet.nms.topodb.ManagedObject"))), Boolean.TYPE});
			$method_deleteObject_26 = ((class$com$adventnet$nms$topodb$TopoAPI != null) ? class$com$adventnet$nms$topodb$TopoAPI : (class$com$adventnet$nms$topodb$TopoAPI = class$("com.adventnet.nms.topodb.TopoAPI"))).getMethod("deleteObject", new Class[] {((class$com$adventnet$nms$topodb$ManagedObject != null) ? class$com$adventnet$nms$topodb$ManagedObject : (class$com$adventnet$nms$topodb$ManagedObject = class$("com.adventnet.nms.topodb.ManagedObject"))), Boolean.TYPE, Boolean.TYPE});
			$method_deleteObjectAndSubElements_27 = ((class$com$adventnet$nms$topodb$TopoAPI != null) ? class$com$adventnet$nms$topodb$TopoAPI : (class$com$adventnet$nms$topodb$TopoAPI = class$("com.adventnet.nms.topodb.TopoAPI"))).getMethod("deleteObjectAndSubElements", new Class[] {((class$java$lang$String != null) ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String")))});
			$method_deleteObjectAndSubElements_28 = ((class$com$adventnet$nms$topodb$TopoAPI != null) ? class$com$adventnet$nms$topodb$TopoAPI : (class$com$adventnet$nms$topodb$TopoAPI = class$("com.adventnet.nms.topodb.TopoAPI"))).getMethod("deleteObjectAndSubElements", new Class[] {((class$java$lang$String != null) ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))), Integer.TYPE});
			$method_deleteObjects_29 = ((class$com$adventnet$nms$topodb$TopoAPI != null) ? class$com$adventnet$nms$topodb$TopoAPI : (class$com$adventnet$nms$topodb$TopoAPI = class$("com.adventnet.nms.topodb.TopoAPI"))).getMethod("deleteObjects", new Class[] {((class$java$lang$String != null) ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))), ((class$java$util$Properties != null) ? class$java$util$Properties : (class$java$util$Properties = class$("java.util.Properties")))});
			// This overload differs from the one above only by the trailing int.
			$method_deleteObjects_30 = ((class$com$adventnet$nms$topodb$TopoAPI != null) ? class$com$adventnet$nms$topodb$TopoAPI : (class$com$adventnet$nms$topodb$TopoAPI = class$("com.adventnet.nms.topodb.TopoAPI"))).getMethod("deleteObjects", new Class[] {((class$java$lang$String != null) ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))), ((class$java$util$Properties != null) ? class$java$util$Properties : (class$java$util$Properties = class$("java.util.Properties"))), Integer.TYPE});
			$method_deregisterTopoSubscriber_31 = ((class$com$adventnet$nms$topodb$TopoAPI != null) ? class$com$adventnet$nms$topodb$TopoAPI : (class$com$adventnet$nms$topodb$TopoAPI = class$("com.adventnet.nms.topodb.TopoAPI"))).getMethod("deregisterTopoSubscriber", new Class[] {((class$com$adventnet$nms$topodb$TopoSubscriber != null) ? class$com$adventnet$nms$topodb$TopoSubscriber : (class$com$adventnet$nms$topodb$TopoSubscriber = class$("com.adventnet.nms.topodb.TopoSubscriber")))});
			$method_doStatusPoll_32 = ((class$com$adventnet$nms$topodb$TopoAPI != null) ? class$com$adventnet$nms$topodb$TopoAPI : (class$com$adventnet$nms$topodb$TopoAPI = class$("com.adventnet.nms.topodb.TopoAPI"))).getMethod("doStatusPoll", new Class[] {((class$java$lang$String != null) ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String")))});
			$method_dontDiscoverNetwork_33 = ((class$com$adventnet$nms$topodb$TopoAPI != null) ? class$com$adventnet$nms$topodb$TopoAPI : (class$com$adventnet$nms$topodb$TopoAPI = class$("com.adventnet.nms.topodb.TopoAPI"))).getMethod("dontDiscoverNetwork", new Class[] {((class$java$lang$String != null) ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))), ((class$java$lang$String != null) ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String")))});
			$method_dontDiscoverNode_34 = ((class$com$adventnet$nms$topodb$TopoAPI != null) ? class$com$adventnet$nms$topodb$TopoAPI : (class$com$adventnet$nms$topodb$TopoAPI = class$("com.adventnet.nms.topodb.TopoAPI"))).getMethod("dontDiscoverNode", new Class[] {((class$java$lang$String != null) ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))), ((class$java$lang$String != null) ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String")))});
			$method_getByName_35 = ((class$com$adventnet$nms$topodb$TopoAPI != null) ? class$com$adventnet$nms$topodb$TopoAPI : (class$com$adventnet$nms$topodb$TopoAPI = class$("com.adventnet.nms.topodb.TopoAPI"))).getMethod("getByName", new Class[] {((class$java$lang$String != null) ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String")))});
			// This method is resolved on CommonAPI rather than TopoAPI, so the Method object's
			// declaring interface is CommonAPI. The same applies to the lookups for suffixes 64
			// and 67.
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
			// The one-argument getObjectNamesWithProps is resolved on CommonAPI. The (Properties,
			// boolean) overload on the next line is resolved on TopoAPI. The two fields are not
			// interchangeable.
			$method_getObjectNamesWithProps_64 = ((class$com$adventnet$nms$util$CommonAPI != null) ? class$com$adventnet$nms$util$CommonAPI : (class$com$adventnet$nms$util$CommonAPI = class$("com.adventnet.nms.util.CommonAPI"))).getMethod("getObjectNamesWithProps", new Class[] {((class$java$util$Properties != null) ? class$java$util$Properties : (class$java$util$Properties = class$("java.util.Properties")))});
			$method_getObjectNamesWithProps_65 = ((class$com$adventnet$nms$topodb$TopoAPI != null) ? class$com$adventnet$nms$topodb$TopoAPI : (class$com$adventnet$nms$topodb$TopoAPI = class$("com.adventnet.nms.topodb.TopoAPI"))).getMethod("getObjectNamesWithProps", new Class[] {((class$java$util$Properties != null) ? class$java$util$Properties : (class$java$util$Properties = class$("java.util.Properties"))), Boolean.TYPE});
			$method_getObjects_66 = ((class$com$adventnet$nms$topodb$TopoAPI != null) ? class$com$adventnet$nms$topodb$TopoAPI : (class$com$adventnet$nms$topodb$TopoAPI = class$("com.adventnet.nms.topodb.TopoAPI"))).getMethod("getObjects", new Class[] {((class$java$lang$String != null) ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))), ((class$java$util$Properties != null) ? class$java$util$Properties : (class$java$util$Properties = class$("java.util.Properties")))});
			// This is also resolved on CommonAPI, like suffixes 36 and 64.
			$method_getPropertiesOfObject_67 = ((class$com$adventnet$nms$util$CommonAPI != null) ? class$com$adventnet$nms$util$CommonAPI : (class$com$adventnet$nms$util$CommonAPI = class$("com.adventnet.nms.util.CommonAPI"))).getMethod("getPropertiesOfObject", new Class[] {((class$java$lang$String != null) ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String")))});
			$method_getSeedFileParameters_68 = ((class$com$adventnet$nms$topodb$TopoAPI != null) ? class$com$adventnet$nms$topodb$TopoAPI : (class$com$adventnet$nms$topodb$TopoAPI = class$("com.adventnet.nms.topodb.TopoAPI"))).getMethod("getSeedFileParameters", new Class[] {});
			$method_isInitialized_69 = ((class$com$adventnet$nms$topodb$TopoAPI != null) ? class$com$adventnet$nms$topodb$TopoAPI : (class$com$adventnet$nms$topodb$TopoAPI = class$("com.adventnet.nms.topodb.TopoAPI"))).getMethod("isInitialized", new Class[] {});
			$method_isManagedObjectPresent_70 = ((class$com$adventnet$nms$topodb$TopoAPI != null) ? class$com$adventnet$nms$topodb$TopoAPI : (class$com$adventnet$nms$topodb$TopoAPI = class$("com.adventnet.nms.topodb.TopoAPI"))).getMethod("isManagedObjectPresent", new Class[] {((class$java$lang$String != null) ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String")))});
			// lock takes a ManagedObject and two ints. The order of the parameter classes must
			// match the declaration.
			$method_lock_71 = ((class$com$adventnet$nms$topodb$TopoAPI != null) ? class$com$adventnet$nms$topodb$TopoAPI : (class$com$adventnet$nms$topodb$TopoAPI = class$("com.adventnet.nms.topodb.TopoAPI"))).getMethod("lock", new Class[] {((class$com$adventnet$nms$topodb$ManagedObject != null) ? class$com$adventnet$nms$topodb$ManagedObject : (class$com$adventnet$nms$topodb$ManagedObject = class$("com.adventnet.nms.topodb.ManagedObject"))), Integer.TYPE, Integer.TYPE});
			$method_pollStatus_72 = ((class$com$adventnet$nms$topodb$TopoAPI != null) ? class$com$adventnet$nms$topodb$TopoAPI : (class$com$adventnet$nms$topodb$TopoAPI = class$("com.adventnet.nms.topodb.TopoAPI"))).getMethod("pollStatus", new Class[] {((class$java$util$Properties != null) ? class$java$util$Properties : (class$java$util$Properties = class$("java.util.Properties")))});
			$method_refreshObject_73 = ((class$com$adventnet$nms$topodb$TopoAPI != null) ? class$com$adventnet$nms$topodb$TopoAPI : (class$com$adventnet$nms$topodb$TopoAPI = class$("com.adventnet.nms.topodb.TopoAPI"))).getMethod("refreshObject", new Class[] {((class$com$adventnet$nms$topodb$ManagedObject != null) ? class$com$adventnet$nms$topodb$ManagedObject : (class$com$adventnet$nms$topodb$ManagedObject = class$("com.adventnet.nms.topodb.ManagedObject")))});
			// The two register overloads are told apart only by listener type: TopoActionListener
			// here and TopoObserver next. The unregister pair at suffixes 96 and 97 mirrors this.
			$method_register_74 = ((class$com$adventnet$nms$topodb$TopoAPI != null) ? class$com$adventnet$nms$topodb$TopoAPI : (class$com$adventnet$nms$topodb$TopoAPI = class$("com.adventnet.nms.topodb.TopoAPI"))).getMethod("register", new Class[] {((class$com$adventnet$nms$topodb$TopoActionListener != null) ? class$com$adventnet$nms$topodb$TopoActionListener : (class$com$adventnet$nms$topodb$TopoActionListener = class$("com.adventnet.nms.topodb.TopoActionListener")))});
			$method_register_75 = ((class$com$adventnet$nms$topodb$TopoAPI != null) ? class$com$adventnet$nms$topodb$TopoAPI : (class$com$adventnet$nms$topodb$TopoAPI = class$("com.adventnet.nms.topodb.TopoAPI"))).getMethod("register", new Class[] {((class$com$adventnet$nms$topodb$TopoObserver != null) ? class$com$adventnet$nms$topodb$TopoObserver : (class$com$adventnet$nms$topodb$TopoObserver = class$("com.adventnet.nms.topodb.TopoObserver")))});
			$method_registerNotificationFilter_76 = ((class$com$adventnet$nms$topodb$TopoAPI != null) ? class$com$adventnet$nms$topodb$TopoAPI : (class$com$adventnet$nms$topodb$TopoAPI = class$("com.adventnet.nms.topodb.TopoAPI"))).getMethod("registerNotificationFilter", new Class[] {((class$com$adventnet$nms$topodb$TopoNotificationFilter != null) ? class$com$adventnet$nms$topodb$TopoNotificationFilter : (class$com$adventnet$nms$topodb$TopoNotificationFilter = class$("com.adventnet.nms.topodb.TopoNotificationFilter")))});
			$method_registerTopoSubscriber_77 = ((class$com$adventnet$nms$topodb$TopoAPI != null) ? class$com$adventnet$nms$topodb$TopoAPI : (class$com$adventnet$nms$topodb$TopoAPI = class$("com.adventnet.nms.topodb.TopoAPI"))).getMethod("registerTopoSubscriber", new Class[] {((class$com$adventnet$nms$topodb$TopoSubscriber != null) ? class$com$adventnet$nms$topodb$TopoSubscriber : (class$com$adventnet$nms$topodb$TopoSubscriber = class$("com.adventnet.nms.topodb.TopoSubscriber"))), ((class$java$lang$String != null) ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String")))});
			// Four String parameters, as in setAddressRangeToDiscover at suffix 84. Both lookups
			// depend on the count and order of these arguments.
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
			// The parameter order here is String, String[], boolean. This differs from
			// setGroupForMembers above, which takes String[] first and then String.
			$method_setGroupsForMO_90 = ((class$com$adventnet$nms$topodb$TopoAPI != null) ? class$com$adventnet$nms$topodb$TopoAPI : (class$com$adventnet$nms$topodb$TopoAPI = class$("com.adventnet.nms.topodb.TopoAPI"))).getMethod("setGroupsForMO", new Class[] {((class$java$lang$String != null) ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))), ((array$Ljava$lang$String != null) ? array$Ljava$lang$String : (array$Ljava$lang$String = class$("[Ljava.lang.String;"))), Boolean.TYPE});
			$method_setManaged_91 = ((class$com$adventnet$nms$topodb$TopoAPI != null) ? class$com$adventnet$nms$topodb$TopoAPI : (class$com$adventnet$nms$topodb$TopoAPI = class$("com.adventnet.nms.topodb.TopoAPI"))).getMethod("setManaged", new Class[] {((class$java$lang$String != null) ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))), Boolean.TYPE});
			// The setManagedAll overloads are told apart by Network versus Node. getMethod matches
			// declared types exactly, so a supertype would select neither overload.
			$method_setManagedAll_92 = ((class$com$adventnet$nms$topodb$TopoAPI != null) ? class$com$adventnet$nms$topodb$TopoAPI : (class$com$adventnet$nms$topodb$TopoAPI = class$("com.adventnet.nms.topodb.TopoAPI"))).getMethod("setManagedAll", new Class[] {((class$com$adventnet$nms$topodb$Network != null) ? class$com$adventnet$nms$topodb$Network : (class$com$adventnet$nms$topodb$Network = class$("com.adventnet.nms.topodb.Network"))), Boolean.TYPE});
			$method_setManagedAll_93 = ((class$com$adventnet$nms$topodb$TopoAPI != null) ? class$com$adventnet$nms$topodb$TopoAPI : (class$com$adventnet$nms$topodb$TopoAPI = class$("com.adventnet.nms.topodb.TopoAPI"))).getMethod("setManagedAll", new Class[] {((class$com$adventnet$nms$topodb$Node != null) ? class$com$adventnet$nms$topodb$Node : (class$com$adventnet$nms$topodb$Node = class$("com.adventnet.nms.topodb.Node"))), Boolean.TYPE});
			$method_suppressInfoEvents_94 = ((class$com$adventnet$nms$topodb$TopoAPI != null) ? class$com$adventnet$nms$topodb$TopoAPI : (class$com$adventnet$nms$topodb$TopoAPI = class$("com.adventnet.nms.topodb.TopoAPI"))).getMethod("suppressInfoEvents", new Class[] {Boolean.TYPE});
			$method_unlock_95 = ((class$com$adventnet$nms$topodb$TopoAPI != null) ? class$com$adventnet$nms$topodb$TopoAPI : (class$com$adventnet$nms$topodb$TopoAPI = class$("com.adventnet.nms.topodb.TopoAPI"))).getMethod("unlock", new Class[] {((class$com$adventnet$nms$topodb$ManagedObject != null) ? class$com$adventnet$nms$topodb$ManagedObject : (class$com$adventnet$nms$topodb$ManagedObject = class$("com.adventnet.nms.topodb.ManagedObject")))});
			$method_unregister_96 = ((class$com$adventnet$nms$topodb$TopoAPI != null) ? class$com$adventnet$nms$topodb$TopoAPI : (class$com$adventnet$nms$topodb$TopoAPI = class$("com.adventnet.nms.topodb.TopoAPI"))).getMethod("unregister", new Class[] {((class$com$adventnet$nms$topodb$TopoActionListener != null) ? class$com$adventnet$nms$topodb$TopoActionListener : (class$com$adventnet$nms$topodb$TopoActionListener = class$("com.adventnet.nms.topodb.TopoActionListener")))});
			$method_unregister_97 = ((class$com$adventnet$nms$topodb$TopoAPI != null) ? class$com$adventnet$nms$topodb$TopoAPI : (class$com$adventnet$nms$topodb$TopoAPI = class$("com.adventnet.nms.topodb.TopoAPI"))).getMethod("unregister", new Class[] {((class$com$adventnet$nms$topodb$TopoObserver != null) ? class$com$adventnet$nms$topodb$TopoObserver : (class$com$adventnet$nms$topodb$TopoObserver = class$("com.adventnet.nms.topodb.TopoObserver")))});
			$method_unregisterNotificationFilter_98 = ((class$com$adventnet$nms$topodb$TopoAPI != null) ? class$com$adventnet$nms$topodb$TopoAPI : (class$com$adventnet$nms$topodb$TopoAPI = class$("com.adventnet.nms.topodb.TopoAPI"))).getMethod("unregisterNotificationFilter", new Class[] {((class$com$adventnet$nms$topodb$TopoNotificationFilter != null) ? class$com$adventnet$nms$topodb$TopoNotificationFilter : (class$com$adventnet$nms$topodb$TopoNotificationFilter = class$("com.adventnet.nms.topodb.TopoNotificationFilter")))});
			// The updateObject overloads follow the same pattern as addObject and deleteObject: a
			// ManagedObject followed by zero, one or two booleans.
			$method_updateObject_99 = ((class$com$adventnet$nms$topodb$TopoAPI != null) ? class$com$adventnet$nms$topodb$TopoAPI : (class$com$adventnet$nms$topodb$TopoAPI = class$("com.adventnet.nms.topodb.TopoAPI"))).getMethod("updateObject", new Class[] {((class$com$adventnet$nms$topodb$ManagedObject != null) ? class$com$adventnet$nms$topodb$ManagedObject : (class$com$adventnet$nms$topodb$ManagedObject = class$("com.adventnet.nms.topodb.ManagedObject")))});
			$method_updateObject_100 = ((class$com$adventnet$nms$topodb$TopoAPI != null) ? class$com$adventnet$nms$topodb$TopoAPI : (class$com$adventnet$nms$topodb$TopoAPI = class$("com.adventnet.nms.topodb.TopoAPI"))).getMethod("updateObject", new Class[] {((class$com$adventnet$nms$topodb$ManagedObject != null) ? class$com$adventnet$nms$topodb$ManagedObject : (class$com$adventnet$nms$topodb$ManagedObject = class$("com.adventnet.nms.topodb.ManagedObject"))), Boolean.TYPE});
			$method_updateObject_101 = ((class$com$adventnet$nms$topodb$TopoAPI != null) ? class$com$adventnet$nms$topodb$TopoAPI : (class$com$adventnet$nms$topodb$TopoAPI = class$("com.adventnet.nms.topodb.TopoAPI"))).getMethod("updateObject", new Class[] {((class$com$adventnet$nms$topodb$ManagedObject != null) ? class$com$adventnet$nms$topodb$ManagedObject : (class$com$adventnet$nms$topodb$ManagedObject = class$("com.adventnet.nms.topodb.ManagedObject"))), Boolean.TYPE, Boolean.TYPE});
			$method_updateStatus_102 = ((class$com$adventnet$nms$topodb$TopoAPI != null) ? class$com$adventnet$nms$topodb$TopoAPI : (class$com$adventnet$nms$topodb$TopoAPI = class$("com.adventnet.nms.topodb.TopoAPI"))).getMethod("updateStatus", new Class[] {((class$java$lang$String != null) ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))), Integer.TYPE});
		} catch (NoSuchMethodException e) {
			// This is reached when the probe or any interface lookup fails. No error is raised, so
			// class initialization still succeeds, and callers must check this flag before using
			// any Method field.
			useNewInvoke = false;
		}
	}
}
