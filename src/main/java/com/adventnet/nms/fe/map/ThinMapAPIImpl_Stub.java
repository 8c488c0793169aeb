/*
 * Acts as the client-side proxy for a remote map service: each call on this object becomes a Java
 * RMI request through the inherited RemoteRef, and the reply is turned back into the declared
 * return type. A static initializer decides once, when the class loads, which call style is used.
 * One style is the reflective RemoteRef.invoke(Remote, Method, Object[], long). The other is the
 * older numbered-operation protocol built from the operations table and interfaceHash. Every
 * public method has the same two-branch shape and reads that shared static state, so the table
 * order, the Method fields and the per-method hashes must stay in step with the receiving end.
 */
package com.adventnet.nms.fe.map;

import com.adventnet.management.transaction.UserTransactionException;
import com.adventnet.nms.store.NmsStorageException;

import java.io.ObjectOutput;
import java.rmi.MarshalException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.UnmarshalException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;
import java.util.Properties;
import java.util.Vector;

/**
 * Implements ThinMapAPI by forwarding every method to the remote object behind the inherited ref
 * field. The class declares no instance fields of its own. As a final RemoteStub, an instance is
 * what gets serialized when the remote reference is handed to another JVM.
 */
public final class ThinMapAPIImpl_Stub
        extends RemoteStub
        implements ThinMapAPI, Remote {
    
    /**
     * Signature table for the numbered-operation path. A stub method passes its position in this
     * array to newCall, and the receiving end uses that position, not the string, to pick the
     * method. The entries are in alphabetical order of method name and then parameter list, and
     * the indexes 0 through 34 hard-coded below depend on that exact order. Inserting or
     * reordering an entry moves every later operation onto a different remote method. For example,
     * getObject is the 21st entry, so its stub passes 20.
     */
    private static final java.rmi.server.Operation[] operations = {
        new java.rmi.server.Operation("boolean addContainer(java.lang.String, java.lang.String, java.util.Properties)"),
        new java.rmi.server.Operation("boolean addCustomMap(java.lang.String, java.lang.String, java.util.Properties, java.util.Properties)"),
        new java.rmi.server.Operation("boolean addCustomMap(java.lang.String, java.lang.String, java.util.Properties, java.util.Properties, int)"),
        new java.rmi.server.Operation("boolean addGroup(java.lang.String, java.lang.String, java.util.Properties)"),
        new java.rmi.server.Operation("boolean addLink(java.lang.String, java.lang.String, java.util.Properties)"),
        new java.rmi.server.Operation("boolean addMap(java.lang.String, java.lang.String, java.util.Properties)"),
        new java.rmi.server.Operation("boolean addMap(java.lang.String, java.lang.String, java.util.Properties, int)"),
        new java.rmi.server.Operation("boolean addSymbol(java.lang.String, java.lang.String, java.util.Properties)"),
        new java.rmi.server.Operation("boolean deleteContainer(java.lang.String, java.lang.String, java.lang.String)"),
        new java.rmi.server.Operation("boolean deleteGroup(java.lang.String, java.lang.String, java.lang.String)"),
        new java.rmi.server.Operation("boolean deleteLink(java.lang.String, java.lang.String, java.lang.String)"),
        new java.rmi.server.Operation("boolean deleteMap(java.lang.String, java.lang.String)"),
        new java.rmi.server.Operation("boolean deleteSymbol(java.lang.String, java.lang.String, java.lang.String)"),
        new java.rmi.server.Operation("boolean doesTheMapExist(java.lang.String, java.lang.String)"),
        new java.rmi.server.Operation("java.util.Vector getCompleteList()"),
        new java.rmi.server.Operation("java.util.Vector getCompleteList(java.lang.String)"),
        new java.rmi.server.Operation("java.util.Vector getCustomMapNames(java.lang.String)"),
        new java.rmi.server.Operation("java.util.Vector getDefaultMapNames(java.lang.String)"),
        new java.rmi.server.Operation("java.util.Properties getLinkProperties(java.lang.String, java.lang.String, java.lang.String)"),
        new java.rmi.server.Operation("java.util.Vector getMapNames(java.lang.String)"),
        new java.rmi.server.Operation("java.lang.Object getObject(java.lang.String, java.lang.String)"),
        new java.rmi.server.Operation("java.util.Vector getObjectNamesWithProps(java.lang.String, java.util.Properties)"),
        new java.rmi.server.Operation("java.util.Vector getObjectNamesWithProps(java.util.Properties)"),
        new java.rmi.server.Operation("java.util.Vector getObjects(java.lang.String, java.lang.String, java.util.Properties)"),
        new java.rmi.server.Operation("java.util.Properties getPropertiesOfObject(java.lang.String)"),
        new java.rmi.server.Operation("java.util.Properties getPropertiesOfObject(java.lang.String, java.lang.String)"),
        new java.rmi.server.Operation("java.util.Vector getSymbolNames(java.lang.String, java.lang.String)"),
        new java.rmi.server.Operation("java.util.Vector getSymbolNamesAssociatedWithObject(java.lang.String, java.lang.String, java.lang.String)"),
        new java.rmi.server.Operation("java.util.Properties getSymbolProperties(java.lang.String, java.lang.String, java.lang.String)"),
        new java.rmi.server.Operation("boolean updateContainer(java.lang.String, java.lang.String, java.util.Properties)"),
        new java.rmi.server.Operation("boolean updateGroup(java.lang.String, java.lang.String, java.util.Properties)"),
        new java.rmi.server.Operation("boolean updateLink(java.lang.String, java.lang.String, java.util.Properties)"),
        new java.rmi.server.Operation("boolean updateMap(java.lang.String, java.lang.String, java.util.Properties)"),
        new java.rmi.server.Operation("boolean updateMap(java.lang.String, java.lang.String, java.util.Properties, java.util.Properties)"),
        new java.rmi.server.Operation("boolean updateSymbol(java.lang.String, java.lang.String, java.util.Properties)")
    };

    
    /**
     * Sent with every numbered-operation call so the receiving end can check that both sides were
     * built from the same set of remote methods. The reflective path does not use it; there, each
     * method carries its own hash instead.
     */
    private static final long interfaceHash = 6109547785712573467L;

    
    /**
     * Fixes the serialized form of this stub class. This matters because the stub itself crosses
     * the wire when the remote reference is passed along, and a receiver whose copy of the class
     * declares a different value rejects the stream.
     */
    private static final long serialVersionUID = 2;
    
    /**
     * Chosen once in the static initializer and read by every public method. When true, calls go
     * through RemoteRef.invoke with a Method object and a per-method hash; when false, they go
     * through newCall with an index into operations. It ends up true only if the RemoteRef probe
     * and all 35 Method lookups succeed.
     */
    private static boolean useNewInvoke;
    /**
     * The numeric suffix of each Method field equals the operations index used by the matching
     * stub method, so addContainer_0 pairs with operations[0]. These fields are only read inside
     * the useNewInvoke branch of each method.
     */
    private static java.lang.reflect.Method $method_addContainer_0;
    private static java.lang.reflect.Method $method_addCustomMap_1;
    private static java.lang.reflect.Method $method_addCustomMap_2;
    private static java.lang.reflect.Method $method_addGroup_3;
    private static java.lang.reflect.Method $method_addLink_4;
    private static java.lang.reflect.Method $method_addMap_5;
    private static java.lang.reflect.Method $method_addMap_6;
    private static java.lang.reflect.Method $method_addSymbol_7;
    private static java.lang.reflect.Method $method_deleteContainer_8;
    private static java.lang.reflect.Method $method_deleteGroup_9;
    private static java.lang.reflect.Method $method_deleteLink_10;
    private static java.lang.reflect.Method $method_deleteMap_11;
    private static java.lang.reflect.Method $method_deleteSymbol_12;
    private static java.lang.reflect.Method $method_doesTheMapExist_13;
    /**
     * Resolved on CommonAPI rather than ThinMapAPI, as are getObjectNamesWithProps_22 and
     * getPropertiesOfObject_24. These are the three methods whose stubs also let
     * UserTransactionException and NmsStorageException through unchanged.
     */
    private static java.lang.reflect.Method $method_getCompleteList_14;
    private static java.lang.reflect.Method $method_getCompleteList_15;
    private static java.lang.reflect.Method $method_getCustomMapNames_16;
    private static java.lang.reflect.Method $method_getDefaultMapNames_17;
    private static java.lang.reflect.Method $method_getLinkProperties_18;
    private static java.lang.reflect.Method $method_getMapNames_19;
    private static java.lang.reflect.Method $method_getObject_20;
    /**
     * Two overloads share this name. _21 takes a parent id and Properties, while _22 takes
     * Properties alone; the reflective lookups tell them apart only by parameter list.
     */
    private static java.lang.reflect.Method $method_getObjectNamesWithProps_21;
    private static java.lang.reflect.Method $method_getObjectNamesWithProps_22;
    private static java.lang.reflect.Method $method_getObjects_23;
    /**
     * _24 takes one String and comes from CommonAPI; _25 takes two Strings and comes from
     * ThinMapAPI.
     */
    private static java.lang.reflect.Method $method_getPropertiesOfObject_24;
    private static java.lang.reflect.Method $method_getPropertiesOfObject_25;
    private static java.lang.reflect.Method $method_getSymbolNames_26;
    private static java.lang.reflect.Method $method_getSymbolNamesAssociatedWithObject_27;
    private static java.lang.reflect.Method $method_getSymbolProperties_28;
    private static java.lang.reflect.Method $method_updateContainer_29;
    private static java.lang.reflect.Method $method_updateGroup_30;
    private static java.lang.reflect.Method $method_updateLink_31;
    /**
     * _32 is the three-argument updateMap and _33 the four-argument one; each is paired with the
     * operations entry of the same number.
     */
    private static java.lang.reflect.Method $method_updateMap_32;
    private static java.lang.reflect.Method $method_updateMap_33;
    private static java.lang.reflect.Method $method_updateSymbol_34;

    // Cached Class objects for the reflective method lookups below.
    
    static Class class$java$rmi$server$RemoteRef;
    /**
     * Like the other Class fields here, it is filled on first use by the static initializer
     * through class$ and reused afterward, so each class name is looked up only while its field is
     * still null.
     */
    static Class class$java$rmi$Remote;
    static Class class$java$lang$reflect$Method;
    static Class array$Ljava$lang$Object;
    /**
     * Supplies the declared methods for 32 of the 35 Method fields; the other three come from the
     * CommonAPI class held below.
     */
    static Class class$com$adventnet$nms$fe$map$ThinMapAPI;
    static Class class$java$lang$String;
    static Class class$java$util$Properties;
    /**
     * The class on which getCompleteList(), getObjectNamesWithProps(Properties) and
     * getPropertiesOfObject(String) are looked up. If any of these three is missing there,
     * getMethod throws and the whole class falls back to numbered operations.
     */
    static Class class$com$adventnet$nms$util$CommonAPI;

        
    // Prefer the reflective RemoteRef.invoke when it exists; otherwise fall back to the numbered operations.
    static {
        // Any NoSuchMethodException, from the probe or from any of the 35 lookups, lands in the
        // single catch at the end, so the choice is all or nothing. A ClassNotFoundException
        // inside class$ becomes NoClassDefFoundError instead, which this catch does not stop, so
        // class initialization fails.
        try {
            // Holds the Remote class during the probe so that the conditional can hand back the
            // value it has just resolved.
            Class remoteClass;
            // Probes RemoteRef for invoke(Remote, Method, Object[], long), whose parameters are
            // the remote object, the target Method, the boxed arguments and the method hash.
            // getMethod throws NoSuchMethodException rather than returning null when the method is
            // absent, so reaching the body means the reflective call style is available.
            if ((class$java$rmi$server$RemoteRef != null
                 ? class$java$rmi$server$RemoteRef
                 : (class$java$rmi$server$RemoteRef =
                    class$("java.rmi.server.RemoteRef"))).getMethod("invoke",
                                                                    new Class[] { ((remoteClass = (class$java$rmi$Remote != null
                             ? class$java$rmi$Remote
                             : (class$java$rmi$Remote =
                                class$("java.rmi.Remote")))) != null
                     ? remoteClass
                     : (class$java$rmi$Remote =
                        class$("java.rmi.Remote"))),
                                                                                  (class$java$lang$reflect$Method
                                                                                   != null
                     ? class$java$lang$reflect$Method
                     : (class$java$lang$reflect$Method =
                        class$("java.lang.reflect.Method"))),
                                                                                  (array$Ljava$lang$Object
                                                                                   != null
                     ? array$Ljava$lang$Object
                     : (array$Ljava$lang$Object =
                        class$("[Ljava.lang.Object;"))),
                                                                                  Long.TYPE }) !=
                    null) {
                // Temporary for the first parameter type of each lookup that has parameters. It
                // holds String everywhere except for getObjectNamesWithProps(Properties), where it
                // holds Properties.
                Class aClass;
                // Set before the interface lookups so that a failure in any of them, caught below,
                // turns it back off. The net result is true only when every lookup after this
                // point also succeeds.
                useNewInvoke = true;
                // Each lookup names the method and its exact parameter types. getMethod searches
                // public methods, inherited ones included, and throws NoSuchMethodException if the
                // interface has no such signature, for instance after a parameter type changes.
                $method_addContainer_0 =
    (class$com$adventnet$nms$fe$map$ThinMapAPI != null
     ? class$com$adventnet$nms$fe$map$ThinMapAPI
     : (class$com$adventnet$nms$fe$map$ThinMapAPI =
        class$("com.adventnet.nms.fe.map.ThinMapAPI"))).getMethod("addContainer",
                                                                  new Class[] { ((aClass =
    (class$java$lang$String != null
     ? class$java$lang$String
     : (class$java$lang$String =
        class$("java.lang.String")))) != null
     ? aClass
     : (class$java$lang$String =
        class$("java.lang.String"))),
                                                                                (class$java$lang$String
                                                                                 != null
     ? class$java$lang$String
     : (class$java$lang$String =
        class$("java.lang.String"))),
                                                                                (class$java$util$Properties
                                                                                 != null
     ? class$java$util$Properties
     : (class$java$util$Properties =
        class$("java.util.Properties"))) });
                // addCustomMap has two overloads, so the parameter list decides which Method is
                // found. This lookup has four parameters (String, String, Properties, Properties)
                // and pairs with operations[1].
                $method_addCustomMap_1 =
    (class$com$adventnet$nms$fe$map$ThinMapAPI != null
     ? class$com$adventnet$nms$fe$map$ThinMapAPI
     : (class$com$adventnet$nms$fe$map$ThinMapAPI =
        class$("com.adventnet.nms.fe.map.ThinMapAPI"))).getMethod("addCustomMap",
                                                                  new Class[] { ((aClass =
    (class$java$lang$String != null
     ? class$java$lang$String
     : (class$java$lang$String =
        class$("java.lang.String")))) != null
     ? aClass
     : (class$java$lang$String =
        class$("java.lang.String"))),
                                                                                (class$java$lang$String
                                                                                 != null
     ? class$java$lang$String
     : (class$java$lang$String =
        class$("java.lang.String"))),
                                                                                (class$java$util$Properties
                                                                                 != null
     ? class$java$util$Properties
     : (class$java$util$Properties =
        class$("java.util.Properties"))),
                                                                                (class$java$util$Properties
                                                                                 != null
     ? class$java$util$Properties
     : (class$java$util$Properties =
        class$("java.util.Properties"))) });
                // The five-parameter overload ends in Integer.TYPE, the primitive int, matching
                // the stub's int mapType. A lookup with Integer.class would name a different
                // signature and fail.
                $method_addCustomMap_2 =
    (class$com$adventnet$nms$fe$map$ThinMapAPI != null
     ? class$com$adventnet$nms$fe$map$ThinMapAPI
     : (class$com$adventnet$nms$fe$map$ThinMapAPI =
        class$("com.adventnet.nms.fe.map.ThinMapAPI"))).getMethod("addCustomMap",
                                                                  new Class[] { ((aClass =
    (class$java$lang$String != null
     ? class$java$lang$String
     : (class$java$lang$String =
        class$("java.lang.String")))) != null
     ? aClass
     : (class$java$lang$String =
        class$("java.lang.String"))),
                                                                                (class$java$lang$String
                                                                                 != null
     ? class$java$lang$String
     : (class$java$lang$String =
        class$("java.lang.String"))),
                                                                                (class$java$util$Properties
                                                                                 != null
     ? class$java$util$Properties
     : (class$java$util$Properties =
        class$("java.util.Properties"))),
                                                                                (class$java$util$Properties
                                                                                 != null
     ? class$java$util$Properties
     : (class$java$util$Properties =
        class$("java.util.Properties"))),
                                                                                Integer.TYPE });
                // addGroup, addLink, addMap and addSymbol share the (String, String, Properties)
                // shape, so only the name passed to getMethod separates these lookups.
                $method_addGroup_3 =
    (class$com$adventnet$nms$fe$map$ThinMapAPI != null
     ? class$com$adventnet$nms$fe$map$ThinMapAPI
     : (class$com$adventnet$nms$fe$map$ThinMapAPI =
        class$("com.adventnet.nms.fe.map.ThinMapAPI"))).getMethod("addGroup",
                                                                  new Class[] { ((aClass =
    (class$java$lang$String != null
     ? class$java$lang$String
     : (class$java$lang$String =
        class$("java.lang.String")))) != null
     ? aClass
     : (class$java$lang$String =
        class$("java.lang.String"))),
                                                                                (class$java$lang$String
                                                                                 != null
     ? class$java$lang$String
     : (class$java$lang$String =
        class$("java.lang.String"))),
                                                                                (class$java$util$Properties
                                                                                 != null
     ? class$java$util$Properties
     : (class$java$util$Properties =
        class$("java.util.Properties"))) });
                $method_addLink_4 =
    (class$com$adventnet$nms$fe$map$ThinMapAPI != null
     ? class$com$adventnet$nms$fe$map$ThinMapAPI
     : (class$com$adventnet$nms$fe$map$ThinMapAPI =
        class$("com.adventnet.nms.fe.map.ThinMapAPI"))).getMethod("addLink",
                                                                  new Class[] { ((aClass =
    (class$java$lang$String != null
     ? class$java$lang$String
     : (class$java$lang$String =
        class$("java.lang.String")))) != null
     ? aClass
     : (class$java$lang$String =
        class$("java.lang.String"))),
                                                                                (class$java$lang$String
                                                                                 != null
     ? class$java$lang$String
     : (class$java$lang$String =
        class$("java.lang.String"))),
                                                                                (class$java$util$Properties
                                                                                 != null
     ? class$java$util$Properties
     : (class$java$util$Properties =
        class$("java.util.Properties"))) });
                $method_addMap_5 =
    (class$com$adventnet$nms$fe$map$ThinMapAPI != null
     ? class$com$adventnet$nms$fe$map$ThinMapAPI
     : (class$com$adventnet$nms$fe$map$ThinMapAPI =
        class$("com.adventnet.nms.fe.map.ThinMapAPI"))).getMethod("addMap",
                                                                  new Class[] { ((aClass =
    (class$java$lang$String != null
     ? class$java$lang$String
     : (class$java$lang$String =
        class$("java.lang.String")))) != null
     ? aClass
     : (class$java$lang$String =
        class$("java.lang.String"))),
                                                                                (class$java$lang$String
                                                                                 != null
     ? class$java$lang$String
     : (class$java$lang$String =
        class$("java.lang.String"))),
                                                                                (class$java$util$Properties
                                                                                 != null
     ? class$java$util$Properties
     : (class$java$util$Properties =
        class$("java.util.Properties"))) });
                // The second addMap overload is told apart from the one above by its trailing
                // primitive int, and it pairs with operations[6].
                $method_addMap_6 =
    (class$com$adventnet$nms$fe$map$ThinMapAPI != null
     ? class$com$adventnet$nms$fe$map$ThinMapAPI
     : (class$com$adventnet$nms$fe$map$ThinMapAPI =
        class$("com.adventnet.nms.fe.map.ThinMapAPI"))).getMethod("addMap",
                                                                  new Class[] { ((aClass =
    (class$java$lang$String != null
     ? class$java$lang$String
     : (class$java$lang$String =
        class$("java.lang.String")))) != null
     ? aClass
     : (class$java$lang$String =
        class$("java.lang.String"))),
                                                                                (class$java$lang$String
                                                                                 != null
     ? class$java$lang$String
     : (class$java$lang$String =
        class$("java.lang.String"))),
                                                                                (class$java$util$Properties
                                                                                 != null
     ? class$java$util$Properties
     : (class$java$util$Properties =
        class$("java.util.Properties"))),
                                                                                Integer.TYPE });
                $method_addSymbol_7 =
    (class$com$adventnet$nms$fe$map$ThinMapAPI != null
     ? class$com$adventnet$nms$fe$map$ThinMapAPI
     : (class$com$adventnet$nms$fe$map$ThinMapAPI =
        class$("com.adventnet.nms.fe.map.ThinMapAPI"))).getMethod("addSymbol",
                                                                  new Class[] { ((aClass =
    (class$java$lang$String != null
     ? class$java$lang$String
     : (class$java$lang$String =
        class$("java.lang.String")))) != null
     ? aClass
     : (class$java$lang$String =
        class$("java.lang.String"))),
                                                                                (class$java$lang$String
                                                                                 != null
     ? class$java$lang$String
     : (class$java$lang$String =
        class$("java.lang.String"))),
                                                                                (class$java$util$Properties
                                                                                 != null
     ? class$java$util$Properties
     : (class$java$util$Properties =
        class$("java.util.Properties"))) });
                // The delete lookups take three Strings each, except deleteMap, which takes two.
                $method_deleteContainer_8 =
    (class$com$adventnet$nms$fe$map$ThinMapAPI != null
     ? class$com$adventnet$nms$fe$map$ThinMapAPI
     : (class$com$adventnet$nms$fe$map$ThinMapAPI =
        class$("com.adventnet.nms.fe.map.ThinMapAPI"))).getMethod("deleteContainer",
                                                                  new Class[] { ((aClass =
    (class$java$lang$String != null
     ? class$java$lang$String
     : (class$java$lang$String =
        class$("java.lang.String")))) != null
     ? aClass
     : (class$java$lang$String =
        class$("java.lang.String"))),
                                                                                (class$java$lang$String
                                                                                 != null
     ? class$java$lang$String
     : (class$java$lang$String =
        class$("java.lang.String"))),
                                                                                (class$java$lang$String
                                                                                 != null
     ? class$java$lang$String
     : (class$java$lang$String =
        class$("java.lang.String"))) });
                $method_deleteGroup_9 =
    (class$com$adventnet$nms$fe$map$ThinMapAPI != null
     ? class$com$adventnet$nms$fe$map$ThinMapAPI
     : (class$com$adventnet$nms$fe$map$ThinMapAPI =
        class$("com.adventnet.nms.fe.map.ThinMapAPI"))).getMethod("deleteGroup",
                                                                  new Class[] { ((aClass =
    (class$java$lang$String != null
     ? class$java$lang$String
     : (class$java$lang$String =
        class$("java.lang.String")))) != null
     ? aClass
     : (class$java$lang$String =
        class$("java.lang.String"))),
                                                                                (class$java$lang$String
                                                                                 != null
     ? class$java$lang$String
     : (class$java$lang$String =
        class$("java.lang.String"))),
                                                                                (class$java$lang$String
                                                                                 != null
     ? class$java$lang$String
     : (class$java$lang$String =
        class$("java.lang.String"))) });
                $method_deleteLink_10 =
    (class$com$adventnet$nms$fe$map$ThinMapAPI != null
     ? class$com$adventnet$nms$fe$map$ThinMapAPI
     : (class$com$adventnet$nms$fe$map$ThinMapAPI =
        class$("com.adventnet.nms.fe.map.ThinMapAPI"))).getMethod("deleteLink",
                                                                  new Class[] { ((aClass =
    (class$java$lang$String != null
     ? class$java$lang$String
     : (class$java$lang$String =
        class$("java.lang.String")))) != null
     ? aClass
     : (class$java$lang$String =
        class$("java.lang.String"))),
                                                                                (class$java$lang$String
                                                                                 != null
     ? class$java$lang$String
     : (class$java$lang$String =
        class$("java.lang.String"))),
                                                                                (class$java$lang$String
                                                                                 != null
     ? class$java$lang$String
     : (class$java$lang$String =
        class$("java.lang.String"))) });
                $method_deleteMap_11 =
    (class$com$adventnet$nms$fe$map$ThinMapAPI != null
     ? class$com$adventnet$nms$fe$map$ThinMapAPI
     : (class$com$adventnet$nms$fe$map$ThinMapAPI =
        class$("com.adventnet.nms.fe.map.ThinMapAPI"))).getMethod("deleteMap",
                                                                  new Class[] { ((aClass =
    (class$java$lang$String != null
     ? class$java$lang$String
     : (class$java$lang$String =
        class$("java.lang.String")))) != null
     ? aClass
     : (class$java$lang$String =
        class$("java.lang.String"))),
                                                                                (class$java$lang$String
                                                                                 != null
     ? class$java$lang$String
     : (class$java$lang$String =
        class$("java.lang.String"))) });
                $method_deleteSymbol_12 =
    (class$com$adventnet$nms$fe$map$ThinMapAPI != null
     ? class$com$adventnet$nms$fe$map$ThinMapAPI
     : (class$com$adventnet$nms$fe$map$ThinMapAPI =
        class$("com.adventnet.nms.fe.map.ThinMapAPI"))).getMethod("deleteSymbol",
                                                                  new Class[] { ((aClass =
    (class$java$lang$String != null
     ? class$java$lang$String
     : (class$java$lang$String =
        class$("java.lang.String")))) != null
     ? aClass
     : (class$java$lang$String =
        class$("java.lang.String"))),
                                                                                (class$java$lang$String
                                                                                 != null
     ? class$java$lang$String
     : (class$java$lang$String =
        class$("java.lang.String"))),
                                                                                (class$java$lang$String
                                                                                 != null
     ? class$java$lang$String
     : (class$java$lang$String =
        class$("java.lang.String"))) });
                // doesTheMapExist is looked up with two Strings. Like the add, delete and update
                // lookups, it pairs with a stub method that reads a primitive boolean reply.
                $method_doesTheMapExist_13 =
    (class$com$adventnet$nms$fe$map$ThinMapAPI != null
     ? class$com$adventnet$nms$fe$map$ThinMapAPI
     : (class$com$adventnet$nms$fe$map$ThinMapAPI =
        class$("com.adventnet.nms.fe.map.ThinMapAPI"))).getMethod("doesTheMapExist",
                                                                  new Class[] { ((aClass =
    (class$java$lang$String != null
     ? class$java$lang$String
     : (class$java$lang$String =
        class$("java.lang.String")))) != null
     ? aClass
     : (class$java$lang$String =
        class$("java.lang.String"))),
                                                                                (class$java$lang$String
                                                                                 != null
     ? class$java$lang$String
     : (class$java$lang$String =
        class$("java.lang.String"))) });
                // An empty Class array selects the no-argument getCompleteList, which is looked up
                // on CommonAPI. The one-argument overload just below is taken from ThinMapAPI.
                $method_getCompleteList_14 =
    (class$com$adventnet$nms$util$CommonAPI != null
     ? class$com$adventnet$nms$util$CommonAPI
     : (class$com$adventnet$nms$util$CommonAPI =
        class$("com.adventnet.nms.util.CommonAPI"))).getMethod("getCompleteList",
                                                               new Class[] {  });
                $method_getCompleteList_15 =
    (class$com$adventnet$nms$fe$map$ThinMapAPI != null
     ? class$com$adventnet$nms$fe$map$ThinMapAPI
     : (class$com$adventnet$nms$fe$map$ThinMapAPI =
        class$("com.adventnet.nms.fe.map.ThinMapAPI"))).getMethod("getCompleteList",
                                                                  new Class[] { ((aClass =
    (class$java$lang$String != null
     ? class$java$lang$String
     : (class$java$lang$String =
        class$("java.lang.String")))) != null
     ? aClass
     : (class$java$lang$String =
        class$("java.lang.String"))) });
                $method_getCustomMapNames_16 =
    (class$com$adventnet$nms$fe$map$ThinMapAPI != null
     ? class$com$adventnet$nms$fe$map$ThinMapAPI
     : (class$com$adventnet$nms$fe$map$ThinMapAPI =
        class$("com.adventnet.nms.fe.map.ThinMapAPI"))).getMethod("getCustomMapNames",
                                                                  new Class[] { ((aClass =
    (class$java$lang$String != null
     ? class$java$lang$String
     : (class$java$lang$String =
        class$("java.lang.String")))) != null
     ? aClass
     : (class$java$lang$String =
        class$("java.lang.String"))) });
                $method_getDefaultMapNames_17 =
    (class$com$adventnet$nms$fe$map$ThinMapAPI != null
     ? class$com$adventnet$nms$fe$map$ThinMapAPI
     : (class$com$adventnet$nms$fe$map$ThinMapAPI =
        class$("com.adventnet.nms.fe.map.ThinMapAPI"))).getMethod("getDefaultMapNames",
                                                                  new Class[] { ((aClass =
    (class$java$lang$String != null
     ? class$java$lang$String
     : (class$java$lang$String =
        class$("java.lang.String")))) != null
     ? aClass
     : (class$java$lang$String =
        class$("java.lang.String"))) });
                $method_getLinkProperties_18 =
    (class$com$adventnet$nms$fe$map$ThinMapAPI != null
     ? class$com$adventnet$nms$fe$map$ThinMapAPI
     : (class$com$adventnet$nms$fe$map$ThinMapAPI =
        class$("com.adventnet.nms.fe.map.ThinMapAPI"))).getMethod("getLinkProperties",
                                                                  new Class[] { ((aClass =
    (class$java$lang$String != null
     ? class$java$lang$String
     : (class$java$lang$String =
        class$("java.lang.String")))) != null
     ? aClass
     : (class$java$lang$String =
        class$("java.lang.String"))),
                                                                                (class$java$lang$String
                                                                                 != null
     ? class$java$lang$String
     : (class$java$lang$String =
        class$("java.lang.String"))),
                                                                                (class$java$lang$String
                                                                                 != null
     ? class$java$lang$String
     : (class$java$lang$String =
        class$("java.lang.String"))) });
                $method_getMapNames_19 =
    (class$com$adventnet$nms$fe$map$ThinMapAPI != null
     ? class$com$adventnet$nms$fe$map$ThinMapAPI
     : (class$com$adventnet$nms$fe$map$ThinMapAPI =
        class$("com.adventnet.nms.fe.map.ThinMapAPI"))).getMethod("getMapNames",
                                                                  new Class[] { ((aClass =
    (class$java$lang$String != null
     ? class$java$lang$String
     : (class$java$lang$String =
        class$("java.lang.String")))) != null
     ? aClass
     : (class$java$lang$String =
        class$("java.lang.String"))) });
                // getObject returns a plain Object, and its stub is the one method here that
                // applies no cast to the result.
                $method_getObject_20 =
    (class$com$adventnet$nms$fe$map$ThinMapAPI != null
     ? class$com$adventnet$nms$fe$map$ThinMapAPI
     : (class$com$adventnet$nms$fe$map$ThinMapAPI =
        class$("com.adventnet.nms.fe.map.ThinMapAPI"))).getMethod("getObject",
                                                                  new Class[] { ((aClass =
    (class$java$lang$String != null
     ? class$java$lang$String
     : (class$java$lang$String =
        class$("java.lang.String")))) != null
     ? aClass
     : (class$java$lang$String =
        class$("java.lang.String"))),
                                                                                (class$java$lang$String
                                                                                 != null
     ? class$java$lang$String
     : (class$java$lang$String =
        class$("java.lang.String"))) });
                $method_getObjectNamesWithProps_21 =
    (class$com$adventnet$nms$fe$map$ThinMapAPI != null
     ? class$com$adventnet$nms$fe$map$ThinMapAPI
     : (class$com$adventnet$nms$fe$map$ThinMapAPI =
        class$("com.adventnet.nms.fe.map.ThinMapAPI"))).getMethod("getObjectNamesWithProps",
                                                                  new Class[] { ((aClass =
    (class$java$lang$String != null
     ? class$java$lang$String
     : (class$java$lang$String =
        class$("java.lang.String")))) != null
     ? aClass
     : (class$java$lang$String =
        class$("java.lang.String"))),
                                                                                (class$java$util$Properties
                                                                                 != null
     ? class$java$util$Properties
     : (class$java$util$Properties =
        class$("java.util.Properties"))) });
                // Resolved on CommonAPI with a single Properties parameter, so here aClass holds
                // the Properties class instead of String.
                $method_getObjectNamesWithProps_22 =
    (class$com$adventnet$nms$util$CommonAPI != null
     ? class$com$adventnet$nms$util$CommonAPI
     : (class$com$adventnet$nms$util$CommonAPI =
        class$("com.adventnet.nms.util.CommonAPI"))).getMethod("getObjectNamesWithProps",
                                                               new Class[] { ((aClass =
    (class$java$util$Properties != null
     ? class$java$util$Properties
     : (class$java$util$Properties =
        class$("java.util.Properties")))) != null
     ? aClass
     : (class$java$util$Properties =
        class$("java.util.Properties"))) });
                $method_getObjects_23 =
    (class$com$adventnet$nms$fe$map$ThinMapAPI != null
     ? class$com$adventnet$nms$fe$map$ThinMapAPI
     : (class$com$adventnet$nms$fe$map$ThinMapAPI =
        class$("com.adventnet.nms.fe.map.ThinMapAPI"))).getMethod("getObjects",
                                                                  new Class[] { ((aClass =
    (class$java$lang$String != null
     ? class$java$lang$String
     : (class$java$lang$String =
        class$("java.lang.String")))) != null
     ? aClass
     : (class$java$lang$String =
        class$("java.lang.String"))),
                                                                                (class$java$lang$String
                                                                                 != null
     ? class$java$lang$String
     : (class$java$lang$String =
        class$("java.lang.String"))),
                                                                                (class$java$util$Properties
                                                                                 != null
     ? class$java$util$Properties
     : (class$java$util$Properties =
        class$("java.util.Properties"))) });
                // The one-argument getPropertiesOfObject comes from CommonAPI, while the
                // two-argument form just below comes from ThinMapAPI.
                $method_getPropertiesOfObject_24 =
    (class$com$adventnet$nms$util$CommonAPI != null
     ? class$com$adventnet$nms$util$CommonAPI
     : (class$com$adventnet$nms$util$CommonAPI =
        class$("com.adventnet.nms.util.CommonAPI"))).getMethod("getPropertiesOfObject",
                                                               new Class[] { ((aClass =
    (class$java$lang$String != null
     ? class$java$lang$String
     : (class$java$lang$String =
        class$("java.lang.String")))) != null
     ? aClass
     : (class$java$lang$String =
        class$("java.lang.String"))) });
                $method_getPropertiesOfObject_25 =
    (class$com$adventnet$nms$fe$map$ThinMapAPI != null
     ? class$com$adventnet$nms$fe$map$ThinMapAPI
     : (class$com$adventnet$nms$fe$map$ThinMapAPI =
        class$("com.adventnet.nms.fe.map.ThinMapAPI"))).getMethod("getPropertiesOfObject",
                                                                  new Class[] { ((aClass =
    (class$java$lang$String != null
     ? class$java$lang$String
     : (class$java$lang$String =
        class$("java.lang.String")))) != null
     ? aClass
     : (class$java$lang$String =
        class$("java.lang.String"))),
                                                                                (class$java$lang$String
                                                                                 != null
     ? class$java$lang$String
     : (class$java$lang$String =
        class$("java.lang.String"))) });
                $method_getSymbolNames_26 =
    (class$com$adventnet$nms$fe$map$ThinMapAPI != null
     ? class$com$adventnet$nms$fe$map$ThinMapAPI
     : (class$com$adventnet$nms$fe$map$ThinMapAPI =
        class$("com.adventnet.nms.fe.map.ThinMapAPI"))).getMethod("getSymbolNames",
                                                                  new Class[] { ((aClass =
    (class$java$lang$String != null
     ? class$java$lang$String
     : (class$java$lang$String =
        class$("java.lang.String")))) != null
     ? aClass
     : (class$java$lang$String =
        class$("java.lang.String"))),
                                                                                (class$java$lang$String
                                                                                 != null
     ? class$java$lang$String
     : (class$java$lang$String =
        class$("java.lang.String"))) });
                $method_getSymbolNamesAssociatedWithObject_27 =
    (class$com$adventnet$nms$fe$map$ThinMapAPI != null
     ? class$com$adventnet$nms$fe$map$ThinMapAPI
     : (class$com$adventnet$nms$fe$map$ThinMapAPI =
        class$("com.adventnet.nms.fe.map.ThinMapAPI"))).getMethod("getSymbolNamesAssociatedWithObject",
                                                                  new Class[] { ((aClass =
    (class$java$lang$String != null
     ? class$java$lang$String
     : (class$java$lang$String =
        class$("java.lang.String")))) != null
     ? aClass
     : (class$java$lang$String =
        class$("java.lang.String"))),
                                                                                (class$java$lang$String
                                                                                 != null
     ? class$java$lang$String
     : (class$java$lang$String =
        class$("java.lang.String"))),
                                                                                (class$java$lang$String
                                                                                 != null
     ? class$java$lang$String
     : (class$java$lang$String =
        class$("java.lang.String"))) });
                $method_getSymbolProperties_28 =
    (class$com$adventnet$nms$fe$map$ThinMapAPI != null
     ? class$com$adventnet$nms$fe$map$ThinMapAPI
     : (class$com$adventnet$nms$fe$map$ThinMapAPI =
        class$("com.adventnet.nms.fe.map.ThinMapAPI"))).getMethod("getSymbolProperties",
                                                                  new Class[] { ((aClass =
    (class$java$lang$String != null
     ? class$java$lang$String
     : (class$java$lang$String =
        class$("java.lang.String")))) != null
     ? aClass
     : (class$java$lang$String =
        class$("java.lang.String"))),
                                                                                (class$java$lang$String
                                                                                 != null
     ? class$java$lang$String
     : (class$java$lang$String =
        class$("java.lang.String"))),
                                                                                (class$java$lang$String
                                                                                 != null
     ? class$java$lang$String
     : (class$java$lang$String =
        class$("java.lang.String"))) });
                $method_updateContainer_29 =
    (class$com$adventnet$nms$fe$map$ThinMapAPI != null
     ? class$com$adventnet$nms$fe$map$ThinMapAPI
     : (class$com$adventnet$nms$fe$map$ThinMapAPI =
        class$("com.adventnet.nms.fe.map.ThinMapAPI"))).getMethod("updateContainer",
                                                                  new Class[] { ((aClass =
    (class$java$lang$String != null
     ? class$java$lang$String
     : (class$java$lang$String =
        class$("java.lang.String")))) != null
     ? aClass
     : (class$java$lang$String =
        class$("java.lang.String"))),
                                                                                (class$java$lang$String
                                                                                 != null
     ? class$java$lang$String
     : (class$java$lang$String =
        class$("java.lang.String"))),
                                                                                (class$java$util$Properties
                                                                                 != null
     ? class$java$util$Properties
     : (class$java$util$Properties =
        class$("java.util.Properties"))) });
                $method_updateGroup_30 =
    (class$com$adventnet$nms$fe$map$ThinMapAPI != null
     ? class$com$adventnet$nms$fe$map$ThinMapAPI
     : (class$com$adventnet$nms$fe$map$ThinMapAPI =
        class$("com.adventnet.nms.fe.map.ThinMapAPI"))).getMethod("updateGroup",
                                                                  new Class[] { ((aClass =
    (class$java$lang$String != null
     ? class$java$lang$String
     : (class$java$lang$String =
        class$("java.lang.String")))) != null
     ? aClass
     : (class$java$lang$String =
        class$("java.lang.String"))),
                                                                                (class$java$lang$String
                                                                                 != null
     ? class$java$lang$String
     : (class$java$lang$String =
        class$("java.lang.String"))),
                                                                                (class$java$util$Properties
                                                                                 != null
     ? class$java$util$Properties
     : (class$java$util$Properties =
        class$("java.util.Properties"))) });
                $method_updateLink_31 =
    (class$com$adventnet$nms$fe$map$ThinMapAPI != null
     ? class$com$adventnet$nms$fe$map$ThinMapAPI
     : (class$com$adventnet$nms$fe$map$ThinMapAPI =
        class$("com.adventnet.nms.fe.map.ThinMapAPI"))).getMethod("updateLink",
                                                                  new Class[] { ((aClass =
    (class$java$lang$String != null
     ? class$java$lang$String
     : (class$java$lang$String =
        class$("java.lang.String")))) != null
     ? aClass
     : (class$java$lang$String =
        class$("java.lang.String"))),
                                                                                (class$java$lang$String
                                                                                 != null
     ? class$java$lang$String
     : (class$java$lang$String =
        class$("java.lang.String"))),
                                                                                (class$java$util$Properties
                                                                                 != null
     ? class$java$util$Properties
     : (class$java$util$Properties =
        class$("java.util.Properties"))) });
                $method_updateMap_32 =
    (class$com$adventnet$nms$fe$map$ThinMapAPI != null
     ? class$com$adventnet$nms$fe$map$ThinMapAPI
     : (class$com$adventnet$nms$fe$map$ThinMapAPI =
        class$("com.adventnet.nms.fe.map.ThinMapAPI"))).getMethod("updateMap",
                                                                  new Class[] { ((aClass =
    (class$java$lang$String != null
     ? class$java$lang$String
     : (class$java$lang$String =
        class$("java.lang.String")))) != null
     ? aClass
     : (class$java$lang$String =
        class$("java.lang.String"))),
                                                                                (class$java$lang$String
                                                                                 != null
     ? class$java$lang$String
     : (class$java$lang$String =
        class$("java.lang.String"))),
                                                                                (class$java$util$Properties
                                                                                 != null
     ? class$java$util$Properties
     : (class$java$util$Properties =
        class$("java.util.Properties"))) });
                // The four-parameter updateMap overload, told apart from the three-parameter one
                // above by its second Properties argument. It pairs with operations[33].
                $method_updateMap_33 =
    (class$com$adventnet$nms$fe$map$ThinMapAPI != null
     ? class$com$adventnet$nms$fe$map$ThinMapAPI
     : (class$com$adventnet$nms$fe$map$ThinMapAPI =
        class$("com.adventnet.nms.fe.map.ThinMapAPI"))).getMethod("updateMap",
                                                                  new Class[] { ((aClass =
    (class$java$lang$String != null
     ? class$java$lang$String
     : (class$java$lang$String =
        class$("java.lang.String")))) != null
     ? aClass
     : (class$java$lang$String =
        class$("java.lang.String"))),
                                                                                (class$java$lang$String
                                                                                 != null
     ? class$java$lang$String
     : (class$java$lang$String =
        class$("java.lang.String"))),
                                                                                (class$java$util$Properties
                                                                                 != null
     ? class$java$util$Properties
     : (class$java$util$Properties =
        class$("java.util.Properties"))),
                                                                                (class$java$util$Properties
                                                                                 != null
     ? class$java$util$Properties
     : (class$java$util$Properties =
        class$("java.util.Properties"))) });
                // Last of the 35 lookups. useNewInvoke keeps the value set above only if this
                // lookup and all the earlier ones returned.
                $method_updateSymbol_34 =
    (class$com$adventnet$nms$fe$map$ThinMapAPI != null
     ? class$com$adventnet$nms$fe$map$ThinMapAPI
     : (class$com$adventnet$nms$fe$map$ThinMapAPI =
        class$("com.adventnet.nms.fe.map.ThinMapAPI"))).getMethod("updateSymbol",
                                                                  new Class[] { ((aClass =
    (class$java$lang$String != null
     ? class$java$lang$String
     : (class$java$lang$String =
        class$("java.lang.String")))) != null
     ? aClass
     : (class$java$lang$String =
        class$("java.lang.String"))),
                                                                                (class$java$lang$String
                                                                                 != null
     ? class$java$lang$String
     : (class$java$lang$String =
        class$("java.lang.String"))),
                                                                                (class$java$util$Properties
                                                                                 != null
     ? class$java$util$Properties
     : (class$java$util$Properties =
        class$("java.util.Properties"))) });
            }
        } catch (NoSuchMethodException ex) {
            // A missing method, on RemoteRef or on either interface, sends every call through the
            // numbered operations. Method fields assigned before the failure keep their values,
            // but they are never read, because every use checks useNewInvoke first.
            useNewInvoke = false;
        }
    }

    
    /**
     * Creates a stub with no RemoteRef. Every method dereferences this.ref, so a reference must be
     * in place before any remote call is made.
     */
    public ThinMapAPIImpl_Stub() {
        super();
    }

    
    /**
     * Wraps the given RemoteRef, which then carries every call this stub makes. The RMI runtime
     * builds 1.1-style stubs through this constructor, passing the reference to the exported
     * remote object.
     */
    public ThinMapAPIImpl_Stub(RemoteRef ref) {
        super(ref);
    }

    
    /**
     * Forwards addContainer and returns the remote boolean. The three arguments travel in
     * declaration order on both paths, and the receiving end reads them back positionally.
     */
    public boolean addContainer(String mapName, String symbolName, Properties props)
            throws RemoteException {
        try {
            // Reflective path: the arguments go into an Object[], and the long is the method hash
            // that identifies addContainer(String, String, Properties) to the receiving end. The
            // reply comes back boxed as a Boolean and is unboxed before returning.
            if (useNewInvoke) {
                return ((Boolean) this.ref.invoke(this, $method_addContainer_0,
                                                  new Object[] { mapName,
                                                                 symbolName,
                                                                 props }, 6517276244919591255L)).
                        booleanValue();
            }
            // Index 0 selects the first entry in operations.
            java.rmi.server.RemoteCall call =
                this.ref.newCall(this, operations, 0, interfaceHash);
            // Arguments are written with writeObject in declaration order. An IOException here,
            // such as a NotSerializableException from a value inside props, becomes a
            // MarshalException.
            try {
                ObjectOutput out = call.getOutputStream();
                out.writeObject(mapName);
                out.writeObject(symbolName);
                out.writeObject(props);
            } catch (java.io.IOException e) {
                throw new MarshalException("error marshalling arguments", e);
            }
            // Sends the request and waits for the reply. An exception raised on the remote side is
            // thrown from this call, before any return value is read.
            this.ref.invoke(call);
            boolean $result;
            try {
                // The reply is a primitive boolean, so readBoolean is used and no
                // ClassNotFoundException can arise, unlike in the object-returning methods.
                java.io.ObjectInput in = call.getInputStream();
                $result = in.readBoolean();
            } catch (java.io.IOException e) {
                throw new UnmarshalException("error unmarshalling return", e);
            } finally {
                // Runs whether reading succeeded or failed, releasing the call once its reply has
                // been consumed or abandoned.
                this.ref.done(call);
            }
            return $result;
        } catch (RuntimeException e) {
            // RemoteException covers the MarshalException and UnmarshalException thrown above, so
            // those pass through unchanged along with unchecked exceptions. Any other checked
            // exception is not declared by addContainer and is wrapped in UnexpectedException.
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    
    /**
     * Forwards the four-argument addCustomMap. The two Properties are sent as separate objects,
     * propToCopyFromSymbol first and then propToCopyFromCreator, and the receiving end reads them
     * by position, so their order matters.
     */
    public boolean addCustomMap(String mapName, String symbolName, Properties propToCopyFromSymbol,
                                Properties propToCopyFromCreator)
            throws RemoteException {
        try {
            if (useNewInvoke) {
                // The hash passed here belongs to this four-parameter overload. The five-parameter
                // addCustomMap carries a different hash and Method, which keeps the two overloads
                // distinct on the reflective path.
                return ((Boolean) this.ref.invoke
                        (this, $method_addCustomMap_1,
                         new Object[] { mapName, symbolName,
                                        propToCopyFromSymbol,
                                        propToCopyFromCreator },
                         -221195674402156819L)).booleanValue();
            }
            // Numbered path: position 1 in operations is the four-argument addCustomMap signature.
            java.rmi.server.RemoteCall call =
                this.ref.newCall(this, operations, 1, interfaceHash);
            try {
                ObjectOutput out = call.getOutputStream();
                out.writeObject(mapName);
                out.writeObject(symbolName);
                out.writeObject(propToCopyFromSymbol);
                out.writeObject(propToCopyFromCreator);
            } catch (java.io.IOException e) {
                throw new MarshalException("error marshalling arguments", e);
            }
            this.ref.invoke(call);
            boolean $result;
            try {
                java.io.ObjectInput in = call.getInputStream();
                // readBoolean matches the primitive boolean return, and a truncated or broken
                // reply surfaces as UnmarshalException.
                $result = in.readBoolean();
            } catch (java.io.IOException e) {
                throw new UnmarshalException("error unmarshalling return", e);
            } finally {
                this.ref.done(call);
            }
            return $result;
        } catch (RuntimeException e) {
            // Same exception handling as every boolean method here: only unchecked and remote
            // exceptions escape unchanged.
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    
    /**
     * Five-argument overload that adds an int mapType after the two Properties and otherwise
     * follows the same two-path shape.
     */
    public boolean addCustomMap(String oid, String symbolObjectId, Properties parentProps,
                                Properties props, int mapType)
            throws RemoteException {
        try {
            if (useNewInvoke) {
                // The int has to be boxed into an Integer to fit the Object[]; the reflective
                // machinery on the receiving side unboxes it for the primitive parameter.
                return ((Boolean) this.ref.invoke
                        (this, $method_addCustomMap_2,
                         new Object[] { oid, symbolObjectId,
                                        parentProps, props,
                                        new Integer(mapType) },
                         6534432431143529571L)).booleanValue();
            }
            // The numbered path uses operations[2], the signature that ends in int.
            java.rmi.server.RemoteCall call =
                this.ref.newCall(this, operations, 2, interfaceHash);
            try {
                ObjectOutput out = call.getOutputStream();
                out.writeObject(oid);
                out.writeObject(symbolObjectId);
                out.writeObject(parentProps);
                out.writeObject(props);
                // On this path the int is written as four raw bytes with writeInt rather than as
                // an object, which matches the primitive parameter named in operations[2].
                out.writeInt(mapType);
            } catch (java.io.IOException e) {
                throw new MarshalException("error marshalling arguments", e);
            }
            this.ref.invoke(call);
            boolean $result;
            try {
                java.io.ObjectInput in = call.getInputStream();
                $result = in.readBoolean();
            } catch (java.io.IOException e) {
                throw new UnmarshalException("error unmarshalling return", e);
            } finally {
                // Releases the call even when readBoolean fails.
                this.ref.done(call);
            }
            return $result;
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    
    /**
     * Forwards addGroup with a map name, a symbol name and Properties, returning the remote
     * boolean. Its marshalling mirrors addContainer; only the Method, hash and index differ.
     */
    public boolean addGroup(String mapName, String symbolName, Properties props)
            throws RemoteException {
        try {
            if (useNewInvoke) {
                // The hash identifies addGroup(String, String, Properties); it is carried
                // alongside $method_addGroup_3 so the receiving end can find the method.
                return ((Boolean) this.ref.invoke(this, $method_addGroup_3,
                                                  new Object[] { mapName,
                                                                 symbolName,
                                                                 props }, -8477942243414393010L)).
                        booleanValue();
            }
            // operations[3] is the addGroup signature; a wrong index here would run a different
            // remote method with these same arguments.
            java.rmi.server.RemoteCall call =
                this.ref.newCall(this, operations, 3, interfaceHash);
            try {
                ObjectOutput out = call.getOutputStream();
                out.writeObject(mapName);
                out.writeObject(symbolName);
                out.writeObject(props);
            } catch (java.io.IOException e) {
                throw new MarshalException("error marshalling arguments", e);
            }
            // A remote failure surfaces from this call, before the boolean reply is read.
            this.ref.invoke(call);
            boolean $result;
            try {
                java.io.ObjectInput in = call.getInputStream();
                $result = in.readBoolean();
            } catch (java.io.IOException e) {
                throw new UnmarshalException("error unmarshalling return", e);
            } finally {
                // Releases the call once the reply is read or the read has failed.
                this.ref.done(call);
            }
            return $result;
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    
    /**
     * Forwards addLink with map name, symbol name and Properties, and returns whatever boolean the
     * remote side reports.
     */
    public boolean addLink(String mapName, String symbolName, Properties props)
            throws RemoteException {
        try {
            if (useNewInvoke) {
                // Reflective branch for addLink; the Boolean reply is unboxed, so a null reply
                // would end in a NullPointerException, which the RuntimeException clause passes
                // through.
                return ((Boolean) this.ref.invoke(this, $method_addLink_4,
                                                  new Object[] { mapName,
                                                                 symbolName,
                                                                 props }, -3007369859772825666L)).
                        booleanValue();
            }
            // operations[4] is addLink.
            java.rmi.server.RemoteCall call =
                this.ref.newCall(this, operations, 4, interfaceHash);
            try {
                ObjectOutput out = call.getOutputStream();
                out.writeObject(mapName);
                out.writeObject(symbolName);
                // props is serialized as a whole, so every value it holds must be serializable, or
                // the write fails with a MarshalException.
                out.writeObject(props);
            } catch (java.io.IOException e) {
                throw new MarshalException("error marshalling arguments", e);
            }
            this.ref.invoke(call);
            boolean $result;
            try {
                java.io.ObjectInput in = call.getInputStream();
                $result = in.readBoolean();
            } catch (java.io.IOException e) {
                throw new UnmarshalException("error unmarshalling return", e);
            } finally {
                // Runs on both the success and the failure path of reading the reply.
                this.ref.done(call);
            }
            return $result;
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    
    /**
     * Three-argument addMap. It shares its name with the overload below, which adds an int
     * mapType.
     */
    public boolean addMap(String oid, String symbolObjectId, Properties props)
            throws RemoteException {
        try {
            if (useNewInvoke) {
                // This Method and hash select the three-parameter addMap; the int overload uses
                // $method_addMap_6 and its own hash.
                return ((Boolean) this.ref.invoke(this, $method_addMap_5,
                                                  new Object[] { oid,
                                                                 symbolObjectId,
                                                                 props }, 6041320523263862475L)).
                        booleanValue();
            }
            // operations[5] is the three-argument addMap; the int overload is operations[6].
            java.rmi.server.RemoteCall call =
                this.ref.newCall(this, operations, 5, interfaceHash);
            try {
                ObjectOutput out = call.getOutputStream();
                out.writeObject(oid);
                out.writeObject(symbolObjectId);
                out.writeObject(props);
            } catch (java.io.IOException e) {
                throw new MarshalException("error marshalling arguments", e);
            }
            this.ref.invoke(call);
            boolean $result;
            try {
                java.io.ObjectInput in = call.getInputStream();
                // Reads the primitive boolean reply.
                $result = in.readBoolean();
            } catch (java.io.IOException e) {
                throw new UnmarshalException("error unmarshalling return", e);
            } finally {
                this.ref.done(call);
            }
            return $result;
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    
    /**
     * addMap overload with an int mapType, which travels as an Integer on the reflective path and
     * as a raw int on the numbered one.
     */
    public boolean addMap(String oid, String symbolObjectId, Properties props, int mapType)
            throws RemoteException {
        try {
            if (useNewInvoke) {
                // Boxes mapType so it fits the Object[] argument array.
                return ((Boolean) this.ref.invoke(this, $method_addMap_6,
                                                  new Object[] { oid,
                                                                 symbolObjectId,
                                                                 props,
                                                                 new Integer(mapType) },
                                                  -5822748893503268166L)).
                        booleanValue();
            }
            // operations[6] is the addMap signature ending in int.
            java.rmi.server.RemoteCall call =
                this.ref.newCall(this, operations, 6, interfaceHash);
            try {
                ObjectOutput out = call.getOutputStream();
                out.writeObject(oid);
                out.writeObject(symbolObjectId);
                out.writeObject(props);
                // writeInt matches the primitive parameter. Writing an Integer object here instead
                // would put a different byte sequence on the stream from the one the int signature
                // expects.
                out.writeInt(mapType);
            } catch (java.io.IOException e) {
                throw new MarshalException("error marshalling arguments", e);
            }
            this.ref.invoke(call);
            boolean $result;
            try {
                java.io.ObjectInput in = call.getInputStream();
                $result = in.readBoolean();
            } catch (java.io.IOException e) {
                throw new UnmarshalException("error unmarshalling return", e);
            } finally {
                // Releases the call after the boolean has been read or the read has failed.
                this.ref.done(call);
            }
            return $result;
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    
    /**
     * Forwards addSymbol with map name, symbol name and Properties and returns the remote boolean.
     */
    public boolean addSymbol(String mapName, String symbolName, Properties props)
            throws RemoteException {
        try {
            if (useNewInvoke) {
                // Reflective branch using the addSymbol Method and its hash.
                return ((Boolean) this.ref.invoke(this, $method_addSymbol_7,
                                                  new Object[] { mapName,
                                                                 symbolName,
                                                                 props }, -3650045462785393063L)).
                        booleanValue();
            }
            // operations[7] is addSymbol, the last of the add operations.
            java.rmi.server.RemoteCall call =
                this.ref.newCall(this, operations, 7, interfaceHash);
            try {
                ObjectOutput out = call.getOutputStream();
                out.writeObject(mapName);
                out.writeObject(symbolName);
                out.writeObject(props);
            } catch (java.io.IOException e) {
                throw new MarshalException("error marshalling arguments", e);
            }
            this.ref.invoke(call);
            boolean $result;
            try {
                java.io.ObjectInput in = call.getInputStream();
                // Reads the boolean reply.
                $result = in.readBoolean();
            } catch (java.io.IOException e) {
                throw new UnmarshalException("error unmarshalling return", e);
            } finally {
                this.ref.done(call);
            }
            return $result;
        } catch (RuntimeException e) {
            // Unchecked exceptions pass straight through; only undeclared checked ones are
            // wrapped.
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    
    /**
     * Resolves a class by its fully qualified name for the static initializer's lazily filled
     * Class fields. Array types use the descriptor form, as in the Object[] lookup. A missing
     * class becomes NoClassDefFoundError, an Error, which escapes the NoSuchMethodException catch
     * and makes class initialization fail rather than selecting the numbered path.
     */
    static Class class$(String name) {
        try {
            // Class.forName(String) uses the defining loader of this class, so every named class
            // must be visible from the loader that loaded the stub.
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            // Only the message is carried over; the ClassNotFoundException is not attached as a
            // cause.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    
    /**
     * Forwards deleteContainer with a map name, a container name and a symbol name, all Strings,
     * and returns the remote boolean.
     */
    public boolean deleteContainer(String mapName, String containerName, String symbolName)
            throws RemoteException {
        try {
            if (useNewInvoke) {
                // Reflective branch: three Strings in an Object[] plus the deleteContainer hash.
                return ((Boolean) this.ref.invoke(this, $method_deleteContainer_8,
                                                  new Object[] { mapName,
                                                                 containerName,
                                                                 symbolName },
                                                  -884337185384327930L)).
                        booleanValue();
            }
            // operations[8] is deleteContainer.
            java.rmi.server.RemoteCall call =
                this.ref.newCall(this, operations, 8, interfaceHash);
            try {
                ObjectOutput out = call.getOutputStream();
                out.writeObject(mapName);
                out.writeObject(containerName);
                // The three Strings are written in the declared order; a null String is serialized
                // as null rather than rejected here.
                out.writeObject(symbolName);
            } catch (java.io.IOException e) {
                throw new MarshalException("error marshalling arguments", e);
            }
            this.ref.invoke(call);
            boolean $result;
            try {
                java.io.ObjectInput in = call.getInputStream();
                $result = in.readBoolean();
            } catch (java.io.IOException e) {
                throw new UnmarshalException("error unmarshalling return", e);
            } finally {
                // Releases the call once the boolean has been read or the read has failed.
                this.ref.done(call);
            }
            return $result;
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    
    /**
     * Forwards deleteGroup with map, group and symbol names and returns the remote boolean.
     */
    public boolean deleteGroup(String mapName, String groupName, String symbolName)
            throws RemoteException {
        try {
            if (useNewInvoke) {
                // Reflective branch with the deleteGroup Method and hash.
                return ((Boolean) this.ref.invoke(this, $method_deleteGroup_9,
                                                  new Object[] { mapName,
                                                                 groupName,
                                                                 symbolName },
                                                  -5130858836709147214L)).
                        booleanValue();
            }
            // operations[9] is deleteGroup.
            java.rmi.server.RemoteCall call =
                this.ref.newCall(this, operations, 9, interfaceHash);
            try {
                ObjectOutput out = call.getOutputStream();
                out.writeObject(mapName);
                out.writeObject(groupName);
                out.writeObject(symbolName);
            } catch (java.io.IOException e) {
                throw new MarshalException("error marshalling arguments", e);
            }
            this.ref.invoke(call);
            boolean $result;
            try {
                java.io.ObjectInput in = call.getInputStream();
                // Reads the boolean reply; a short stream becomes an UnmarshalException.
                $result = in.readBoolean();
            } catch (java.io.IOException e) {
                throw new UnmarshalException("error unmarshalling return", e);
            } finally {
                this.ref.done(call);
            }
            return $result;
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    
    /**
     * Forwards deleteLink, identifying the link by a map name and two symbol names, and returns
     * the remote boolean.
     */
    public boolean deleteLink(String mapName, String symbolName1, String symbolName2)
            throws RemoteException {
        try {
            if (useNewInvoke) {
                // Reflective branch with the deleteLink Method and hash.
                return ((Boolean) this.ref.invoke(this, $method_deleteLink_10,
                                                  new Object[] { mapName,
                                                                 symbolName1,
                                                                 symbolName2 },
                                                  -563923334542352386L)).
                        booleanValue();
            }
            // operations[10] is deleteLink.
            java.rmi.server.RemoteCall call =
                this.ref.newCall(this, operations, 10, interfaceHash);
            try {
                ObjectOutput out = call.getOutputStream();
                out.writeObject(mapName);
                out.writeObject(symbolName1);
                // symbolName1 is written before symbolName2, and the receiving end reads them in
                // that order, so the order of the two link ends carries through to the remote
                // call.
                out.writeObject(symbolName2);
            } catch (java.io.IOException e) {
                throw new MarshalException("error marshalling arguments", e);
            }
            this.ref.invoke(call);
            boolean $result;
            try {
                java.io.ObjectInput in = call.getInputStream();
                $result = in.readBoolean();
            } catch (java.io.IOException e) {
                throw new UnmarshalException("error unmarshalling return", e);
            } finally {
                // Releases the call on both the success and the failure path of the read.
                this.ref.done(call);
            }
            return $result;
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    
    /**
     * Forwards deleteMap, the only delete operation that takes two arguments.
     */
    public boolean deleteMap(String mapName, String symbolName)
            throws RemoteException {
        try {
            if (useNewInvoke) {
                // Reflective branch: two Strings and the deleteMap hash.
                return ((Boolean) this.ref.invoke
                        (this, $method_deleteMap_11,
                         new Object[] { mapName, symbolName },
                         -2663050061753133484L)).booleanValue();
            }
            // operations[11] is deleteMap.
            java.rmi.server.RemoteCall call =
                this.ref.newCall(this, operations, 11, interfaceHash);
            try {
                ObjectOutput out = call.getOutputStream();
                out.writeObject(mapName);
                out.writeObject(symbolName);
            } catch (java.io.IOException e) {
                throw new MarshalException("error marshalling arguments", e);
            }
            this.ref.invoke(call);
            boolean $result;
            try {
                java.io.ObjectInput in = call.getInputStream();
                // Reads the boolean reply.
                $result = in.readBoolean();
            } catch (java.io.IOException e) {
                throw new UnmarshalException("error unmarshalling return", e);
            } finally {
                this.ref.done(call);
            }
            return $result;
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    
    /**
     * Forwards deleteSymbol with a map name and two symbol names and returns the remote boolean.
     */
    public boolean deleteSymbol(String mapName, String symbolName1, String symbolName2)
            throws RemoteException {
        try {
            if (useNewInvoke) {
                // Reflective branch with the deleteSymbol Method and hash.
                return ((Boolean) this.ref.invoke(this, $method_deleteSymbol_12,
                                                  new Object[] { mapName,
                                                                 symbolName1,
                                                                 symbolName2 },
                                                  8706721620324725006L)).
                        booleanValue();
            }
            // operations[12] is deleteSymbol, the last of the delete operations.
            java.rmi.server.RemoteCall call =
                this.ref.newCall(this, operations, 12, interfaceHash);
            try {
                ObjectOutput out = call.getOutputStream();
                out.writeObject(mapName);
                out.writeObject(symbolName1);
                out.writeObject(symbolName2);
            } catch (java.io.IOException e) {
                throw new MarshalException("error marshalling arguments", e);
            }
            this.ref.invoke(call);
            boolean $result;
            try {
                java.io.ObjectInput in = call.getInputStream();
                $result = in.readBoolean();
            } catch (java.io.IOException e) {
                throw new UnmarshalException("error unmarshalling return", e);
            } finally {
                // Releases the call after the read.
                this.ref.done(call);
            }
            return $result;
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    
    /**
     * Forwards doesTheMapExist with a map name and a symbol object id. The boolean answer comes
     * entirely from the remote side; nothing is cached here, so every call makes a round trip.
     */
    public boolean doesTheMapExist(String mapName, String symbolObjectId)
            throws RemoteException {
        try {
            if (useNewInvoke) {
                // Reflective branch: two Strings and the doesTheMapExist hash.
                return ((Boolean) this.ref.invoke
                        (this, $method_doesTheMapExist_13,
                         new Object[] { mapName, symbolObjectId },
                         2869475840333573466L)).booleanValue();
            }
            // operations[13] is doesTheMapExist.
            java.rmi.server.RemoteCall call =
                this.ref.newCall(this, operations, 13, interfaceHash);
            try {
                ObjectOutput out = call.getOutputStream();
                out.writeObject(mapName);
                out.writeObject(symbolObjectId);
            } catch (java.io.IOException e) {
                throw new MarshalException("error marshalling arguments", e);
            }
            this.ref.invoke(call);
            boolean $result;
            try {
                java.io.ObjectInput in = call.getInputStream();
                // Reads the boolean reply.
                $result = in.readBoolean();
            } catch (java.io.IOException e) {
                throw new UnmarshalException("error unmarshalling return", e);
            } finally {
                this.ref.done(call);
            }
            return $result;
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    
    /**
     * Forwards the no-argument getCompleteList. Its result is an object, and it declares two
     * application exceptions besides RemoteException, both of which are handled separately below.
     */
    public Vector getCompleteList()
            throws UserTransactionException, NmsStorageException, RemoteException {
        try {
            if (useNewInvoke) {
                // With no arguments, null is passed in place of the argument array. A null Vector
                // returned by the remote side comes back as null.
                return (Vector) this.ref.invoke(this, $method_getCompleteList_14, null,
                                                7759144329937907649L);
            }
            // operations[14]. There are no arguments, so no output stream is opened and the call
            // goes straight to invoke.
            java.rmi.server.RemoteCall call = this.ref.newCall(this, operations, 14,
                                                               interfaceHash);
            // Any UserTransactionException or NmsStorageException thrown remotely is rethrown from
            // here and then reaches its own catch clause below.
            this.ref.invoke(call);
            Vector $result;
            try {
                java.io.ObjectInput in = call.getInputStream();
                // The reply is a serialized object. readObject rebuilds it, and if the remote side
                // sent something other than a Vector, the cast throws a ClassCastException, which
                // the RuntimeException clause passes through.
                $result = (Vector) in.readObject();
            } catch (java.io.IOException e) {
                throw new UnmarshalException("error unmarshalling return", e);
            } catch (ClassNotFoundException e) {
                // A reply whose classes cannot be loaded locally is reported in the same way as a
                // broken stream.
                throw new UnmarshalException("error unmarshalling return", e);
            } finally {
                this.ref.done(call);
            }
            return $result;
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (UserTransactionException e) {
            // UserTransactionException and NmsStorageException are declared by this method, so
            // they are rethrown unchanged before the catch-all clause can wrap them; moving these
            // clauses after the Exception clause would not compile.
            throw e;
        } catch (NmsStorageException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    
    /**
     * Forwards getCompleteList with a class name and returns the remote Vector. Unlike the
     * no-argument overload, it declares only RemoteException.
     */
    public Vector getCompleteList(String className)
            throws RemoteException {
        try {
            if (useNewInvoke) {
                // Reflective branch: the cast to Vector applies to whatever object invoke returns.
                return (Vector) this.ref.invoke(this, $method_getCompleteList_15,
                                                new Object[] { className },
                                                300315861418688376L);
            }
            // operations[15] is the one-argument getCompleteList; index 14 is the no-argument one.
            java.rmi.server.RemoteCall call = this.ref.newCall(this, operations, 15,
                                                               interfaceHash);
            try {
                ObjectOutput out = call.getOutputStream();
                out.writeObject(className);
            } catch (java.io.IOException e) {
                throw new MarshalException("error marshalling arguments", e);
            }
            this.ref.invoke(call);
            Vector $result;
            try {
                java.io.ObjectInput in = call.getInputStream();
                // readObject can also fail with ClassNotFoundException, which is converted below
                // in the same way as an IOException.
                $result = (Vector) in.readObject();
            } catch (java.io.IOException e) {
                throw new UnmarshalException("error unmarshalling return", e);
            } catch (ClassNotFoundException e) {
                throw new UnmarshalException("error unmarshalling return", e);
            } finally {
                // Releases the call whether or not the Vector could be rebuilt.
                this.ref.done(call);
            }
            return $result;
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    
    /**
     * Forwards getCustomMapNames with a container id and returns the remote Vector.
     */
    public Vector getCustomMapNames(String containerId)
            throws RemoteException {
        try {
            if (useNewInvoke) {
                // Reflective branch with the getCustomMapNames Method and hash.
                return (Vector) this.ref.invoke(this, $method_getCustomMapNames_16,
                                                new Object[] { containerId },
                                                -6460665845586668535L);
            }
            // operations[16] is getCustomMapNames.
            java.rmi.server.RemoteCall call = this.ref.newCall(this, operations, 16,
                                                               interfaceHash);
            try {
                ObjectOutput out = call.getOutputStream();
                out.writeObject(containerId);
            } catch (java.io.IOException e) {
                throw new MarshalException("error marshalling arguments", e);
            }
            this.ref.invoke(call);
            Vector $result;
            try {
                java.io.ObjectInput in = call.getInputStream();
                // The Vector and every element in it are deserialized here, so each element's
                // class must be loadable on this side.
                $result = (Vector) in.readObject();
            } catch (java.io.IOException e) {
                throw new UnmarshalException("error unmarshalling return", e);
            } catch (ClassNotFoundException e) {
                throw new UnmarshalException("error unmarshalling return", e);
            } finally {
                this.ref.done(call);
            }
            return $result;
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            // Any checked exception other than a RemoteException is wrapped, because
            // getCustomMapNames declares no other checked exceptions.
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    
    /**
     * Forwards getDefaultMapNames with a symbol class name and returns the remote Vector.
     */
    public Vector getDefaultMapNames(String symbolClassName)
            throws RemoteException {
        try {
            if (useNewInvoke) {
                // Reflective branch with the getDefaultMapNames Method and hash.
                return (Vector) this.ref.invoke(this, $method_getDefaultMapNames_17,
                                                new Object[] { symbolClassName },
                                                2589134596463325219L);
            }
            // operations[17] is getDefaultMapNames.
            java.rmi.server.RemoteCall call = this.ref.newCall(this, operations, 17,
                                                               interfaceHash);
            try {
                ObjectOutput out = call.getOutputStream();
                out.writeObject(symbolClassName);
            } catch (java.io.IOException e) {
                throw new MarshalException("error marshalling arguments", e);
            }
            this.ref.invoke(call);
            Vector $result;
            try {
                java.io.ObjectInput in = call.getInputStream();
                // Rebuilds the returned Vector, or null if the remote side returned null.
                $result = (Vector) in.readObject();
            } catch (java.io.IOException e) {
                throw new UnmarshalException("error unmarshalling return", e);
            } catch (ClassNotFoundException e) {
                throw new UnmarshalException("error unmarshalling return", e);
            } finally {
                // Releases the call after the read.
                this.ref.done(call);
            }
            return $result;
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    
    /**
     * Forwards getLinkProperties, which identifies a link by its object id and the ids of its two
     * parents, and returns the remote Properties.
     */
    public Properties getLinkProperties(String linkObjectId, String parent1ObjectId,
                                        String parent2ObjectId)
            throws RemoteException {
        try {
            if (useNewInvoke) {
                // Reflective branch: the result is cast to Properties, and a null reply stays
                // null.
                return (Properties) this.ref.invoke(this, $method_getLinkProperties_18,
                                                    new Object[] { linkObjectId,
                                                                   parent1ObjectId,
                                                                   parent2ObjectId },
                                                    -4870555569916398286L);
            }
            // operations[18] is getLinkProperties.
            java.rmi.server.RemoteCall call =
                this.ref.newCall(this, operations, 18, interfaceHash);
            try {
                ObjectOutput out = call.getOutputStream();
                out.writeObject(linkObjectId);
                out.writeObject(parent1ObjectId);
                // The parent ids are written in order, parent1ObjectId then parent2ObjectId.
                out.writeObject(parent2ObjectId);
            } catch (java.io.IOException e) {
                throw new MarshalException("error marshalling arguments", e);
            }
            this.ref.invoke(call);
            Properties $result;
            try {
                java.io.ObjectInput in = call.getInputStream();
                // The reply is deserialized and cast to Properties; a reply of another type fails
                // here with ClassCastException.
                $result = (Properties) in.readObject();
            } catch (java.io.IOException e) {
                throw new UnmarshalException("error unmarshalling return", e);
            } catch (ClassNotFoundException e) {
                throw new UnmarshalException("error unmarshalling return", e);
            } finally {
                // Releases the call once the Properties have been read or the read has failed.
                this.ref.done(call);
            }
            return $result;
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    
    /**
     * Forwards getMapNames with a symbol class name and returns the remote Vector.
     */
    public Vector getMapNames(String symbolClassName)
            throws RemoteException {
        try {
            if (useNewInvoke) {
                // Reflective branch with the getMapNames Method and hash.
                return (Vector) this.ref.invoke(this, $method_getMapNames_19,
                                                new Object[] { symbolClassName },
                                                -8266112959388164003L);
            }
            // operations[19] is getMapNames.
            java.rmi.server.RemoteCall call = this.ref.newCall(this, operations, 19,
                                                               interfaceHash);
            try {
                ObjectOutput out = call.getOutputStream();
                out.writeObject(symbolClassName);
            } catch (java.io.IOException e) {
                throw new MarshalException("error marshalling arguments", e);
            }
            this.ref.invoke(call);
            Vector $result;
            try {
                java.io.ObjectInput in = call.getInputStream();
                // Reads and casts the Vector reply.
                $result = (Vector) in.readObject();
            } catch (java.io.IOException e) {
                throw new UnmarshalException("error unmarshalling return", e);
            } catch (ClassNotFoundException e) {
                throw new UnmarshalException("error unmarshalling return", e);
            } finally {
                this.ref.done(call);
            }
            return $result;
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    
    /**
     * Forwards getObject with a parent id and a child name. Because the declared return type is
     * Object, neither path applies a cast.
     */
    public Object getObject(String parentId, String childName)
            throws RemoteException {
        try {
            if (useNewInvoke) {
                // The reflective result is returned exactly as invoke gives it.
                return this.ref.invoke(this, $method_getObject_20,
                                       new Object[] { parentId, childName },
                                       7582523189070119571L);
            }
            // operations[20] is getObject.
            java.rmi.server.RemoteCall call =
                this.ref.newCall(this, operations, 20, interfaceHash);
            try {
                ObjectOutput out = call.getOutputStream();
                out.writeObject(parentId);
                out.writeObject(childName);
            } catch (java.io.IOException e) {
                throw new MarshalException("error marshalling arguments", e);
            }
            this.ref.invoke(call);
            Object $result;
            try {
                java.io.ObjectInput in = call.getInputStream();
                // Any serializable result, including null, is
                // passed back.
                $result = in.readObject();
            } catch (java.io.IOException e) {
                throw new UnmarshalException("error unmarshalling return", e);
            } catch (ClassNotFoundException e) {
                throw new UnmarshalException("error unmarshalling return", e);
            } finally {
                // Releases the call whether or not the object could be deserialized.
                this.ref.done(call);
            }
            return $result;
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            // getObject declares only RemoteException, so any other checked exception is wrapped.
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    
    /**
     * Forwards the two-argument getObjectNamesWithProps, a parent id plus matching Properties, and
     * returns the remote Vector. It declares only RemoteException.
     */
    public Vector getObjectNamesWithProps(String parentId, Properties props)
            throws RemoteException {
        try {
            if (useNewInvoke) {
                // Reflective branch with $method_getObjectNamesWithProps_21; the one-argument
                // overload uses _22 and a different hash.
                return (Vector) this.ref.invoke(this, $method_getObjectNamesWithProps_21,
                                                new Object[] { parentId, props },
                                                -5971835700402312279L);
            }
            // operations[21] is the (String, Properties) overload.
            java.rmi.server.RemoteCall call = this.ref.newCall(this, operations, 21,
                                                               interfaceHash);
            try {
                ObjectOutput out = call.getOutputStream();
                out.writeObject(parentId);
                // props is serialized in full as the second argument.
                out.writeObject(props);
            } catch (java.io.IOException e) {
                throw new MarshalException("error marshalling arguments", e);
            }
            this.ref.invoke(call);
            Vector $result;
            try {
                java.io.ObjectInput in = call.getInputStream();
                // Reads and casts the Vector reply.
                $result = (Vector) in.readObject();
            } catch (java.io.IOException e) {
                throw new UnmarshalException("error unmarshalling return", e);
            } catch (ClassNotFoundException e) {
                throw new UnmarshalException("error unmarshalling return", e);
            } finally {
                this.ref.done(call);
            }
            return $result;
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    
    /**
     * Forwards the one-argument getObjectNamesWithProps, looked up on CommonAPI. It additionally
     * lets UserTransactionException and NmsStorageException through.
     */
    public Vector getObjectNamesWithProps(Properties props)
            throws UserTransactionException, NmsStorageException, RemoteException {
        try {
            if (useNewInvoke) {
                // Reflective branch: the only argument is props, paired with the _22 Method.
                return (Vector) this.ref.invoke
                        (this, $method_getObjectNamesWithProps_22,
                         new Object[] { props }, 5605228135763525714L);
            }
            // operations[22] is the Properties-only overload, which sorts after the String-first
            // one.
            java.rmi.server.RemoteCall call = this.ref.newCall(this, operations, 22,
                                                               interfaceHash);
            try {
                ObjectOutput out = call.getOutputStream();
                out.writeObject(props);
            } catch (java.io.IOException e) {
                throw new MarshalException("error marshalling arguments", e);
            }
            this.ref.invoke(call);
            Vector $result;
            try {
                java.io.ObjectInput in = call.getInputStream();
                // Reads and casts the Vector reply.
                $result = (Vector) in.readObject();
            } catch (java.io.IOException e) {
                throw new UnmarshalException("error unmarshalling return", e);
            } catch (ClassNotFoundException e) {
                throw new UnmarshalException("error unmarshalling return", e);
            } finally {
                this.ref.done(call);
            }
            return $result;
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (UserTransactionException e) {
            // The two declared application exceptions are rethrown unchanged, just as in
            // getCompleteList().
            throw e;
        } catch (NmsStorageException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    
    /**
     * Forwards getObjects with a parent id, a class name and Properties, and returns the remote
     * Vector.
     */
    public Vector getObjects(String parentId, String className, Properties props)
            throws RemoteException {
        try {
            if (useNewInvoke) {
                // Reflective branch: three arguments in declaration order with the getObjects
                // hash.
                return (Vector) this.ref.invoke(this, $method_getObjects_23,
                                                new Object[] { parentId,
                                                               className,
                                                               props },
                                                -352275205214725932L);
            }
            // operations[23] is getObjects.
            java.rmi.server.RemoteCall call = this.ref.newCall(this, operations, 23,
                                                               interfaceHash);
            try {
                ObjectOutput out = call.getOutputStream();
                out.writeObject(parentId);
                out.writeObject(className);
                // props is written last, matching the third parameter in operations[23].
                out.writeObject(props);
            } catch (java.io.IOException e) {
                throw new MarshalException("error marshalling arguments", e);
            }
            this.ref.invoke(call);
            Vector $result;
            try {
                java.io.ObjectInput in = call.getInputStream();
                $result = (Vector) in.readObject();
            } catch (java.io.IOException e) {
                throw new UnmarshalException("error unmarshalling return", e);
            } catch (ClassNotFoundException e) {
                throw new UnmarshalException("error unmarshalling return", e);
            } finally {
                // Releases the call after the read.
                this.ref.done(call);
            }
            return $result;
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    
    /**
     * Forwards the one-argument getPropertiesOfObject, looked up on CommonAPI. It declares
     * UserTransactionException and NmsStorageException, and both are rethrown unchanged below.
     */
    public Properties getPropertiesOfObject(String objectId)
            throws UserTransactionException, NmsStorageException, RemoteException {
        try {
            if (useNewInvoke) {
                // Reflective branch with $method_getPropertiesOfObject_24; the result is cast to
                // Properties.
                return (Properties) this.ref.invoke
                        (this, $method_getPropertiesOfObject_24,
                         new Object[] { objectId }, -3623265860312733156L);
            }
            // operations[24] is the single-String overload.
            java.rmi.server.RemoteCall call = this.ref.newCall(this, operations, 24,
                                                               interfaceHash);
            try {
                ObjectOutput out = call.getOutputStream();
                out.writeObject(objectId);
            } catch (java.io.IOException e) {
                throw new MarshalException("error marshalling arguments", e);
            }
            this.ref.invoke(call);
            Properties $result;
            try {
                java.io.ObjectInput in = call.getInputStream();
                // Reads and casts the Properties reply.
                $result = (Properties) in.readObject();
            } catch (java.io.IOException e) {
                throw new UnmarshalException("error unmarshalling return", e);
            } catch (ClassNotFoundException e) {
                throw new UnmarshalException("error unmarshalling return", e);
            } finally {
                this.ref.done(call);
            }
            return $result;
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (UserTransactionException e) {
            // Declared application exception, rethrown unchanged before the catch-all clause can
            // wrap it.
            throw e;
        } catch (NmsStorageException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    
    /**
     * Forwards the two-argument getPropertiesOfObject, which adds a parent id and declares only
     * RemoteException.
     */
    public Properties getPropertiesOfObject(String objectId, String parentId)
            throws RemoteException {
        try {
            if (useNewInvoke) {
                // Reflective branch with $method_getPropertiesOfObject_25 and its own hash.
                return (Properties) this.ref.invoke
                        (this, $method_getPropertiesOfObject_25,
                         new Object[] { objectId, parentId },
                         974594675062946024L);
            }
            // operations[25] is the (String, String) overload.
            java.rmi.server.RemoteCall call =
                this.ref.newCall(this, operations, 25, interfaceHash);
            try {
                ObjectOutput out = call.getOutputStream();
                out.writeObject(objectId);
                out.writeObject(parentId);
            } catch (java.io.IOException e) {
                throw new MarshalException("error marshalling arguments", e);
            }
            this.ref.invoke(call);
            Properties $result;
            try {
                java.io.ObjectInput in = call.getInputStream();
                // Reads and casts the Properties reply.
                $result = (Properties) in.readObject();
            } catch (java.io.IOException e) {
                throw new UnmarshalException("error unmarshalling return", e);
            } catch (ClassNotFoundException e) {
                throw new UnmarshalException("error unmarshalling return", e);
            } finally {
                this.ref.done(call);
            }
            return $result;
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    
    /**
     * Forwards getSymbolNames with a map name and a symbol class name and returns the remote
     * Vector.
     */
    public Vector getSymbolNames(String mapName, String symbolClassName)
            throws RemoteException {
        try {
            if (useNewInvoke) {
                // Reflective branch with the getSymbolNames Method and hash.
                return (Vector) this.ref.invoke(this, $method_getSymbolNames_26,
                                                new Object[] { mapName,
                                                               symbolClassName },
                                                5759639665281525693L);
            }
            // operations[26] is getSymbolNames.
            java.rmi.server.RemoteCall call = this.ref.newCall(this, operations, 26,
                                                               interfaceHash);
            try {
                ObjectOutput out = call.getOutputStream();
                out.writeObject(mapName);
                out.writeObject(symbolClassName);
            } catch (java.io.IOException e) {
                throw new MarshalException("error marshalling arguments", e);
            }
            this.ref.invoke(call);
            Vector $result;
            try {
                java.io.ObjectInput in = call.getInputStream();
                // Reads and casts the Vector reply.
                $result = (Vector) in.readObject();
            } catch (java.io.IOException e) {
                throw new UnmarshalException("error unmarshalling return", e);
            } catch (ClassNotFoundException e) {
                throw new UnmarshalException("error unmarshalling return", e);
            } finally {
                this.ref.done(call);
            }
            return $result;
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    
    /**
     * Forwards getSymbolNamesAssociatedWithObject with a map name, an object id and a symbol class
     * name, and returns the remote Vector.
     */
    public Vector getSymbolNamesAssociatedWithObject(String mapName, String objectId,
                                                     String symbolClassName)
            throws RemoteException {
        try {
            if (useNewInvoke) {
                // Reflective branch with $method_getSymbolNamesAssociatedWithObject_27.
                return (Vector) this.ref.invoke(this,
                                                $method_getSymbolNamesAssociatedWithObject_27,
                                                new Object[] { mapName, objectId,
                                                               symbolClassName },
                                                8730495008017702427L);
            }
            // operations[27] is getSymbolNamesAssociatedWithObject.
            java.rmi.server.RemoteCall call = this.ref.newCall(this, operations, 27,
                                                               interfaceHash);
            try {
                ObjectOutput out = call.getOutputStream();
                out.writeObject(mapName);
                out.writeObject(objectId);
                // The three Strings are written in declaration order.
                out.writeObject(symbolClassName);
            } catch (java.io.IOException e) {
                throw new MarshalException("error marshalling arguments", e);
            }
            this.ref.invoke(call);
            Vector $result;
            try {
                java.io.ObjectInput in = call.getInputStream();
                $result = (Vector) in.readObject();
            } catch (java.io.IOException e) {
                throw new UnmarshalException("error unmarshalling return", e);
            } catch (ClassNotFoundException e) {
                throw new UnmarshalException("error unmarshalling return", e);
            } finally {
                // Releases the call after the read.
                this.ref.done(call);
            }
            return $result;
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    
    /**
     * Forwards getSymbolProperties with a map name and two symbol names, and returns the remote
     * Properties.
     */
    public Properties getSymbolProperties(String mapName, String symbolName1, String symbolName2)
            throws RemoteException {
        try {
            if (useNewInvoke) {
                // Reflective branch: the result is cast to Properties, and a null reply stays
                // null.
                return (Properties) this.ref.invoke(this, $method_getSymbolProperties_28,
                                                    new Object[] { mapName,
                                                                   symbolName1,
                                                                   symbolName2 },
                                                    -5609179067064500920L);
            }
            // operations[28] is getSymbolProperties.
            java.rmi.server.RemoteCall call =
                this.ref.newCall(this, operations, 28, interfaceHash);
            try {
                ObjectOutput out = call.getOutputStream();
                out.writeObject(mapName);
                out.writeObject(symbolName1);
                out.writeObject(symbolName2);
            } catch (java.io.IOException e) {
                throw new MarshalException("error marshalling arguments", e);
            }
            this.ref.invoke(call);
            Properties $result;
            try {
                java.io.ObjectInput in = call.getInputStream();
                // Reads and casts the Properties reply.
                $result = (Properties) in.readObject();
            } catch (java.io.IOException e) {
                throw new UnmarshalException("error unmarshalling return", e);
            } catch (ClassNotFoundException e) {
                throw new UnmarshalException("error unmarshalling return", e);
            } finally {
                this.ref.done(call);
            }
            return $result;
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    
    /**
     * Forwards updateContainer with a map name, a container name and new Properties, and returns
     * the remote boolean.
     */
    public boolean updateContainer(String mapName, String containerName, Properties props)
            throws RemoteException {
        try {
            if (useNewInvoke) {
                // Reflective branch; the Boolean reply is unboxed before returning.
                return ((Boolean) this.ref.invoke(this, $method_updateContainer_29,
                                                  new Object[] { mapName,
                                                                 containerName,
                                                                 props },
                                                  -512850666883099343L)).
                        booleanValue();
            }
            // operations[29] is updateContainer, the first of the update operations.
            java.rmi.server.RemoteCall call =
                this.ref.newCall(this, operations, 29, interfaceHash);
            try {
                ObjectOutput out = call.getOutputStream();
                out.writeObject(mapName);
                out.writeObject(containerName);
                out.writeObject(props);
            } catch (java.io.IOException e) {
                throw new MarshalException("error marshalling arguments", e);
            }
            this.ref.invoke(call);
            boolean $result;
            try {
                java.io.ObjectInput in = call.getInputStream();
                // Reads the primitive boolean reply.
                $result = in.readBoolean();
            } catch (java.io.IOException e) {
                throw new UnmarshalException("error unmarshalling return", e);
            } finally {
                this.ref.done(call);
            }
            return $result;
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    
    /**
     * Forwards updateGroup with a map name, a group name and Properties, and returns the remote
     * boolean.
     */
    public boolean updateGroup(String mapName, String groupName, Properties props)
            throws RemoteException {
        try {
            if (useNewInvoke) {
                // Reflective branch with the updateGroup Method and hash.
                return ((Boolean) this.ref.invoke(this, $method_updateGroup_30,
                                                  new Object[] { mapName,
                                                                 groupName,
                                                                 props }, 7510244216943275729L)).
                        booleanValue();
            }
            // operations[30] is updateGroup.
            java.rmi.server.RemoteCall call =
                this.ref.newCall(this, operations, 30, interfaceHash);
            try {
                ObjectOutput out = call.getOutputStream();
                out.writeObject(mapName);
                out.writeObject(groupName);
                out.writeObject(props);
            } catch (java.io.IOException e) {
                throw new MarshalException("error marshalling arguments", e);
            }
            this.ref.invoke(call);
            boolean $result;
            try {
                java.io.ObjectInput in = call.getInputStream();
                $result = in.readBoolean();
            } catch (java.io.IOException e) {
                throw new UnmarshalException("error unmarshalling return", e);
            } finally {
                // Releases the call after the boolean has been read or the read has failed.
                this.ref.done(call);
            }
            return $result;
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    
    /**
     * Forwards updateLink with a map name, one symbol name and Properties, and returns the remote
     * boolean.
     */
    public boolean updateLink(String mapName, String symbolName1, Properties props)
            throws RemoteException {
        try {
            if (useNewInvoke) {
                // Reflective branch with the updateLink Method and hash.
                return ((Boolean) this.ref.invoke(this, $method_updateLink_31,
                                                  new Object[] { mapName,
                                                                 symbolName1,
                                                                 props }, 9176652610343767162L)).
                        booleanValue();
            }
            // operations[31] is updateLink.
            java.rmi.server.RemoteCall call =
                this.ref.newCall(this, operations, 31, interfaceHash);
            try {
                ObjectOutput out = call.getOutputStream();
                out.writeObject(mapName);
                out.writeObject(symbolName1);
                out.writeObject(props);
            } catch (java.io.IOException e) {
                throw new MarshalException("error marshalling arguments", e);
            }
            this.ref.invoke(call);
            boolean $result;
            try {
                java.io.ObjectInput in = call.getInputStream();
                // Reads the boolean reply.
                $result = in.readBoolean();
            } catch (java.io.IOException e) {
                throw new UnmarshalException("error unmarshalling return", e);
            } finally {
                this.ref.done(call);
            }
            return $result;
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    
    /**
     * Three-argument updateMap. The overload below adds a second Properties.
     */
    public boolean updateMap(String mapName, String symbolName, Properties props)
            throws RemoteException {
        try {
            if (useNewInvoke) {
                // This Method and hash select the three-parameter updateMap; the four-parameter
                // one uses $method_updateMap_33.
                return ((Boolean) this.ref.invoke(this, $method_updateMap_32,
                                                  new Object[] { mapName,
                                                                 symbolName,
                                                                 props }, 1061812606163565765L)).
                        booleanValue();
            }
            // operations[32] is the three-argument updateMap.
            java.rmi.server.RemoteCall call =
                this.ref.newCall(this, operations, 32, interfaceHash);
            try {
                ObjectOutput out = call.getOutputStream();
                out.writeObject(mapName);
                out.writeObject(symbolName);
                out.writeObject(props);
            } catch (java.io.IOException e) {
                throw new MarshalException("error marshalling arguments", e);
            }
            this.ref.invoke(call);
            boolean $result;
            try {
                java.io.ObjectInput in = call.getInputStream();
                // Reads the boolean reply.
                $result = in.readBoolean();
            } catch (java.io.IOException e) {
                throw new UnmarshalException("error unmarshalling return", e);
            } finally {
                this.ref.done(call);
            }
            return $result;
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    
    /**
     * Four-argument updateMap, which sends parentProps and props as two separate serialized
     * objects.
     */
    public boolean updateMap(String oid, String symbolObjectId, Properties parentProps,
                             Properties props)
            throws RemoteException {
        try {
            if (useNewInvoke) {
                // Reflective branch with $method_updateMap_33 and its own hash.
                return ((Boolean) this.ref.invoke
                        (this, $method_updateMap_33,
                         new Object[] { oid, symbolObjectId, parentProps,
                                        props }, -6286905061122631742L)).
                        booleanValue();
            }
            // operations[33] is the four-argument updateMap.
            java.rmi.server.RemoteCall call =
                this.ref.newCall(this, operations, 33, interfaceHash);
            try {
                ObjectOutput out = call.getOutputStream();
                out.writeObject(oid);
                out.writeObject(symbolObjectId);
                out.writeObject(parentProps);
                // props is written after parentProps, matching the parameter order in
                // operations[33].
                out.writeObject(props);
            } catch (java.io.IOException e) {
                throw new MarshalException("error marshalling arguments", e);
            }
            this.ref.invoke(call);
            boolean $result;
            try {
                java.io.ObjectInput in = call.getInputStream();
                $result = in.readBoolean();
            } catch (java.io.IOException e) {
                throw new UnmarshalException("error unmarshalling return", e);
            } finally {
                // Releases the call after the read.
                this.ref.done(call);
            }
            return $result;
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    
    /**
     * Forwards updateSymbol with a map name, one symbol name and Properties, and returns the
     * remote boolean; it is the last entry in operations.
     */
    public boolean updateSymbol(String mapName, String symbolName1, Properties props)
            throws RemoteException {
        try {
            if (useNewInvoke) {
                // Reflective branch with the updateSymbol Method and hash.
                return ((Boolean) this.ref.invoke(this, $method_updateSymbol_34,
                                                  new Object[] { mapName,
                                                                 symbolName1,
                                                                 props }, -147719001835200686L)).
                        booleanValue();
            }
            // operations[34] is updateSymbol, the final index in the 35-entry table.
            java.rmi.server.RemoteCall call =
                this.ref.newCall(this, operations, 34, interfaceHash);
            try {
                ObjectOutput out = call.getOutputStream();
                out.writeObject(mapName);
                out.writeObject(symbolName1);
                out.writeObject(props);
            } catch (java.io.IOException e) {
                throw new MarshalException("error marshalling arguments", e);
            }
            this.ref.invoke(call);
            boolean $result;
            try {
                java.io.ObjectInput in = call.getInputStream();
                // Reads the boolean reply.
                $result = in.readBoolean();
            } catch (java.io.IOException e) {
                throw new UnmarshalException("error unmarshalling return", e);
            } finally {
                this.ref.done(call);
            }
            return $result;
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            // Any checked exception that is not a RemoteException is wrapped, because updateSymbol
            // declares no others.
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }
}
