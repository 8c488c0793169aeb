/*
 * Client-side proxy that implements MapAPI by forwarding every call over Java RMI to a remote
 * object reached through the inherited RemoteRef field ref. A static initializer decides once, for
 * every instance, whether ref offers the reflective invoke(Remote, Method, Object[], long). If it
 * does, each method passes a cached Method handle, its arguments in an Object[] and a fixed long.
 * If it does not, each method opens a RemoteCall by index into the operations table, writes its
 * arguments to the call stream, invokes the call, reads the reply and releases the call with done.
 * Both paths share one exception mapping: runtime, remote and declared exceptions pass through
 * unchanged, and any other exception becomes UnexpectedException.
 */
package com.adventnet.nms.mapdb;

import java.lang.reflect.Method;
import java.rmi.Remote;
import java.rmi.server.Operation;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

/**
 * Declared final, so no subclass can alter how calls are marshalled. Every interface method
 * dereferences the inherited ref, so an instance needs a RemoteRef before any method is called.
 */
public final class MapAPIImpl_Stub extends RemoteStub implements MapAPI, Remote {
  /**
   * Operation descriptors for the older call protocol. The array index is the number each method
   * passes to ref.newCall, so entry 0 must stay addContainer and entry 37 must stay updateSymbol.
   * Entries are sorted by method name, and overloads are ordered by argument count. Inserting,
   * removing or reordering an entry shifts every later index, so the method bodies would then name
   * the wrong operation.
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
   * Passed as the hash argument of every ref.newCall on the older path, together with the
   * operation index. The reflective path never reads it and sends its own long per method instead.
   */
  private static final long interfaceHash = 6195812534368095157L;

  /**
   * Serialization version of this stub class. Stubs are serialized when they are passed between
   * JVMs, so changing this value stops streams written under the old value from deserializing into
   * this class.
   */
  private static final long serialVersionUID = 2;
  
  /**
   * Set only in the static initializer and read by every method to pick its path. It ends up true
   * only if RemoteRef has the four-argument invoke and every Method lookup succeeded, because the
   * catch resets it after it was first set to true.
   */
  private static boolean useNewInvoke;
  /**
   * Cached reflective handles that ref.invoke receives on the reflective path. Each numeric suffix
   * equals the method's index in operations, and the handles for an overloaded name, such as
   * addCustomMap_1 and addCustomMap_2, differ only in parameter types. If a lookup fails partway
   * through, handles assigned before the failure stay set but unused, because the older path never
   * reads them.
   */
  private static Method $method_addContainer_0;
  private static Method $method_addCustomMap_1;
  private static Method $method_addCustomMap_2;
  private static Method $method_addGroup_3;
  private static Method $method_addLink_4;
  private static Method $method_addMap_5;
  private static Method $method_addMap_6;
  private static Method $method_addObjects_7;
  private static Method $method_addSymbol_8;
  private static Method $method_deleteContainer_9;
  private static Method $method_deleteGroup_10;
  private static Method $method_deleteLink_11;
  private static Method $method_deleteMap_12;
  private static Method $method_deleteSymbol_13;
  private static Method $method_doesTheMapExist_14;
  private static Method $method_getAllSymbolProperties_15;
  /**
   * Filled from CommonAPI rather than MapAPI, as are the handles for getObjectNamesWithProps and
   * getPropertiesOfObject.
   */
  private static Method $method_getCompleteList_16;
  private static Method $method_getCustomMapNames_17;
  private static Method $method_getDefaultMapNames_18;
  private static Method $method_getLinkProperties_19;
  private static Method $method_getMap_20;
  private static Method $method_getMapNames_21;
  private static Method $method_getObject_22;
  private static Method $method_getObjectNamesWithProps_23;
  private static Method $method_getObjects_24;
  private static Method $method_getPropertiesOfObject_25;
  private static Method $method_getSymbolNames_26;
  private static Method $method_getSymbolNamesAssociatedWithObject_27;
  private static Method $method_getSymbolNamesAssociatedWithObject_28;
  private static Method $method_getSymbolProperties_29;
  private static Method $method_saveMapManagerState_30;
  private static Method $method_setAutoCommit_31;
  private static Method $method_updateContainer_32;
  private static Method $method_updateGroup_33;
  private static Method $method_updateLink_34;
  private static Method $method_updateMap_35;
  private static Method $method_updateMap_36;
  private static Method $method_updateSymbol_37;
  /**
   * Class caches for the static initializer. Each use checks the field and calls loadClass only
   * while the field is still null, so each name goes through Class.forName once.
   */
  static java.lang.Class class$java$rmi$server$RemoteRef;
  static java.lang.Class class$java$rmi$Remote;
  static java.lang.Class class$java$lang$reflect$Method;
  static java.lang.Class class$java$lang$Object$arrayClass;
  static java.lang.Class class$com$adventnet$nms$mapdb$MapAPI;
  static java.lang.Class class$java$lang$String;
  static java.lang.Class class$java$util$Properties;
  static java.lang.Class class$java$util$Vector;
  static java.lang.Class class$com$adventnet$nms$util$CommonAPI;
  
