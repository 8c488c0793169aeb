/*
 * Acts as the client-side RMI proxy for AuthorizationAdmin: each interface method packs its
 * arguments, sends them through the inherited RemoteRef held in ref, and returns the remote result
 * or rethrows the remote exception. Class initialization picks one of two call protocols for every
 * method at once. When the reflective lookups succeed, each call goes through ref.invoke with a
 * java.lang.reflect.Method and a per-method long hash. Otherwise each call opens a RemoteCall with
 * newCall, using an index into the operations table plus interfaceHash, writes the arguments,
 * invokes, reads any result and releases the call with done. The $method_* fields, the index
 * numbers, the operations entries and the hash literals must all stay aligned with the remote
 * interface. Exceptions are filtered alike everywhere: runtime and remote exceptions, and
 * AuthorizationException where declared, pass through, and any other checked exception is wrapped
 * in UnexpectedException.
 */
package com.adventnet.security.authorization;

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
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Final class that implements AuthorizationAdmin and Remote, so it can be handed out wherever the
 * interface is expected while every call is forwarded over the reference kept by RemoteStub. Each
 * public method here has one matching entry in operations and one $method_* field, and the suffix
 * number on that field equals the index the method passes to newCall.
 */
public final class AuthorizationAdminImpl_Stub
    extends RemoteStub
    implements AuthorizationAdmin, Remote
{
    /**
     * Fixed serial version for the stub's serialized form; RemoteStub is serializable, and
     * changing this number makes streams written with the old value fail to deserialize into this
     * class.
     */
    private static final long serialVersionUID = 2;
    
    /**
     * Written only in the static block and read by every remote method. True selects
     * ref.invoke(Remote, Method, Object[], long); false selects newCall with operations and
     * interfaceHash. It is never changed after class initialization, so all calls from one loaded
     * class use the same protocol.
     */
    private static boolean useNewInvoke;
    /**
     * Lazily filled Class caches used only by the static block: each is loaded through loadClass
     * the first time an expression needs it and reused afterwards, so String, for example, is
     * resolved once although it appears in dozens of parameter lists.
     */
    static Class remoteRefClass;
    static Class remoteClass;
    static Class methodClass;
    /**
     * Loaded by the name "[Ljava.lang.Object;", which is the form Class.forName accepts for the
     * Object[] array class, the third parameter type of the method-based invoke.
     */
    static Class objectArrayClass;
    static Class authorizationAdminClass;
    static Class stringClass;
    static Class viewObjectClass;
    static Class vectorClass;
    static Class authObserverClass;
    static Class objectClass;
    
    /**
     * Reflective handle for addOperation(String, String), read only on the method-based path. It
     * may stay null if a lookup fails partway through, but the catch then sets useNewInvoke to
     * false, so a null handle is never passed to invoke.
     */
    private static java.lang.reflect.Method $method_addOperation_0;
    
    // Use the method-based invoke protocol when RemoteRef.invoke(Remote, Method, Object[], long) exists.
    static {
	// getMethod throws NoSuchMethodException when RemoteRef has no invoke with these four
	// parameter types; control then jumps to the catch before useNewInvoke is ever set to true.
	try {
	    (remoteRefClass != null ? remoteRefClass : (remoteRefClass = loadClass("java.rmi.server.RemoteRef"))).getMethod("invoke", new Class[] { (remoteClass != null ? remoteClass : (remoteClass = loadClass("java.rmi.Remote"))), (methodClass != null ? methodClass : (methodClass = loadClass("java.lang.reflect.Method"))), (objectArrayClass != null ? objectArrayClass : (objectArrayClass = loadClass("[Ljava.lang.Object;"))), Long.TYPE });
	    // Set before the per-method lookups, so a NoSuchMethodException from any of them also
	    // reaches the catch and turns the flag back to false. For example, if the third lookup
	    // failed, $method_addOperation_0 and $method_assignOperationToView_1 would be filled, the
	    // rest left null, and every call would use the index path.
	    useNewInvoke = true;
	    // Each lookup names the method and its exact parameter types on AuthorizationAdmin; a type
	    // that differs from the interface signature, such as Vector where the interface has
	    // String, makes getMethod fail and sends the whole class to the index path.
	    $method_addOperation_0 = (authorizationAdminClass != null ? authorizationAdminClass : (authorizationAdminClass = loadClass("com.adventnet.security.authorization.AuthorizationAdmin"))).getMethod("addOperation", new Class[] { (stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))), (stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))) });
	    $method_assignOperationToView_1 = (authorizationAdminClass != null ? authorizationAdminClass : (authorizationAdminClass = loadClass("com.adventnet.security.authorization.AuthorizationAdmin"))).getMethod("assignOperationToView", new Class[] { (stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))), (viewObjectClass != null ? viewObjectClass : (viewObjectClass = loadClass("com.adventnet.security.authorization.AuthorizedViewObject"))) });
	    // Boolean.TYPE is the primitive boolean class, so this resolves the overload whose last
	    // parameter is boolean; Boolean.class would name a different signature and not be found.
	    $method_assignOperationToView_2 = (authorizationAdminClass != null ? authorizationAdminClass : (authorizationAdminClass = loadClass("com.adventnet.security.authorization.AuthorizationAdmin"))).getMethod("assignOperationToView", new Class[] { (stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))), (viewObjectClass != null ? viewObjectClass : (viewObjectClass = loadClass("com.adventnet.security.authorization.AuthorizedViewObject"))), Boolean.TYPE });
	    $method_assignOperationToView_3 = (authorizationAdminClass != null ? authorizationAdminClass : (authorizationAdminClass = loadClass("com.adventnet.security.authorization.AuthorizationAdmin"))).getMethod("assignOperationToView", new Class[] { (stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))), (stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))) });
	    $method_assignOperationToView_4 = (authorizationAdminClass != null ? authorizationAdminClass : (authorizationAdminClass = loadClass("com.adventnet.security.authorization.AuthorizationAdmin"))).getMethod("assignOperationToView", new Class[] { (stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))), (stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))), Boolean.TYPE });
	    $method_assignOperationToView_5 = (authorizationAdminClass != null ? authorizationAdminClass : (authorizationAdminClass = loadClass("com.adventnet.security.authorization.AuthorizationAdmin"))).getMethod("assignOperationToView", new Class[] { (vectorClass != null ? vectorClass : (vectorClass = loadClass("java.util.Vector"))), (viewObjectClass != null ? viewObjectClass : (viewObjectClass = loadClass("com.adventnet.security.authorization.AuthorizedViewObject"))) });
	    $method_assignOperationToView_6 = (authorizationAdminClass != null ? authorizationAdminClass : (authorizationAdminClass = loadClass("com.adventnet.security.authorization.AuthorizationAdmin"))).getMethod("assignOperationToView", new Class[] { (vectorClass != null ? vectorClass : (vectorClass = loadClass("java.util.Vector"))), (viewObjectClass != null ? viewObjectClass : (viewObjectClass = loadClass("com.adventnet.security.authorization.AuthorizedViewObject"))), Boolean.TYPE });
	    $method_assignOperationToView_7 = (authorizationAdminClass != null ? authorizationAdminClass : (authorizationAdminClass = loadClass("com.adventnet.security.authorization.AuthorizationAdmin"))).getMethod("assignOperationToView", new Class[] { (vectorClass != null ? vectorClass : (vectorClass = loadClass("java.util.Vector"))), (stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))) });
	    $method_assignOperationToView_8 = (authorizationAdminClass != null ? authorizationAdminClass : (authorizationAdminClass = loadClass("com.adventnet.security.authorization.AuthorizationAdmin"))).getMethod("assignOperationToView", new Class[] { (vectorClass != null ? vectorClass : (vectorClass = loadClass("java.util.Vector"))), (stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))), Boolean.TYPE });
	    $method_assignOperationToViewAndGroup_9 = (authorizationAdminClass != null ? authorizationAdminClass : (authorizationAdminClass = loadClass("com.adventnet.security.authorization.AuthorizationAdmin"))).getMethod("assignOperationToViewAndGroup", new Class[] { (stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))), (stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))), (stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))) });
	    $method_assignOperationToViewAndGroup_10 = (authorizationAdminClass != null ? authorizationAdminClass : (authorizationAdminClass = loadClass("com.adventnet.security.authorization.AuthorizationAdmin"))).getMethod("assignOperationToViewAndGroup", new Class[] { (stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))), (stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))), (stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))), Boolean.TYPE });
	    $method_assignUserToGroup_11 = (authorizationAdminClass != null ? authorizationAdminClass : (authorizationAdminClass = loadClass("com.adventnet.security.authorization.AuthorizationAdmin"))).getMethod("assignUserToGroup", new Class[] { (stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))), (stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))) });
	    $method_assignUserToGroup_12 = (authorizationAdminClass != null ? authorizationAdminClass : (authorizationAdminClass = loadClass("com.adventnet.security.authorization.AuthorizationAdmin"))).getMethod("assignUserToGroup", new Class[] { (stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))), (stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))), (stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))) });
	    $method_assignUserToGroup_13 = (authorizationAdminClass != null ? authorizationAdminClass : (authorizationAdminClass = loadClass("com.adventnet.security.authorization.AuthorizationAdmin"))).getMethod("assignUserToGroup", new Class[] { (stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))), (vectorClass != null ? vectorClass : (vectorClass = loadClass("java.util.Vector"))) });
	    $method_assignUserToGroup_14 = (authorizationAdminClass != null ? authorizationAdminClass : (authorizationAdminClass = loadClass("com.adventnet.security.authorization.AuthorizationAdmin"))).getMethod("assignUserToGroup", new Class[] { (vectorClass != null ? vectorClass : (vectorClass = loadClass("java.util.Vector"))), (stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))) });
	    $method_assignViewToGroup_15 = (authorizationAdminClass != null ? authorizationAdminClass : (authorizationAdminClass = loadClass("com.adventnet.security.authorization.AuthorizationAdmin"))).getMethod("assignViewToGroup", new Class[] { (stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))), (viewObjectClass != null ? viewObjectClass : (viewObjectClass = loadClass("com.adventnet.security.authorization.AuthorizedViewObject"))) });
	    $method_assignViewToGroup_16 = (authorizationAdminClass != null ? authorizationAdminClass : (authorizationAdminClass = loadClass("com.adventnet.security.authorization.AuthorizationAdmin"))).getMethod("assignViewToGroup", new Class[] { (stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))), (stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))) });
	    $method_assignViewToGroup_17 = (authorizationAdminClass != null ? authorizationAdminClass : (authorizationAdminClass = loadClass("com.adventnet.security.authorization.AuthorizationAdmin"))).getMethod("assignViewToGroup", new Class[] { (stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))), (stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))), (stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))) });
	    $method_assignViewToGroup_18 = (authorizationAdminClass != null ? authorizationAdminClass : (authorizationAdminClass = loadClass("com.adventnet.security.authorization.AuthorizationAdmin"))).getMethod("assignViewToGroup", new Class[] { (vectorClass != null ? vectorClass : (vectorClass = loadClass("java.util.Vector"))), (stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))) });
	    $method_changePassword_19 = (authorizationAdminClass != null ? authorizationAdminClass : (authorizationAdminClass = loadClass("com.adventnet.security.authorization.AuthorizationAdmin"))).getMethod("changePassword", new Class[] { (stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))), (stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))) });
	    $method_changePassword_20 = (authorizationAdminClass != null ? authorizationAdminClass : (authorizationAdminClass = loadClass("com.adventnet.security.authorization.AuthorizationAdmin"))).getMethod("changePassword", new Class[] { (stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))), (stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))), (stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))) });
	    $method_createAuthorizedView_21 = (authorizationAdminClass != null ? authorizationAdminClass : (authorizationAdminClass = loadClass("com.adventnet.security.authorization.AuthorizationAdmin"))).getMethod("createAuthorizedView", new Class[] { (viewObjectClass != null ? viewObjectClass : (viewObjectClass = loadClass("com.adventnet.security.authorization.AuthorizedViewObject"))) });
	    $method_createAuthorizedView_22 = (authorizationAdminClass != null ? authorizationAdminClass : (authorizationAdminClass = loadClass("com.adventnet.security.authorization.AuthorizationAdmin"))).getMethod("createAuthorizedView", new Class[] { (vectorClass != null ? vectorClass : (vectorClass = loadClass("java.util.Vector"))) });
	    $method_createUser_23 = (authorizationAdminClass != null ? authorizationAdminClass : (authorizationAdminClass = loadClass("com.adventnet.security.authorization.AuthorizationAdmin"))).getMethod("createUser", new Class[] { (stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))), (stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))) });
	    $method_createUser_24 = (authorizationAdminClass != null ? authorizationAdminClass : (authorizationAdminClass = loadClass("com.adventnet.security.authorization.AuthorizationAdmin"))).getMethod("createUser", new Class[] { (stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))), (stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))), (stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))) });
	    $method_createUserForOwner_25 = (authorizationAdminClass != null ? authorizationAdminClass : (authorizationAdminClass = loadClass("com.adventnet.security.authorization.AuthorizationAdmin"))).getMethod("createUserForOwner", new Class[] { (stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))), (stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))), (stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))) });
	    $method_createUserForOwner_26 = (authorizationAdminClass != null ? authorizationAdminClass : (authorizationAdminClass = loadClass("com.adventnet.security.authorization.AuthorizationAdmin"))).getMethod("createUserForOwner", new Class[] { (stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))), (stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))), (stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))), (stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))) });
	    $method_deRegisterFromAllUpdates_27 = (authorizationAdminClass != null ? authorizationAdminClass : (authorizationAdminClass = loadClass("com.adventnet.security.authorization.AuthorizationAdmin"))).getMethod("deRegisterFromAllUpdates", new Class[] { (authObserverClass != null ? authObserverClass : (authObserverClass = loadClass("com.adventnet.security.authorization.AuthObserver"))) });
	    $method_deRegisterFromOperationUpdates_28 = (authorizationAdminClass != null ? authorizationAdminClass : (authorizationAdminClass = loadClass("com.adventnet.security.authorization.AuthorizationAdmin"))).getMethod("deRegisterFromOperationUpdates", new Class[] { (authObserverClass != null ? authObserverClass : (authObserverClass = loadClass("com.adventnet.security.authorization.AuthObserver"))) });
	    $method_deRegisterFromUserUpdates_29 = (authorizationAdminClass != null ? authorizationAdminClass : (authorizationAdminClass = loadClass("com.adventnet.security.authorization.AuthorizationAdmin"))).getMethod("deRegisterFromUserUpdates", new Class[] { (authObserverClass != null ? authObserverClass : (authObserverClass = loadClass("com.adventnet.security.authorization.AuthObserver"))) });
	    $method_getAllAttributes_30 = (authorizationAdminClass != null ? authorizationAdminClass : (authorizationAdminClass = loadClass("com.adventnet.security.authorization.AuthorizationAdmin"))).getMethod("getAllAttributes", new Class[] { (stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))) });
	    $method_getAllGroupNames_31 = (authorizationAdminClass != null ? authorizationAdminClass : (authorizationAdminClass = loadClass("com.adventnet.security.authorization.AuthorizationAdmin"))).getMethod("getAllGroupNames", new Class[] { (stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))) });
	    // The empty Class array matches only the no-argument form of getAllGroups.
	    $method_getAllGroups_32 = (authorizationAdminClass != null ? authorizationAdminClass : (authorizationAdminClass = loadClass("com.adventnet.security.authorization.AuthorizationAdmin"))).getMethod("getAllGroups", new Class[] {  });
	    $method_getAllOperations_33 = (authorizationAdminClass != null ? authorizationAdminClass : (authorizationAdminClass = loadClass("com.adventnet.security.authorization.AuthorizationAdmin"))).getMethod("getAllOperations", new Class[] {  });
	    $method_getAllViewNames_34 = (authorizationAdminClass != null ? authorizationAdminClass : (authorizationAdminClass = loadClass("com.adventnet.security.authorization.AuthorizationAdmin"))).getMethod("getAllViewNames", new Class[] { (stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))) });
	    $method_getOperationsForView_35 = (authorizationAdminClass != null ? authorizationAdminClass : (authorizationAdminClass = loadClass("com.adventnet.security.authorization.AuthorizationAdmin"))).getMethod("getOperationsForView", new Class[] { (stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))) });
	    $method_getOperationsForViewInHash_36 = (authorizationAdminClass != null ? authorizationAdminClass : (authorizationAdminClass = loadClass("com.adventnet.security.authorization.AuthorizationAdmin"))).getMethod("getOperationsForViewInHash", new Class[] { (stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))) });
	    $method_getPasswordAge_37 = (authorizationAdminClass != null ? authorizationAdminClass : (authorizationAdminClass = loadClass("com.adventnet.security.authorization.AuthorizationAdmin"))).getMethod("getPasswordAge", new Class[] { (stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))) });
	    $method_getUserExpirationTime_38 = (authorizationAdminClass != null ? authorizationAdminClass : (authorizationAdminClass = loadClass("com.adventnet.security.authorization.AuthorizationAdmin"))).getMethod("getUserExpirationTime", new Class[] { (stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))) });
	    $method_getUsers_39 = (authorizationAdminClass != null ? authorizationAdminClass : (authorizationAdminClass = loadClass("com.adventnet.security.authorization.AuthorizationAdmin"))).getMethod("getUsers", new Class[] { (stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))) });
	    // objectClass is Object itself, so this matches init(Object) exactly, not an overload
	    // taking a narrower type.
	    $method_init_40 = (authorizationAdminClass != null ? authorizationAdminClass : (authorizationAdminClass = loadClass("com.adventnet.security.authorization.AuthorizationAdmin"))).getMethod("init", new Class[] { (objectClass != null ? objectClass : (objectClass = loadClass("java.lang.Object"))) });
	    $method_isUserNamePresent_41 = (authorizationAdminClass != null ? authorizationAdminClass : (authorizationAdminClass = loadClass("com.adventnet.security.authorization.AuthorizationAdmin"))).getMethod("isUserNamePresent", new Class[] { (stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))) });
	    $method_isUserNamePresent_42 = (authorizationAdminClass != null ? authorizationAdminClass : (authorizationAdminClass = loadClass("com.adventnet.security.authorization.AuthorizationAdmin"))).getMethod("isUserNamePresent", new Class[] { (stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))), (stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))) });
	    $method_registerForAllUpdates_43 = (authorizationAdminClass != null ? authorizationAdminClass : (authorizationAdminClass = loadClass("com.adventnet.security.authorization.AuthorizationAdmin"))).getMethod("registerForAllUpdates", new Class[] { (authObserverClass != null ? authObserverClass : (authObserverClass = loadClass("com.adventnet.security.authorization.AuthObserver"))) });
	    $method_registerForOperationUpdates_44 = (authorizationAdminClass != null ? authorizationAdminClass : (authorizationAdminClass = loadClass("com.adventnet.security.authorization.AuthorizationAdmin"))).getMethod("registerForOperationUpdates", new Class[] { (authObserverClass != null ? authObserverClass : (authObserverClass = loadClass("com.adventnet.security.authorization.AuthObserver"))) });
	    $method_registerForUserUpdates_45 = (authorizationAdminClass != null ? authorizationAdminClass : (authorizationAdminClass = loadClass("com.adventnet.security.authorization.AuthorizationAdmin"))).getMethod("registerForUserUpdates", new Class[] { (authObserverClass != null ? authObserverClass : (authObserverClass = loadClass("com.adventnet.security.authorization.AuthObserver"))) });
	    $method_removeAuthorizedView_46 = (authorizationAdminClass != null ? authorizationAdminClass : (authorizationAdminClass = loadClass("com.adventnet.security.authorization.AuthorizationAdmin"))).getMethod("removeAuthorizedView", new Class[] { (viewObjectClass != null ? viewObjectClass : (viewObjectClass = loadClass("com.adventnet.security.authorization.AuthorizedViewObject"))) });
	    $method_removeOperation_47 = (authorizationAdminClass != null ? authorizationAdminClass : (authorizationAdminClass = loadClass("com.adventnet.security.authorization.AuthorizationAdmin"))).getMethod("removeOperation", new Class[] { (stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))) });
	    $method_removeOperation_48 = (authorizationAdminClass != null ? authorizationAdminClass : (authorizationAdminClass = loadClass("com.adventnet.security.authorization.AuthorizationAdmin"))).getMethod("removeOperation", new Class[] { (stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))), (stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))) });
	    $method_removeOperation_49 = (authorizationAdminClass != null ? authorizationAdminClass : (authorizationAdminClass = loadClass("com.adventnet.security.authorization.AuthorizationAdmin"))).getMethod("removeOperation", new Class[] { (vectorClass != null ? vectorClass : (vectorClass = loadClass("java.util.Vector"))) });
	    $method_removeOperationFromView_50 = (authorizationAdminClass != null ? authorizationAdminClass : (authorizationAdminClass = loadClass("com.adventnet.security.authorization.AuthorizationAdmin"))).getMethod("removeOperationFromView", new Class[] { (stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))), (stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))) });
	    $method_removeOperationsFromView_51 = (authorizationAdminClass != null ? authorizationAdminClass : (authorizationAdminClass = loadClass("com.adventnet.security.authorization.AuthorizationAdmin"))).getMethod("removeOperationsFromView", new Class[] { (vectorClass != null ? vectorClass : (vectorClass = loadClass("java.util.Vector"))), (stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))) });
	    $method_removeOwnerFromGroup_52 = (authorizationAdminClass != null ? authorizationAdminClass : (authorizationAdminClass = loadClass("com.adventnet.security.authorization.AuthorizationAdmin"))).getMethod("removeOwnerFromGroup", new Class[] { (stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))) });
	    $method_removeOwnerFromGroup_53 = (authorizationAdminClass != null ? authorizationAdminClass : (authorizationAdminClass = loadClass("com.adventnet.security.authorization.AuthorizationAdmin"))).getMethod("removeOwnerFromGroup", new Class[] { (stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))), (stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))), (stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))) });
	    $method_removeOwnerFromUser_54 = (authorizationAdminClass != null ? authorizationAdminClass : (authorizationAdminClass = loadClass("com.adventnet.security.authorization.AuthorizationAdmin"))).getMethod("removeOwnerFromUser", new Class[] { (stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))) });
	    $method_removeOwnerFromUser_55 = (authorizationAdminClass != null ? authorizationAdminClass : (authorizationAdminClass = loadClass("com.adventnet.security.authorization.AuthorizationAdmin"))).getMethod("removeOwnerFromUser", new Class[] { (stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))), (stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))) });
	    $method_removeOwnerFromView_56 = (authorizationAdminClass != null ? authorizationAdminClass : (authorizationAdminClass = loadClass("com.adventnet.security.authorization.AuthorizationAdmin"))).getMethod("removeOwnerFromView", new Class[] { (stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))) });
	    $method_removeOwnerFromView_57 = (authorizationAdminClass != null ? authorizationAdminClass : (authorizationAdminClass = loadClass("com.adventnet.security.authorization.AuthorizationAdmin"))).getMethod("removeOwnerFromView", new Class[] { (stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))), (stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))), (stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))) });
	    $method_removeUser_58 = (authorizationAdminClass != null ? authorizationAdminClass : (authorizationAdminClass = loadClass("com.adventnet.security.authorization.AuthorizationAdmin"))).getMethod("removeUser", new Class[] { (stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))) });
	    $method_removeUser_59 = (authorizationAdminClass != null ? authorizationAdminClass : (authorizationAdminClass = loadClass("com.adventnet.security.authorization.AuthorizationAdmin"))).getMethod("removeUser", new Class[] { (stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))), Boolean.TYPE });
	    $method_removeUserFromGroup_60 = (authorizationAdminClass != null ? authorizationAdminClass : (authorizationAdminClass = loadClass("com.adventnet.security.authorization.AuthorizationAdmin"))).getMethod("removeUserFromGroup", new Class[] { (stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))), (stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))) });
	    $method_removeUserFromGroup_61 = (authorizationAdminClass != null ? authorizationAdminClass : (authorizationAdminClass = loadClass("com.adventnet.security.authorization.AuthorizationAdmin"))).getMethod("removeUserFromGroup", new Class[] { (stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))), (vectorClass != null ? vectorClass : (vectorClass = loadClass("java.util.Vector"))) });
	    $method_removeUserFromGroup_62 = (authorizationAdminClass != null ? authorizationAdminClass : (authorizationAdminClass = loadClass("com.adventnet.security.authorization.AuthorizationAdmin"))).getMethod("removeUserFromGroup", new Class[] { (vectorClass != null ? vectorClass : (vectorClass = loadClass("java.util.Vector"))), (stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))) });
	    $method_removeViewFromGroup_63 = (authorizationAdminClass != null ? authorizationAdminClass : (authorizationAdminClass = loadClass("com.adventnet.security.authorization.AuthorizationAdmin"))).getMethod("removeViewFromGroup", new Class[] { (stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))), (viewObjectClass != null ? viewObjectClass : (viewObjectClass = loadClass("com.adventnet.security.authorization.AuthorizedViewObject"))) });
	    $method_removeViewFromGroup_64 = (authorizationAdminClass != null ? authorizationAdminClass : (authorizationAdminClass = loadClass("com.adventnet.security.authorization.AuthorizationAdmin"))).getMethod("removeViewFromGroup", new Class[] { (stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))), (stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))) });
	    // Integer.TYPE is the primitive int class, matching setPasswordAge(String, int);
	    // Integer.class would not match.
	    $method_setPasswordAge_65 = (authorizationAdminClass != null ? authorizationAdminClass : (authorizationAdminClass = loadClass("com.adventnet.security.authorization.AuthorizationAdmin"))).getMethod("setPasswordAge", new Class[] { (stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))), Integer.TYPE });
	    $method_setUserExpirationTime_66 = (authorizationAdminClass != null ? authorizationAdminClass : (authorizationAdminClass = loadClass("com.adventnet.security.authorization.AuthorizationAdmin"))).getMethod("setUserExpirationTime", new Class[] { (stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))), Integer.TYPE });
	    $method_setUserStatus_67 = (authorizationAdminClass != null ? authorizationAdminClass : (authorizationAdminClass = loadClass("com.adventnet.security.authorization.AuthorizationAdmin"))).getMethod("setUserStatus", new Class[] { (stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))), (stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))) });
	    $method_updateXML_68 = (authorizationAdminClass != null ? authorizationAdminClass : (authorizationAdminClass = loadClass("com.adventnet.security.authorization.AuthorizationAdmin"))).getMethod("updateXML", new Class[] {  });
	} catch (NoSuchMethodException e) {
	    // Falling back here sends every method through newCall with operations and interfaceHash.
	    // A ClassNotFoundException inside loadClass is not caught here: it is rethrown as
	    // NoClassDefFoundError, an Error, which escapes the block and fails class initialization
	    // altogether.
	    useNewInvoke = false;
	}
    }
    
    /**
     * Leaves the inherited remote reference unset. Every method dereferences ref, so an instance
     * built this way must receive its reference, as RemoteObject deserialization supplies it,
     * before any call is made.
     */
    public AuthorizationAdminImpl_Stub() {
	super();
    }
    
    /**
     * Binds the stub to the given reference; all later calls use this RemoteRef for both
     * protocols. A null ref is accepted here but makes the first remote call fail with
     * NullPointerException.
     */
    public AuthorizationAdminImpl_Stub(final RemoteRef ref) {
	super(ref);
    }
    
    /**
     * Sends childOperation first and parentOperation second and returns nothing. On the method
     * path both travel in one Object array; on the index path they are written one after the other
     * into a RemoteCall opened with index 0, the addOperation entry in operations. The two-string
     * removeOperation below takes the parent first, the reverse of this order.
     */
    public void addOperation(final java.lang.String childOperation, final java.lang.String parentOperation) throws AuthorizationException, RemoteException {
	try {
	    // Chosen once at class load. Every method repeats this test, so a signature change must be
	    // made on both paths, in the $method_* lookup and in the operations entry alike.
	    if (useNewInvoke) {
		// The Object array holds the arguments in declaration order, and the long literal is this
		// method's hash, which must equal the hash the receiving side derives for the same
		// signature; a void method ignores the returned value.
		ref.invoke(this, $method_addOperation_0, new Object[] { childOperation, parentOperation }, 7026510219720959110L);
	    } else {
		// Index 0 selects operations[0] and interfaceHash identifies the whole interface; the
		// receiving side dispatches on these two values, so the index must match the method's
		// position in operations.
		final RemoteCall call = ref.newCall(this, operations, 0, interfaceHash);
		try {
		    // Arguments are serialized in parameter order and read back in that same order, so
		    // reordering these writes would hand each value to the wrong parameter with no error
		    // if both are strings.
		    final ObjectOutput out = call.getOutputStream();
		    out.writeObject(childOperation);
		    out.writeObject(parentOperation);
		} catch (final IOException e) {
		    // A serialization failure happens before anything is sent; MarshalException, itself a
		    // RemoteException, carries the IOException as its cause.
		    throw new MarshalException("error marshalling arguments", e);
		}
		// Sends the call and waits for the reply; an exception raised remotely is rethrown from
		// here.
		ref.invoke(call);
		// Releases the call after invoke returns normally; with no result to read, nothing sits
		// between invoke and done.
		ref.done(call);
	    }
	} catch (final RuntimeException e) {
	    // Unchecked exceptions, including a ClassCastException from unboxing, are rethrown
	    // unchanged. This clause must come before the catch of Exception or they would be wrapped.
	    throw e;
	} catch (final RemoteException e) {
	    // RemoteException passes through unchanged, including the MarshalException and
	    // UnmarshalException this method builds itself.
	    throw e;
	} catch (final AuthorizationException e) {
	    // The declared AuthorizationException reaches the caller as it was thrown.
	    throw e;
	} catch (final Exception e) {
	    // Any other checked exception is not declared by the method, so it is wrapped in
	    // UnexpectedException, a RemoteException, which the throws clause allows.
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    /**
     * Handle for assignOperationToView(String, AuthorizedViewObject); the suffix 1 is also its
     * index in operations.
     */
    private static java.lang.reflect.Method $method_assignOperationToView_1;
    
    /**
     * Sends the operation name and then the view object, index 1. The view object goes through
     * writeObject, so if it cannot be serialized the stream throws an IOException that surfaces as
     * MarshalException before anything reaches the remote side. A null view object is written as a
     * null reference.
     */
    public void assignOperationToView(final java.lang.String operationObj, final com.adventnet.security.authorization.AuthorizedViewObject authViewObj) throws AuthorizationException, RemoteException {
	try {
	    if (useNewInvoke) {
		ref.invoke(this, $method_assignOperationToView_1, new Object[] { operationObj, authViewObj }, -994329950748576780L);
	    } else {
		final RemoteCall call = ref.newCall(this, operations, 1, interfaceHash);
		try {
		    final ObjectOutput out = call.getOutputStream();
		    out.writeObject(operationObj);
		    out.writeObject(authViewObj);
		} catch (final IOException e) {
		    throw new MarshalException("error marshalling arguments", e);
		}
		ref.invoke(call);
		ref.done(call);
	    }
	} catch (final RuntimeException e) {
	    throw e;
	} catch (final RemoteException e) {
	    throw e;
	} catch (final AuthorizationException e) {
	    throw e;
	} catch (final Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    private static java.lang.reflect.Method $method_assignOperationToView_2;
    
    /**
     * Same as the two-argument form with allowOrDeny appended, index 2. The method path boxes the
     * flag with new Boolean because the argument array holds only objects; the index path writes
     * it as a primitive with writeBoolean, one byte after the two objects. For example, true
     * travels as a Boolean object on one path and as a single boolean value on the other.
     */
    public void assignOperationToView(final java.lang.String operationObj, final com.adventnet.security.authorization.AuthorizedViewObject authViewObj, final boolean allowOrDeny) throws AuthorizationException, RemoteException {
	try {
	    if (useNewInvoke) {
		ref.invoke(this, $method_assignOperationToView_2, new Object[] { operationObj, authViewObj, new Boolean(allowOrDeny) }, 52905247024736300L);
	    } else {
		final RemoteCall call = ref.newCall(this, operations, 2, interfaceHash);
		try {
		    final ObjectOutput out = call.getOutputStream();
		    out.writeObject(operationObj);
		    out.writeObject(authViewObj);
		    out.writeBoolean(allowOrDeny);
		} catch (final IOException e) {
		    throw new MarshalException("error marshalling arguments", e);
		}
		ref.invoke(call);
		ref.done(call);
	    }
	} catch (final RuntimeException e) {
	    throw e;
	} catch (final RemoteException e) {
	    throw e;
	} catch (final AuthorizationException e) {
	    throw e;
	} catch (final Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    private static java.lang.reflect.Method $method_assignOperationToView_3;
    
    /**
     * Both arguments are strings here, so the second one names the view instead of carrying a view
     * object. It uses index 3 and is told apart from the index 1 overload only by the parameter
     * types fixed in its operations entry and its hash.
     */
    public void assignOperationToView(final java.lang.String operationObj, final java.lang.String authViewObj) throws AuthorizationException, RemoteException {
	try {
	    if (useNewInvoke) {
		ref.invoke(this, $method_assignOperationToView_3, new Object[] { operationObj, authViewObj }, -6145373181227183181L);
	    } else {
		final RemoteCall call = ref.newCall(this, operations, 3, interfaceHash);
		try {
		    final ObjectOutput out = call.getOutputStream();
		    out.writeObject(operationObj);
		    out.writeObject(authViewObj);
		} catch (final IOException e) {
		    throw new MarshalException("error marshalling arguments", e);
		}
		ref.invoke(call);
		ref.done(call);
	    }
	} catch (final RuntimeException e) {
	    throw e;
	} catch (final RemoteException e) {
	    throw e;
	} catch (final AuthorizationException e) {
	    throw e;
	} catch (final Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    private static java.lang.reflect.Method $method_assignOperationToView_4;
    
    /**
     * String operation, String view name and a trailing boolean, index 4. The boolean is written
     * last with writeBoolean on the index path and boxed in the array on the method path; its
     * position after the two strings must match operations[4].
     */
    public void assignOperationToView(final java.lang.String operationObj, final java.lang.String authViewObj, final boolean allowOrDeny) throws AuthorizationException, RemoteException {
	try {
	    if (useNewInvoke) {
		ref.invoke(this, $method_assignOperationToView_4, new Object[] { operationObj, authViewObj, new Boolean(allowOrDeny) }, -3400241117747684247L);
	    } else {
		final RemoteCall call = ref.newCall(this, operations, 4, interfaceHash);
		try {
		    final ObjectOutput out = call.getOutputStream();
		    out.writeObject(operationObj);
		    out.writeObject(authViewObj);
		    out.writeBoolean(allowOrDeny);
		} catch (final IOException e) {
		    throw new MarshalException("error marshalling arguments", e);
		}
		ref.invoke(call);
		ref.done(call);
	    }
	} catch (final RuntimeException e) {
	    throw e;
	} catch (final RemoteException e) {
	    throw e;
	} catch (final AuthorizationException e) {
	    throw e;
	} catch (final Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    /**
     * Handle for the overload taking a Vector of operations and a view object, index 5.
     */
    private static java.lang.reflect.Method $method_assignOperationToView_5;
    
    /**
     * Sends a Vector of operations with a view object, index 5. The whole Vector is serialized
     * with one writeObject call, so every element must be serializable too; one bad element fails
     * the entire call with MarshalException before it is sent. An empty Vector is written and sent
     * like any other.
     */
    public void assignOperationToView(final java.util.Vector operationObj, final com.adventnet.security.authorization.AuthorizedViewObject authViewObj) throws AuthorizationException, RemoteException {
	try {
	    if (useNewInvoke) {
		ref.invoke(this, $method_assignOperationToView_5, new Object[] { operationObj, authViewObj }, -4322774351960851948L);
	    } else {
		final RemoteCall call = ref.newCall(this, operations, 5, interfaceHash);
		try {
		    final ObjectOutput out = call.getOutputStream();
		    out.writeObject(operationObj);
		    out.writeObject(authViewObj);
		} catch (final IOException e) {
		    throw new MarshalException("error marshalling arguments", e);
		}
		ref.invoke(call);
		ref.done(call);
	    }
	} catch (final RuntimeException e) {
	    throw e;
	} catch (final RemoteException e) {
	    throw e;
	} catch (final AuthorizationException e) {
	    throw e;
	} catch (final Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    private static java.lang.reflect.Method $method_assignOperationToView_6;
    
    /**
     * Vector of operations, view object and allowOrDeny, index 6. The flag follows the two
     * objects, boxed as Boolean on the method path and written with writeBoolean on the index
     * path.
     */
    public void assignOperationToView(final java.util.Vector operationObj, final com.adventnet.security.authorization.AuthorizedViewObject authViewObj, final boolean allowOrDeny) throws AuthorizationException, RemoteException {
	try {
	    if (useNewInvoke) {
		ref.invoke(this, $method_assignOperationToView_6, new Object[] { operationObj, authViewObj, new Boolean(allowOrDeny) }, 881919765217554706L);
	    } else {
		final RemoteCall call = ref.newCall(this, operations, 6, interfaceHash);
		try {
		    final ObjectOutput out = call.getOutputStream();
		    out.writeObject(operationObj);
		    out.writeObject(authViewObj);
		    out.writeBoolean(allowOrDeny);
		} catch (final IOException e) {
		    throw new MarshalException("error marshalling arguments", e);
		}
		ref.invoke(call);
		ref.done(call);
	    }
	} catch (final RuntimeException e) {
	    throw e;
	} catch (final RemoteException e) {
	    throw e;
	} catch (final AuthorizationException e) {
	    throw e;
	} catch (final Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    private static java.lang.reflect.Method $method_assignOperationToView_7;
    
    /**
     * Vector of operations with the view given by name, index 7. The position of the Vector and
     * the String is what separates this from the other two-argument overloads, so the write order
     * must stay Vector first.
     */
    public void assignOperationToView(final java.util.Vector operationObj, final java.lang.String authViewObj) throws AuthorizationException, RemoteException {
	try {
	    if (useNewInvoke) {
		ref.invoke(this, $method_assignOperationToView_7, new Object[] { operationObj, authViewObj }, 216348559833927814L);
	    } else {
		final RemoteCall call = ref.newCall(this, operations, 7, interfaceHash);
		try {
		    final ObjectOutput out = call.getOutputStream();
		    out.writeObject(operationObj);
		    out.writeObject(authViewObj);
		} catch (final IOException e) {
		    throw new MarshalException("error marshalling arguments", e);
		}
		ref.invoke(call);
		ref.done(call);
	    }
	} catch (final RuntimeException e) {
	    throw e;
	} catch (final RemoteException e) {
	    throw e;
	} catch (final AuthorizationException e) {
	    throw e;
	} catch (final Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    private static java.lang.reflect.Method $method_assignOperationToView_8;
    
    /**
     * Vector of operations, view name and allowOrDeny, index 8, the last assignOperationToView
     * overload; the boolean is written after both objects.
     */
    public void assignOperationToView(final java.util.Vector operationObj, final java.lang.String authViewObj, final boolean allowOrDeny) throws AuthorizationException, RemoteException {
	try {
	    if (useNewInvoke) {
		ref.invoke(this, $method_assignOperationToView_8, new Object[] { operationObj, authViewObj, new Boolean(allowOrDeny) }, 8460541655169968834L);
	    } else {
		final RemoteCall call = ref.newCall(this, operations, 8, interfaceHash);
		try {
		    final ObjectOutput out = call.getOutputStream();
		    out.writeObject(operationObj);
		    out.writeObject(authViewObj);
		    out.writeBoolean(allowOrDeny);
		} catch (final IOException e) {
		    throw new MarshalException("error marshalling arguments", e);
		}
		ref.invoke(call);
		ref.done(call);
	    }
	} catch (final RuntimeException e) {
	    throw e;
	} catch (final RemoteException e) {
	    throw e;
	} catch (final AuthorizationException e) {
	    throw e;
	} catch (final Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    /**
     * Handle for the three-string assignOperationToViewAndGroup, index 9.
     */
    private static java.lang.reflect.Method $method_assignOperationToViewAndGroup_9;
    
    /**
     * Sends operationObj, viewName and groupName in that order, index 9. All three are strings, so
     * swapping two writes would compile and send wrong data silently; the receiving side takes the
     * values by position only.
     */
    public void assignOperationToViewAndGroup(final java.lang.String operationObj, final java.lang.String viewName, final java.lang.String groupName) throws AuthorizationException, RemoteException {
	try {
	    if (useNewInvoke) {
		ref.invoke(this, $method_assignOperationToViewAndGroup_9, new Object[] { operationObj, viewName, groupName }, 7058952249103567783L);
	    } else {
		final RemoteCall call = ref.newCall(this, operations, 9, interfaceHash);
		try {
		    final ObjectOutput out = call.getOutputStream();
		    out.writeObject(operationObj);
		    out.writeObject(viewName);
		    out.writeObject(groupName);
		} catch (final IOException e) {
		    throw new MarshalException("error marshalling arguments", e);
		}
		ref.invoke(call);
		ref.done(call);
	    }
	} catch (final RuntimeException e) {
	    throw e;
	} catch (final RemoteException e) {
	    throw e;
	} catch (final AuthorizationException e) {
	    throw e;
	} catch (final Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    private static java.lang.reflect.Method $method_assignOperationToViewAndGroup_10;
    
    /**
     * The three-string form plus allowOrDeny, index 10. The boolean goes last, boxed on the method
     * path and written with writeBoolean on the index path.
     */
    public void assignOperationToViewAndGroup(final java.lang.String operationObj, final java.lang.String viewName, final java.lang.String groupName, final boolean allowOrDeny) throws AuthorizationException, RemoteException {
	try {
	    if (useNewInvoke) {
		ref.invoke(this, $method_assignOperationToViewAndGroup_10, new Object[] { operationObj, viewName, groupName, new Boolean(allowOrDeny) }, -6577201425900016176L);
	    } else {
		final RemoteCall call = ref.newCall(this, operations, 10, interfaceHash);
		try {
		    final ObjectOutput out = call.getOutputStream();
		    out.writeObject(operationObj);
		    out.writeObject(viewName);
		    out.writeObject(groupName);
		    out.writeBoolean(allowOrDeny);
		} catch (final IOException e) {
		    throw new MarshalException("error marshalling arguments", e);
		}
		ref.invoke(call);
		ref.done(call);
	    }
	} catch (final RuntimeException e) {
	    throw e;
	} catch (final RemoteException e) {
	    throw e;
	} catch (final AuthorizationException e) {
	    throw e;
	} catch (final Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    /**
     * Handle for the boolean-returning assignUserToGroup(String, String), index 11.
     */
    private static java.lang.reflect.Method $method_assignUserToGroup_11;
    
    /**
     * First of the methods here that return a value: userName then groupName are sent with index
     * 11, and the boolean reply is read back. Unlike the void methods, the index path keeps the
     * call open after invoke until the result is read, and releases it in a finally block.
     */
    public boolean assignUserToGroup(final java.lang.String userName, final java.lang.String groupName) throws AuthorizationException, RemoteException {
	try {
	    if (useNewInvoke) {
		// On the method path invoke returns the reply already unmarshalled, boxed as a Boolean for
		// this boolean method.
		Object $result = ref.invoke(this, $method_assignUserToGroup_11, new Object[] { userName, groupName }, -7959548175079788193L);
		// The cast and unboxing expect a Boolean; anything else would raise ClassCastException,
		// and a null would raise NullPointerException, both rethrown unchanged by the
		// runtime-exception clause.
		return ((Boolean) $result).booleanValue();
	    }
	    // No else is needed: the method path has already returned, so reaching this line means the
	    // index path is in use.
	    final RemoteCall call = ref.newCall(this, operations, 11, interfaceHash);
	    try {
		final ObjectOutput out = call.getOutputStream();
		out.writeObject(userName);
		out.writeObject(groupName);
	    } catch (final IOException e) {
		throw new MarshalException("error marshalling arguments", e);
	    }
	    // The reply becomes readable only after invoke returns; reading before this point would
	    // find no result in the stream.
	    ref.invoke(call);
	    boolean $result;
	    try {
		// readBoolean matches the primitive boolean return type; no class loading takes place,
		// which is why this method has no ClassNotFoundException clause.
		final ObjectInput in = call.getInputStream();
		$result = in.readBoolean();
	    } catch (final IOException e) {
		// A read failure after the remote call succeeded is reported as UnmarshalException, which
		// keeps it apart from the MarshalException raised while sending.
		throw new UnmarshalException("error unmarshalling return", e);
	    } finally {
		// done sits in finally so the call is released both after a good read and when reading
		// throws.
		ref.done(call);
	    }
	    return $result;
	} catch (final RuntimeException e) {
	    throw e;
	} catch (final RemoteException e) {
	    throw e;
	} catch (final AuthorizationException e) {
	    throw e;
	} catch (final Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    /**
     * Handle for assignUserToGroup(String, String, String), index 12.
     */
    private static java.lang.reflect.Method $method_assignUserToGroup_12;
    
    /**
     * Adds ownerName as a third string after userName and groupName, index 12. It returns the
     * remote boolean the same way as the two-argument form, read with readBoolean and released in
     * finally.
     */
    public boolean assignUserToGroup(final java.lang.String userName, final java.lang.String groupName, final java.lang.String ownerName) throws AuthorizationException, RemoteException {
	try {
	    if (useNewInvoke) {
		Object $result = ref.invoke(this, $method_assignUserToGroup_12, new Object[] { userName, groupName, ownerName }, 2007281283324490628L);
		return ((Boolean) $result).booleanValue();
	    }
	    final RemoteCall call = ref.newCall(this, operations, 12, interfaceHash);
	    try {
		final ObjectOutput out = call.getOutputStream();
		out.writeObject(userName);
		out.writeObject(groupName);
		out.writeObject(ownerName);
	    } catch (final IOException e) {
		throw new MarshalException("error marshalling arguments", e);
	    }
	    ref.invoke(call);
	    boolean $result;
	    try {
		final ObjectInput in = call.getInputStream();
		$result = in.readBoolean();
	    } catch (final IOException e) {
		throw new UnmarshalException("error unmarshalling return", e);
	    } finally {
		ref.done(call);
	    }
	    return $result;
	} catch (final RuntimeException e) {
	    throw e;
	} catch (final RemoteException e) {
	    throw e;
	} catch (final AuthorizationException e) {
	    throw e;
	} catch (final Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    private static java.lang.reflect.Method $method_assignUserToGroup_13;
    
    /**
     * Takes groupName first and a Vector of userNames second and returns a boolean, index 13. The
     * overload at index 14 takes the same two types in the opposite order and returns nothing, so
     * the argument order alone decides which remote method runs and whether a result is read.
     */
    public boolean assignUserToGroup(final java.lang.String groupName, final java.util.Vector userNames) throws AuthorizationException, RemoteException {
	try {
	    if (useNewInvoke) {
		Object $result = ref.invoke(this, $method_assignUserToGroup_13, new Object[] { groupName, userNames }, 6620912849214393837L);
		return ((Boolean) $result).booleanValue();
	    }
	    final RemoteCall call = ref.newCall(this, operations, 13, interfaceHash);
	    try {
		final ObjectOutput out = call.getOutputStream();
		out.writeObject(groupName);
		out.writeObject(userNames);
	    } catch (final IOException e) {
		throw new MarshalException("error marshalling arguments", e);
	    }
	    ref.invoke(call);
	    boolean $result;
	    try {
		final ObjectInput in = call.getInputStream();
		$result = in.readBoolean();
	    } catch (final IOException e) {
		throw new UnmarshalException("error unmarshalling return", e);
	    } finally {
		ref.done(call);
	    }
	    return $result;
	} catch (final RuntimeException e) {
	    throw e;
	} catch (final RemoteException e) {
	    throw e;
	} catch (final AuthorizationException e) {
	    throw e;
	} catch (final Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    private static java.lang.reflect.Method $method_assignUserToGroup_14;
    
    /**
     * Vector of userNames first and groupName second, index 14, void. Because nothing is returned,
     * the index path calls done right after invoke, unlike the boolean overload at index 13.
     */
    public void assignUserToGroup(final java.util.Vector userNames, final java.lang.String groupName) throws AuthorizationException, RemoteException {
	try {
	    if (useNewInvoke) {
		ref.invoke(this, $method_assignUserToGroup_14, new Object[] { userNames, groupName }, 201582180000731899L);
	    } else {
		final RemoteCall call = ref.newCall(this, operations, 14, interfaceHash);
		try {
		    final ObjectOutput out = call.getOutputStream();
		    out.writeObject(userNames);
		    out.writeObject(groupName);
		} catch (final IOException e) {
		    throw new MarshalException("error marshalling arguments", e);
		}
		ref.invoke(call);
		ref.done(call);
	    }
	} catch (final RuntimeException e) {
	    throw e;
	} catch (final RemoteException e) {
	    throw e;
	} catch (final AuthorizationException e) {
	    throw e;
	} catch (final Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    private static java.lang.reflect.Method $method_assignViewToGroup_15;
    
    /**
     * Writes groupName first and then the AuthorizedViewObject held in the parameter named
     * viewName, index 15. The two-string overload below takes the view first, so the group comes
     * first only in this form.
     */
    public void assignViewToGroup(final java.lang.String groupName, final com.adventnet.security.authorization.AuthorizedViewObject viewName) throws AuthorizationException, RemoteException {
	try {
	    if (useNewInvoke) {
		ref.invoke(this, $method_assignViewToGroup_15, new Object[] { groupName, viewName }, -7437289545696801261L);
	    } else {
		final RemoteCall call = ref.newCall(this, operations, 15, interfaceHash);
		try {
		    final ObjectOutput out = call.getOutputStream();
		    out.writeObject(groupName);
		    out.writeObject(viewName);
		} catch (final IOException e) {
		    throw new MarshalException("error marshalling arguments", e);
		}
		ref.invoke(call);
		ref.done(call);
	    }
	} catch (final RuntimeException e) {
	    throw e;
	} catch (final RemoteException e) {
	    throw e;
	} catch (final AuthorizationException e) {
	    throw e;
	} catch (final Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    private static java.lang.reflect.Method $method_assignViewToGroup_16;
    
    /**
     * Two strings, viewName first and groupName second, index 16: the reverse of the object
     * overload above. Both are strings, so swapping them in a caller would compile and send the
     * group name as the view.
     */
    public void assignViewToGroup(final java.lang.String viewName, final java.lang.String groupName) throws AuthorizationException, RemoteException {
	try {
	    if (useNewInvoke) {
		ref.invoke(this, $method_assignViewToGroup_16, new Object[] { viewName, groupName }, 7833758240250149141L);
	    } else {
		final RemoteCall call = ref.newCall(this, operations, 16, interfaceHash);
		try {
		    final ObjectOutput out = call.getOutputStream();
		    out.writeObject(viewName);
		    out.writeObject(groupName);
		} catch (final IOException e) {
		    throw new MarshalException("error marshalling arguments", e);
		}
		ref.invoke(call);
		ref.done(call);
	    }
	} catch (final RuntimeException e) {
	    throw e;
	} catch (final RemoteException e) {
	    throw e;
	} catch (final AuthorizationException e) {
	    throw e;
	} catch (final Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    private static java.lang.reflect.Method $method_assignViewToGroup_17;
    
    /**
     * viewName, groupName and ownerName, index 17, each written with writeObject in that order.
     */
    public void assignViewToGroup(final java.lang.String viewName, final java.lang.String groupName, final java.lang.String ownerName) throws AuthorizationException, RemoteException {
	try {
	    if (useNewInvoke) {
		ref.invoke(this, $method_assignViewToGroup_17, new Object[] { viewName, groupName, ownerName }, 3460101749102262106L);
	    } else {
		final RemoteCall call = ref.newCall(this, operations, 17, interfaceHash);
		try {
		    final ObjectOutput out = call.getOutputStream();
		    out.writeObject(viewName);
		    out.writeObject(groupName);
		    out.writeObject(ownerName);
		} catch (final IOException e) {
		    throw new MarshalException("error marshalling arguments", e);
		}
		ref.invoke(call);
		ref.done(call);
	    }
	} catch (final RuntimeException e) {
	    throw e;
	} catch (final RemoteException e) {
	    throw e;
	} catch (final AuthorizationException e) {
	    throw e;
	} catch (final Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    private static java.lang.reflect.Method $method_assignViewToGroup_18;
    
    /**
     * A Vector of viewNames followed by groupName, index 18. The Vector is serialized whole in one
     * writeObject call, so every element must be serializable.
     */
    public void assignViewToGroup(final java.util.Vector viewNames, final java.lang.String groupName) throws AuthorizationException, RemoteException {
	try {
	    if (useNewInvoke) {
		ref.invoke(this, $method_assignViewToGroup_18, new Object[] { viewNames, groupName }, 7281236963534238336L);
	    } else {
		final RemoteCall call = ref.newCall(this, operations, 18, interfaceHash);
		try {
		    final ObjectOutput out = call.getOutputStream();
		    out.writeObject(viewNames);
		    out.writeObject(groupName);
		} catch (final IOException e) {
		    throw new MarshalException("error marshalling arguments", e);
		}
		ref.invoke(call);
		ref.done(call);
	    }
	} catch (final RuntimeException e) {
	    throw e;
	} catch (final RemoteException e) {
	    throw e;
	} catch (final AuthorizationException e) {
	    throw e;
	} catch (final Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    /**
     * Handle for changePassword(String, String), index 19.
     */
    private static java.lang.reflect.Method $method_changePassword_19;
    
    /**
     * Sends userName and password, index 19, and returns the remote boolean. Both strings are
     * serialized with writeObject like any other argument; the result is read with readBoolean and
     * the call released in finally.
     */
    public boolean changePassword(final java.lang.String userName, final java.lang.String password) throws AuthorizationException, RemoteException {
	try {
	    if (useNewInvoke) {
		Object $result = ref.invoke(this, $method_changePassword_19, new Object[] { userName, password }, 1584002548852903308L);
		return ((Boolean) $result).booleanValue();
	    }
	    final RemoteCall call = ref.newCall(this, operations, 19, interfaceHash);
	    try {
		final ObjectOutput out = call.getOutputStream();
		out.writeObject(userName);
		out.writeObject(password);
	    } catch (final IOException e) {
		throw new MarshalException("error marshalling arguments", e);
	    }
	    ref.invoke(call);
	    boolean $result;
	    try {
		final ObjectInput in = call.getInputStream();
		$result = in.readBoolean();
	    } catch (final IOException e) {
		throw new UnmarshalException("error unmarshalling return", e);
	    } finally {
		ref.done(call);
	    }
	    return $result;
	} catch (final RuntimeException e) {
	    throw e;
	} catch (final RemoteException e) {
	    throw e;
	} catch (final AuthorizationException e) {
	    throw e;
	} catch (final Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    private static java.lang.reflect.Method $method_changePassword_20;
    
    /**
     * Three strings in the order userName, oldPasswd, newPasswd, index 20. Swapping the last two
     * would still compile, since both are strings, and send the new value as the old one.
     */
    public boolean changePassword(final java.lang.String userName, final java.lang.String oldPasswd, final java.lang.String newPasswd) throws AuthorizationException, RemoteException {
	try {
	    if (useNewInvoke) {
		Object $result = ref.invoke(this, $method_changePassword_20, new Object[] { userName, oldPasswd, newPasswd }, -1688237354007451210L);
		return ((Boolean) $result).booleanValue();
	    }
	    final RemoteCall call = ref.newCall(this, operations, 20, interfaceHash);
	    try {
		final ObjectOutput out = call.getOutputStream();
		out.writeObject(userName);
		out.writeObject(oldPasswd);
		out.writeObject(newPasswd);
	    } catch (final IOException e) {
		throw new MarshalException("error marshalling arguments", e);
	    }
	    ref.invoke(call);
	    boolean $result;
	    try {
		final ObjectInput in = call.getInputStream();
		$result = in.readBoolean();
	    } catch (final IOException e) {
		throw new UnmarshalException("error unmarshalling return", e);
	    } finally {
		ref.done(call);
	    }
	    return $result;
	} catch (final RuntimeException e) {
	    throw e;
	} catch (final RemoteException e) {
	    throw e;
	} catch (final AuthorizationException e) {
	    throw e;
	} catch (final Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    /**
     * Used only by the static block's Class caches. It turns ClassNotFoundException into
     * NoClassDefFoundError with the same message; being an Error, this escapes the
     * NoSuchMethodException catch, so a missing class stops class initialization instead of
     * quietly selecting the index path.
     */
    static Class loadClass(final String name) {
	try {
	    return Class.forName(name);
	} catch (ClassNotFoundException ex) {
	    throw new NoClassDefFoundError(ex.getMessage());
	}
    }
    private static java.lang.reflect.Method $method_createAuthorizedView_21;
    
    /**
     * Sends a single AuthorizedViewObject, index 21, with no result. The object must be
     * serializable for writeObject to succeed; a failure surfaces as MarshalException before the
     * call is sent.
     */
    public void createAuthorizedView(final com.adventnet.security.authorization.AuthorizedViewObject viewObj) throws AuthorizationException, RemoteException {
	try {
	    if (useNewInvoke) {
		ref.invoke(this, $method_createAuthorizedView_21, new Object[] { viewObj }, 5598165231880188736L);
	    } else {
		final RemoteCall call = ref.newCall(this, operations, 21, interfaceHash);
		try {
		    final ObjectOutput out = call.getOutputStream();
		    out.writeObject(viewObj);
		} catch (final IOException e) {
		    throw new MarshalException("error marshalling arguments", e);
		}
		ref.invoke(call);
		ref.done(call);
	    }
	} catch (final RuntimeException e) {
	    throw e;
	} catch (final RemoteException e) {
	    throw e;
	} catch (final AuthorizationException e) {
	    throw e;
	} catch (final Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    private static java.lang.reflect.Method $method_createAuthorizedView_22;
    
    /**
     * Takes a Vector in the parameter named viewObj, index 22. It is told apart from the index 21
     * overload only by its parameter type; the whole Vector and its elements are serialized in one
     * writeObject call.
     */
    public void createAuthorizedView(final java.util.Vector viewObj) throws AuthorizationException, RemoteException {
	try {
	    if (useNewInvoke) {
		ref.invoke(this, $method_createAuthorizedView_22, new Object[] { viewObj }, -2164998715884664967L);
	    } else {
		final RemoteCall call = ref.newCall(this, operations, 22, interfaceHash);
		try {
		    final ObjectOutput out = call.getOutputStream();
		    out.writeObject(viewObj);
		} catch (final IOException e) {
		    throw new MarshalException("error marshalling arguments", e);
		}
		ref.invoke(call);
		ref.done(call);
	    }
	} catch (final RuntimeException e) {
	    throw e;
	} catch (final RemoteException e) {
	    throw e;
	} catch (final AuthorizationException e) {
	    throw e;
	} catch (final Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    /**
     * Handle for createUser(String, String), index 23.
     */
    private static java.lang.reflect.Method $method_createUser_23;
    
    /**
     * Sends userName and password, index 23, and returns the remote boolean. On the method path
     * the result comes back boxed and is unboxed; on the index path it is read with readBoolean
     * before done.
     */
    public boolean createUser(final java.lang.String userName, final java.lang.String password) throws AuthorizationException, RemoteException {
	try {
	    if (useNewInvoke) {
		Object $result = ref.invoke(this, $method_createUser_23, new Object[] { userName, password }, -4432235302412423285L);
		return ((Boolean) $result).booleanValue();
	    }
	    final RemoteCall call = ref.newCall(this, operations, 23, interfaceHash);
	    try {
		final ObjectOutput out = call.getOutputStream();
		out.writeObject(userName);
		out.writeObject(password);
	    } catch (final IOException e) {
		throw new MarshalException("error marshalling arguments", e);
	    }
	    ref.invoke(call);
	    boolean $result;
	    try {
		final ObjectInput in = call.getInputStream();
		$result = in.readBoolean();
	    } catch (final IOException e) {
		throw new UnmarshalException("error unmarshalling return", e);
	    } finally {
		ref.done(call);
	    }
	    return $result;
	} catch (final RuntimeException e) {
	    throw e;
	} catch (final RemoteException e) {
	    throw e;
	} catch (final AuthorizationException e) {
	    throw e;
	} catch (final Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    private static java.lang.reflect.Method $method_createUser_24;
    
    /**
     * Adds encryptionType as a third string, index 24; the order is userName, password,
     * encryptionType, and all three are strings, so only their position tells them apart.
     */
    public boolean createUser(final java.lang.String userName, final java.lang.String password, final java.lang.String encryptionType) throws AuthorizationException, RemoteException {
	try {
	    if (useNewInvoke) {
		Object $result = ref.invoke(this, $method_createUser_24, new Object[] { userName, password, encryptionType }, -6991927184509147666L);
		return ((Boolean) $result).booleanValue();
	    }
	    final RemoteCall call = ref.newCall(this, operations, 24, interfaceHash);
	    try {
		final ObjectOutput out = call.getOutputStream();
		out.writeObject(userName);
		out.writeObject(password);
		out.writeObject(encryptionType);
	    } catch (final IOException e) {
		throw new MarshalException("error marshalling arguments", e);
	    }
	    ref.invoke(call);
	    boolean $result;
	    try {
		final ObjectInput in = call.getInputStream();
		$result = in.readBoolean();
	    } catch (final IOException e) {
		throw new UnmarshalException("error unmarshalling return", e);
	    } finally {
		ref.done(call);
	    }
	    return $result;
	} catch (final RuntimeException e) {
	    throw e;
	} catch (final RemoteException e) {
	    throw e;
	} catch (final AuthorizationException e) {
	    throw e;
	} catch (final Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    private static java.lang.reflect.Method $method_createUserForOwner_25;
    
    /**
     * userName, password and ownerName, index 25, with a boolean result. Note that the third
     * string is the owner here, while in createUser at index 24 the third string is the encryption
     * type.
     */
    public boolean createUserForOwner(final java.lang.String userName, final java.lang.String password, final java.lang.String ownerName) throws AuthorizationException, RemoteException {
	try {
	    if (useNewInvoke) {
		Object $result = ref.invoke(this, $method_createUserForOwner_25, new Object[] { userName, password, ownerName }, -2736303445807522395L);
		return ((Boolean) $result).booleanValue();
	    }
	    final RemoteCall call = ref.newCall(this, operations, 25, interfaceHash);
	    try {
		final ObjectOutput out = call.getOutputStream();
		out.writeObject(userName);
		out.writeObject(password);
		out.writeObject(ownerName);
	    } catch (final IOException e) {
		throw new MarshalException("error marshalling arguments", e);
	    }
	    ref.invoke(call);
	    boolean $result;
	    try {
		final ObjectInput in = call.getInputStream();
		$result = in.readBoolean();
	    } catch (final IOException e) {
		throw new UnmarshalException("error unmarshalling return", e);
	    } finally {
		ref.done(call);
	    }
	    return $result;
	} catch (final RuntimeException e) {
	    throw e;
	} catch (final RemoteException e) {
	    throw e;
	} catch (final AuthorizationException e) {
	    throw e;
	} catch (final Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    private static java.lang.reflect.Method $method_createUserForOwner_26;
    
    /**
     * Four strings in the order userName, password, encryptionType, ownerName, index 26. ownerName
     * is fourth here but third in the index 25 overload, so callers switching overloads must move
     * it.
     */
    public boolean createUserForOwner(final java.lang.String userName, final java.lang.String password, final java.lang.String encryptionType, final java.lang.String ownerName) throws AuthorizationException, RemoteException {
	try {
	    if (useNewInvoke) {
		Object $result = ref.invoke(this, $method_createUserForOwner_26, new Object[] { userName, password, encryptionType, ownerName }, -6984981312693184534L);
		return ((Boolean) $result).booleanValue();
	    }
	    final RemoteCall call = ref.newCall(this, operations, 26, interfaceHash);
	    try {
		final ObjectOutput out = call.getOutputStream();
		out.writeObject(userName);
		out.writeObject(password);
		out.writeObject(encryptionType);
		out.writeObject(ownerName);
	    } catch (final IOException e) {
		throw new MarshalException("error marshalling arguments", e);
	    }
	    ref.invoke(call);
	    boolean $result;
	    try {
		final ObjectInput in = call.getInputStream();
		$result = in.readBoolean();
	    } catch (final IOException e) {
		throw new UnmarshalException("error unmarshalling return", e);
	    } finally {
		ref.done(call);
	    }
	    return $result;
	} catch (final RuntimeException e) {
	    throw e;
	} catch (final RemoteException e) {
	    throw e;
	} catch (final AuthorizationException e) {
	    throw e;
	} catch (final Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    /**
     * Handle for deRegisterFromAllUpdates(AuthObserver), index 27.
     */
    private static java.lang.reflect.Method $method_deRegisterFromAllUpdates_27;
    
    /**
     * Sends the observer, index 27, and returns the remote boolean. This method declares only
     * RemoteException, so its catch list has no AuthorizationException clause: every checked
     * exception other than RemoteException is wrapped in UnexpectedException.
     */
    public boolean deRegisterFromAllUpdates(final com.adventnet.security.authorization.AuthObserver obs) throws RemoteException {
	try {
	    if (useNewInvoke) {
		Object $result = ref.invoke(this, $method_deRegisterFromAllUpdates_27, new Object[] { obs }, -7613204402229373165L);
		return ((Boolean) $result).booleanValue();
	    }
	    final RemoteCall call = ref.newCall(this, operations, 27, interfaceHash);
	    try {
		final ObjectOutput out = call.getOutputStream();
		out.writeObject(obs);
	    } catch (final IOException e) {
		throw new MarshalException("error marshalling arguments", e);
	    }
	    ref.invoke(call);
	    boolean $result;
	    try {
		final ObjectInput in = call.getInputStream();
		$result = in.readBoolean();
	    } catch (final IOException e) {
		throw new UnmarshalException("error unmarshalling return", e);
	    } finally {
		ref.done(call);
	    }
	    return $result;
	} catch (final RuntimeException e) {
	    throw e;
	} catch (final RemoteException e) {
	    throw e;
	} catch (final Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    private static java.lang.reflect.Method $method_deRegisterFromOperationUpdates_28;
    
    /**
     * Same shape as deRegisterFromAllUpdates with index 28: one observer in, one boolean out, only
     * RemoteException declared, and other checked exceptions wrapped.
     */
    public boolean deRegisterFromOperationUpdates(final com.adventnet.security.authorization.AuthObserver obs) throws RemoteException {
	try {
	    if (useNewInvoke) {
		Object $result = ref.invoke(this, $method_deRegisterFromOperationUpdates_28, new Object[] { obs }, -3100406760834187109L);
		return ((Boolean) $result).booleanValue();
	    }
	    final RemoteCall call = ref.newCall(this, operations, 28, interfaceHash);
	    try {
		final ObjectOutput out = call.getOutputStream();
		out.writeObject(obs);
	    } catch (final IOException e) {
		throw new MarshalException("error marshalling arguments", e);
	    }
	    ref.invoke(call);
	    boolean $result;
	    try {
		final ObjectInput in = call.getInputStream();
		$result = in.readBoolean();
	    } catch (final IOException e) {
		throw new UnmarshalException("error unmarshalling return", e);
	    } finally {
		ref.done(call);
	    }
	    return $result;
	} catch (final RuntimeException e) {
	    throw e;
	} catch (final RemoteException e) {
	    throw e;
	} catch (final Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    private static java.lang.reflect.Method $method_deRegisterFromUserUpdates_29;
    
    /**
     * Observer in, boolean out, index 29. Like the other register and deregister methods it
     * declares only RemoteException, so checked failures other than that are wrapped in
     * UnexpectedException.
     */
    public boolean deRegisterFromUserUpdates(final com.adventnet.security.authorization.AuthObserver obs) throws RemoteException {
	try {
	    if (useNewInvoke) {
		Object $result = ref.invoke(this, $method_deRegisterFromUserUpdates_29, new Object[] { obs }, -2435121308787613064L);
		return ((Boolean) $result).booleanValue();
	    }
	    final RemoteCall call = ref.newCall(this, operations, 29, interfaceHash);
	    try {
		final ObjectOutput out = call.getOutputStream();
		out.writeObject(obs);
	    } catch (final IOException e) {
		throw new MarshalException("error marshalling arguments", e);
	    }
	    ref.invoke(call);
	    boolean $result;
	    try {
		final ObjectInput in = call.getInputStream();
		$result = in.readBoolean();
	    } catch (final IOException e) {
		throw new UnmarshalException("error unmarshalling return", e);
	    } finally {
		ref.done(call);
	    }
	    return $result;
	} catch (final RuntimeException e) {
	    throw e;
	} catch (final RemoteException e) {
	    throw e;
	} catch (final Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    /**
     * Handle for getAllAttributes(String), index 30.
     */
    private static java.lang.reflect.Method $method_getAllAttributes_30;
    
    /**
     * Sends userName, index 30, and returns a Hashtable. Unlike the boolean methods, the reply is
     * read with readObject, which can need classes for the table and its contents; that is why a
     * separate ClassNotFoundException clause appears, mapped to the same UnmarshalException
     * message.
     */
    public java.util.Hashtable getAllAttributes(final java.lang.String userName) throws AuthorizationException, RemoteException {
	try {
	    if (useNewInvoke) {
		// The method path returns the Hashtable as an Object; the cast fails with
		// ClassCastException only if a different type comes back, and a null reply passes through
		// the cast as null.
		return (Hashtable) ref.invoke(this, $method_getAllAttributes_30, new Object[] { userName }, 6380028092123529798L);
	    }
	    final RemoteCall call = ref.newCall(this, operations, 30, interfaceHash);
	    try {
		final ObjectOutput out = call.getOutputStream();
		out.writeObject(userName);
	    } catch (final IOException e) {
		throw new MarshalException("error marshalling arguments", e);
	    }
	    ref.invoke(call);
	    java.util.Hashtable $result;
	    try {
		final ObjectInput in = call.getInputStream();
		// readObject may load the classes of the table's keys and values, so it can throw
		// ClassNotFoundException as well as IOException.
		$result = (java.util.Hashtable) in.readObject();
	    } catch (final IOException e) {
		throw new UnmarshalException("error unmarshalling return", e);
	    } catch (final ClassNotFoundException e) {
		// A class missing on this side is treated as an unmarshalling failure of the return value,
		// just like a stream error.
		throw new UnmarshalException("error unmarshalling return", e);
	    } finally {
		ref.done(call);
	    }
	    return $result;
	} catch (final RuntimeException e) {
	    throw e;
	} catch (final RemoteException e) {
	    throw e;
	} catch (final AuthorizationException e) {
	    throw e;
	} catch (final Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    private static java.lang.reflect.Method $method_getAllGroupNames_31;
    
    /**
     * Sends ownerName, index 31, and reads back a Vector with readObject. A null ownerName is
     * written as a null reference, and the cast on either path accepts a null reply.
     */
    public java.util.Vector getAllGroupNames(final java.lang.String ownerName) throws AuthorizationException, RemoteException {
	try {
	    if (useNewInvoke) {
		return (Vector) ref.invoke(this, $method_getAllGroupNames_31, new Object[] { ownerName }, -1653517810403752294L);
	    }
	    final RemoteCall call = ref.newCall(this, operations, 31, interfaceHash);
	    try {
		final ObjectOutput out = call.getOutputStream();
		out.writeObject(ownerName);
	    } catch (final IOException e) {
		throw new MarshalException("error marshalling arguments", e);
	    }
	    ref.invoke(call);
	    java.util.Vector $result;
	    try {
		final ObjectInput in = call.getInputStream();
		$result = (java.util.Vector) in.readObject();
	    } catch (final IOException e) {
		throw new UnmarshalException("error unmarshalling return", e);
	    } catch (final ClassNotFoundException e) {
		throw new UnmarshalException("error unmarshalling return", e);
	    } finally {
		ref.done(call);
	    }
	    return $result;
	} catch (final RuntimeException e) {
	    throw e;
	} catch (final RemoteException e) {
	    throw e;
	} catch (final AuthorizationException e) {
	    throw e;
	} catch (final Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    private static java.lang.reflect.Method $method_getAllGroups_32;
    
    /**
     * Takes no arguments, index 32, and returns a Vector. It shows the no-argument shape: no
     * argument array on the method path and no argument writes on the index path.
     */
    public java.util.Vector getAllGroups() throws AuthorizationException, RemoteException {
	try {
	    if (useNewInvoke) {
		// (Object[]) null passes no argument array; the cast types the null for the Object[]
		// parameter of invoke.
		return (Vector) ref.invoke(this, $method_getAllGroups_32, (Object[]) null, -2205396155700011391L);
	    }
	    // With no arguments, getOutputStream is never called and invoke follows newCall directly.
	    final RemoteCall call = ref.newCall(this, operations, 32, interfaceHash);
	    ref.invoke(call);
	    java.util.Vector $result;
	    try {
		final ObjectInput in = call.getInputStream();
		$result = (java.util.Vector) in.readObject();
	    } catch (final IOException e) {
		throw new UnmarshalException("error unmarshalling return", e);
	    } catch (final ClassNotFoundException e) {
		throw new UnmarshalException("error unmarshalling return", e);
	    } finally {
		ref.done(call);
	    }
	    return $result;
	} catch (final RuntimeException e) {
	    throw e;
	} catch (final RemoteException e) {
	    throw e;
	} catch (final AuthorizationException e) {
	    throw e;
	} catch (final Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    private static java.lang.reflect.Method $method_getAllOperations_33;
    
    /**
     * No arguments, index 33, Vector result; like getAllGroups it passes null for the arguments
     * and skips the output stream, then reads the reply with readObject and releases the call in
     * finally.
     */
    public java.util.Vector getAllOperations() throws AuthorizationException, RemoteException {
	try {
	    if (useNewInvoke) {
		return (Vector) ref.invoke(this, $method_getAllOperations_33, (Object[]) null, 1115435004587311422L);
	    }
	    final RemoteCall call = ref.newCall(this, operations, 33, interfaceHash);
	    ref.invoke(call);
	    java.util.Vector $result;
	    try {
		final ObjectInput in = call.getInputStream();
		$result = (java.util.Vector) in.readObject();
	    } catch (final IOException e) {
		throw new UnmarshalException("error unmarshalling return", e);
	    } catch (final ClassNotFoundException e) {
		throw new UnmarshalException("error unmarshalling return", e);
	    } finally {
		ref.done(call);
	    }
	    return $result;
	} catch (final RuntimeException e) {
	    throw e;
	} catch (final RemoteException e) {
	    throw e;
	} catch (final AuthorizationException e) {
	    throw e;
	} catch (final Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    private static java.lang.reflect.Method $method_getAllViewNames_34;
    
    /**
     * Sends ownerName, index 34, and returns a Vector read with readObject. As with the other
     * object results, both IOException and ClassNotFoundException during the read become
     * UnmarshalException, and done still runs.
     */
    public java.util.Vector getAllViewNames(final java.lang.String ownerName) throws AuthorizationException, RemoteException {
	try {
	    if (useNewInvoke) {
		return (Vector) ref.invoke(this, $method_getAllViewNames_34, new Object[] { ownerName }, -3677751162005252560L);
	    }
	    final RemoteCall call = ref.newCall(this, operations, 34, interfaceHash);
	    try {
		final ObjectOutput out = call.getOutputStream();
		out.writeObject(ownerName);
	    } catch (final IOException e) {
		throw new MarshalException("error marshalling arguments", e);
	    }
	    ref.invoke(call);
	    java.util.Vector $result;
	    try {
		final ObjectInput in = call.getInputStream();
		$result = (java.util.Vector) in.readObject();
	    } catch (final IOException e) {
		throw new UnmarshalException("error unmarshalling return", e);
	    } catch (final ClassNotFoundException e) {
		throw new UnmarshalException("error unmarshalling return", e);
	    } finally {
		ref.done(call);
	    }
	    return $result;
	} catch (final RuntimeException e) {
	    throw e;
	} catch (final RemoteException e) {
	    throw e;
	} catch (final AuthorizationException e) {
	    throw e;
	} catch (final Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    private static java.lang.reflect.Method $method_getOperationsForView_35;
    
    /**
     * Sends viewName, index 35, returns a Hashtable. The index path reads the table with
     * readObject after invoke and always reaches done through finally.
     */
    public java.util.Hashtable getOperationsForView(final java.lang.String viewName) throws AuthorizationException, RemoteException {
	try {
	    if (useNewInvoke) {
		return (Hashtable) ref.invoke(this, $method_getOperationsForView_35, new Object[] { viewName }, -1162877631863058142L);
	    }
	    final RemoteCall call = ref.newCall(this, operations, 35, interfaceHash);
	    try {
		final ObjectOutput out = call.getOutputStream();
		out.writeObject(viewName);
	    } catch (final IOException e) {
		throw new MarshalException("error marshalling arguments", e);
	    }
	    ref.invoke(call);
	    java.util.Hashtable $result;
	    try {
		final ObjectInput in = call.getInputStream();
		$result = (java.util.Hashtable) in.readObject();
	    } catch (final IOException e) {
		throw new UnmarshalException("error unmarshalling return", e);
	    } catch (final ClassNotFoundException e) {
		throw new UnmarshalException("error unmarshalling return", e);
	    } finally {
		ref.done(call);
	    }
	    return $result;
	} catch (final RuntimeException e) {
	    throw e;
	} catch (final RemoteException e) {
	    throw e;
	} catch (final AuthorizationException e) {
	    throw e;
	} catch (final Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    private static java.lang.reflect.Method $method_getOperationsForViewInHash_36;
    
    /**
     * Sends viewName, index 36, and returns a Hashtable; it is told apart from
     * getOperationsForView at index 35 only by its name, since the parameter and result types
     * match.
     */
    public java.util.Hashtable getOperationsForViewInHash(final java.lang.String viewName) throws AuthorizationException, RemoteException {
	try {
	    if (useNewInvoke) {
		return (Hashtable) ref.invoke(this, $method_getOperationsForViewInHash_36, new Object[] { viewName }, -4981618571888658817L);
	    }
	    final RemoteCall call = ref.newCall(this, operations, 36, interfaceHash);
	    try {
		final ObjectOutput out = call.getOutputStream();
		out.writeObject(viewName);
	    } catch (final IOException e) {
		throw new MarshalException("error marshalling arguments", e);
	    }
	    ref.invoke(call);
	    java.util.Hashtable $result;
	    try {
		final ObjectInput in = call.getInputStream();
		$result = (java.util.Hashtable) in.readObject();
	    } catch (final IOException e) {
		throw new UnmarshalException("error unmarshalling return", e);
	    } catch (final ClassNotFoundException e) {
		throw new UnmarshalException("error unmarshalling return", e);
	    } finally {
		ref.done(call);
	    }
	    return $result;
	} catch (final RuntimeException e) {
	    throw e;
	} catch (final RemoteException e) {
	    throw e;
	} catch (final AuthorizationException e) {
	    throw e;
	} catch (final Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    private static java.lang.reflect.Method $method_getPasswordAge_37;
    
    /**
     * Sends userName, index 37, and returns an int: boxed as Integer on the method path and read
     * with readInt on the index path.
     */
    public int getPasswordAge(final java.lang.String userName) throws AuthorizationException, RemoteException {
	try {
	    if (useNewInvoke) {
		Object $result = ref.invoke(this, $method_getPasswordAge_37, new Object[] { userName }, 1341638134884788992L);
		// Unboxing expects an Integer; a different type would raise ClassCastException and a null
		// would raise NullPointerException, both rethrown unchanged.
		return ((Integer) $result).intValue();
	    }
	    final RemoteCall call = ref.newCall(this, operations, 37, interfaceHash);
	    try {
		final ObjectOutput out = call.getOutputStream();
		out.writeObject(userName);
	    } catch (final IOException e) {
		throw new MarshalException("error marshalling arguments", e);
	    }
	    ref.invoke(call);
	    int $result;
	    try {
		final ObjectInput in = call.getInputStream();
		// readInt reads four bytes from the stream; a stream that ends early throws an IOException
		// reported as UnmarshalException.
		$result = in.readInt();
	    } catch (final IOException e) {
		throw new UnmarshalException("error unmarshalling return", e);
	    } finally {
		ref.done(call);
	    }
	    return $result;
	} catch (final RuntimeException e) {
	    throw e;
	} catch (final RemoteException e) {
	    throw e;
	} catch (final AuthorizationException e) {
	    throw e;
	} catch (final Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    private static java.lang.reflect.Method $method_getUserExpirationTime_38;
    
    /**
     * Sends userName, index 38, and returns an int, unboxed from Integer on the method path and
     * read with readInt on the index path; done runs in finally either way.
     */
    public int getUserExpirationTime(final java.lang.String userName) throws AuthorizationException, RemoteException {
	try {
	    if (useNewInvoke) {
		Object $result = ref.invoke(this, $method_getUserExpirationTime_38, new Object[] { userName }, -6458459392906577102L);
		return ((Integer) $result).intValue();
	    }
	    final RemoteCall call = ref.newCall(this, operations, 38, interfaceHash);
	    try {
		final ObjectOutput out = call.getOutputStream();
		out.writeObject(userName);
	    } catch (final IOException e) {
		throw new MarshalException("error marshalling arguments", e);
	    }
	    ref.invoke(call);
	    int $result;
	    try {
		final ObjectInput in = call.getInputStream();
		$result = in.readInt();
	    } catch (final IOException e) {
		throw new UnmarshalException("error unmarshalling return", e);
	    } finally {
		ref.done(call);
	    }
	    return $result;
	} catch (final RuntimeException e) {
	    throw e;
	} catch (final RemoteException e) {
	    throw e;
	} catch (final AuthorizationException e) {
	    throw e;
	} catch (final Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    private static java.lang.reflect.Method $method_getUsers_39;
    
    /**
     * Sends ownerName, index 39, returns a Vector. Reading uses readObject, so a missing class for
     * an element is reported as UnmarshalException.
     */
    public java.util.Vector getUsers(final java.lang.String ownerName) throws AuthorizationException, RemoteException {
	try {
	    if (useNewInvoke) {
		return (Vector) ref.invoke(this, $method_getUsers_39, new Object[] { ownerName }, -5349275409746486313L);
	    }
	    final RemoteCall call = ref.newCall(this, operations, 39, interfaceHash);
	    try {
		final ObjectOutput out = call.getOutputStream();
		out.writeObject(ownerName);
	    } catch (final IOException e) {
		throw new MarshalException("error marshalling arguments", e);
	    }
	    ref.invoke(call);
	    java.util.Vector $result;
	    try {
		final ObjectInput in = call.getInputStream();
		$result = (java.util.Vector) in.readObject();
	    } catch (final IOException e) {
		throw new UnmarshalException("error unmarshalling return", e);
	    } catch (final ClassNotFoundException e) {
		throw new UnmarshalException("error unmarshalling return", e);
	    } finally {
		ref.done(call);
	    }
	    return $result;
	} catch (final RuntimeException e) {
	    throw e;
	} catch (final RemoteException e) {
	    throw e;
	} catch (final AuthorizationException e) {
	    throw e;
	} catch (final Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    private static java.lang.reflect.Method $method_init_40;
    
    /**
     * Sends one argument of any type, index 40. Since the parameter is Object, the stream accepts
     * whatever serializable value is passed; a null dataobj is written as a null reference, while
     * an unserializable value fails with MarshalException before anything is sent.
     */
    public void init(final java.lang.Object dataobj) throws AuthorizationException, RemoteException {
	try {
	    if (useNewInvoke) {
		ref.invoke(this, $method_init_40, new Object[] { dataobj }, -5959005821997279769L);
	    } else {
		final RemoteCall call = ref.newCall(this, operations, 40, interfaceHash);
		try {
		    final ObjectOutput out = call.getOutputStream();
		    out.writeObject(dataobj);
		} catch (final IOException e) {
		    throw new MarshalException("error marshalling arguments", e);
		}
		ref.invoke(call);
		ref.done(call);
	    }
	} catch (final RuntimeException e) {
	    throw e;
	} catch (final RemoteException e) {
	    throw e;
	} catch (final AuthorizationException e) {
	    throw e;
	} catch (final Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    private static java.lang.reflect.Method $method_isUserNamePresent_41;
    
    /**
     * Sends userName, index 41, and returns the remote boolean, unboxed on the method path and
     * read with readBoolean on the index path.
     */
    public boolean isUserNamePresent(final java.lang.String userName) throws AuthorizationException, RemoteException {
	try {
	    if (useNewInvoke) {
		Object $result = ref.invoke(this, $method_isUserNamePresent_41, new Object[] { userName }, -7742039747412392296L);
		return ((Boolean) $result).booleanValue();
	    }
	    final RemoteCall call = ref.newCall(this, operations, 41, interfaceHash);
	    try {
		final ObjectOutput out = call.getOutputStream();
		out.writeObject(userName);
	    } catch (final IOException e) {
		throw new MarshalException("error marshalling arguments", e);
	    }
	    ref.invoke(call);
	    boolean $result;
	    try {
		final ObjectInput in = call.getInputStream();
		$result = in.readBoolean();
	    } catch (final IOException e) {
		throw new UnmarshalException("error unmarshalling return", e);
	    } finally {
		ref.done(call);
	    }
	    return $result;
	} catch (final RuntimeException e) {
	    throw e;
	} catch (final RemoteException e) {
	    throw e;
	} catch (final AuthorizationException e) {
	    throw e;
	} catch (final Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    private static java.lang.reflect.Method $method_isUserNamePresent_42;
    
    /**
     * Adds ownerName after userName, index 42; both are strings, so only their position
     * distinguishes them on the remote side.
     */
    public boolean isUserNamePresent(final java.lang.String userName, final java.lang.String ownerName) throws AuthorizationException, RemoteException {
	try {
	    if (useNewInvoke) {
		Object $result = ref.invoke(this, $method_isUserNamePresent_42, new Object[] { userName, ownerName }, 880290921336054800L);
		return ((Boolean) $result).booleanValue();
	    }
	    final RemoteCall call = ref.newCall(this, operations, 42, interfaceHash);
	    try {
		final ObjectOutput out = call.getOutputStream();
		out.writeObject(userName);
		out.writeObject(ownerName);
	    } catch (final IOException e) {
		throw new MarshalException("error marshalling arguments", e);
	    }
	    ref.invoke(call);
	    boolean $result;
	    try {
		final ObjectInput in = call.getInputStream();
		$result = in.readBoolean();
	    } catch (final IOException e) {
		throw new UnmarshalException("error unmarshalling return", e);
	    } finally {
		ref.done(call);
	    }
	    return $result;
	} catch (final RuntimeException e) {
	    throw e;
	} catch (final RemoteException e) {
	    throw e;
	} catch (final AuthorizationException e) {
	    throw e;
	} catch (final Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    private static java.lang.reflect.Method $method_registerForAllUpdates_43;
    
    /**
     * Sends the observer, index 43, returns a boolean. Like the deregister methods it declares
     * only RemoteException, so other checked exceptions reach the caller wrapped in
     * UnexpectedException.
     */
    public boolean registerForAllUpdates(final com.adventnet.security.authorization.AuthObserver obs) throws RemoteException {
	try {
	    if (useNewInvoke) {
		Object $result = ref.invoke(this, $method_registerForAllUpdates_43, new Object[] { obs }, -5912378436618146926L);
		return ((Boolean) $result).booleanValue();
	    }
	    final RemoteCall call = ref.newCall(this, operations, 43, interfaceHash);
	    try {
		final ObjectOutput out = call.getOutputStream();
		out.writeObject(obs);
	    } catch (final IOException e) {
		throw new MarshalException("error marshalling arguments", e);
	    }
	    ref.invoke(call);
	    boolean $result;
	    try {
		final ObjectInput in = call.getInputStream();
		$result = in.readBoolean();
	    } catch (final IOException e) {
		throw new UnmarshalException("error unmarshalling return", e);
	    } finally {
		ref.done(call);
	    }
	    return $result;
	} catch (final RuntimeException e) {
	    throw e;
	} catch (final RemoteException e) {
	    throw e;
	} catch (final Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    private static java.lang.reflect.Method $method_registerForOperationUpdates_44;
    
    /**
     * Observer in, boolean out, index 44; the same exception rules as registerForAllUpdates apply.
     */
    public boolean registerForOperationUpdates(final com.adventnet.security.authorization.AuthObserver obs) throws RemoteException {
	try {
	    if (useNewInvoke) {
		Object $result = ref.invoke(this, $method_registerForOperationUpdates_44, new Object[] { obs }, 840513959186992690L);
		return ((Boolean) $result).booleanValue();
	    }
	    final RemoteCall call = ref.newCall(this, operations, 44, interfaceHash);
	    try {
		final ObjectOutput out = call.getOutputStream();
		out.writeObject(obs);
	    } catch (final IOException e) {
		throw new MarshalException("error marshalling arguments", e);
	    }
	    ref.invoke(call);
	    boolean $result;
	    try {
		final ObjectInput in = call.getInputStream();
		$result = in.readBoolean();
	    } catch (final IOException e) {
		throw new UnmarshalException("error unmarshalling return", e);
	    } finally {
		ref.done(call);
	    }
	    return $result;
	} catch (final RuntimeException e) {
	    throw e;
	} catch (final RemoteException e) {
	    throw e;
	} catch (final Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    private static java.lang.reflect.Method $method_registerForUserUpdates_45;
    
    /**
     * Observer in, boolean out, index 45; only RemoteException is declared, so other checked
     * failures are wrapped in UnexpectedException.
     */
    public boolean registerForUserUpdates(final com.adventnet.security.authorization.AuthObserver obs) throws RemoteException {
	try {
	    if (useNewInvoke) {
		Object $result = ref.invoke(this, $method_registerForUserUpdates_45, new Object[] { obs }, -2213828867390898560L);
		return ((Boolean) $result).booleanValue();
	    }
	    final RemoteCall call = ref.newCall(this, operations, 45, interfaceHash);
	    try {
		final ObjectOutput out = call.getOutputStream();
		out.writeObject(obs);
	    } catch (final IOException e) {
		throw new MarshalException("error marshalling arguments", e);
	    }
	    ref.invoke(call);
	    boolean $result;
	    try {
		final ObjectInput in = call.getInputStream();
		$result = in.readBoolean();
	    } catch (final IOException e) {
		throw new UnmarshalException("error unmarshalling return", e);
	    } finally {
		ref.done(call);
	    }
	    return $result;
	} catch (final RuntimeException e) {
	    throw e;
	} catch (final RemoteException e) {
	    throw e;
	} catch (final Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    private static java.lang.reflect.Method $method_removeAuthorizedView_46;
    
    /**
     * Sends one AuthorizedViewObject, index 46, with no result; the object must be serializable,
     * and done follows invoke directly.
     */
    public void removeAuthorizedView(final com.adventnet.security.authorization.AuthorizedViewObject authorizedView) throws AuthorizationException, RemoteException {
	try {
	    if (useNewInvoke) {
		ref.invoke(this, $method_removeAuthorizedView_46, new Object[] { authorizedView }, -2888713280229742369L);
	    } else {
		final RemoteCall call = ref.newCall(this, operations, 46, interfaceHash);
		try {
		    final ObjectOutput out = call.getOutputStream();
		    out.writeObject(authorizedView);
		} catch (final IOException e) {
		    throw new MarshalException("error marshalling arguments", e);
		}
		ref.invoke(call);
		ref.done(call);
	    }
	} catch (final RuntimeException e) {
	    throw e;
	} catch (final RemoteException e) {
	    throw e;
	} catch (final AuthorizationException e) {
	    throw e;
	} catch (final Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    private static java.lang.reflect.Method $method_removeOperation_47;
    
    /**
     * Sends a single operation name, index 47; the one-string form of removeOperation, told apart
     * from the two-string and Vector forms by its parameter list.
     */
    public void removeOperation(final java.lang.String operationName) throws AuthorizationException, RemoteException {
	try {
	    if (useNewInvoke) {
		ref.invoke(this, $method_removeOperation_47, new Object[] { operationName }, 7720367580881125215L);
	    } else {
		final RemoteCall call = ref.newCall(this, operations, 47, interfaceHash);
		try {
		    final ObjectOutput out = call.getOutputStream();
		    out.writeObject(operationName);
		} catch (final IOException e) {
		    throw new MarshalException("error marshalling arguments", e);
		}
		ref.invoke(call);
		ref.done(call);
	    }
	} catch (final RuntimeException e) {
	    throw e;
	} catch (final RemoteException e) {
	    throw e;
	} catch (final AuthorizationException e) {
	    throw e;
	} catch (final Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    private static java.lang.reflect.Method $method_removeOperation_48;
    
    /**
     * Writes parentOperation first and childObj second, index 48. This is the reverse of
     * addOperation, which takes the child first, so callers pairing the two must swap the
     * arguments.
     */
    public void removeOperation(final java.lang.String parentOperation, final java.lang.String childObj) throws AuthorizationException, RemoteException {
	try {
	    if (useNewInvoke) {
		ref.invoke(this, $method_removeOperation_48, new Object[] { parentOperation, childObj }, -6402522373404116484L);
	    } else {
		final RemoteCall call = ref.newCall(this, operations, 48, interfaceHash);
		try {
		    final ObjectOutput out = call.getOutputStream();
		    out.writeObject(parentOperation);
		    out.writeObject(childObj);
		} catch (final IOException e) {
		    throw new MarshalException("error marshalling arguments", e);
		}
		ref.invoke(call);
		ref.done(call);
	    }
	} catch (final RuntimeException e) {
	    throw e;
	} catch (final RemoteException e) {
	    throw e;
	} catch (final AuthorizationException e) {
	    throw e;
	} catch (final Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    private static java.lang.reflect.Method $method_removeOperation_49;
    
    /**
     * Sends a Vector of operation names, index 49; the whole Vector is serialized in one
     * writeObject, and an empty Vector is still sent.
     */
    public void removeOperation(final java.util.Vector operationNames) throws AuthorizationException, RemoteException {
	try {
	    if (useNewInvoke) {
		ref.invoke(this, $method_removeOperation_49, new Object[] { operationNames }, 1551240631519402770L);
	    } else {
		final RemoteCall call = ref.newCall(this, operations, 49, interfaceHash);
		try {
		    final ObjectOutput out = call.getOutputStream();
		    out.writeObject(operationNames);
		} catch (final IOException e) {
		    throw new MarshalException("error marshalling arguments", e);
		}
		ref.invoke(call);
		ref.done(call);
	    }
	} catch (final RuntimeException e) {
	    throw e;
	} catch (final RemoteException e) {
	    throw e;
	} catch (final AuthorizationException e) {
	    throw e;
	} catch (final Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    private static java.lang.reflect.Method $method_removeOperationFromView_50;
    
    /**
     * Removes one operation by name from a view: operationName then viewName, index 50. The plural
     * removeOperationsFromView below is a separate method taking a Vector.
     */
    public void removeOperationFromView(final java.lang.String operationName, final java.lang.String viewName) throws AuthorizationException, RemoteException {
	try {
	    if (useNewInvoke) {
		ref.invoke(this, $method_removeOperationFromView_50, new Object[] { operationName, viewName }, 5866894895998419448L);
	    } else {
		final RemoteCall call = ref.newCall(this, operations, 50, interfaceHash);
		try {
		    final ObjectOutput out = call.getOutputStream();
		    out.writeObject(operationName);
		    out.writeObject(viewName);
		} catch (final IOException e) {
		    throw new MarshalException("error marshalling arguments", e);
		}
		ref.invoke(call);
		ref.done(call);
	    }
	} catch (final RuntimeException e) {
	    throw e;
	} catch (final RemoteException e) {
	    throw e;
	} catch (final AuthorizationException e) {
	    throw e;
	} catch (final Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    private static java.lang.reflect.Method $method_removeOperationsFromView_51;
    
    /**
     * Vector of operationNames followed by viewName, index 51; the Vector is written whole, so
     * each element must be serializable.
     */
    public void removeOperationsFromView(final java.util.Vector operationNames, final java.lang.String viewName) throws AuthorizationException, RemoteException {
	try {
	    if (useNewInvoke) {
		ref.invoke(this, $method_removeOperationsFromView_51, new Object[] { operationNames, viewName }, -8330578188224318235L);
	    } else {
		final RemoteCall call = ref.newCall(this, operations, 51, interfaceHash);
		try {
		    final ObjectOutput out = call.getOutputStream();
		    out.writeObject(operationNames);
		    out.writeObject(viewName);
		} catch (final IOException e) {
		    throw new MarshalException("error marshalling arguments", e);
		}
		ref.invoke(call);
		ref.done(call);
	    }
	} catch (final RuntimeException e) {
	    throw e;
	} catch (final RemoteException e) {
	    throw e;
	} catch (final AuthorizationException e) {
	    throw e;
	} catch (final Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    private static java.lang.reflect.Method $method_removeOwnerFromGroup_52;
    
    /**
     * Sends only ownerName, index 52; the three-string overload below adds a group and a member
     * around it.
     */
    public void removeOwnerFromGroup(final java.lang.String ownerName) throws AuthorizationException, RemoteException {
	try {
	    if (useNewInvoke) {
		ref.invoke(this, $method_removeOwnerFromGroup_52, new Object[] { ownerName }, -8176455615040627170L);
	    } else {
		final RemoteCall call = ref.newCall(this, operations, 52, interfaceHash);
		try {
		    final ObjectOutput out = call.getOutputStream();
		    out.writeObject(ownerName);
		} catch (final IOException e) {
		    throw new MarshalException("error marshalling arguments", e);
		}
		ref.invoke(call);
		ref.done(call);
	    }
	} catch (final RuntimeException e) {
	    throw e;
	} catch (final RemoteException e) {
	    throw e;
	} catch (final AuthorizationException e) {
	    throw e;
	} catch (final Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    private static java.lang.reflect.Method $method_removeOwnerFromGroup_53;
    
    /**
     * Writes groupName, ownerName and memberName in that order, index 53. All three are strings,
     * so swapping two in a caller compiles and sends wrong values.
     */
    public void removeOwnerFromGroup(final java.lang.String groupName, final java.lang.String ownerName, final java.lang.String memberName) throws AuthorizationException, RemoteException {
	try {
	    if (useNewInvoke) {
		ref.invoke(this, $method_removeOwnerFromGroup_53, new Object[] { groupName, ownerName, memberName }, 8975474659271606953L);
	    } else {
		final RemoteCall call = ref.newCall(this, operations, 53, interfaceHash);
		try {
		    final ObjectOutput out = call.getOutputStream();
		    out.writeObject(groupName);
		    out.writeObject(ownerName);
		    out.writeObject(memberName);
		} catch (final IOException e) {
		    throw new MarshalException("error marshalling arguments", e);
		}
		ref.invoke(call);
		ref.done(call);
	    }
	} catch (final RuntimeException e) {
	    throw e;
	} catch (final RemoteException e) {
	    throw e;
	} catch (final AuthorizationException e) {
	    throw e;
	} catch (final Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    private static java.lang.reflect.Method $method_removeOwnerFromUser_54;
    
    /**
     * Sends only ownerName, index 54, with no result.
     */
    public void removeOwnerFromUser(final java.lang.String ownerName) throws AuthorizationException, RemoteException {
	try {
	    if (useNewInvoke) {
		ref.invoke(this, $method_removeOwnerFromUser_54, new Object[] { ownerName }, 1487918372958070585L);
	    } else {
		final RemoteCall call = ref.newCall(this, operations, 54, interfaceHash);
		try {
		    final ObjectOutput out = call.getOutputStream();
		    out.writeObject(ownerName);
		} catch (final IOException e) {
		    throw new MarshalException("error marshalling arguments", e);
		}
		ref.invoke(call);
		ref.done(call);
	    }
	} catch (final RuntimeException e) {
	    throw e;
	} catch (final RemoteException e) {
	    throw e;
	} catch (final AuthorizationException e) {
	    throw e;
	} catch (final Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    private static java.lang.reflect.Method $method_removeOwnerFromUser_55;
    
    /**
     * userName first, then ownerName, index 55; both are strings, so only position tells them
     * apart.
     */
    public void removeOwnerFromUser(final java.lang.String userName, final java.lang.String ownerName) throws AuthorizationException, RemoteException {
	try {
	    if (useNewInvoke) {
		ref.invoke(this, $method_removeOwnerFromUser_55, new Object[] { userName, ownerName }, -2749849743631941296L);
	    } else {
		final RemoteCall call = ref.newCall(this, operations, 55, interfaceHash);
		try {
		    final ObjectOutput out = call.getOutputStream();
		    out.writeObject(userName);
		    out.writeObject(ownerName);
		} catch (final IOException e) {
		    throw new MarshalException("error marshalling arguments", e);
		}
		ref.invoke(call);
		ref.done(call);
	    }
	} catch (final RuntimeException e) {
	    throw e;
	} catch (final RemoteException e) {
	    throw e;
	} catch (final AuthorizationException e) {
	    throw e;
	} catch (final Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    private static java.lang.reflect.Method $method_removeOwnerFromView_56;
    
    /**
     * Sends only ownerName, index 56, void.
     */
    public void removeOwnerFromView(final java.lang.String ownerName) throws AuthorizationException, RemoteException {
	try {
	    if (useNewInvoke) {
		ref.invoke(this, $method_removeOwnerFromView_56, new Object[] { ownerName }, -9139955693945024415L);
	    } else {
		final RemoteCall call = ref.newCall(this, operations, 56, interfaceHash);
		try {
		    final ObjectOutput out = call.getOutputStream();
		    out.writeObject(ownerName);
		} catch (final IOException e) {
		    throw new MarshalException("error marshalling arguments", e);
		}
		ref.invoke(call);
		ref.done(call);
	    }
	} catch (final RuntimeException e) {
	    throw e;
	} catch (final RemoteException e) {
	    throw e;
	} catch (final AuthorizationException e) {
	    throw e;
	} catch (final Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    private static java.lang.reflect.Method $method_removeOwnerFromView_57;
    
    /**
     * viewName, ownerName and memberName in that order, index 57, matching the layout of
     * removeOwnerFromGroup at index 53 with a view in place of the group.
     */
    public void removeOwnerFromView(final java.lang.String viewName, final java.lang.String ownerName, final java.lang.String memberName) throws AuthorizationException, RemoteException {
	try {
	    if (useNewInvoke) {
		ref.invoke(this, $method_removeOwnerFromView_57, new Object[] { viewName, ownerName, memberName }, -5529949908319167926L);
	    } else {
		final RemoteCall call = ref.newCall(this, operations, 57, interfaceHash);
		try {
		    final ObjectOutput out = call.getOutputStream();
		    out.writeObject(viewName);
		    out.writeObject(ownerName);
		    out.writeObject(memberName);
		} catch (final IOException e) {
		    throw new MarshalException("error marshalling arguments", e);
		}
		ref.invoke(call);
		ref.done(call);
	    }
	} catch (final RuntimeException e) {
	    throw e;
	} catch (final RemoteException e) {
	    throw e;
	} catch (final AuthorizationException e) {
	    throw e;
	} catch (final Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    private static java.lang.reflect.Method $method_removeUser_58;
    
    /**
     * Sends userName, index 58, and returns the remote boolean, unboxed on the method path and
     * read with readBoolean on the index path.
     */
    public boolean removeUser(final java.lang.String userName) throws AuthorizationException, RemoteException {
	try {
	    if (useNewInvoke) {
		Object $result = ref.invoke(this, $method_removeUser_58, new Object[] { userName }, -794850149811669394L);
		return ((Boolean) $result).booleanValue();
	    }
	    final RemoteCall call = ref.newCall(this, operations, 58, interfaceHash);
	    try {
		final ObjectOutput out = call.getOutputStream();
		out.writeObject(userName);
	    } catch (final IOException e) {
		throw new MarshalException("error marshalling arguments", e);
	    }
	    ref.invoke(call);
	    boolean $result;
	    try {
		final ObjectInput in = call.getInputStream();
		$result = in.readBoolean();
	    } catch (final IOException e) {
		throw new UnmarshalException("error unmarshalling return", e);
	    } finally {
		ref.done(call);
	    }
	    return $result;
	} catch (final RuntimeException e) {
	    throw e;
	} catch (final RemoteException e) {
	    throw e;
	} catch (final AuthorizationException e) {
	    throw e;
	} catch (final Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    private static java.lang.reflect.Method $method_removeUser_59;
    
    /**
     * Adds removeAttr after userName, index 59. The flag is boxed as Boolean on the method path
     * and written with writeBoolean on the index path, right after the name.
     */
    public boolean removeUser(final java.lang.String userName, final boolean removeAttr) throws AuthorizationException, RemoteException {
	try {
	    if (useNewInvoke) {
		Object $result = ref.invoke(this, $method_removeUser_59, new Object[] { userName, new Boolean(removeAttr) }, -2561825459055323441L);
		return ((Boolean) $result).booleanValue();
	    }
	    final RemoteCall call = ref.newCall(this, operations, 59, interfaceHash);
	    try {
		final ObjectOutput out = call.getOutputStream();
		out.writeObject(userName);
		out.writeBoolean(removeAttr);
	    } catch (final IOException e) {
		throw new MarshalException("error marshalling arguments", e);
	    }
	    ref.invoke(call);
	    boolean $result;
	    try {
		final ObjectInput in = call.getInputStream();
		$result = in.readBoolean();
	    } catch (final IOException e) {
		throw new UnmarshalException("error unmarshalling return", e);
	    } finally {
		ref.done(call);
	    }
	    return $result;
	} catch (final RuntimeException e) {
	    throw e;
	} catch (final RemoteException e) {
	    throw e;
	} catch (final AuthorizationException e) {
	    throw e;
	} catch (final Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    private static java.lang.reflect.Method $method_removeUserFromGroup_60;
    
    /**
     * userName then groupName, index 60, with a boolean result; note that the Vector overloads
     * below put the group first or second depending on the form.
     */
    public boolean removeUserFromGroup(final java.lang.String userName, final java.lang.String groupName) throws AuthorizationException, RemoteException {
	try {
	    if (useNewInvoke) {
		Object $result = ref.invoke(this, $method_removeUserFromGroup_60, new Object[] { userName, groupName }, -5216256368626245713L);
		return ((Boolean) $result).booleanValue();
	    }
	    final RemoteCall call = ref.newCall(this, operations, 60, interfaceHash);
	    try {
		final ObjectOutput out = call.getOutputStream();
		out.writeObject(userName);
		out.writeObject(groupName);
	    } catch (final IOException e) {
		throw new MarshalException("error marshalling arguments", e);
	    }
	    ref.invoke(call);
	    boolean $result;
	    try {
		final ObjectInput in = call.getInputStream();
		$result = in.readBoolean();
	    } catch (final IOException e) {
		throw new UnmarshalException("error unmarshalling return", e);
	    } finally {
		ref.done(call);
	    }
	    return $result;
	} catch (final RuntimeException e) {
	    throw e;
	} catch (final RemoteException e) {
	    throw e;
	} catch (final AuthorizationException e) {
	    throw e;
	} catch (final Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    private static java.lang.reflect.Method $method_removeUserFromGroup_61;
    
    /**
     * groupName first and a Vector of userNames second, index 61, returning a boolean. The index
     * 62 overload takes the same types in reverse order and returns nothing.
     */
    public boolean removeUserFromGroup(final java.lang.String groupName, final java.util.Vector userNames) throws AuthorizationException, RemoteException {
	try {
	    if (useNewInvoke) {
		Object $result = ref.invoke(this, $method_removeUserFromGroup_61, new Object[] { groupName, userNames }, -6639112940715461520L);
		return ((Boolean) $result).booleanValue();
	    }
	    final RemoteCall call = ref.newCall(this, operations, 61, interfaceHash);
	    try {
		final ObjectOutput out = call.getOutputStream();
		out.writeObject(groupName);
		out.writeObject(userNames);
	    } catch (final IOException e) {
		throw new MarshalException("error marshalling arguments", e);
	    }
	    ref.invoke(call);
	    boolean $result;
	    try {
		final ObjectInput in = call.getInputStream();
		$result = in.readBoolean();
	    } catch (final IOException e) {
		throw new UnmarshalException("error unmarshalling return", e);
	    } finally {
		ref.done(call);
	    }
	    return $result;
	} catch (final RuntimeException e) {
	    throw e;
	} catch (final RemoteException e) {
	    throw e;
	} catch (final AuthorizationException e) {
	    throw e;
	} catch (final Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    private static java.lang.reflect.Method $method_removeUserFromGroup_62;
    
    /**
     * Vector of userNames first and groupName second, index 62, void, so the index path calls done
     * right after invoke.
     */
    public void removeUserFromGroup(final java.util.Vector userNames, final java.lang.String groupName) throws AuthorizationException, RemoteException {
	try {
	    if (useNewInvoke) {
		ref.invoke(this, $method_removeUserFromGroup_62, new Object[] { userNames, groupName }, -3980000101135648443L);
	    } else {
		final RemoteCall call = ref.newCall(this, operations, 62, interfaceHash);
		try {
		    final ObjectOutput out = call.getOutputStream();
		    out.writeObject(userNames);
		    out.writeObject(groupName);
		} catch (final IOException e) {
		    throw new MarshalException("error marshalling arguments", e);
		}
		ref.invoke(call);
		ref.done(call);
	    }
	} catch (final RuntimeException e) {
	    throw e;
	} catch (final RemoteException e) {
	    throw e;
	} catch (final AuthorizationException e) {
	    throw e;
	} catch (final Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    private static java.lang.reflect.Method $method_removeViewFromGroup_63;
    
    /**
     * groupName followed by an AuthorizedViewObject, index 63; the view object must be
     * serializable for the write to succeed.
     */
    public void removeViewFromGroup(final java.lang.String groupName, final com.adventnet.security.authorization.AuthorizedViewObject viewObj) throws AuthorizationException, RemoteException {
	try {
	    if (useNewInvoke) {
		ref.invoke(this, $method_removeViewFromGroup_63, new Object[] { groupName, viewObj }, -7605771016413279640L);
	    } else {
		final RemoteCall call = ref.newCall(this, operations, 63, interfaceHash);
		try {
		    final ObjectOutput out = call.getOutputStream();
		    out.writeObject(groupName);
		    out.writeObject(viewObj);
		} catch (final IOException e) {
		    throw new MarshalException("error marshalling arguments", e);
		}
		ref.invoke(call);
		ref.done(call);
	    }
	} catch (final RuntimeException e) {
	    throw e;
	} catch (final RemoteException e) {
	    throw e;
	} catch (final AuthorizationException e) {
	    throw e;
	} catch (final Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    private static java.lang.reflect.Method $method_removeViewFromGroup_64;
    
    /**
     * groupName then viewName as strings, index 64. Unlike assignViewToGroup(String, String),
     * where the view comes first, the group comes first here.
     */
    public void removeViewFromGroup(final java.lang.String groupName, final java.lang.String viewName) throws AuthorizationException, RemoteException {
	try {
	    if (useNewInvoke) {
		ref.invoke(this, $method_removeViewFromGroup_64, new Object[] { groupName, viewName }, -300860238105198521L);
	    } else {
		final RemoteCall call = ref.newCall(this, operations, 64, interfaceHash);
		try {
		    final ObjectOutput out = call.getOutputStream();
		    out.writeObject(groupName);
		    out.writeObject(viewName);
		} catch (final IOException e) {
		    throw new MarshalException("error marshalling arguments", e);
		}
		ref.invoke(call);
		ref.done(call);
	    }
	} catch (final RuntimeException e) {
	    throw e;
	} catch (final RemoteException e) {
	    throw e;
	} catch (final AuthorizationException e) {
	    throw e;
	} catch (final Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    private static java.lang.reflect.Method $method_setPasswordAge_65;
    
    /**
     * Sends userName and an int, index 65. The int is boxed with new Integer on the method path
     * and written with writeInt on the index path; for example, 30 travels as an Integer object in
     * the array or as four bytes after the name.
     */
    public void setPasswordAge(final java.lang.String userName, final int time) throws AuthorizationException, RemoteException {
	try {
	    if (useNewInvoke) {
		ref.invoke(this, $method_setPasswordAge_65, new Object[] { userName, new Integer(time) }, -7911368278821447561L);
	    } else {
		final RemoteCall call = ref.newCall(this, operations, 65, interfaceHash);
		try {
		    final ObjectOutput out = call.getOutputStream();
		    out.writeObject(userName);
		    out.writeInt(time);
		} catch (final IOException e) {
		    throw new MarshalException("error marshalling arguments", e);
		}
		ref.invoke(call);
		ref.done(call);
	    }
	} catch (final RuntimeException e) {
	    throw e;
	} catch (final RemoteException e) {
	    throw e;
	} catch (final AuthorizationException e) {
	    throw e;
	} catch (final Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    private static java.lang.reflect.Method $method_setUserExpirationTime_66;
    
    /**
     * Sends userName and an int time, index 66; like setPasswordAge, the int is boxed on the
     * method path and written with writeInt on the index path.
     */
    public void setUserExpirationTime(final java.lang.String userName, final int time) throws AuthorizationException, RemoteException {
	try {
	    if (useNewInvoke) {
		ref.invoke(this, $method_setUserExpirationTime_66, new Object[] { userName, new Integer(time) }, -5629160171992443865L);
	    } else {
		final RemoteCall call = ref.newCall(this, operations, 66, interfaceHash);
		try {
		    final ObjectOutput out = call.getOutputStream();
		    out.writeObject(userName);
		    out.writeInt(time);
		} catch (final IOException e) {
		    throw new MarshalException("error marshalling arguments", e);
		}
		ref.invoke(call);
		ref.done(call);
	    }
	} catch (final RuntimeException e) {
	    throw e;
	} catch (final RemoteException e) {
	    throw e;
	} catch (final AuthorizationException e) {
	    throw e;
	} catch (final Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    private static java.lang.reflect.Method $method_setUserStatus_67;
    
    /**
     * userName then status, both strings, index 67, with no result.
     */
    public void setUserStatus(final java.lang.String userName, final java.lang.String status) throws AuthorizationException, RemoteException {
	try {
	    if (useNewInvoke) {
		ref.invoke(this, $method_setUserStatus_67, new Object[] { userName, status }, 4660847730901336262L);
	    } else {
		final RemoteCall call = ref.newCall(this, operations, 67, interfaceHash);
		try {
		    final ObjectOutput out = call.getOutputStream();
		    out.writeObject(userName);
		    out.writeObject(status);
		} catch (final IOException e) {
		    throw new MarshalException("error marshalling arguments", e);
		}
		ref.invoke(call);
		ref.done(call);
	    }
	} catch (final RuntimeException e) {
	    throw e;
	} catch (final RemoteException e) {
	    throw e;
	} catch (final AuthorizationException e) {
	    throw e;
	} catch (final Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    private static java.lang.reflect.Method $method_updateXML_68;
    
    /**
     * No arguments and no result, index 68. The method path passes null for the argument array;
     * the index path just opens the call, invokes and releases it, never touching either stream.
     */
    public void updateXML() throws AuthorizationException, RemoteException {
	try {
	    if (useNewInvoke) {
		ref.invoke(this, $method_updateXML_68, (Object[]) null, 3567485229896545477L);
	    } else {
		final RemoteCall call = ref.newCall(this, operations, 68, interfaceHash);
		ref.invoke(call);
		ref.done(call);
	    }
	} catch (final RuntimeException e) {
	    throw e;
	} catch (final RemoteException e) {
	    throw e;
	} catch (final AuthorizationException e) {
	    throw e;
	} catch (final Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    /**
     * Operation descriptions indexed by the opnum each method passes to newCall: entry 11, for
     * example, is the boolean assignUserToGroup(String, String) used by the method sending index
     * 11. Static initializers run in text order, so this array is set only after the static block,
     * which therefore must not read it. Reordering or inserting entries breaks every index after
     * the change.
     */
    private static final Operation[] operations = {
	new Operation("void addOperation(java.lang.String, java.lang.String)"),
	new Operation("void assignOperationToView(java.lang.String, com.adventnet.security.authorization.AuthorizedViewObject)"),
	new Operation("void assignOperationToView(java.lang.String, com.adventnet.security.authorization.AuthorizedViewObject, boolean)"),
	new Operation("void assignOperationToView(java.lang.String, java.lang.String)"),
	new Operation("void assignOperationToView(java.lang.String, java.lang.String, boolean)"),
	new Operation("void assignOperationToView(java.util.Vector, com.adventnet.security.authorization.AuthorizedViewObject)"),
	new Operation("void assignOperationToView(java.util.Vector, com.adventnet.security.authorization.AuthorizedViewObject, boolean)"),
	new Operation("void assignOperationToView(java.util.Vector, java.lang.String)"),
	new Operation("void assignOperationToView(java.util.Vector, java.lang.String, boolean)"),
	new Operation("void assignOperationToViewAndGroup(java.lang.String, java.lang.String, java.lang.String)"),
	new Operation("void assignOperationToViewAndGroup(java.lang.String, java.lang.String, java.lang.String, boolean)"),
	new Operation("boolean assignUserToGroup(java.lang.String, java.lang.String)"),
	new Operation("boolean assignUserToGroup(java.lang.String, java.lang.String, java.lang.String)"),
	new Operation("boolean assignUserToGroup(java.lang.String, java.util.Vector)"),
	new Operation("void assignUserToGroup(java.util.Vector, java.lang.String)"),
	new Operation("void assignViewToGroup(java.lang.String, com.adventnet.security.authorization.AuthorizedViewObject)"),
	new Operation("void assignViewToGroup(java.lang.String, java.lang.String)"),
	new Operation("void assignViewToGroup(java.lang.String, java.lang.String, java.lang.String)"),
	new Operation("void assignViewToGroup(java.util.Vector, java.lang.String)"),
	new Operation("boolean changePassword(java.lang.String, java.lang.String)"),
	new Operation("boolean changePassword(java.lang.String, java.lang.String, java.lang.String)"),
	new Operation("void createAuthorizedView(com.adventnet.security.authorization.AuthorizedViewObject)"),
	new Operation("void createAuthorizedView(java.util.Vector)"),
	new Operation("boolean createUser(java.lang.String, java.lang.String)"),
	new Operation("boolean createUser(java.lang.String, java.lang.String, java.lang.String)"),
	new Operation("boolean createUserForOwner(java.lang.String, java.lang.String, java.lang.String)"),
	new Operation("boolean createUserForOwner(java.lang.String, java.lang.String, java.lang.String, java.lang.String)"),
	new Operation("boolean deRegisterFromAllUpdates(com.adventnet.security.authorization.AuthObserver)"),
	new Operation("boolean deRegisterFromOperationUpdates(com.adventnet.security.authorization.AuthObserver)"),
	new Operation("boolean deRegisterFromUserUpdates(com.adventnet.security.authorization.AuthObserver)"),
	new Operation("java.util.Hashtable getAllAttributes(java.lang.String)"),
	new Operation("java.util.Vector getAllGroupNames(java.lang.String)"),
	new Operation("java.util.Vector getAllGroups()"),
	new Operation("java.util.Vector getAllOperations()"),
	new Operation("java.util.Vector getAllViewNames(java.lang.String)"),
	new Operation("java.util.Hashtable getOperationsForView(java.lang.String)"),
	new Operation("java.util.Hashtable getOperationsForViewInHash(java.lang.String)"),
	new Operation("int getPasswordAge(java.lang.String)"),
	new Operation("int getUserExpirationTime(java.lang.String)"),
	new Operation("java.util.Vector getUsers(java.lang.String)"),
	new Operation("void init(java.lang.Object)"),
	new Operation("boolean isUserNamePresent(java.lang.String)"),
	new Operation("boolean isUserNamePresent(java.lang.String, java.lang.String)"),
	new Operation("boolean registerForAllUpdates(com.adventnet.security.authorization.AuthObserver)"),
	new Operation("boolean registerForOperationUpdates(com.adventnet.security.authorization.AuthObserver)"),
	new Operation("boolean registerForUserUpdates(com.adventnet.security.authorization.AuthObserver)"),
	new Operation("void removeAuthorizedView(com.adventnet.security.authorization.AuthorizedViewObject)"),
	new Operation("void removeOperation(java.lang.String)"),
	new Operation("void removeOperation(java.lang.String, java.lang.String)"),
	new Operation("void removeOperation(java.util.Vector)"),
	new Operation("void removeOperationFromView(java.lang.String, java.lang.String)"),
	new Operation("void removeOperationsFromView(java.util.Vector, java.lang.String)"),
	new Operation("void removeOwnerFromGroup(java.lang.String)"),
	new Operation("void removeOwnerFromGroup(java.lang.String, java.lang.String, java.lang.String)"),
	new Operation("void removeOwnerFromUser(java.lang.String)"),
	new Operation("void removeOwnerFromUser(java.lang.String, java.lang.String)"),
	new Operation("void removeOwnerFromView(java.lang.String)"),
	new Operation("void removeOwnerFromView(java.lang.String, java.lang.String, java.lang.String)"),
	new Operation("boolean removeUser(java.lang.String)"),
	new Operation("boolean removeUser(java.lang.String, boolean)"),
	new Operation("boolean removeUserFromGroup(java.lang.String, java.lang.String)"),
	new Operation("boolean removeUserFromGroup(java.lang.String, java.util.Vector)"),
	new Operation("void removeUserFromGroup(java.util.Vector, java.lang.String)"),
	new Operation("void removeViewFromGroup(java.lang.String, com.adventnet.security.authorization.AuthorizedViewObject)"),
	new Operation("void removeViewFromGroup(java.lang.String, java.lang.String)"),
	new Operation("void setPasswordAge(java.lang.String, int)"),
	new Operation("void setUserExpirationTime(java.lang.String, int)"),
	new Operation("void setUserStatus(java.lang.String, java.lang.String)"),
	new Operation("void updateXML()")
    };
    /**
     * Sent with every index-path call to identify this interface to the receiving side; as a
     * constant it is ready before any method runs, and it must match the value expected there or
     * calls are rejected.
     */
    private static final long interfaceHash = 4881319696055461322L;
}