  static {
    // Any NoSuchMethodException, whether from the RemoteRef probe or from a later interface
    // lookup, lands in the single catch below. Errors from loadClass are not caught there and
    // abort class initialization instead.
    try {
      // RemoteRef is loaded first because its invoke signature is probed before any interface
      // lookup runs.
      java.lang.Class cl = ( MapAPIImpl_Stub.class$java$rmi$server$RemoteRef != null ? MapAPIImpl_Stub.class$java$rmi$server$RemoteRef : ( MapAPIImpl_Stub.class$java$rmi$server$RemoteRef = MapAPIImpl_Stub.loadClass("java.rmi.server.RemoteRef") ));
      // Parameter types of RemoteRef.invoke(Remote, Method, Object[], long). The Object[] class is
      // requested by its binary name "[Ljava.lang.Object;", which is the form Class.forName needs
      // for an array type, and long.class is the primitive type.
      java.lang.Class[] types = new java.lang.Class[] {( MapAPIImpl_Stub.class$java$rmi$Remote != null ? MapAPIImpl_Stub.class$java$rmi$Remote : ( MapAPIImpl_Stub.class$java$rmi$Remote = MapAPIImpl_Stub.loadClass("java.rmi.Remote") )), 
      ( MapAPIImpl_Stub.class$java$lang$reflect$Method != null ? MapAPIImpl_Stub.class$java$lang$reflect$Method : ( MapAPIImpl_Stub.class$java$lang$reflect$Method = MapAPIImpl_Stub.loadClass("java.lang.reflect.Method") )), ( MapAPIImpl_Stub.class$java$lang$Object$arrayClass != null ? MapAPIImpl_Stub.class$java$lang$Object$arrayClass : ( MapAPIImpl_Stub.class$java$lang$Object$arrayClass = MapAPIImpl_Stub.loadClass("[Ljava.lang.Object;") )), long.class};
      // Only the existence of this method matters, so the returned Method is discarded. If it is
      // absent, every lookup below is skipped and control goes straight to the catch.
      cl.getMethod("invoke", types); // getting the invoke method definition
      // Set before the interface lookups, so a later failing lookup depends on the catch to put it
      // back to false.
      useNewInvoke = true;
      // Reassigned before each lookup, because some handles come from MapAPI and some from
      // CommonAPI.
      java.lang.Class clazz;
      // After the first load, this expression only reads the cached field, so repeating it before
      // each lookup loads nothing again.
      clazz = ( MapAPIImpl_Stub.class$com$adventnet$nms$mapdb$MapAPI != null ? MapAPIImpl_Stub.class$com$adventnet$nms$mapdb$MapAPI : ( MapAPIImpl_Stub.class$com$adventnet$nms$mapdb$MapAPI = MapAPIImpl_Stub.loadClass("com.adventnet.nms.mapdb.MapAPI")));
      // getMethod matches parameter types exactly, so this (String, Properties) list must agree
      // with the interface declaration. A mismatch raises NoSuchMethodException and moves every
      // method of every instance onto the older path.
      $method_addContainer_0 = clazz.getMethod("addContainer", new java.lang.Class[] {( MapAPIImpl_Stub.class$java$lang$String != null ? MapAPIImpl_Stub.class$java$lang$String : ( MapAPIImpl_Stub.class$java$lang$String = MapAPIImpl_Stub.loadClass("java.lang.String") )), ( MapAPIImpl_Stub.class$java$util$Properties != null ? MapAPIImpl_Stub.class$java$util$Properties : ( MapAPIImpl_Stub.class$java$util$Properties = MapAPIImpl_Stub.loadClass("java.util.Properties") ))});
      clazz = ( MapAPIImpl_Stub.class$com$adventnet$nms$mapdb$MapAPI != null ? MapAPIImpl_Stub.class$com$adventnet$nms$mapdb$MapAPI : ( MapAPIImpl_Stub.class$com$adventnet$nms$mapdb$MapAPI = MapAPIImpl_Stub.loadClass("com.adventnet.nms.mapdb.MapAPI")));
      // The overloads at indices 1 and 2 are told apart only by these arrays: three types here,
      // and the same three plus int.class in the next lookup.
      $method_addCustomMap_1 = clazz.getMethod("addCustomMap", new java.lang.Class[] {( MapAPIImpl_Stub.class$java$lang$String != null ? MapAPIImpl_Stub.class$java$lang$String : ( MapAPIImpl_Stub.class$java$lang$String = MapAPIImpl_Stub.loadClass("java.lang.String") )), ( MapAPIImpl_Stub.class$java$util$Properties != null ? MapAPIImpl_Stub.class$java$util$Properties : ( MapAPIImpl_Stub.class$java$util$Properties = MapAPIImpl_Stub.loadClass("java.util.Properties") )), ( MapAPIImpl_Stub.class$java$util$Properties != null ? MapAPIImpl_Stub.class$java$util$Properties : ( MapAPIImpl_Stub.class$java$util$Properties = MapAPIImpl_Stub.loadClass("java.util.Properties") ))});
      clazz = ( MapAPIImpl_Stub.class$com$adventnet$nms$mapdb$MapAPI != null ? MapAPIImpl_Stub.class$com$adventnet$nms$mapdb$MapAPI : ( MapAPIImpl_Stub.class$com$adventnet$nms$mapdb$MapAPI = MapAPIImpl_Stub.loadClass("com.adventnet.nms.mapdb.MapAPI")));
      // int.class stands for the primitive int parameter. The method body boxes that argument into
      // an Integer for ref.invoke and writes it with writeInt on the older path.
      $method_addCustomMap_2 = clazz.getMethod("addCustomMap", new java.lang.Class[] {( MapAPIImpl_Stub.class$java$lang$String != null ? MapAPIImpl_Stub.class$java$lang$String : ( MapAPIImpl_Stub.class$java$lang$String = MapAPIImpl_Stub.loadClass("java.lang.String") )), ( MapAPIImpl_Stub.class$java$util$Properties != null ? MapAPIImpl_Stub.class$java$util$Properties : ( MapAPIImpl_Stub.class$java$util$Properties = MapAPIImpl_Stub.loadClass("java.util.Properties") )), ( MapAPIImpl_Stub.class$java$util$Properties != null ? MapAPIImpl_Stub.class$java$util$Properties : ( MapAPIImpl_Stub.class$java$util$Properties = MapAPIImpl_Stub.loadClass("java.util.Properties") )), int.class});
      clazz = ( MapAPIImpl_Stub.class$com$adventnet$nms$mapdb$MapAPI != null ? MapAPIImpl_Stub.class$com$adventnet$nms$mapdb$MapAPI : ( MapAPIImpl_Stub.class$com$adventnet$nms$mapdb$MapAPI = MapAPIImpl_Stub.loadClass("com.adventnet.nms.mapdb.MapAPI")));
      $method_addGroup_3 = clazz.getMethod("addGroup", new java.lang.Class[] {( MapAPIImpl_Stub.class$java$lang$String != null ? MapAPIImpl_Stub.class$java$lang$String : ( MapAPIImpl_Stub.class$java$lang$String = MapAPIImpl_Stub.loadClass("java.lang.String") )), ( MapAPIImpl_Stub.class$java$util$Properties != null ? MapAPIImpl_Stub.class$java$util$Properties : ( MapAPIImpl_Stub.class$java$util$Properties = MapAPIImpl_Stub.loadClass("java.util.Properties") ))});
      clazz = ( MapAPIImpl_Stub.class$com$adventnet$nms$mapdb$MapAPI != null ? MapAPIImpl_Stub.class$com$adventnet$nms$mapdb$MapAPI : ( MapAPIImpl_Stub.class$com$adventnet$nms$mapdb$MapAPI = MapAPIImpl_Stub.loadClass("com.adventnet.nms.mapdb.MapAPI")));
      $method_addLink_4 = clazz.getMethod("addLink", new java.lang.Class[] {( MapAPIImpl_Stub.class$java$lang$String != null ? MapAPIImpl_Stub.class$java$lang$String : ( MapAPIImpl_Stub.class$java$lang$String = MapAPIImpl_Stub.loadClass("java.lang.String") )), ( MapAPIImpl_Stub.class$java$util$Properties != null ? MapAPIImpl_Stub.class$java$util$Properties : ( MapAPIImpl_Stub.class$java$util$Properties = MapAPIImpl_Stub.loadClass("java.util.Properties") ))});
      clazz = ( MapAPIImpl_Stub.class$com$adventnet$nms$mapdb$MapAPI != null ? MapAPIImpl_Stub.class$com$adventnet$nms$mapdb$MapAPI : ( MapAPIImpl_Stub.class$com$adventnet$nms$mapdb$MapAPI = MapAPIImpl_Stub.loadClass("com.adventnet.nms.mapdb.MapAPI")));
      $method_addMap_5 = clazz.getMethod("addMap", new java.lang.Class[] {( MapAPIImpl_Stub.class$java$lang$String != null ? MapAPIImpl_Stub.class$java$lang$String : ( MapAPIImpl_Stub.class$java$lang$String = MapAPIImpl_Stub.loadClass("java.lang.String") )), ( MapAPIImpl_Stub.class$java$util$Properties != null ? MapAPIImpl_Stub.class$java$util$Properties : ( MapAPIImpl_Stub.class$java$util$Properties = MapAPIImpl_Stub.loadClass("java.util.Properties") ))});
      clazz = ( MapAPIImpl_Stub.class$com$adventnet$nms$mapdb$MapAPI != null ? MapAPIImpl_Stub.class$com$adventnet$nms$mapdb$MapAPI : ( MapAPIImpl_Stub.class$com$adventnet$nms$mapdb$MapAPI = MapAPIImpl_Stub.loadClass("com.adventnet.nms.mapdb.MapAPI")));
      // Second addMap overload, index 6, with a trailing primitive int.
      $method_addMap_6 = clazz.getMethod("addMap", new java.lang.Class[] {( MapAPIImpl_Stub.class$java$lang$String != null ? MapAPIImpl_Stub.class$java$lang$String : ( MapAPIImpl_Stub.class$java$lang$String = MapAPIImpl_Stub.loadClass("java.lang.String") )), ( MapAPIImpl_Stub.class$java$util$Properties != null ? MapAPIImpl_Stub.class$java$util$Properties : ( MapAPIImpl_Stub.class$java$util$Properties = MapAPIImpl_Stub.loadClass("java.util.Properties") )), int.class});
      clazz = ( MapAPIImpl_Stub.class$com$adventnet$nms$mapdb$MapAPI != null ? MapAPIImpl_Stub.class$com$adventnet$nms$mapdb$MapAPI : ( MapAPIImpl_Stub.class$com$adventnet$nms$mapdb$MapAPI = MapAPIImpl_Stub.loadClass("com.adventnet.nms.mapdb.MapAPI")));
      // addObjects takes a Vector as its second parameter, so that type comes from the Vector
      // cache rather than the Properties one.
      $method_addObjects_7 = clazz.getMethod("addObjects", new java.lang.Class[] {( MapAPIImpl_Stub.class$java$lang$String != null ? MapAPIImpl_Stub.class$java$lang$String : ( MapAPIImpl_Stub.class$java$lang$String = MapAPIImpl_Stub.loadClass("java.lang.String") )), ( MapAPIImpl_Stub.class$java$util$Vector != null ? MapAPIImpl_Stub.class$java$util$Vector : ( MapAPIImpl_Stub.class$java$util$Vector = MapAPIImpl_Stub.loadClass("java.util.Vector") ))});
      clazz = ( MapAPIImpl_Stub.class$com$adventnet$nms$mapdb$MapAPI != null ? MapAPIImpl_Stub.class$com$adventnet$nms$mapdb$MapAPI : ( MapAPIImpl_Stub.class$com$adventnet$nms$mapdb$MapAPI = MapAPIImpl_Stub.loadClass("com.adventnet.nms.mapdb.MapAPI")));
      $method_addSymbol_8 = clazz.getMethod("addSymbol", new java.lang.Class[] {( MapAPIImpl_Stub.class$java$lang$String != null ? MapAPIImpl_Stub.class$java$lang$String : ( MapAPIImpl_Stub.class$java$lang$String = MapAPIImpl_Stub.loadClass("java.lang.String") )), ( MapAPIImpl_Stub.class$java$util$Properties != null ? MapAPIImpl_Stub.class$java$util$Properties : ( MapAPIImpl_Stub.class$java$util$Properties = MapAPIImpl_Stub.loadClass("java.util.Properties") ))});
      clazz = ( MapAPIImpl_Stub.class$com$adventnet$nms$mapdb$MapAPI != null ? MapAPIImpl_Stub.class$com$adventnet$nms$mapdb$MapAPI : ( MapAPIImpl_Stub.class$com$adventnet$nms$mapdb$MapAPI = MapAPIImpl_Stub.loadClass("com.adventnet.nms.mapdb.MapAPI")));
      // The delete lookups at indices 9 to 13 take two String parameters each, except deleteMap,
      // which takes one.
      $method_deleteContainer_9 = clazz.getMethod("deleteContainer", new java.lang.Class[] {( MapAPIImpl_Stub.class$java$lang$String != null ? MapAPIImpl_Stub.class$java$lang$String : ( MapAPIImpl_Stub.class$java$lang$String = MapAPIImpl_Stub.loadClass("java.lang.String") )), ( MapAPIImpl_Stub.class$java$lang$String != null ? MapAPIImpl_Stub.class$java$lang$String : ( MapAPIImpl_Stub.class$java$lang$String = MapAPIImpl_Stub.loadClass("java.lang.String") ))});
      clazz = ( MapAPIImpl_Stub.class$com$adventnet$nms$mapdb$MapAPI != null ? MapAPIImpl_Stub.class$com$adventnet$nms$mapdb$MapAPI : ( MapAPIImpl_Stub.class$com$adventnet$nms$mapdb$MapAPI = MapAPIImpl_Stub.loadClass("com.adventnet.nms.mapdb.MapAPI")));
      $method_deleteGroup_10 = clazz.getMethod("deleteGroup", new java.lang.Class[] {( MapAPIImpl_Stub.class$java$lang$String != null ? MapAPIImpl_Stub.class$java$lang$String : ( MapAPIImpl_Stub.class$java$lang$String = MapAPIImpl_Stub.loadClass("java.lang.String") )), ( MapAPIImpl_Stub.class$java$lang$String != null ? MapAPIImpl_Stub.class$java$lang$String : ( MapAPIImpl_Stub.class$java$lang$String = MapAPIImpl_Stub.loadClass("java.lang.String") ))});
      clazz = ( MapAPIImpl_Stub.class$com$adventnet$nms$mapdb$MapAPI != null ? MapAPIImpl_Stub.class$com$adventnet$nms$mapdb$MapAPI : ( MapAPIImpl_Stub.class$com$adventnet$nms$mapdb$MapAPI = MapAPIImpl_Stub.loadClass("com.adventnet.nms.mapdb.MapAPI")));
      $method_deleteLink_11 = clazz.getMethod("deleteLink", new java.lang.Class[] {( MapAPIImpl_Stub.class$java$lang$String != null ? MapAPIImpl_Stub.class$java$lang$String : ( MapAPIImpl_Stub.class$java$lang$String = MapAPIImpl_Stub.loadClass("java.lang.String") )), ( MapAPIImpl_Stub.class$java$lang$String != null ? MapAPIImpl_Stub.class$java$lang$String : ( MapAPIImpl_Stub.class$java$lang$String = MapAPIImpl_Stub.loadClass("java.lang.String") ))});
      clazz = ( MapAPIImpl_Stub.class$com$adventnet$nms$mapdb$MapAPI != null ? MapAPIImpl_Stub.class$com$adventnet$nms$mapdb$MapAPI : ( MapAPIImpl_Stub.class$com$adventnet$nms$mapdb$MapAPI = MapAPIImpl_Stub.loadClass("com.adventnet.nms.mapdb.MapAPI")));
      $method_deleteMap_12 = clazz.getMethod("deleteMap", new java.lang.Class[] {( MapAPIImpl_Stub.class$java$lang$String != null ? MapAPIImpl_Stub.class$java$lang$String : ( MapAPIImpl_Stub.class$java$lang$String = MapAPIImpl_Stub.loadClass("java.lang.String") ))});
      clazz = ( MapAPIImpl_Stub.class$com$adventnet$nms$mapdb$MapAPI != null ? MapAPIImpl_Stub.class$com$adventnet$nms$mapdb$MapAPI : ( MapAPIImpl_Stub.class$com$adventnet$nms$mapdb$MapAPI = MapAPIImpl_Stub.loadClass("com.adventnet.nms.mapdb.MapAPI")));
      $method_deleteSymbol_13 = clazz.getMethod("deleteSymbol", new java.lang.Class[] {( MapAPIImpl_Stub.class$java$lang$String != null ? MapAPIImpl_Stub.class$java$lang$String : ( MapAPIImpl_Stub.class$java$lang$String = MapAPIImpl_Stub.loadClass("java.lang.String") )), ( MapAPIImpl_Stub.class$java$lang$String != null ? MapAPIImpl_Stub.class$java$lang$String : ( MapAPIImpl_Stub.class$java$lang$String = MapAPIImpl_Stub.loadClass("java.lang.String") ))});
      clazz = ( MapAPIImpl_Stub.class$com$adventnet$nms$mapdb$MapAPI != null ? MapAPIImpl_Stub.class$com$adventnet$nms$mapdb$MapAPI : ( MapAPIImpl_Stub.class$com$adventnet$nms$mapdb$MapAPI = MapAPIImpl_Stub.loadClass("com.adventnet.nms.mapdb.MapAPI")));
      $method_doesTheMapExist_14 = clazz.getMethod("doesTheMapExist", new java.lang.Class[] {( MapAPIImpl_Stub.class$java$lang$String != null ? MapAPIImpl_Stub.class$java$lang$String : ( MapAPIImpl_Stub.class$java$lang$String = MapAPIImpl_Stub.loadClass("java.lang.String") ))});
      clazz = ( MapAPIImpl_Stub.class$com$adventnet$nms$mapdb$MapAPI != null ? MapAPIImpl_Stub.class$com$adventnet$nms$mapdb$MapAPI : ( MapAPIImpl_Stub.class$com$adventnet$nms$mapdb$MapAPI = MapAPIImpl_Stub.loadClass("com.adventnet.nms.mapdb.MapAPI")));
      $method_getAllSymbolProperties_15 = clazz.getMethod("getAllSymbolProperties", new java.lang.Class[] {( MapAPIImpl_Stub.class$java$lang$String != null ? MapAPIImpl_Stub.class$java$lang$String : ( MapAPIImpl_Stub.class$java$lang$String = MapAPIImpl_Stub.loadClass("java.lang.String") ))});
      // For getCompleteList the search switches to CommonAPI, so the resulting Method has
      // CommonAPI as its declaring class.
      clazz = ( MapAPIImpl_Stub.class$com$adventnet$nms$util$CommonAPI != null ? MapAPIImpl_Stub.class$com$adventnet$nms$util$CommonAPI : ( MapAPIImpl_Stub.class$com$adventnet$nms$util$CommonAPI = MapAPIImpl_Stub.loadClass("com.adventnet.nms.util.CommonAPI")));
      // An empty parameter array selects the no-argument method. The matching body passes a null
      // argument array to ref.invoke.
      $method_getCompleteList_16 = clazz.getMethod("getCompleteList", new java.lang.Class[] {});
      clazz = ( MapAPIImpl_Stub.class$com$adventnet$nms$mapdb$MapAPI != null ? MapAPIImpl_Stub.class$com$adventnet$nms$mapdb$MapAPI : ( MapAPIImpl_Stub.class$com$adventnet$nms$mapdb$MapAPI = MapAPIImpl_Stub.loadClass("com.adventnet.nms.mapdb.MapAPI")));
      $method_getCustomMapNames_17 = clazz.getMethod("getCustomMapNames", new java.lang.Class[] {});
      clazz = ( MapAPIImpl_Stub.class$com$adventnet$nms$mapdb$MapAPI != null ? MapAPIImpl_Stub.class$com$adventnet$nms$mapdb$MapAPI : ( MapAPIImpl_Stub.class$com$adventnet$nms$mapdb$MapAPI = MapAPIImpl_Stub.loadClass("com.adventnet.nms.mapdb.MapAPI")));
      $method_getDefaultMapNames_18 = clazz.getMethod("getDefaultMapNames", new java.lang.Class[] {});
      clazz = ( MapAPIImpl_Stub.class$com$adventnet$nms$mapdb$MapAPI != null ? MapAPIImpl_Stub.class$com$adventnet$nms$mapdb$MapAPI : ( MapAPIImpl_Stub.class$com$adventnet$nms$mapdb$MapAPI = MapAPIImpl_Stub.loadClass("com.adventnet.nms.mapdb.MapAPI")));
      $method_getLinkProperties_19 = clazz.getMethod("getLinkProperties", new java.lang.Class[] {( MapAPIImpl_Stub.class$java$lang$String != null ? MapAPIImpl_Stub.class$java$lang$String : ( MapAPIImpl_Stub.class$java$lang$String = MapAPIImpl_Stub.loadClass("java.lang.String") )), ( MapAPIImpl_Stub.class$java$lang$String != null ? MapAPIImpl_Stub.class$java$lang$String : ( MapAPIImpl_Stub.class$java$lang$String = MapAPIImpl_Stub.loadClass("java.lang.String") ))});
      clazz = ( MapAPIImpl_Stub.class$com$adventnet$nms$mapdb$MapAPI != null ? MapAPIImpl_Stub.class$com$adventnet$nms$mapdb$MapAPI : ( MapAPIImpl_Stub.class$com$adventnet$nms$mapdb$MapAPI = MapAPIImpl_Stub.loadClass("com.adventnet.nms.mapdb.MapAPI")));
      $method_getMap_20 = clazz.getMethod("getMap", new java.lang.Class[] {( MapAPIImpl_Stub.class$java$lang$String != null ? MapAPIImpl_Stub.class$java$lang$String : ( MapAPIImpl_Stub.class$java$lang$String = MapAPIImpl_Stub.loadClass("java.lang.String") ))});
      clazz = ( MapAPIImpl_Stub.class$com$adventnet$nms$mapdb$MapAPI != null ? MapAPIImpl_Stub.class$com$adventnet$nms$mapdb$MapAPI : ( MapAPIImpl_Stub.class$com$adventnet$nms$mapdb$MapAPI = MapAPIImpl_Stub.loadClass("com.adventnet.nms.mapdb.MapAPI")));
      $method_getMapNames_21 = clazz.getMethod("getMapNames", new java.lang.Class[] {});
      clazz = ( MapAPIImpl_Stub.class$com$adventnet$nms$mapdb$MapAPI != null ? MapAPIImpl_Stub.class$com$adventnet$nms$mapdb$MapAPI : ( MapAPIImpl_Stub.class$com$adventnet$nms$mapdb$MapAPI = MapAPIImpl_Stub.loadClass("com.adventnet.nms.mapdb.MapAPI")));
      $method_getObject_22 = clazz.getMethod("getObject", new java.lang.Class[] {( MapAPIImpl_Stub.class$java$lang$String != null ? MapAPIImpl_Stub.class$java$lang$String : ( MapAPIImpl_Stub.class$java$lang$String = MapAPIImpl_Stub.loadClass("java.lang.String") ))});
      // Also looked up on CommonAPI. Its method body, like those of getCompleteList and
      // getPropertiesOfObject, lists RemoteException first in its throws clause.
      clazz = ( MapAPIImpl_Stub.class$com$adventnet$nms$util$CommonAPI != null ? MapAPIImpl_Stub.class$com$adventnet$nms$util$CommonAPI : ( MapAPIImpl_Stub.class$com$adventnet$nms$util$CommonAPI = MapAPIImpl_Stub.loadClass("com.adventnet.nms.util.CommonAPI")));
      $method_getObjectNamesWithProps_23 = clazz.getMethod("getObjectNamesWithProps", new java.lang.Class[] {( MapAPIImpl_Stub.class$java$util$Properties != null ? MapAPIImpl_Stub.class$java$util$Properties : ( MapAPIImpl_Stub.class$java$util$Properties = MapAPIImpl_Stub.loadClass("java.util.Properties") ))});
      // Back to MapAPI for getObjects.
      clazz = ( MapAPIImpl_Stub.class$com$adventnet$nms$mapdb$MapAPI != null ? MapAPIImpl_Stub.class$com$adventnet$nms$mapdb$MapAPI : ( MapAPIImpl_Stub.class$com$adventnet$nms$mapdb$MapAPI = MapAPIImpl_Stub.loadClass("com.adventnet.nms.mapdb.MapAPI")));
      $method_getObjects_24 = clazz.getMethod("getObjects", new java.lang.Class[] {( MapAPIImpl_Stub.class$java$lang$String != null ? MapAPIImpl_Stub.class$java$lang$String : ( MapAPIImpl_Stub.class$java$lang$String = MapAPIImpl_Stub.loadClass("java.lang.String") )), ( MapAPIImpl_Stub.class$java$util$Properties != null ? MapAPIImpl_Stub.class$java$util$Properties : ( MapAPIImpl_Stub.class$java$util$Properties = MapAPIImpl_Stub.loadClass("java.util.Properties") ))});
      // The last of the three lookups made on CommonAPI.
      clazz = ( MapAPIImpl_Stub.class$com$adventnet$nms$util$CommonAPI != null ? MapAPIImpl_Stub.class$com$adventnet$nms$util$CommonAPI : ( MapAPIImpl_Stub.class$com$adventnet$nms$util$CommonAPI = MapAPIImpl_Stub.loadClass("com.adventnet.nms.util.CommonAPI")));
      $method_getPropertiesOfObject_25 = clazz.getMethod("getPropertiesOfObject", new java.lang.Class[] {( MapAPIImpl_Stub.class$java$lang$String != null ? MapAPIImpl_Stub.class$java$lang$String : ( MapAPIImpl_Stub.class$java$lang$String = MapAPIImpl_Stub.loadClass("java.lang.String") ))});
      clazz = ( MapAPIImpl_Stub.class$com$adventnet$nms$mapdb$MapAPI != null ? MapAPIImpl_Stub.class$com$adventnet$nms$mapdb$MapAPI : ( MapAPIImpl_Stub.class$com$adventnet$nms$mapdb$MapAPI = MapAPIImpl_Stub.loadClass("com.adventnet.nms.mapdb.MapAPI")));
      $method_getSymbolNames_26 = clazz.getMethod("getSymbolNames", new java.lang.Class[] {( MapAPIImpl_Stub.class$java$lang$String != null ? MapAPIImpl_Stub.class$java$lang$String : ( MapAPIImpl_Stub.class$java$lang$String = MapAPIImpl_Stub.loadClass("java.lang.String") ))});
      clazz = ( MapAPIImpl_Stub.class$com$adventnet$nms$mapdb$MapAPI != null ? MapAPIImpl_Stub.class$com$adventnet$nms$mapdb$MapAPI : ( MapAPIImpl_Stub.class$com$adventnet$nms$mapdb$MapAPI = MapAPIImpl_Stub.loadClass("com.adventnet.nms.mapdb.MapAPI")));
      $method_getSymbolNamesAssociatedWithObject_27 = clazz.getMethod("getSymbolNamesAssociatedWithObject", new java.lang.Class[] {( MapAPIImpl_Stub.class$java$lang$String != null ? MapAPIImpl_Stub.class$java$lang$String : ( MapAPIImpl_Stub.class$java$lang$String = MapAPIImpl_Stub.loadClass("java.lang.String") ))});
      clazz = ( MapAPIImpl_Stub.class$com$adventnet$nms$mapdb$MapAPI != null ? MapAPIImpl_Stub.class$com$adventnet$nms$mapdb$MapAPI : ( MapAPIImpl_Stub.class$com$adventnet$nms$mapdb$MapAPI = MapAPIImpl_Stub.loadClass("com.adventnet.nms.mapdb.MapAPI")));
      // The two-String overload of getSymbolNamesAssociatedWithObject, index 28. The one-String
      // form above is index 27.
      $method_getSymbolNamesAssociatedWithObject_28 = clazz.getMethod("getSymbolNamesAssociatedWithObject", new java.lang.Class[] {( MapAPIImpl_Stub.class$java$lang$String != null ? MapAPIImpl_Stub.class$java$lang$String : ( MapAPIImpl_Stub.class$java$lang$String = MapAPIImpl_Stub.loadClass("java.lang.String") )), ( MapAPIImpl_Stub.class$java$lang$String != null ? MapAPIImpl_Stub.class$java$lang$String : ( MapAPIImpl_Stub.class$java$lang$String = MapAPIImpl_Stub.loadClass("java.lang.String") ))});
      clazz = ( MapAPIImpl_Stub.class$com$adventnet$nms$mapdb$MapAPI != null ? MapAPIImpl_Stub.class$com$adventnet$nms$mapdb$MapAPI : ( MapAPIImpl_Stub.class$com$adventnet$nms$mapdb$MapAPI = MapAPIImpl_Stub.loadClass("com.adventnet.nms.mapdb.MapAPI")));
      $method_getSymbolProperties_29 = clazz.getMethod("getSymbolProperties", new java.lang.Class[] {( MapAPIImpl_Stub.class$java$lang$String != null ? MapAPIImpl_Stub.class$java$lang$String : ( MapAPIImpl_Stub.class$java$lang$String = MapAPIImpl_Stub.loadClass("java.lang.String") )), ( MapAPIImpl_Stub.class$java$lang$String != null ? MapAPIImpl_Stub.class$java$lang$String : ( MapAPIImpl_Stub.class$java$lang$String = MapAPIImpl_Stub.loadClass("java.lang.String") ))});
      clazz = ( MapAPIImpl_Stub.class$com$adventnet$nms$mapdb$MapAPI != null ? MapAPIImpl_Stub.class$com$adventnet$nms$mapdb$MapAPI : ( MapAPIImpl_Stub.class$com$adventnet$nms$mapdb$MapAPI = MapAPIImpl_Stub.loadClass("com.adventnet.nms.mapdb.MapAPI")));
      // No parameters, and the method body passes a null argument array.
      $method_saveMapManagerState_30 = clazz.getMethod("saveMapManagerState", new java.lang.Class[] {});
      clazz = ( MapAPIImpl_Stub.class$com$adventnet$nms$mapdb$MapAPI != null ? MapAPIImpl_Stub.class$com$adventnet$nms$mapdb$MapAPI : ( MapAPIImpl_Stub.class$com$adventnet$nms$mapdb$MapAPI = MapAPIImpl_Stub.loadClass("com.adventnet.nms.mapdb.MapAPI")));
      // boolean.class matches the primitive parameter. The body boxes the flag into a Boolean for
      // the reflective call.
      $method_setAutoCommit_31 = clazz.getMethod("setAutoCommit", new java.lang.Class[] {boolean.class});
      clazz = ( MapAPIImpl_Stub.class$com$adventnet$nms$mapdb$MapAPI != null ? MapAPIImpl_Stub.class$com$adventnet$nms$mapdb$MapAPI : ( MapAPIImpl_Stub.class$com$adventnet$nms$mapdb$MapAPI = MapAPIImpl_Stub.loadClass("com.adventnet.nms.mapdb.MapAPI")));
      $method_updateContainer_32 = clazz.getMethod("updateContainer", new java.lang.Class[] {( MapAPIImpl_Stub.class$java$lang$String != null ? MapAPIImpl_Stub.class$java$lang$String : ( MapAPIImpl_Stub.class$java$lang$String = MapAPIImpl_Stub.loadClass("java.lang.String") )), ( MapAPIImpl_Stub.class$java$util$Properties != null ? MapAPIImpl_Stub.class$java$util$Properties : ( MapAPIImpl_Stub.class$java$util$Properties = MapAPIImpl_Stub.loadClass("java.util.Properties") ))});
      clazz = ( MapAPIImpl_Stub.class$com$adventnet$nms$mapdb$MapAPI != null ? MapAPIImpl_Stub.class$com$adventnet$nms$mapdb$MapAPI : ( MapAPIImpl_Stub.class$com$adventnet$nms$mapdb$MapAPI = MapAPIImpl_Stub.loadClass("com.adventnet.nms.mapdb.MapAPI")));
      $method_updateGroup_33 = clazz.getMethod("updateGroup", new java.lang.Class[] {( MapAPIImpl_Stub.class$java$lang$String != null ? MapAPIImpl_Stub.class$java$lang$String : ( MapAPIImpl_Stub.class$java$lang$String = MapAPIImpl_Stub.loadClass("java.lang.String") )), ( MapAPIImpl_Stub.class$java$util$Properties != null ? MapAPIImpl_Stub.class$java$util$Properties : ( MapAPIImpl_Stub.class$java$util$Properties = MapAPIImpl_Stub.loadClass("java.util.Properties") ))});
      clazz = ( MapAPIImpl_Stub.class$com$adventnet$nms$mapdb$MapAPI != null ? MapAPIImpl_Stub.class$com$adventnet$nms$mapdb$MapAPI : ( MapAPIImpl_Stub.class$com$adventnet$nms$mapdb$MapAPI = MapAPIImpl_Stub.loadClass("com.adventnet.nms.mapdb.MapAPI")));
      $method_updateLink_34 = clazz.getMethod("updateLink", new java.lang.Class[] {( MapAPIImpl_Stub.class$java$lang$String != null ? MapAPIImpl_Stub.class$java$lang$String : ( MapAPIImpl_Stub.class$java$lang$String = MapAPIImpl_Stub.loadClass("java.lang.String") )), ( MapAPIImpl_Stub.class$java$util$Properties != null ? MapAPIImpl_Stub.class$java$util$Properties : ( MapAPIImpl_Stub.class$java$util$Properties = MapAPIImpl_Stub.loadClass("java.util.Properties") ))});
      clazz = ( MapAPIImpl_Stub.class$com$adventnet$nms$mapdb$MapAPI != null ? MapAPIImpl_Stub.class$com$adventnet$nms$mapdb$MapAPI : ( MapAPIImpl_Stub.class$com$adventnet$nms$mapdb$MapAPI = MapAPIImpl_Stub.loadClass("com.adventnet.nms.mapdb.MapAPI")));
      $method_updateMap_35 = clazz.getMethod("updateMap", new java.lang.Class[] {( MapAPIImpl_Stub.class$java$lang$String != null ? MapAPIImpl_Stub.class$java$lang$String : ( MapAPIImpl_Stub.class$java$lang$String = MapAPIImpl_Stub.loadClass("java.lang.String") )), ( MapAPIImpl_Stub.class$java$util$Properties != null ? MapAPIImpl_Stub.class$java$util$Properties : ( MapAPIImpl_Stub.class$java$util$Properties = MapAPIImpl_Stub.loadClass("java.util.Properties") ))});
      clazz = ( MapAPIImpl_Stub.class$com$adventnet$nms$mapdb$MapAPI != null ? MapAPIImpl_Stub.class$com$adventnet$nms$mapdb$MapAPI : ( MapAPIImpl_Stub.class$com$adventnet$nms$mapdb$MapAPI = MapAPIImpl_Stub.loadClass("com.adventnet.nms.mapdb.MapAPI")));
      // Three-parameter updateMap, index 36. The two-parameter form just above is index 35.
      $method_updateMap_36 = clazz.getMethod("updateMap", new java.lang.Class[] {( MapAPIImpl_Stub.class$java$lang$String != null ? MapAPIImpl_Stub.class$java$lang$String : ( MapAPIImpl_Stub.class$java$lang$String = MapAPIImpl_Stub.loadClass("java.lang.String") )), ( MapAPIImpl_Stub.class$java$util$Properties != null ? MapAPIImpl_Stub.class$java$util$Properties : ( MapAPIImpl_Stub.class$java$util$Properties = MapAPIImpl_Stub.loadClass("java.util.Properties") )), ( MapAPIImpl_Stub.class$java$util$Properties != null ? MapAPIImpl_Stub.class$java$util$Properties : ( MapAPIImpl_Stub.class$java$util$Properties = MapAPIImpl_Stub.loadClass("java.util.Properties") ))});
      clazz = ( MapAPIImpl_Stub.class$com$adventnet$nms$mapdb$MapAPI != null ? MapAPIImpl_Stub.class$com$adventnet$nms$mapdb$MapAPI : ( MapAPIImpl_Stub.class$com$adventnet$nms$mapdb$MapAPI = MapAPIImpl_Stub.loadClass("com.adventnet.nms.mapdb.MapAPI")));
      $method_updateSymbol_37 = clazz.getMethod("updateSymbol", new java.lang.Class[] {( MapAPIImpl_Stub.class$java$lang$String != null ? MapAPIImpl_Stub.class$java$lang$String : ( MapAPIImpl_Stub.class$java$lang$String = MapAPIImpl_Stub.loadClass("java.lang.String") )), ( MapAPIImpl_Stub.class$java$util$Properties != null ? MapAPIImpl_Stub.class$java$util$Properties : ( MapAPIImpl_Stub.class$java$util$Properties = MapAPIImpl_Stub.loadClass("java.util.Properties") ))});
    } catch (NoSuchMethodException e) { // using the old mechanism to invoke the remote object
      // Reached when either the RemoteRef probe or any interface lookup fails. From then on every
      // call on every instance uses newCall, explicit stream writes and reads, and done.
      useNewInvoke = false;
    }
  }
  
  /**
   * Sets no reference itself. Since every interface method uses ref, an instance made this way
   * must get its reference elsewhere, such as through deserialization of the stub, before it is
   * used.
   */
  public MapAPIImpl_Stub() {
  }
  /**
   * Hands the RemoteRef through RemoteStub to the inherited ref field that both invocation paths
   * use.
   */
  public MapAPIImpl_Stub(RemoteRef ref) {
    super(ref);
  }
  
  /**
   * Forwards addContainer as operation 0 and returns the server's boolean. On the reflective path,
   * name and props travel in an Object[] and a boxed Boolean comes back. On the older path, name
   * and then props are serialized, the call runs, and one primitive boolean is read back. Runtime,
   * remote and the two declared exceptions reach the caller unchanged. Any other checked exception
   * is wrapped in UnexpectedException.
   */
  public boolean addContainer(java.lang.String name, java.util.Properties props) 
    throws com.adventnet.management.transaction.UserTransactionException, com.adventnet.nms.store.NmsStorageException, java.rmi.RemoteException {
    try {
      if (useNewInvoke) {
        // The long is passed as the method hash that RemoteRef.invoke expects and must stay paired
        // with $method_addContainer_0. It is unrelated to interfaceHash.
        Object result = ref.invoke(this, $method_addContainer_0, new java.lang.Object[] {name, props}, -7865638821843834476L);
        // The cast expects a Boolean. A null or a value of another type raises a runtime
        // exception, which the first catch rethrows unwrapped.
        return ((java.lang.Boolean) result).booleanValue();
      } else { // using the old method to invoke the remote object
      // Index 0 selects the addContainer entry in operations. The call opened here is released by
      // the finally after the read.
      java.rmi.server.RemoteCall call = ref.newCall(this, operations, 0, interfaceHash);
      try {
        // Arguments are written in parameter order, name first. Changing the order changes the
        // layout of the request stream.
        java.io.ObjectOutput out = call.getOutputStream();
        out.writeObject(name);
        out.writeObject(props);
      }
      catch (java.io.IOException e) {
        // MarshalException is a RemoteException subclass, so the outer RemoteException catch
        // passes it on unchanged.
        throw new java.rmi.MarshalException("error marshalling arguments", e);
      }
      // Sends the request and waits for the reply. An exception raised on the server side surfaces
      // here, and the result read is then skipped.
      ref.invoke(call);
      try {
        java.io.ObjectInput in = call.getInputStream();
        // The reply carries a primitive boolean rather than a serialized Boolean, so readBoolean
        // is used instead of readObject.
        boolean $result = in.readBoolean();
        return $result;
      }
      catch (java.io.IOException e) {
        // A broken or short reply becomes UnmarshalException, which is also a RemoteException
        // subclass.
        throw new java.rmi.UnmarshalException("error unmarshalling return", e);
      }
      finally {
        // Runs whether the read succeeds or fails, because it is the finally of the read block.
        ref.done(call);
      }
      } // end of the old method
    }
    catch (java.lang.RuntimeException e) {
      // Caught first so that unchecked exceptions are not wrapped by the final Exception catch.
      throw e;
    }
    catch (java.rmi.RemoteException e) {
      // Includes the MarshalException and UnmarshalException raised above, which leave unchanged.
      throw e;
    }
    catch (com.adventnet.management.transaction.UserTransactionException e) {
      // Declared by this method, so it is rethrown without wrapping.
      throw e;
    }
    catch (com.adventnet.nms.store.NmsStorageException e) {
      throw e;
    }
    catch (java.lang.Exception e) {
      // Only checked exceptions this method does not declare get here. UnexpectedException is
      // itself a RemoteException, so callers receive it under the declared RemoteException.
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }
  
  /**
   * Operation 1, the three-argument addCustomMap. It sends name, props and extraProps in that
   * order and returns the server's boolean, using the same two paths and exception mapping as
   * addContainer.
   */
  public boolean addCustomMap(java.lang.String name, java.util.Properties props, java.util.Properties extraProps) 
    throws com.adventnet.management.transaction.UserTransactionException, com.adventnet.nms.store.NmsStorageException, java.rmi.RemoteException {
    try {
      if (useNewInvoke) {
        // The Method handle names the (String, Properties, Properties) overload. The arguments sit
        // in the array in parameter order.
        Object result = ref.invoke(this, $method_addCustomMap_1, new java.lang.Object[] {name, props, extraProps}, -5514069208173790318L);
        return ((java.lang.Boolean) result).booleanValue();
      } else { // using the old method to invoke the remote object
      // Index 1 rather than 2. On this path the two addCustomMap overloads differ only by this
      // number and by what is written after it.
      java.rmi.server.RemoteCall call = ref.newCall(this, operations, 1, interfaceHash);
      try {
        java.io.ObjectOutput out = call.getOutputStream();
        out.writeObject(name);
        out.writeObject(props);
        // extraProps is the last object written. The four-argument overload continues after this
        // point with an int.
        out.writeObject(extraProps);
      }
      catch (java.io.IOException e) {
        throw new java.rmi.MarshalException("error marshalling arguments", e);
      }
      ref.invoke(call);
      try {
        java.io.ObjectInput in = call.getInputStream();
        boolean $result = in.readBoolean();
        return $result;
      }
      catch (java.io.IOException e) {
        // Read failures become UnmarshalException. Only IOException can occur here, since a
        // primitive read resolves no classes.
        throw new java.rmi.UnmarshalException("error unmarshalling return", e);
      }
      finally {
        ref.done(call);
      }
      } // end of the old method
    }
    catch (java.lang.RuntimeException e) {
      throw e;
    }
    catch (java.rmi.RemoteException e) {
      throw e;
    }
    catch (com.adventnet.management.transaction.UserTransactionException e) {
      throw e;
    }
    catch (com.adventnet.nms.store.NmsStorageException e) {
      throw e;
    }
    catch (java.lang.Exception e) {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }
  
  /**
   * Operation 2, the four-argument addCustomMap. It adds a primitive int id after the three
   * objects and returns the server's boolean.
   */
  public boolean addCustomMap(java.lang.String name, java.util.Properties props, java.util.Properties kp, int id) 
    throws com.adventnet.management.transaction.UserTransactionException, com.adventnet.nms.store.NmsStorageException, java.rmi.RemoteException {
    try {
      if (useNewInvoke) {
        // The Object[] cannot hold a primitive, so id is boxed. For example, id 5 travels as an
        // Integer with value 5.
        Object result = ref.invoke(this, $method_addCustomMap_2, new java.lang.Object[] {name, props, kp, new java.lang.Integer(id)}, -6248920379683871258L);
        return ((java.lang.Boolean) result).booleanValue();
      } else { // using the old method to invoke the remote object
      // Index 2 selects the four-argument addCustomMap entry.
      java.rmi.server.RemoteCall call = ref.newCall(this, operations, 2, interfaceHash);
      try {
        java.io.ObjectOutput out = call.getOutputStream();
        out.writeObject(name);
        out.writeObject(props);
        out.writeObject(kp);
        // The int is written as a primitive after the three objects, not as an Integer object,
        // matching the int in the operation's signature.
        out.writeInt(id);
      }
      catch (java.io.IOException e) {
        throw new java.rmi.MarshalException("error marshalling arguments", e);
      }
      ref.invoke(call);
      try {
        java.io.ObjectInput in = call.getInputStream();
        boolean $result = in.readBoolean();
        return $result;
      }
      catch (java.io.IOException e) {
        throw new java.rmi.UnmarshalException("error unmarshalling return", e);
      }
      finally {
        ref.done(call);
      }
      } // end of the old method
    }
    catch (java.lang.RuntimeException e) {
      throw e;
    }
    catch (java.rmi.RemoteException e) {
      throw e;
    }
    catch (com.adventnet.management.transaction.UserTransactionException e) {
      throw e;
    }
    catch (com.adventnet.nms.store.NmsStorageException e) {
      throw e;
    }
    catch (java.lang.Exception e) {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }
  
  /**
   * Operation 3. Forwards addGroup with name and props and returns the server's boolean.
   */
  public boolean addGroup(java.lang.String name, java.util.Properties props) 
    throws com.adventnet.management.transaction.UserTransactionException, com.adventnet.nms.store.NmsStorageException, java.rmi.RemoteException {
    try {
      if (useNewInvoke) {
        // A false result is the server's answer and not an error. Failures reach the caller only
        // as exceptions through the catches below.
        Object result = ref.invoke(this, $method_addGroup_3, new java.lang.Object[] {name, props}, -8960073005867118149L);
        return ((java.lang.Boolean) result).booleanValue();
      } else { // using the old method to invoke the remote object
      // Index 3 must keep pointing at the addGroup entry in operations.
      java.rmi.server.RemoteCall call = ref.newCall(this, operations, 3, interfaceHash);
      try {
        java.io.ObjectOutput out = call.getOutputStream();
        out.writeObject(name);
        out.writeObject(props);
      }
      catch (java.io.IOException e) {
        throw new java.rmi.MarshalException("error marshalling arguments", e);
      }
      ref.invoke(call);
      try {
        java.io.ObjectInput in = call.getInputStream();
        boolean $result = in.readBoolean();
        return $result;
      }
      catch (java.io.IOException e) {
        throw new java.rmi.UnmarshalException("error unmarshalling return", e);
      }
      finally {
        ref.done(call);
      }
      } // end of the old method
    }
    catch (java.lang.RuntimeException e) {
      throw e;
    }
    catch (java.rmi.RemoteException e) {
      throw e;
    }
    catch (com.adventnet.management.transaction.UserTransactionException e) {
      throw e;
    }
    catch (com.adventnet.nms.store.NmsStorageException e) {
      throw e;
    }
    catch (java.lang.Exception e) {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }
  
  /**
   * Operation 4. Forwards addLink with name and props and returns the server's boolean.
   */
  public boolean addLink(java.lang.String name, java.util.Properties props) 
    throws com.adventnet.management.transaction.UserTransactionException, com.adventnet.nms.store.NmsStorageException, java.rmi.RemoteException {
    try {
      if (useNewInvoke) {
        // The handle is $method_addLink_4, and its suffix matches the index used on the older
        // path.
        Object result = ref.invoke(this, $method_addLink_4, new java.lang.Object[] {name, props}, -7820654726983618556L);
        return ((java.lang.Boolean) result).booleanValue();
      } else { // using the old method to invoke the remote object
      // Index 4, the addLink entry.
      java.rmi.server.RemoteCall call = ref.newCall(this, operations, 4, interfaceHash);
      try {
        java.io.ObjectOutput out = call.getOutputStream();
        out.writeObject(name);
        out.writeObject(props);
      }
      catch (java.io.IOException e) {
        throw new java.rmi.MarshalException("error marshalling arguments", e);
      }
      ref.invoke(call);
      try {
        java.io.ObjectInput in = call.getInputStream();
        boolean $result = in.readBoolean();
        return $result;
      }
      catch (java.io.IOException e) {
        throw new java.rmi.UnmarshalException("error unmarshalling return", e);
      }
      finally {
        ref.done(call);
      }
      } // end of the old method
    }
    catch (java.lang.RuntimeException e) {
      throw e;
    }
    catch (java.rmi.RemoteException e) {
      throw e;
    }
    catch (com.adventnet.management.transaction.UserTransactionException e) {
      throw e;
    }
    catch (com.adventnet.nms.store.NmsStorageException e) {
      throw e;
    }
    catch (java.lang.Exception e) {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }
  
  /**
   * Operation 5, the two-argument addMap. It returns the server's boolean.
   */
  public boolean addMap(java.lang.String name, java.util.Properties props) 
    throws com.adventnet.management.transaction.UserTransactionException, com.adventnet.nms.store.NmsStorageException, java.rmi.RemoteException {
    try {
      if (useNewInvoke) {
        // Uses the two-parameter handle. The int overload below uses $method_addMap_6.
        Object result = ref.invoke(this, $method_addMap_5, new java.lang.Object[] {name, props}, 1818007711596423763L);
        return ((java.lang.Boolean) result).booleanValue();
      } else { // using the old method to invoke the remote object
      // Index 5, the two-argument addMap entry.
      java.rmi.server.RemoteCall call = ref.newCall(this, operations, 5, interfaceHash);
      try {
        java.io.ObjectOutput out = call.getOutputStream();
        out.writeObject(name);
        out.writeObject(props);
      }
      catch (java.io.IOException e) {
        throw new java.rmi.MarshalException("error marshalling arguments", e);
      }
      ref.invoke(call);
      try {
        java.io.ObjectInput in = call.getInputStream();
        boolean $result = in.readBoolean();
        return $result;
      }
      catch (java.io.IOException e) {
        throw new java.rmi.UnmarshalException("error unmarshalling return", e);
      }
      finally {
        ref.done(call);
      }
      } // end of the old method
    }
    catch (java.lang.RuntimeException e) {
      throw e;
    }
    catch (java.rmi.RemoteException e) {
      throw e;
    }
    catch (com.adventnet.management.transaction.UserTransactionException e) {
      throw e;
    }
    catch (com.adventnet.nms.store.NmsStorageException e) {
      throw e;
    }
    catch (java.lang.Exception e) {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }
  
  /**
   * Operation 6, addMap with an extra int id. It returns the server's boolean.
   */
  public boolean addMap(java.lang.String name, java.util.Properties props, int id) 
    throws com.adventnet.management.transaction.UserTransactionException, com.adventnet.nms.store.NmsStorageException, java.rmi.RemoteException {
    try {
      if (useNewInvoke) {
        // id is boxed into an Integer for the argument array. The Integer constructor creates a
        // new box on each call.
        Object result = ref.invoke(this, $method_addMap_6, new java.lang.Object[] {name, props, new java.lang.Integer(id)}, -1393620395874748054L);
        return ((java.lang.Boolean) result).booleanValue();
      } else { // using the old method to invoke the remote object
      // Index 6 distinguishes this overload from operation 5 on the older path.
      java.rmi.server.RemoteCall call = ref.newCall(this, operations, 6, interfaceHash);
      try {
        java.io.ObjectOutput out = call.getOutputStream();
        out.writeObject(name);
        out.writeObject(props);
        // The primitive id is written last, after name and props.
        out.writeInt(id);
      }
      catch (java.io.IOException e) {
        throw new java.rmi.MarshalException("error marshalling arguments", e);
      }
      ref.invoke(call);
      try {
        java.io.ObjectInput in = call.getInputStream();
        boolean $result = in.readBoolean();
        return $result;
      }
      catch (java.io.IOException e) {
        throw new java.rmi.UnmarshalException("error unmarshalling return", e);
      }
      finally {
        ref.done(call);
      }
      } // end of the old method
    }
    catch (java.lang.RuntimeException e) {
      throw e;
    }
    catch (java.rmi.RemoteException e) {
      throw e;
    }
    catch (com.adventnet.management.transaction.UserTransactionException e) {
      throw e;
    }
    catch (com.adventnet.nms.store.NmsStorageException e) {
      throw e;
    }
    catch (java.lang.Exception e) {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }
  
  /**
   * Operation 7, with no result. The reflective path ignores the value that invoke returns, and
   * the older path reads no reply.
   */
  public void addObjects(java.lang.String name, java.util.Vector objects) 
    throws com.adventnet.management.transaction.UserTransactionException, com.adventnet.nms.store.NmsStorageException, java.rmi.RemoteException {
    try {
      if (useNewInvoke) {
        // The returned object is discarded because the method is void.
        ref.invoke(this, $method_addObjects_7, new java.lang.Object[] {name, objects}, 266705433446996706L);
      } else { // using the old method to invoke the remote object
      java.rmi.server.RemoteCall call = ref.newCall(this, operations, 7, interfaceHash);
      try {
        java.io.ObjectOutput out = call.getOutputStream();
        out.writeObject(name);
        // The Vector is serialized as one object graph, so every element must be serializable.
        // Otherwise the write fails with an IOException, which becomes MarshalException.
        out.writeObject(objects);
      }
      catch (java.io.IOException e) {
        throw new java.rmi.MarshalException("error marshalling arguments", e);
      }
      // Runs the call. With no reply to read, the next line releases the call directly.
      ref.invoke(call);
      // Not in a finally. It runs only after invoke returns normally.
      ref.done(call);
      } // end of the old method
    }
    catch (java.lang.RuntimeException e) {
      throw e;
    }
    catch (java.rmi.RemoteException e) {
      throw e;
    }
    catch (com.adventnet.management.transaction.UserTransactionException e) {
      throw e;
    }
    catch (com.adventnet.nms.store.NmsStorageException e) {
      throw e;
    }
    catch (java.lang.Exception e) {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }
  
  /**
   * Operation 8. Forwards addSymbol with name and props and returns the server's boolean.
   */
  public boolean addSymbol(java.lang.String name, java.util.Properties props) 
    throws com.adventnet.management.transaction.UserTransactionException, com.adventnet.nms.store.NmsStorageException, java.rmi.RemoteException {
    try {
      if (useNewInvoke) {
        // The argument array holds the caller's own name and props references. Marshalling them is
        // left to ref.invoke.
        Object result = ref.invoke(this, $method_addSymbol_8, new java.lang.Object[] {name, props}, 5493403032471113666L);
        return ((java.lang.Boolean) result).booleanValue();
      } else { // using the old method to invoke the remote object
      // Index 8, the addSymbol entry.
      java.rmi.server.RemoteCall call = ref.newCall(this, operations, 8, interfaceHash);
      try {
        java.io.ObjectOutput out = call.getOutputStream();
        out.writeObject(name);
        out.writeObject(props);
      }
      catch (java.io.IOException e) {
        throw new java.rmi.MarshalException("error marshalling arguments", e);
      }
      ref.invoke(call);
      try {
        java.io.ObjectInput in = call.getInputStream();
        boolean $result = in.readBoolean();
        return $result;
      }
      catch (java.io.IOException e) {
        throw new java.rmi.UnmarshalException("error unmarshalling return", e);
      }
      finally {
        ref.done(call);
      }
      } // end of the old method
    }
    catch (java.lang.RuntimeException e) {
      throw e;
    }
    catch (java.rmi.RemoteException e) {
      throw e;
    }
    catch (com.adventnet.management.transaction.UserTransactionException e) {
      throw e;
    }
    catch (com.adventnet.nms.store.NmsStorageException e) {
      throw e;
    }
    catch (java.lang.Exception e) {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }
  /**
   * Resolves a class name for the initializer's caches through Class.forName, which uses this
   * class's loader and initializes the named class. A ClassNotFoundException becomes
   * NoClassDefFoundError, which carries only the message text without the cause. Being an Error,
   * it escapes the initializer's NoSuchMethodException catch, and initialization of this stub
   * class fails.
   */
  static java.lang.Class loadClass(java.lang.String name) {
    try {
      return (java.lang.Class.forName(name));
    } catch (ClassNotFoundException e) {
      throw new java.lang.NoClassDefFoundError(e.getMessage());
    }
  }  
  /**
   * Operation 9. Sends name and subName to deleteContainer and returns the server's boolean.
   */
  public boolean deleteContainer(java.lang.String name, java.lang.String subName) 
    throws com.adventnet.management.transaction.UserTransactionException, com.adventnet.nms.store.NmsStorageException, java.rmi.RemoteException {
    try {
      if (useNewInvoke) {
        // Both String arguments go in one array in parameter order.
        Object result = ref.invoke(this, $method_deleteContainer_9, new java.lang.Object[] {name, subName}, 917507457789100002L);
        return ((java.lang.Boolean) result).booleanValue();
      } else { // using the old method to invoke the remote object
      // Index 9, the first of the five delete entries, which run up to index 13.
      java.rmi.server.RemoteCall call = ref.newCall(this, operations, 9, interfaceHash);
      try {
        java.io.ObjectOutput out = call.getOutputStream();
        out.writeObject(name);
        // subName is written second, after name.
        out.writeObject(subName);
      }
      catch (java.io.IOException e) {
        throw new java.rmi.MarshalException("error marshalling arguments", e);
      }
      ref.invoke(call);
      try {
        java.io.ObjectInput in = call.getInputStream();
        boolean $result = in.readBoolean();
        return $result;
      }
      catch (java.io.IOException e) {
        throw new java.rmi.UnmarshalException("error unmarshalling return", e);
      }
      finally {
        ref.done(call);
      }
      } // end of the old method
    }
    catch (java.lang.RuntimeException e) {
      throw e;
    }
    catch (java.rmi.RemoteException e) {
      throw e;
    }
    catch (com.adventnet.management.transaction.UserTransactionException e) {
      throw e;
    }
    catch (com.adventnet.nms.store.NmsStorageException e) {
      throw e;
    }
    catch (java.lang.Exception e) {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }
  
  /**
   * Operation 10. Sends name and subName to deleteGroup and returns the server's boolean.
   */
  public boolean deleteGroup(java.lang.String name, java.lang.String subName) 
    throws com.adventnet.management.transaction.UserTransactionException, com.adventnet.nms.store.NmsStorageException, java.rmi.RemoteException {
    try {
      if (useNewInvoke) {
        // Uses $method_deleteGroup_10 and its own method hash.
        Object result = ref.invoke(this, $method_deleteGroup_10, new java.lang.Object[] {name, subName}, -496147350914021688L);
        return ((java.lang.Boolean) result).booleanValue();
      } else { // using the old method to invoke the remote object
      // Index 10, the deleteGroup entry.
      java.rmi.server.RemoteCall call = ref.newCall(this, operations, 10, interfaceHash);
      try {
        java.io.ObjectOutput out = call.getOutputStream();
        out.writeObject(name);
        out.writeObject(subName);
      }
      catch (java.io.IOException e) {
        throw new java.rmi.MarshalException("error marshalling arguments", e);
      }
      ref.invoke(call);
      try {
        java.io.ObjectInput in = call.getInputStream();
        boolean $result = in.readBoolean();
        return $result;
      }
      catch (java.io.IOException e) {
        throw new java.rmi.UnmarshalException("error unmarshalling return", e);
      }
      finally {
        ref.done(call);
      }
      } // end of the old method
    }
    catch (java.lang.RuntimeException e) {
      throw e;
    }
    catch (java.rmi.RemoteException e) {
      throw e;
    }
    catch (com.adventnet.management.transaction.UserTransactionException e) {
      throw e;
    }
    catch (com.adventnet.nms.store.NmsStorageException e) {
      throw e;
    }
    catch (java.lang.Exception e) {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }
  
  /**
   * Operation 11. Sends name and subName to deleteLink and returns the server's boolean.
   */
  public boolean deleteLink(java.lang.String name, java.lang.String subName) 
    throws com.adventnet.management.transaction.UserTransactionException, com.adventnet.nms.store.NmsStorageException, java.rmi.RemoteException {
    try {
      if (useNewInvoke) {
        // Same two-String shape as the other delete methods. Only the handle and the long differ.
        Object result = ref.invoke(this, $method_deleteLink_11, new java.lang.Object[] {name, subName}, -2149695623560913211L);
        return ((java.lang.Boolean) result).booleanValue();
      } else { // using the old method to invoke the remote object
      // Index 11, the deleteLink entry.
      java.rmi.server.RemoteCall call = ref.newCall(this, operations, 11, interfaceHash);
      try {
        java.io.ObjectOutput out = call.getOutputStream();
        out.writeObject(name);
        out.writeObject(subName);
      }
      catch (java.io.IOException e) {
        throw new java.rmi.MarshalException("error marshalling arguments", e);
      }
      ref.invoke(call);
      try {
        java.io.ObjectInput in = call.getInputStream();
        boolean $result = in.readBoolean();
        return $result;
      }
      catch (java.io.IOException e) {
        throw new java.rmi.UnmarshalException("error unmarshalling return", e);
      }
      finally {
        ref.done(call);
      }
      } // end of the old method
    }
    catch (java.lang.RuntimeException e) {
      throw e;
    }
    catch (java.rmi.RemoteException e) {
      throw e;
    }
    catch (com.adventnet.management.transaction.UserTransactionException e) {
      throw e;
    }
    catch (com.adventnet.nms.store.NmsStorageException e) {
      throw e;
    }
    catch (java.lang.Exception e) {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }
  
  /**
   * Operation 12. The only delete method with a single argument, name. It returns the server's
   * boolean.
   */
  public boolean deleteMap(java.lang.String name) 
    throws com.adventnet.management.transaction.UserTransactionException, com.adventnet.nms.store.NmsStorageException, java.rmi.RemoteException {
    try {
      if (useNewInvoke) {
        // A one-element argument array.
        Object result = ref.invoke(this, $method_deleteMap_12, new java.lang.Object[] {name}, -6734456695655687741L);
        return ((java.lang.Boolean) result).booleanValue();
      } else { // using the old method to invoke the remote object
      // Index 12, the deleteMap entry.
      java.rmi.server.RemoteCall call = ref.newCall(this, operations, 12, interfaceHash);
      try {
        java.io.ObjectOutput out = call.getOutputStream();
        out.writeObject(name);
      }
      catch (java.io.IOException e) {
        throw new java.rmi.MarshalException("error marshalling arguments", e);
      }
      ref.invoke(call);
      try {
        java.io.ObjectInput in = call.getInputStream();
        boolean $result = in.readBoolean();
        return $result;
      }
      catch (java.io.IOException e) {
        throw new java.rmi.UnmarshalException("error unmarshalling return", e);
      }
      finally {
        ref.done(call);
      }
      } // end of the old method
    }
    catch (java.lang.RuntimeException e) {
      throw e;
    }
    catch (java.rmi.RemoteException e) {
      throw e;
    }
    catch (com.adventnet.management.transaction.UserTransactionException e) {
      throw e;
    }
    catch (com.adventnet.nms.store.NmsStorageException e) {
      throw e;
    }
    catch (java.lang.Exception e) {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }
  
  /**
   * Operation 13. Sends name and subName to deleteSymbol and returns the server's boolean.
   */
  public boolean deleteSymbol(java.lang.String name, java.lang.String subName) 
    throws com.adventnet.management.transaction.UserTransactionException, com.adventnet.nms.store.NmsStorageException, java.rmi.RemoteException {
    try {
      if (useNewInvoke) {
        // Uses $method_deleteSymbol_13. A wrong handle here would call a different remote method.
        Object result = ref.invoke(this, $method_deleteSymbol_13, new java.lang.Object[] {name, subName}, -4195268191000590210L);
        return ((java.lang.Boolean) result).booleanValue();
      } else { // using the old method to invoke the remote object
      // Index 13, the last delete entry.
      java.rmi.server.RemoteCall call = ref.newCall(this, operations, 13, interfaceHash);
      try {
        java.io.ObjectOutput out = call.getOutputStream();
        out.writeObject(name);
        out.writeObject(subName);
      }
      catch (java.io.IOException e) {
        throw new java.rmi.MarshalException("error marshalling arguments", e);
      }
      ref.invoke(call);
      try {
        java.io.ObjectInput in = call.getInputStream();
        boolean $result = in.readBoolean();
        return $result;
      }
      catch (java.io.IOException e) {
        throw new java.rmi.UnmarshalException("error unmarshalling return", e);
      }
      finally {
        ref.done(call);
      }
      } // end of the old method
    }
    catch (java.lang.RuntimeException e) {
      throw e;
    }
    catch (java.rmi.RemoteException e) {
      throw e;
    }
    catch (com.adventnet.management.transaction.UserTransactionException e) {
      throw e;
    }
    catch (com.adventnet.nms.store.NmsStorageException e) {
      throw e;
    }
    catch (java.lang.Exception e) {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }
  
  /**
   * Operation 14. Asks the server about the given name and returns its boolean answer unchanged.
   */
  public boolean doesTheMapExist(java.lang.String name) 
    throws com.adventnet.management.transaction.UserTransactionException, com.adventnet.nms.store.NmsStorageException, java.rmi.RemoteException {
    try {
      if (useNewInvoke) {
        // The existence answer comes back as a boxed Boolean and is unboxed below.
        Object result = ref.invoke(this, $method_doesTheMapExist_14, new java.lang.Object[] {name}, 9109005252766704631L);
        return ((java.lang.Boolean) result).booleanValue();
      } else { // using the old method to invoke the remote object
      // Index 14, the doesTheMapExist entry.
      java.rmi.server.RemoteCall call = ref.newCall(this, operations, 14, interfaceHash);
      try {
        java.io.ObjectOutput out = call.getOutputStream();
        out.writeObject(name);
      }
      catch (java.io.IOException e) {
        throw new java.rmi.MarshalException("error marshalling arguments", e);
      }
      ref.invoke(call);
      try {
        java.io.ObjectInput in = call.getInputStream();
        boolean $result = in.readBoolean();
        return $result;
      }
      catch (java.io.IOException e) {
        throw new java.rmi.UnmarshalException("error unmarshalling return", e);
      }
      finally {
        ref.done(call);
      }
      } // end of the old method
    }
    catch (java.lang.RuntimeException e) {
      throw e;
    }
    catch (java.rmi.RemoteException e) {
      throw e;
    }
    catch (com.adventnet.management.transaction.UserTransactionException e) {
      throw e;
    }
    catch (com.adventnet.nms.store.NmsStorageException e) {
      throw e;
    }
    catch (java.lang.Exception e) {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }
  
  /**
   * Operation 15, the first method here that returns an object. The Vector is cast on the
   * reflective path and deserialized on the older path.
   */
  public java.util.Vector getAllSymbolProperties(java.lang.String name) 
    throws com.adventnet.management.transaction.UserTransactionException, com.adventnet.nms.store.NmsStorageException, java.rmi.RemoteException {
    try {
      if (useNewInvoke) {
        Object result = ref.invoke(this, $method_getAllSymbolProperties_15, new java.lang.Object[] {name}, -2009870386499165001L);
        // No unboxing. The Vector reference from ref.invoke is cast and returned, and a null reply
        // stays null.
        return ((java.util.Vector) result);
      } else { // using the old method to invoke the remote object
      // Index 15, the getAllSymbolProperties entry.
      java.rmi.server.RemoteCall call = ref.newCall(this, operations, 15, interfaceHash);
      try {
        java.io.ObjectOutput out = call.getOutputStream();
        out.writeObject(name);
      }
      catch (java.io.IOException e) {
        throw new java.rmi.MarshalException("error marshalling arguments", e);
      }
      ref.invoke(call);
      try {
        java.io.ObjectInput in = call.getInputStream();
        // readObject rebuilds the Vector from the reply. A reply of another type fails the cast
        // with a ClassCastException, which passes through the RuntimeException catch.
        java.util.Vector $result = (java.util.Vector) in.readObject();
        return $result;
      }
      catch (java.io.IOException e) {
        throw new java.rmi.UnmarshalException("error unmarshalling return", e);
      }
      catch (java.lang.ClassNotFoundException e) {
        // readObject can also throw ClassNotFoundException when the reply names a class this JVM
        // cannot load. It is mapped to UnmarshalException, the same as an I/O failure.
        throw new java.rmi.UnmarshalException("error unmarshalling return", e);
      }
      finally {
        ref.done(call);
      }
      } // end of the old method
    }
    catch (java.lang.RuntimeException e) {
      throw e;
    }
    catch (java.rmi.RemoteException e) {
      throw e;
    }
    catch (com.adventnet.management.transaction.UserTransactionException e) {
      throw e;
    }
    catch (com.adventnet.nms.store.NmsStorageException e) {
      throw e;
    }
    catch (java.lang.Exception e) {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }
  
  /**
   * Operation 16. Takes no arguments and returns the server's Vector. Its Method handle comes from
   * CommonAPI.
   */
  public java.util.Vector getCompleteList() 
    throws java.rmi.RemoteException, com.adventnet.nms.store.NmsStorageException, com.adventnet.management.transaction.UserTransactionException {
    try {
      if (useNewInvoke) {
        // (Object[]) null means there are no arguments. The cast makes the null an Object[] rather
        // than an untyped null.
        Object result = ref.invoke(this, $method_getCompleteList_16, (Object[]) null, 7759144329937907649L);
        return ((java.util.Vector) result);
      } else { // using the old method to invoke the remote object
      // Nothing is written, so no output stream is opened and the call goes straight to invoke.
      java.rmi.server.RemoteCall call = ref.newCall(this, operations, 16, interfaceHash);
      ref.invoke(call);
      try {
        java.io.ObjectInput in = call.getInputStream();
        java.util.Vector $result = (java.util.Vector) in.readObject();
        return $result;
      }
      catch (java.io.IOException e) {
        throw new java.rmi.UnmarshalException("error unmarshalling return", e);
      }
      catch (java.lang.ClassNotFoundException e) {
        throw new java.rmi.UnmarshalException("error unmarshalling return", e);
      }
      finally {
        ref.done(call);
      }
      } // end of the old method
    }
    catch (java.lang.RuntimeException e) {
      throw e;
    }
    catch (java.rmi.RemoteException e) {
      throw e;
    }
    catch (com.adventnet.nms.store.NmsStorageException e) {
      // The declared checked exceptions appear in this method's own throws order. Each one is
      // rethrown unwrapped.
      throw e;
    }
    catch (com.adventnet.management.transaction.UserTransactionException e) {
      throw e;
    }
    catch (java.lang.Exception e) {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }
  
  /**
   * Operation 17. Takes no arguments and returns the server's Vector.
   */
  public java.util.Vector getCustomMapNames() 
    throws com.adventnet.management.transaction.UserTransactionException, com.adventnet.nms.store.NmsStorageException, java.rmi.RemoteException {
    try {
      if (useNewInvoke) {
        // A null argument array, like the other no-argument methods.
        Object result = ref.invoke(this, $method_getCustomMapNames_17, (Object[]) null, 7596036660388315995L);
        return ((java.util.Vector) result);
      } else { // using the old method to invoke the remote object
      // Index 17, the getCustomMapNames entry.
      java.rmi.server.RemoteCall call = ref.newCall(this, operations, 17, interfaceHash);
      ref.invoke(call);
      try {
        java.io.ObjectInput in = call.getInputStream();
        // The reply is deserialized and cast to Vector.
        java.util.Vector $result = (java.util.Vector) in.readObject();
        return $result;
      }
      catch (java.io.IOException e) {
        throw new java.rmi.UnmarshalException("error unmarshalling return", e);
      }
      catch (java.lang.ClassNotFoundException e) {
        throw new java.rmi.UnmarshalException("error unmarshalling return", e);
      }
      finally {
        ref.done(call);
      }
      } // end of the old method
    }
    catch (java.lang.RuntimeException e) {
      throw e;
    }
    catch (java.rmi.RemoteException e) {
      throw e;
    }
    catch (com.adventnet.management.transaction.UserTransactionException e) {
      throw e;
    }
    catch (com.adventnet.nms.store.NmsStorageException e) {
      throw e;
    }
    catch (java.lang.Exception e) {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }
  
  /**
   * Operation 18. Takes no arguments and returns the server's Vector.
   */
  public java.util.Vector getDefaultMapNames() 
    throws com.adventnet.management.transaction.UserTransactionException, com.adventnet.nms.store.NmsStorageException, java.rmi.RemoteException {
    try {
      if (useNewInvoke) {
        // Uses $method_getDefaultMapNames_18 and a null argument array.
        Object result = ref.invoke(this, $method_getDefaultMapNames_18, (Object[]) null, -5749160243144229894L);
        return ((java.util.Vector) result);
      } else { // using the old method to invoke the remote object
      // Index 18, the getDefaultMapNames entry.
      java.rmi.server.RemoteCall call = ref.newCall(this, operations, 18, interfaceHash);
      ref.invoke(call);
      try {
        java.io.ObjectInput in = call.getInputStream();
        java.util.Vector $result = (java.util.Vector) in.readObject();
        return $result;
      }
      catch (java.io.IOException e) {
        throw new java.rmi.UnmarshalException("error unmarshalling return", e);
      }
      catch (java.lang.ClassNotFoundException e) {
        throw new java.rmi.UnmarshalException("error unmarshalling return", e);
      }
      finally {
        ref.done(call);
      }
      } // end of the old method
    }
    catch (java.lang.RuntimeException e) {
      throw e;
    }
    catch (java.rmi.RemoteException e) {
      throw e;
    }
    catch (com.adventnet.management.transaction.UserTransactionException e) {
      throw e;
    }
    catch (com.adventnet.nms.store.NmsStorageException e) {
      throw e;
    }
    catch (java.lang.Exception e) {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }
  
  /**
   * Operation 19. Sends mapName and linkName and returns the Properties the server sends back.
   */
  public java.util.Properties getLinkProperties(java.lang.String mapName, java.lang.String linkName) 
    throws com.adventnet.management.transaction.UserTransactionException, com.adventnet.nms.store.NmsStorageException, java.rmi.RemoteException {
    try {
      if (useNewInvoke) {
        // The cast expects Properties. A null reply is returned as null.
        Object result = ref.invoke(this, $method_getLinkProperties_19, new java.lang.Object[] {mapName, linkName}, 5369262574741579780L);
        return ((java.util.Properties) result);
      } else { // using the old method to invoke the remote object
      // Index 19, the getLinkProperties entry.
      java.rmi.server.RemoteCall call = ref.newCall(this, operations, 19, interfaceHash);
      try {
        java.io.ObjectOutput out = call.getOutputStream();
        out.writeObject(mapName);
        // linkName is written after mapName, in parameter order.
        out.writeObject(linkName);
      }
      catch (java.io.IOException e) {
        throw new java.rmi.MarshalException("error marshalling arguments", e);
      }
      ref.invoke(call);
      try {
        java.io.ObjectInput in = call.getInputStream();
        // The Properties object is rebuilt from the reply stream, so the caller gets a new object
        // rather than one shared with the server.
        java.util.Properties $result = (java.util.Properties) in.readObject();
        return $result;
      }
      catch (java.io.IOException e) {
        throw new java.rmi.UnmarshalException("error unmarshalling return", e);
      }
      catch (java.lang.ClassNotFoundException e) {
        throw new java.rmi.UnmarshalException("error unmarshalling return", e);
      }
      finally {
        ref.done(call);
      }
      } // end of the old method
    }
    catch (java.lang.RuntimeException e) {
      throw e;
    }
    catch (java.rmi.RemoteException e) {
      throw e;
    }
    catch (com.adventnet.management.transaction.UserTransactionException e) {
      throw e;
    }
    catch (com.adventnet.nms.store.NmsStorageException e) {
      throw e;
    }
    catch (java.lang.Exception e) {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }
  
  /**
   * Operation 20. Sends a name and returns the MapDB object from the reply.
   */
  public com.adventnet.nms.mapdb.MapDB getMap(java.lang.String name) 
    throws com.adventnet.management.transaction.UserTransactionException, com.adventnet.nms.store.NmsStorageException, java.rmi.RemoteException {
    try {
      if (useNewInvoke) {
        // The result is cast to MapDB. A reply of another type raises ClassCastException, which
        // passes through unwrapped.
        Object result = ref.invoke(this, $method_getMap_20, new java.lang.Object[] {name}, 2608599219919729814L);
        return ((com.adventnet.nms.mapdb.MapDB) result);
      } else { // using the old method to invoke the remote object
      // Index 20, the getMap entry.
      java.rmi.server.RemoteCall call = ref.newCall(this, operations, 20, interfaceHash);
      try {
        java.io.ObjectOutput out = call.getOutputStream();
        out.writeObject(name);
      }
      catch (java.io.IOException e) {
        throw new java.rmi.MarshalException("error marshalling arguments", e);
      }
      ref.invoke(call);
      try {
        java.io.ObjectInput in = call.getInputStream();
        // Deserializing a MapDB needs that class on this side. If it cannot be loaded, the
        // ClassNotFoundException catch below reports UnmarshalException.
        com.adventnet.nms.mapdb.MapDB $result = (com.adventnet.nms.mapdb.MapDB) in.readObject();
        return $result;
      }
      catch (java.io.IOException e) {
        throw new java.rmi.UnmarshalException("error unmarshalling return", e);
      }
      catch (java.lang.ClassNotFoundException e) {
        throw new java.rmi.UnmarshalException("error unmarshalling return", e);
      }
      finally {
        ref.done(call);
      }
      } // end of the old method
    }
    catch (java.lang.RuntimeException e) {
      throw e;
    }
    catch (java.rmi.RemoteException e) {
      throw e;
    }
    catch (com.adventnet.management.transaction.UserTransactionException e) {
      throw e;
    }
    catch (com.adventnet.nms.store.NmsStorageException e) {
      throw e;
    }
    catch (java.lang.Exception e) {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }
  
  /**
   * Operation 21. Takes no arguments and returns the server's Vector.
   */
  public java.util.Vector getMapNames() 
    throws com.adventnet.management.transaction.UserTransactionException, com.adventnet.nms.store.NmsStorageException, java.rmi.RemoteException {
    try {
      if (useNewInvoke) {
        // Uses a null argument array and $method_getMapNames_21.
        Object result = ref.invoke(this, $method_getMapNames_21, (Object[]) null, -541660513442821662L);
        return ((java.util.Vector) result);
      } else { // using the old method to invoke the remote object
      // Index 21, the getMapNames entry.
      java.rmi.server.RemoteCall call = ref.newCall(this, operations, 21, interfaceHash);
      ref.invoke(call);
      try {
        java.io.ObjectInput in = call.getInputStream();
        java.util.Vector $result = (java.util.Vector) in.readObject();
        return $result;
      }
      catch (java.io.IOException e) {
        throw new java.rmi.UnmarshalException("error unmarshalling return", e);
      }
      catch (java.lang.ClassNotFoundException e) {
        throw new java.rmi.UnmarshalException("error unmarshalling return", e);
      }
      finally {
        ref.done(call);
      }
      } // end of the old method
    }
    catch (java.lang.RuntimeException e) {
      throw e;
    }
    catch (java.rmi.RemoteException e) {
      throw e;
    }
    catch (com.adventnet.management.transaction.UserTransactionException e) {
      throw e;
    }
    catch (com.adventnet.nms.store.NmsStorageException e) {
      throw e;
    }
    catch (java.lang.Exception e) {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }
  
  /**
   * Operation 22. Returns whatever object the server sends for the given name, with no cast.
   */
  public java.lang.Object getObject(java.lang.String name) 
    throws com.adventnet.management.transaction.UserTransactionException, com.adventnet.nms.store.NmsStorageException, java.rmi.RemoteException {
    try {
      if (useNewInvoke) {
        Object result = ref.invoke(this, $method_getObject_22, new java.lang.Object[] {name}, 2512601261522930251L);
        // Returned as is, because the declared return type is Object.
        return result;
      } else { // using the old method to invoke the remote object
      // Index 22, the getObject entry.
      java.rmi.server.RemoteCall call = ref.newCall(this, operations, 22, interfaceHash);
      try {
        java.io.ObjectOutput out = call.getOutputStream();
        out.writeObject(name);
      }
      catch (java.io.IOException e) {
        throw new java.rmi.MarshalException("error marshalling arguments", e);
      }
      ref.invoke(call);
      try {
        java.io.ObjectInput in = call.getInputStream();
        // Any serializable type can arrive here. Only an I/O error or a class that cannot be
        // loaded stops the read.
        java.lang.Object $result = in.readObject();
        return $result;
      }
      catch (java.io.IOException e) {
        throw new java.rmi.UnmarshalException("error unmarshalling return", e);
      }
      catch (java.lang.ClassNotFoundException e) {
        throw new java.rmi.UnmarshalException("error unmarshalling return", e);
      }
      finally {
        ref.done(call);
      }
      } // end of the old method
    }
    catch (java.lang.RuntimeException e) {
      throw e;
    }
    catch (java.rmi.RemoteException e) {
      throw e;
    }
    catch (com.adventnet.management.transaction.UserTransactionException e) {
      throw e;
    }
    catch (com.adventnet.nms.store.NmsStorageException e) {
      throw e;
    }
    catch (java.lang.Exception e) {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }
  
  /**
   * Operation 23. Sends a Properties and returns the server's Vector. The Method handle comes from
   * CommonAPI.
   */
  public java.util.Vector getObjectNamesWithProps(java.util.Properties props) 
    throws java.rmi.RemoteException, com.adventnet.nms.store.NmsStorageException, com.adventnet.management.transaction.UserTransactionException {
    try {
      if (useNewInvoke) {
        // The single Properties argument goes in a one-element array.
        Object result = ref.invoke(this, $method_getObjectNamesWithProps_23, new java.lang.Object[] {props}, 5605228135763525714L);
        return ((java.util.Vector) result);
      } else { // using the old method to invoke the remote object
      // Index 23, the getObjectNamesWithProps entry.
      java.rmi.server.RemoteCall call = ref.newCall(this, operations, 23, interfaceHash);
      try {
        java.io.ObjectOutput out = call.getOutputStream();
        // props is the only argument written.
        out.writeObject(props);
      }
      catch (java.io.IOException e) {
        throw new java.rmi.MarshalException("error marshalling arguments", e);
      }
      ref.invoke(call);
      try {
        java.io.ObjectInput in = call.getInputStream();
        java.util.Vector $result = (java.util.Vector) in.readObject();
        return $result;
      }
      catch (java.io.IOException e) {
        throw new java.rmi.UnmarshalException("error unmarshalling return", e);
      }
      catch (java.lang.ClassNotFoundException e) {
        throw new java.rmi.UnmarshalException("error unmarshalling return", e);
      }
      finally {
        ref.done(call);
      }
      } // end of the old method
    }
    catch (java.lang.RuntimeException e) {
      throw e;
    }
    catch (java.rmi.RemoteException e) {
      throw e;
    }
    catch (com.adventnet.nms.store.NmsStorageException e) {
      throw e;
    }
    catch (com.adventnet.management.transaction.UserTransactionException e) {
      throw e;
    }
    catch (java.lang.Exception e) {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }
  
  /**
   * Operation 24. Sends name and props and returns the server's Vector.
   */
  public java.util.Vector getObjects(java.lang.String name, java.util.Properties props) 
    throws com.adventnet.management.transaction.UserTransactionException, com.adventnet.nms.store.NmsStorageException, java.rmi.RemoteException {
    try {
      if (useNewInvoke) {
        // The handle is $method_getObjects_24, which is distinct from getObject at index 22
        // despite the similar name.
        Object result = ref.invoke(this, $method_getObjects_24, new java.lang.Object[] {name, props}, 1132154532947967392L);
        return ((java.util.Vector) result);
      } else { // using the old method to invoke the remote object
      // Index 24, the getObjects entry.
      java.rmi.server.RemoteCall call = ref.newCall(this, operations, 24, interfaceHash);
      try {
        java.io.ObjectOutput out = call.getOutputStream();
        out.writeObject(name);
        out.writeObject(props);
      }
      catch (java.io.IOException e) {
        throw new java.rmi.MarshalException("error marshalling arguments", e);
      }
      ref.invoke(call);
      try {
        java.io.ObjectInput in = call.getInputStream();
        java.util.Vector $result = (java.util.Vector) in.readObject();
        return $result;
      }
      catch (java.io.IOException e) {
        throw new java.rmi.UnmarshalException("error unmarshalling return", e);
      }
      catch (java.lang.ClassNotFoundException e) {
        throw new java.rmi.UnmarshalException("error unmarshalling return", e);
      }
      finally {
        ref.done(call);
      }
      } // end of the old method
    }
    catch (java.lang.RuntimeException e) {
      throw e;
    }
    catch (java.rmi.RemoteException e) {
      throw e;
    }
    catch (com.adventnet.management.transaction.UserTransactionException e) {
      throw e;
    }
    catch (com.adventnet.nms.store.NmsStorageException e) {
      throw e;
    }
    catch (java.lang.Exception e) {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }
  
  /**
   * Operation 25. Sends a name and returns the server's Properties. The Method handle comes from
   * CommonAPI.
   */
  public java.util.Properties getPropertiesOfObject(java.lang.String name) 
    throws java.rmi.RemoteException, com.adventnet.nms.store.NmsStorageException, com.adventnet.management.transaction.UserTransactionException {
    try {
      if (useNewInvoke) {
        // A null reply is returned as null.
        Object result = ref.invoke(this, $method_getPropertiesOfObject_25, new java.lang.Object[] {name}, -3623265860312733156L);
        return ((java.util.Properties) result);
      } else { // using the old method to invoke the remote object
      // Index 25, the getPropertiesOfObject entry.
      java.rmi.server.RemoteCall call = ref.newCall(this, operations, 25, interfaceHash);
      try {
        java.io.ObjectOutput out = call.getOutputStream();
        out.writeObject(name);
      }
      catch (java.io.IOException e) {
        throw new java.rmi.MarshalException("error marshalling arguments", e);
      }
      ref.invoke(call);
      try {
        java.io.ObjectInput in = call.getInputStream();
        java.util.Properties $result = (java.util.Properties) in.readObject();
        return $result;
      }
      catch (java.io.IOException e) {
        throw new java.rmi.UnmarshalException("error unmarshalling return", e);
      }
      catch (java.lang.ClassNotFoundException e) {
        throw new java.rmi.UnmarshalException("error unmarshalling return", e);
      }
      finally {
        ref.done(call);
      }
      } // end of the old method
    }
    catch (java.lang.RuntimeException e) {
      throw e;
    }
    catch (java.rmi.RemoteException e) {
      throw e;
    }
    catch (com.adventnet.nms.store.NmsStorageException e) {
      throw e;
    }
    catch (com.adventnet.management.transaction.UserTransactionException e) {
      throw e;
    }
    catch (java.lang.Exception e) {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }
  
  /**
   * Operation 26. Sends mapname and returns the server's Vector.
   */
  public java.util.Vector getSymbolNames(java.lang.String mapname) 
    throws com.adventnet.management.transaction.UserTransactionException, com.adventnet.nms.store.NmsStorageException, java.rmi.RemoteException {
    try {
      if (useNewInvoke) {
        // Uses a one-element argument array.
        Object result = ref.invoke(this, $method_getSymbolNames_26, new java.lang.Object[] {mapname}, 4663851478137982302L);
        return ((java.util.Vector) result);
      } else { // using the old method to invoke the remote object
      // Index 26, the getSymbolNames entry.
      java.rmi.server.RemoteCall call = ref.newCall(this, operations, 26, interfaceHash);
      try {
        java.io.ObjectOutput out = call.getOutputStream();
        out.writeObject(mapname);
      }
      catch (java.io.IOException e) {
        throw new java.rmi.MarshalException("error marshalling arguments", e);
      }
      ref.invoke(call);
      try {
        java.io.ObjectInput in = call.getInputStream();
        java.util.Vector $result = (java.util.Vector) in.readObject();
        return $result;
      }
      catch (java.io.IOException e) {
        throw new java.rmi.UnmarshalException("error unmarshalling return", e);
      }
      catch (java.lang.ClassNotFoundException e) {
        throw new java.rmi.UnmarshalException("error unmarshalling return", e);
      }
      finally {
        ref.done(call);
      }
      } // end of the old method
    }
    catch (java.lang.RuntimeException e) {
      throw e;
    }
    catch (java.rmi.RemoteException e) {
      throw e;
    }
    catch (com.adventnet.management.transaction.UserTransactionException e) {
      throw e;
    }
    catch (com.adventnet.nms.store.NmsStorageException e) {
      throw e;
    }
    catch (java.lang.Exception e) {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }
  
  /**
   * Operation 27, the one-argument getSymbolNamesAssociatedWithObject. It returns the server's
   * Vector.
   */
  public java.util.Vector getSymbolNamesAssociatedWithObject(java.lang.String objName) 
    throws com.adventnet.management.transaction.UserTransactionException, com.adventnet.nms.store.NmsStorageException, java.rmi.RemoteException {
    try {
      if (useNewInvoke) {
        // Uses the one-String handle. The two-String overload uses
        // $method_getSymbolNamesAssociatedWithObject_28.
        Object result = ref.invoke(this, $method_getSymbolNamesAssociatedWithObject_27, new java.lang.Object[] {objName}, 605139915408672127L);
        return ((java.util.Vector) result);
      } else { // using the old method to invoke the remote object
      // Index 27. On this path, it and the next index are all that distinguishes the two
      // overloads.
      java.rmi.server.RemoteCall call = ref.newCall(this, operations, 27, interfaceHash);
      try {
        java.io.ObjectOutput out = call.getOutputStream();
        out.writeObject(objName);
      }
      catch (java.io.IOException e) {
        throw new java.rmi.MarshalException("error marshalling arguments", e);
      }
      ref.invoke(call);
      try {
        java.io.ObjectInput in = call.getInputStream();
        java.util.Vector $result = (java.util.Vector) in.readObject();
        return $result;
      }
      catch (java.io.IOException e) {
        throw new java.rmi.UnmarshalException("error unmarshalling return", e);
      }
      catch (java.lang.ClassNotFoundException e) {
        throw new java.rmi.UnmarshalException("error unmarshalling return", e);
      }
      finally {
        ref.done(call);
      }
      } // end of the old method
    }
    catch (java.lang.RuntimeException e) {
      throw e;
    }
    catch (java.rmi.RemoteException e) {
      throw e;
    }
    catch (com.adventnet.management.transaction.UserTransactionException e) {
      throw e;
    }
    catch (com.adventnet.nms.store.NmsStorageException e) {
      throw e;
    }
    catch (java.lang.Exception e) {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }
  
  /**
   * Operation 28. Sends objName and objSubName and returns the server's Vector.
   */
  public java.util.Vector getSymbolNamesAssociatedWithObject(java.lang.String objName, java.lang.String objSubName) 
    throws com.adventnet.management.transaction.UserTransactionException, com.adventnet.nms.store.NmsStorageException, java.rmi.RemoteException {
    try {
      if (useNewInvoke) {
        // Both Strings go in the argument array in parameter order.
        Object result = ref.invoke(this, $method_getSymbolNamesAssociatedWithObject_28, new java.lang.Object[] {objName, objSubName}, -6950369887273876249L);
        return ((java.util.Vector) result);
      } else { // using the old method to invoke the remote object
      // Index 28, the two-argument overload.
      java.rmi.server.RemoteCall call = ref.newCall(this, operations, 28, interfaceHash);
      try {
        java.io.ObjectOutput out = call.getOutputStream();
        out.writeObject(objName);
        // objSubName is written second.
        out.writeObject(objSubName);
      }
      catch (java.io.IOException e) {
        throw new java.rmi.MarshalException("error marshalling arguments", e);
      }
      ref.invoke(call);
      try {
        java.io.ObjectInput in = call.getInputStream();
        java.util.Vector $result = (java.util.Vector) in.readObject();
        return $result;
      }
      catch (java.io.IOException e) {
        throw new java.rmi.UnmarshalException("error unmarshalling return", e);
      }
      catch (java.lang.ClassNotFoundException e) {
        throw new java.rmi.UnmarshalException("error unmarshalling return", e);
      }
      finally {
        ref.done(call);
      }
      } // end of the old method
    }
    catch (java.lang.RuntimeException e) {
      throw e;
    }
    catch (java.rmi.RemoteException e) {
      throw e;
    }
    catch (com.adventnet.management.transaction.UserTransactionException e) {
      throw e;
    }
    catch (com.adventnet.nms.store.NmsStorageException e) {
      throw e;
    }
    catch (java.lang.Exception e) {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }
  
  /**
   * Operation 29. Sends mapname and symName and returns the server's Properties.
   */
  public java.util.Properties getSymbolProperties(java.lang.String mapname, java.lang.String symName) 
    throws com.adventnet.management.transaction.UserTransactionException, com.adventnet.nms.store.NmsStorageException, java.rmi.RemoteException {
    try {
      if (useNewInvoke) {
        // The cast expects Properties, and a null reply stays null.
        Object result = ref.invoke(this, $method_getSymbolProperties_29, new java.lang.Object[] {mapname, symName}, -4238841521320840273L);
        return ((java.util.Properties) result);
      } else { // using the old method to invoke the remote object
      // Index 29, the getSymbolProperties entry.
      java.rmi.server.RemoteCall call = ref.newCall(this, operations, 29, interfaceHash);
      try {
        java.io.ObjectOutput out = call.getOutputStream();
        out.writeObject(mapname);
        out.writeObject(symName);
      }
      catch (java.io.IOException e) {
        throw new java.rmi.MarshalException("error marshalling arguments", e);
      }
      ref.invoke(call);
      try {
        java.io.ObjectInput in = call.getInputStream();
        java.util.Properties $result = (java.util.Properties) in.readObject();
        return $result;
      }
      catch (java.io.IOException e) {
        throw new java.rmi.UnmarshalException("error unmarshalling return", e);
      }
      catch (java.lang.ClassNotFoundException e) {
        throw new java.rmi.UnmarshalException("error unmarshalling return", e);
      }
      finally {
        ref.done(call);
      }
      } // end of the old method
    }
    catch (java.lang.RuntimeException e) {
      throw e;
    }
    catch (java.rmi.RemoteException e) {
      throw e;
    }
    catch (com.adventnet.management.transaction.UserTransactionException e) {
      throw e;
    }
    catch (com.adventnet.nms.store.NmsStorageException e) {
      throw e;
    }
    catch (java.lang.Exception e) {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }
  
  /**
   * Operation 30, with no arguments and no result. It declares only RemoteException, so every
   * other checked exception is wrapped.
   */
  public void saveMapManagerState() 
    throws java.rmi.RemoteException {
    try {
      if (useNewInvoke) {
        // Uses a null argument array, and the returned value is discarded.
        ref.invoke(this, $method_saveMapManagerState_30, (Object[]) null, 1458310758736985987L);
      } else { // using the old method to invoke the remote object
      // Index 30. Nothing is written and nothing is read back.
      java.rmi.server.RemoteCall call = ref.newCall(this, operations, 30, interfaceHash);
      ref.invoke(call);
      // Runs only when invoke returns normally, because it is not in a finally.
      ref.done(call);
      } // end of the old method
    }
    catch (java.lang.RuntimeException e) {
      throw e;
    }
    catch (java.rmi.RemoteException e) {
      throw e;
    }
    catch (java.lang.Exception e) {
      // Any checked exception at all ends up here, because RemoteException is the only one
      // declared.
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }
  
  /**
   * Operation 31. Sends one boolean and returns the server's boolean. This is the only method that
   * declares SQLException instead of the map exceptions.
   */
  public boolean setAutoCommit(boolean autoCommit) 
    throws java.rmi.RemoteException, java.sql.SQLException {
    try {
      if (useNewInvoke) {
        // The flag is boxed into a Boolean for the argument array. For example, true travels as a
        // Boolean with value true.
        Object result = ref.invoke(this, $method_setAutoCommit_31, new java.lang.Object[] {new java.lang.Boolean(autoCommit)}, -1820935680520765769L);
        return ((java.lang.Boolean) result).booleanValue();
      } else { // using the old method to invoke the remote object
      // Index 31, the setAutoCommit entry.
      java.rmi.server.RemoteCall call = ref.newCall(this, operations, 31, interfaceHash);
      try {
        java.io.ObjectOutput out = call.getOutputStream();
        // The flag is written as a primitive boolean, the only argument of this operation.
        out.writeBoolean(autoCommit);
      }
      catch (java.io.IOException e) {
        throw new java.rmi.MarshalException("error marshalling arguments", e);
      }
      ref.invoke(call);
      try {
        java.io.ObjectInput in = call.getInputStream();
        boolean $result = in.readBoolean();
        return $result;
      }
      catch (java.io.IOException e) {
        throw new java.rmi.UnmarshalException("error unmarshalling return", e);
      }
      finally {
        ref.done(call);
      }
      } // end of the old method
    }
    catch (java.lang.RuntimeException e) {
      throw e;
    }
    catch (java.rmi.RemoteException e) {
      throw e;
    }
    catch (java.sql.SQLException e) {
      // SQLException is declared here, so it passes through unwrapped.
      throw e;
    }
    catch (java.lang.Exception e) {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }
  
  /**
   * Operation 32. Sends name and props to updateContainer and returns the server's boolean.
   */
  public boolean updateContainer(java.lang.String name, java.util.Properties props) 
    throws com.adventnet.management.transaction.UserTransactionException, com.adventnet.nms.store.NmsStorageException, java.rmi.RemoteException {
    try {
      if (useNewInvoke) {
        // Same shape as addContainer, with a different handle and long.
        Object result = ref.invoke(this, $method_updateContainer_32, new java.lang.Object[] {name, props}, -8260403649318724914L);
        return ((java.lang.Boolean) result).booleanValue();
      } else { // using the old method to invoke the remote object
      // Index 32, the first of the six update entries, which run up to index 37.
      java.rmi.server.RemoteCall call = ref.newCall(this, operations, 32, interfaceHash);
      try {
        java.io.ObjectOutput out = call.getOutputStream();
        out.writeObject(name);
        out.writeObject(props);
      }
      catch (java.io.IOException e) {
        throw new java.rmi.MarshalException("error marshalling arguments", e);
      }
      ref.invoke(call);
      try {
        java.io.ObjectInput in = call.getInputStream();
        boolean $result = in.readBoolean();
        return $result;
      }
      catch (java.io.IOException e) {
        throw new java.rmi.UnmarshalException("error unmarshalling return", e);
      }
      finally {
        ref.done(call);
      }
      } // end of the old method
    }
    catch (java.lang.RuntimeException e) {
      throw e;
    }
    catch (java.rmi.RemoteException e) {
      throw e;
    }
    catch (com.adventnet.management.transaction.UserTransactionException e) {
      throw e;
    }
    catch (com.adventnet.nms.store.NmsStorageException e) {
      throw e;
    }
    catch (java.lang.Exception e) {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }
  
  /**
   * Operation 33. Sends name and props to updateGroup and returns the server's boolean.
   */
  public boolean updateGroup(java.lang.String name, java.util.Properties props) 
    throws com.adventnet.management.transaction.UserTransactionException, com.adventnet.nms.store.NmsStorageException, java.rmi.RemoteException {
    try {
      if (useNewInvoke) {
        // Uses $method_updateGroup_33.
        Object result = ref.invoke(this, $method_updateGroup_33, new java.lang.Object[] {name, props}, -2063775511121919063L);
        return ((java.lang.Boolean) result).booleanValue();
      } else { // using the old method to invoke the remote object
      // Index 33, the updateGroup entry.
      java.rmi.server.RemoteCall call = ref.newCall(this, operations, 33, interfaceHash);
      try {
        java.io.ObjectOutput out = call.getOutputStream();
        out.writeObject(name);
        out.writeObject(props);
      }
      catch (java.io.IOException e) {
        throw new java.rmi.MarshalException("error marshalling arguments", e);
      }
      ref.invoke(call);
      try {
        java.io.ObjectInput in = call.getInputStream();
        boolean $result = in.readBoolean();
        return $result;
      }
      catch (java.io.IOException e) {
        throw new java.rmi.UnmarshalException("error unmarshalling return", e);
      }
      finally {
        ref.done(call);
      }
      } // end of the old method
    }
    catch (java.lang.RuntimeException e) {
      throw e;
    }
    catch (java.rmi.RemoteException e) {
      throw e;
    }
    catch (com.adventnet.management.transaction.UserTransactionException e) {
      throw e;
    }
    catch (com.adventnet.nms.store.NmsStorageException e) {
      throw e;
    }
    catch (java.lang.Exception e) {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }
  
  /**
   * Operation 34. Sends name and props to updateLink and returns the server's boolean.
   */
  public boolean updateLink(java.lang.String name, java.util.Properties props) 
    throws com.adventnet.management.transaction.UserTransactionException, com.adventnet.nms.store.NmsStorageException, java.rmi.RemoteException {
    try {
      if (useNewInvoke) {
        // Uses $method_updateLink_34.
        Object result = ref.invoke(this, $method_updateLink_34, new java.lang.Object[] {name, props}, 9101715641968035872L);
        return ((java.lang.Boolean) result).booleanValue();
      } else { // using the old method to invoke the remote object
      // Index 34, the updateLink entry.
      java.rmi.server.RemoteCall call = ref.newCall(this, operations, 34, interfaceHash);
      try {
        java.io.ObjectOutput out = call.getOutputStream();
        out.writeObject(name);
        out.writeObject(props);
      }
      catch (java.io.IOException e) {
        throw new java.rmi.MarshalException("error marshalling arguments", e);
      }
      ref.invoke(call);
      try {
        java.io.ObjectInput in = call.getInputStream();
        boolean $result = in.readBoolean();
        return $result;
      }
      catch (java.io.IOException e) {
        throw new java.rmi.UnmarshalException("error unmarshalling return", e);
      }
      finally {
        ref.done(call);
      }
      } // end of the old method
    }
    catch (java.lang.RuntimeException e) {
      throw e;
    }
    catch (java.rmi.RemoteException e) {
      throw e;
    }
    catch (com.adventnet.management.transaction.UserTransactionException e) {
      throw e;
    }
    catch (com.adventnet.nms.store.NmsStorageException e) {
      throw e;
    }
    catch (java.lang.Exception e) {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }
  
  /**
   * Operation 35, the two-argument updateMap. It returns the server's boolean.
   */
  public boolean updateMap(java.lang.String mapname, java.util.Properties props) 
    throws com.adventnet.management.transaction.UserTransactionException, com.adventnet.nms.store.NmsStorageException, java.rmi.RemoteException {
    try {
      if (useNewInvoke) {
        // Uses the two-parameter handle. The three-parameter form uses $method_updateMap_36.
        Object result = ref.invoke(this, $method_updateMap_35, new java.lang.Object[] {mapname, props}, -5374986101775249857L);
        return ((java.lang.Boolean) result).booleanValue();
      } else { // using the old method to invoke the remote object
      // Index 35 separates this overload from index 36 on the older path.
      java.rmi.server.RemoteCall call = ref.newCall(this, operations, 35, interfaceHash);
      try {
        java.io.ObjectOutput out = call.getOutputStream();
        out.writeObject(mapname);
        out.writeObject(props);
      }
      catch (java.io.IOException e) {
        throw new java.rmi.MarshalException("error marshalling arguments", e);
      }
      ref.invoke(call);
      try {
        java.io.ObjectInput in = call.getInputStream();
        boolean $result = in.readBoolean();
        return $result;
      }
      catch (java.io.IOException e) {
        throw new java.rmi.UnmarshalException("error unmarshalling return", e);
      }
      finally {
        ref.done(call);
      }
      } // end of the old method
    }
    catch (java.lang.RuntimeException e) {
      throw e;
    }
    catch (java.rmi.RemoteException e) {
      throw e;
    }
    catch (com.adventnet.management.transaction.UserTransactionException e) {
      throw e;
    }
    catch (com.adventnet.nms.store.NmsStorageException e) {
      throw e;
    }
    catch (java.lang.Exception e) {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }
  
  /**
   * Operation 36. Sends mapName, props and extraProps and returns the server's boolean.
   */
  public boolean updateMap(java.lang.String mapName, java.util.Properties props, java.util.Properties extraProps) 
    throws com.adventnet.management.transaction.UserTransactionException, com.adventnet.nms.store.NmsStorageException, java.rmi.RemoteException {
    try {
      if (useNewInvoke) {
        // Three arguments, in parameter order.
        Object result = ref.invoke(this, $method_updateMap_36, new java.lang.Object[] {mapName, props, extraProps}, 3361068498124801561L);
        return ((java.lang.Boolean) result).booleanValue();
      } else { // using the old method to invoke the remote object
      // Index 36, the three-argument updateMap entry.
      java.rmi.server.RemoteCall call = ref.newCall(this, operations, 36, interfaceHash);
      try {
        java.io.ObjectOutput out = call.getOutputStream();
        out.writeObject(mapName);
        out.writeObject(props);
        // extraProps is written last, after props.
        out.writeObject(extraProps);
      }
      catch (java.io.IOException e) {
        throw new java.rmi.MarshalException("error marshalling arguments", e);
      }
      ref.invoke(call);
      try {
        java.io.ObjectInput in = call.getInputStream();
        boolean $result = in.readBoolean();
        return $result;
      }
      catch (java.io.IOException e) {
        throw new java.rmi.UnmarshalException("error unmarshalling return", e);
      }
      finally {
        ref.done(call);
      }
      } // end of the old method
    }
    catch (java.lang.RuntimeException e) {
      throw e;
    }
    catch (java.rmi.RemoteException e) {
      throw e;
    }
    catch (com.adventnet.management.transaction.UserTransactionException e) {
      throw e;
    }
    catch (com.adventnet.nms.store.NmsStorageException e) {
      throw e;
    }
    catch (java.lang.Exception e) {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }
  
  /**
   * Operation 37, the last entry in operations. Sends name and props to updateSymbol and returns
   * the server's boolean.
   */
  public boolean updateSymbol(java.lang.String name, java.util.Properties props) 
    throws com.adventnet.management.transaction.UserTransactionException, com.adventnet.nms.store.NmsStorageException, java.rmi.RemoteException {
    try {
      if (useNewInvoke) {
        // Uses $method_updateSymbol_37.
        Object result = ref.invoke(this, $method_updateSymbol_37, new java.lang.Object[] {name, props}, 6548241203448202534L);
        return ((java.lang.Boolean) result).booleanValue();
      } else { // using the old method to invoke the remote object
      // Index 37 is the final valid index into operations, which holds 38 entries.
      java.rmi.server.RemoteCall call = ref.newCall(this, operations, 37, interfaceHash);
      try {
        java.io.ObjectOutput out = call.getOutputStream();
        out.writeObject(name);
        out.writeObject(props);
      }
      catch (java.io.IOException e) {
        throw new java.rmi.MarshalException("error marshalling arguments", e);
      }
      ref.invoke(call);
      try {
        java.io.ObjectInput in = call.getInputStream();
        boolean $result = in.readBoolean();
        return $result;
      }
      catch (java.io.IOException e) {
        throw new java.rmi.UnmarshalException("error unmarshalling return", e);
      }
      finally {
        // Releases the call after the read, whether the read succeeds or fails.
        ref.done(call);
      }
      } // end of the old method
    }
    catch (java.lang.RuntimeException e) {
      throw e;
    }
    catch (java.rmi.RemoteException e) {
      throw e;
    }
    catch (com.adventnet.management.transaction.UserTransactionException e) {
      throw e;
    }
    catch (com.adventnet.nms.store.NmsStorageException e) {
      throw e;
    }
    catch (java.lang.Exception e) {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }
  
}
