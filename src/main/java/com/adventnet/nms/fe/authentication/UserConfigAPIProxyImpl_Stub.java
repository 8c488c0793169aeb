/*
 * Client-side remote proxy for the user-configuration interface: each of its 24 public methods
 * sends the call over the RemoteRef held by RemoteStub and hands back the server's answer. A
 * static initializer picks one of two call protocols once per class load and records the choice in
 * useNewInvoke. When it is true, a method passes a reflected Method, an Object array of boxed
 * arguments and a per-method hash to ref.invoke. When it is false, the method opens a RemoteCall
 * by its position in the operations table, writes the arguments in declared order, invokes, reads
 * any return value and releases the call with ref.done. The protocol flag, the operations table,
 * the interface hash, the reflected Method fields and the cached Class objects are static state
 * shared by all instances.
 */
package com.adventnet.nms.fe.authentication;

import java.rmi.MarshalException;
import java.rmi.UnexpectedException;
import java.rmi.UnmarshalException;

/**
 * Final proxy type that extends RemoteStub, so it carries the ref field every method uses, and
 * implements the user-configuration interface, so callers can hold it as that interface without
 * knowing each call crosses the network.
 */
public final class UserConfigAPIProxyImpl_Stub
    extends java.rmi.server.RemoteStub
    implements com.adventnet.nms.authentication.UserConfigAPI, java.rmi.Remote
{
    /**
     * Signature strings indexed by position, one for each interface method, 0 to 23. The old
     * protocol sends only this index through newCall, so the order here must match what the
     * receiving side expects. Inserting or moving an entry shifts every later index; for example,
     * moving getAllGroups away from 10 would make index 10 name a different method.
     */
    private static final java.rmi.server.Operation[] operations = {
    	new java.rmi.server.Operation("boolean assignUserToGroup(java.lang.String, java.lang.String)"), 
    	new java.rmi.server.Operation("boolean assignUserToGroup(java.lang.String, java.util.Vector)"), 
    	new java.rmi.server.Operation("boolean changePassword(java.lang.String, java.lang.String, java.lang.String)"), 
    	new java.rmi.server.Operation("boolean changePassword(java.lang.String, java.lang.String, java.lang.String, int, int)"), 
    	new java.rmi.server.Operation("boolean changePassword(java.lang.String, java.lang.String, java.lang.String, java.lang.String)"), 
    	new java.rmi.server.Operation("boolean createNewAccount(java.lang.String, java.lang.String, java.lang.String)"), 
    	new java.rmi.server.Operation("boolean createNewAccount(java.lang.String, java.lang.String, java.lang.String, int, int)"), 
    	new java.rmi.server.Operation("void deRegisterForUpdates(com.adventnet.nms.authentication.UserConfigListener)"), 
    	new java.rmi.server.Operation("java.util.Hashtable getAllAttributes(java.lang.String)"), 
    	new java.rmi.server.Operation("java.util.Vector getAllGroupNames(java.lang.String)"), 
    	new java.rmi.server.Operation("java.util.Vector getAllGroups()"), 
    	new java.rmi.server.Operation("int getPasswordAge(java.lang.String)"), 
    	new java.rmi.server.Operation("java.util.Vector getRealm(java.lang.String)"), 
    	new java.rmi.server.Operation("int getUserExpirationTime(java.lang.String)"), 
    	new java.rmi.server.Operation("java.util.Vector getUsers(java.lang.String)"), 
    	new java.rmi.server.Operation("boolean isUserNamePresent(java.lang.String, java.lang.String)"), 
    	new java.rmi.server.Operation("void notifyListeners(java.util.Properties, int)"), 
    	new java.rmi.server.Operation("void registerForUpdates(com.adventnet.nms.authentication.UserConfigListener)"), 
    	new java.rmi.server.Operation("boolean removeAccount(java.lang.String, java.lang.String)"), 
    	new java.rmi.server.Operation("boolean removeUser(java.lang.String)"), 
    	new java.rmi.server.Operation("boolean removeUserFromGroup(java.lang.String, java.util.Vector)"), 
    	new java.rmi.server.Operation("void setPasswordAge(java.lang.String, int)"), 
    	new java.rmi.server.Operation("void setUserExpirationTime(java.lang.String, int)"), 
    	new java.rmi.server.Operation("void setUserStatus(java.lang.String, java.lang.String)")
    };
    
    /**
     * Sent with every old-protocol call through newCall so both ends can confirm they agree on the
     * interface. The reflective path does not use it; each method supplies its own long hash to
     * ref.invoke instead.
     */
    private static final long interfaceHash = -5441252661619579944L;
    /**
     * Set once by the static initializer. It is true only if RemoteRef offers invoke(Remote,
     * Method, Object[], long) and all 24 interface lookups succeed. Class initialization finishes
     * before any method body can run, so every method sees a settled value.
     */
    private static boolean useNewInvoke;
    /**
     * Reflected interface methods, each with the same numeric suffix as its index in operations.
     * They are read only when useNewInvoke is true, where they tell ref.invoke which remote method
     * is meant.
     */
    private static java.lang.reflect.Method $method_assignUserToGroup_0;
    private static java.lang.reflect.Method $method_assignUserToGroup_1;
    private static java.lang.reflect.Method $method_changePassword_2;
    private static java.lang.reflect.Method $method_changePassword_3;
    private static java.lang.reflect.Method $method_changePassword_4;
    private static java.lang.reflect.Method $method_createNewAccount_5;
    private static java.lang.reflect.Method $method_createNewAccount_6;
    private static java.lang.reflect.Method $method_deRegisterForUpdates_7;
    private static java.lang.reflect.Method $method_getAllAttributes_8;
    private static java.lang.reflect.Method $method_getAllGroupNames_9;
    private static java.lang.reflect.Method $method_getAllGroups_10;
    private static java.lang.reflect.Method $method_getPasswordAge_11;
    private static java.lang.reflect.Method $method_getRealm_12;
    private static java.lang.reflect.Method $method_getUserExpirationTime_13;
    private static java.lang.reflect.Method $method_getUsers_14;
    private static java.lang.reflect.Method $method_isUserNamePresent_15;
    private static java.lang.reflect.Method $method_notifyListeners_16;
    private static java.lang.reflect.Method $method_registerForUpdates_17;
    private static java.lang.reflect.Method $method_removeAccount_18;
    private static java.lang.reflect.Method $method_removeUser_19;
    private static java.lang.reflect.Method $method_removeUserFromGroup_20;
    private static java.lang.reflect.Method $method_setPasswordAge_21;
    private static java.lang.reflect.Method $method_setUserExpirationTime_22;
    private static java.lang.reflect.Method $method_setUserStatus_23;
    /**
     * Fixed stream version for serializing this proxy, which RMI does whenever the proxy is passed
     * as an argument or returned. Changing it would stop proxies written with the old value from
     * deserializing.
     */
    private static final long serialVersionUID = 2;
    /**
     * Class objects cached on demand. Each starts null; the ternary at each use calls class$ once
     * and stores the result, so later uses reuse the stored Class instead of loading it again.
     */
    static java.lang.Class class$java$rmi$server$RemoteRef;
    static java.lang.Class class$java$rmi$Remote;
    static java.lang.Class class$java$lang$reflect$Method;
    static java.lang.Class array$Ljava$lang$Object;
    static java.lang.Class class$com$adventnet$nms$authentication$UserConfigAPI;
    static java.lang.Class class$java$lang$String;
    static java.lang.Class class$java$util$Vector;
    static java.lang.Class class$com$adventnet$nms$authentication$UserConfigListener;
    static java.lang.Class class$java$util$Properties;

    static {
        // A NoSuchMethodException from the probe below, or from any of the interface lookups after
        // it, lands in the catch and leaves the old protocol in effect.
        try {
            // Uses the reflective RemoteRef.invoke when available, otherwise falls back to the operation-based call protocol.
            (class$java$rmi$server$RemoteRef != null ? class$java$rmi$server$RemoteRef : (class$java$rmi$server$RemoteRef = class$("java.rmi.server.RemoteRef"))).getMethod("invoke", new java.lang.Class[] {
               (class$java$rmi$Remote != null ? class$java$rmi$Remote : (class$java$rmi$Remote = class$("java.rmi.Remote"))), (class$java$lang$reflect$Method != null ? class$java$lang$reflect$Method : (class$java$lang$reflect$Method = class$("java.lang.reflect.Method"))), (array$Ljava$lang$Object != null ? array$Ljava$lang$Object : (array$Ljava$lang$Object = class$("[Ljava.lang.Object;"))), Long.TYPE
            });
            // Reached only when the probe found the reflective invoke. The flag is raised before
            // the interface lookups, but if any lookup fails the catch sets it back to false.
            useNewInvoke = true;
            // Each lookup lists the exact parameter types of the matching operations entry. Here
            // that is String and String, while index 1 below uses String and Vector; any mismatch
            // throws NoSuchMethodException.
            $method_assignUserToGroup_0 = (class$com$adventnet$nms$authentication$UserConfigAPI != null ? class$com$adventnet$nms$authentication$UserConfigAPI : (class$com$adventnet$nms$authentication$UserConfigAPI = class$("com.adventnet.nms.authentication.UserConfigAPI"))).getMethod("assignUserToGroup", new java.lang.Class[] {
               (class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))), (class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String")))
            });
            $method_assignUserToGroup_1 = (class$com$adventnet$nms$authentication$UserConfigAPI != null ? class$com$adventnet$nms$authentication$UserConfigAPI : (class$com$adventnet$nms$authentication$UserConfigAPI = class$("com.adventnet.nms.authentication.UserConfigAPI"))).getMethod("assignUserToGroup", new java.lang.Class[] {
               (class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))), (class$java$util$Vector != null ? class$java$util$Vector : (class$java$util$Vector = class$("java.util.Vector")))
            });
            $method_changePassword_2 = (class$com$adventnet$nms$authentication$UserConfigAPI != null ? class$com$adventnet$nms$authentication$UserConfigAPI : (class$com$adventnet$nms$authentication$UserConfigAPI = class$("com.adventnet.nms.authentication.UserConfigAPI"))).getMethod("changePassword", new java.lang.Class[] {
               (class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))), (class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))), (class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String")))
            });
            // The int parameters are matched with Integer.TYPE, the primitive int class, not
            // Integer.class, because getMethod compares declared parameter types exactly.
            $method_changePassword_3 = (class$com$adventnet$nms$authentication$UserConfigAPI != null ? class$com$adventnet$nms$authentication$UserConfigAPI : (class$com$adventnet$nms$authentication$UserConfigAPI = class$("com.adventnet.nms.authentication.UserConfigAPI"))).getMethod("changePassword", new java.lang.Class[] {
               (class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))), (class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))), (class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))), Integer.TYPE, Integer.TYPE
            });
            $method_changePassword_4 = (class$com$adventnet$nms$authentication$UserConfigAPI != null ? class$com$adventnet$nms$authentication$UserConfigAPI : (class$com$adventnet$nms$authentication$UserConfigAPI = class$("com.adventnet.nms.authentication.UserConfigAPI"))).getMethod("changePassword", new java.lang.Class[] {
               (class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))), (class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))), (class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))), (class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String")))
            });
            $method_createNewAccount_5 = (class$com$adventnet$nms$authentication$UserConfigAPI != null ? class$com$adventnet$nms$authentication$UserConfigAPI : (class$com$adventnet$nms$authentication$UserConfigAPI = class$("com.adventnet.nms.authentication.UserConfigAPI"))).getMethod("createNewAccount", new java.lang.Class[] {
               (class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))), (class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))), (class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String")))
            });
            $method_createNewAccount_6 = (class$com$adventnet$nms$authentication$UserConfigAPI != null ? class$com$adventnet$nms$authentication$UserConfigAPI : (class$com$adventnet$nms$authentication$UserConfigAPI = class$("com.adventnet.nms.authentication.UserConfigAPI"))).getMethod("createNewAccount", new java.lang.Class[] {
               (class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))), (class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))), (class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))), Integer.TYPE, Integer.TYPE
            });
            $method_deRegisterForUpdates_7 = (class$com$adventnet$nms$authentication$UserConfigAPI != null ? class$com$adventnet$nms$authentication$UserConfigAPI : (class$com$adventnet$nms$authentication$UserConfigAPI = class$("com.adventnet.nms.authentication.UserConfigAPI"))).getMethod("deRegisterForUpdates", new java.lang.Class[] {
               (class$com$adventnet$nms$authentication$UserConfigListener != null ? class$com$adventnet$nms$authentication$UserConfigListener : (class$com$adventnet$nms$authentication$UserConfigListener = class$("com.adventnet.nms.authentication.UserConfigListener")))
            });
            $method_getAllAttributes_8 = (class$com$adventnet$nms$authentication$UserConfigAPI != null ? class$com$adventnet$nms$authentication$UserConfigAPI : (class$com$adventnet$nms$authentication$UserConfigAPI = class$("com.adventnet.nms.authentication.UserConfigAPI"))).getMethod("getAllAttributes", new java.lang.Class[] {
               (class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String")))
            });
            $method_getAllGroupNames_9 = (class$com$adventnet$nms$authentication$UserConfigAPI != null ? class$com$adventnet$nms$authentication$UserConfigAPI : (class$com$adventnet$nms$authentication$UserConfigAPI = class$("com.adventnet.nms.authentication.UserConfigAPI"))).getMethod("getAllGroupNames", new java.lang.Class[] {
               (class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String")))
            });
            // getAllGroups takes no parameters, so it is looked up with an empty Class array.
            $method_getAllGroups_10 = (class$com$adventnet$nms$authentication$UserConfigAPI != null ? class$com$adventnet$nms$authentication$UserConfigAPI : (class$com$adventnet$nms$authentication$UserConfigAPI = class$("com.adventnet.nms.authentication.UserConfigAPI"))).getMethod("getAllGroups", new java.lang.Class[0]);
            $method_getPasswordAge_11 = (class$com$adventnet$nms$authentication$UserConfigAPI != null ? class$com$adventnet$nms$authentication$UserConfigAPI : (class$com$adventnet$nms$authentication$UserConfigAPI = class$("com.adventnet.nms.authentication.UserConfigAPI"))).getMethod("getPasswordAge", new java.lang.Class[] {
               (class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String")))
            });
            $method_getRealm_12 = (class$com$adventnet$nms$authentication$UserConfigAPI != null ? class$com$adventnet$nms$authentication$UserConfigAPI : (class$com$adventnet$nms$authentication$UserConfigAPI = class$("com.adventnet.nms.authentication.UserConfigAPI"))).getMethod("getRealm", new java.lang.Class[] {
               (class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String")))
            });
            $method_getUserExpirationTime_13 = (class$com$adventnet$nms$authentication$UserConfigAPI != null ? class$com$adventnet$nms$authentication$UserConfigAPI : (class$com$adventnet$nms$authentication$UserConfigAPI = class$("com.adventnet.nms.authentication.UserConfigAPI"))).getMethod("getUserExpirationTime", new java.lang.Class[] {
               (class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String")))
            });
            $method_getUsers_14 = (class$com$adventnet$nms$authentication$UserConfigAPI != null ? class$com$adventnet$nms$authentication$UserConfigAPI : (class$com$adventnet$nms$authentication$UserConfigAPI = class$("com.adventnet.nms.authentication.UserConfigAPI"))).getMethod("getUsers", new java.lang.Class[] {
               (class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String")))
            });
            $method_isUserNamePresent_15 = (class$com$adventnet$nms$authentication$UserConfigAPI != null ? class$com$adventnet$nms$authentication$UserConfigAPI : (class$com$adventnet$nms$authentication$UserConfigAPI = class$("com.adventnet.nms.authentication.UserConfigAPI"))).getMethod("isUserNamePresent", new java.lang.Class[] {
               (class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))), (class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String")))
            });
            // The Properties and int pair must follow the declared order of notifyListeners, or
            // the lookup fails and forces the old protocol.
            $method_notifyListeners_16 = (class$com$adventnet$nms$authentication$UserConfigAPI != null ? class$com$adventnet$nms$authentication$UserConfigAPI : (class$com$adventnet$nms$authentication$UserConfigAPI = class$("com.adventnet.nms.authentication.UserConfigAPI"))).getMethod("notifyListeners", new java.lang.Class[] {
               (class$java$util$Properties != null ? class$java$util$Properties : (class$java$util$Properties = class$("java.util.Properties"))), Integer.TYPE
            });
            $method_registerForUpdates_17 = (class$com$adventnet$nms$authentication$UserConfigAPI != null ? class$com$adventnet$nms$authentication$UserConfigAPI : (class$com$adventnet$nms$authentication$UserConfigAPI = class$("com.adventnet.nms.authentication.UserConfigAPI"))).getMethod("registerForUpdates", new java.lang.Class[] {
               (class$com$adventnet$nms$authentication$UserConfigListener != null ? class$com$adventnet$nms$authentication$UserConfigListener : (class$com$adventnet$nms$authentication$UserConfigListener = class$("com.adventnet.nms.authentication.UserConfigListener")))
            });
            $method_removeAccount_18 = (class$com$adventnet$nms$authentication$UserConfigAPI != null ? class$com$adventnet$nms$authentication$UserConfigAPI : (class$com$adventnet$nms$authentication$UserConfigAPI = class$("com.adventnet.nms.authentication.UserConfigAPI"))).getMethod("removeAccount", new java.lang.Class[] {
               (class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))), (class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String")))
            });
            $method_removeUser_19 = (class$com$adventnet$nms$authentication$UserConfigAPI != null ? class$com$adventnet$nms$authentication$UserConfigAPI : (class$com$adventnet$nms$authentication$UserConfigAPI = class$("com.adventnet.nms.authentication.UserConfigAPI"))).getMethod("removeUser", new java.lang.Class[] {
               (class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String")))
            });
            $method_removeUserFromGroup_20 = (class$com$adventnet$nms$authentication$UserConfigAPI != null ? class$com$adventnet$nms$authentication$UserConfigAPI : (class$com$adventnet$nms$authentication$UserConfigAPI = class$("com.adventnet.nms.authentication.UserConfigAPI"))).getMethod("removeUserFromGroup", new java.lang.Class[] {
               (class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))), (class$java$util$Vector != null ? class$java$util$Vector : (class$java$util$Vector = class$("java.util.Vector")))
            });
            $method_setPasswordAge_21 = (class$com$adventnet$nms$authentication$UserConfigAPI != null ? class$com$adventnet$nms$authentication$UserConfigAPI : (class$com$adventnet$nms$authentication$UserConfigAPI = class$("com.adventnet.nms.authentication.UserConfigAPI"))).getMethod("setPasswordAge", new java.lang.Class[] {
               (class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))), Integer.TYPE
            });
            $method_setUserExpirationTime_22 = (class$com$adventnet$nms$authentication$UserConfigAPI != null ? class$com$adventnet$nms$authentication$UserConfigAPI : (class$com$adventnet$nms$authentication$UserConfigAPI = class$("com.adventnet.nms.authentication.UserConfigAPI"))).getMethod("setUserExpirationTime", new java.lang.Class[] {
               (class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))), Integer.TYPE
            });
            $method_setUserStatus_23 = (class$com$adventnet$nms$authentication$UserConfigAPI != null ? class$com$adventnet$nms$authentication$UserConfigAPI : (class$com$adventnet$nms$authentication$UserConfigAPI = class$("com.adventnet.nms.authentication.UserConfigAPI"))).getMethod("setUserStatus", new java.lang.Class[] {
               (class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))), (class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String")))
            });
        }
        catch (java.lang.NoSuchMethodException e) {
            // The old protocol is now chosen. Method fields not reached before the failure stay
            // null; this does not matter, because they are read only on the reflective path.
            useNewInvoke = false;
        }
    }

    /**
     * Leaves ref unset. RemoteObject restores ref when a serialized proxy is read back, which is
     * how a proxy built this way gets a working reference.
     */
    public UserConfigAPIProxyImpl_Stub() {
    }

    /**
     * Normal constructor. RemoteStub stores the given reference, and every method below calls
     * through it. With a null ref, each call fails with a NullPointerException, which the
     * RuntimeException catch rethrows unchanged.
     */
    public UserConfigAPIProxyImpl_Stub(java.rmi.server.RemoteRef ref) {
        super(ref);
    }

    /**
     * Sends one user name and one group name and returns the server's boolean. On the reflective
     * path the reply comes back as a Boolean object and is unwrapped. On the old path it is read
     * as a raw boolean from the reply stream.
     */
    public boolean assignUserToGroup(java.lang.String user, java.lang.String groupName)
        throws com.adventnet.nms.authentication.UserConfigException, java.rmi.RemoteException
    {
        try {
            if (useNewInvoke) {
                // The array order user, groupName must match the parameters of
                // $method_assignUserToGroup_0. The long constant is this overload's own hash and
                // differs from the one the Vector overload sends.
                java.lang.Object $result = ref.invoke(this, $method_assignUserToGroup_0, new java.lang.Object[] {
                   user, groupName
                }, -7959548175079788193L);
                return ((java.lang.Boolean)$result).booleanValue();
            }
            else {
                // Index 0 selects the first operations entry, and the shared interface hash
                // travels with it.
                java.rmi.server.RemoteCall call = ref.newCall(this, operations, 0, interfaceHash);
                try {
                    // Arguments are written in declared order, and the other end reads them in the
                    // same order. A write failure becomes MarshalException before ref.invoke(call)
                    // runs.
                    java.io.ObjectOutput out = call.getOutputStream();
                    out.writeObject(user);
                    out.writeObject(groupName);
                }
                catch (java.io.IOException e) {
                    throw new MarshalException("error marshalling arguments", e);
                }
                // Sends the call and waits for the reply. The return value can be read from the
                // call's input stream only after this returns.
                ref.invoke(call);
                boolean $result;
                try {
                    java.io.ObjectInput in = call.getInputStream();
                    $result = in.readBoolean();
                }
                catch (java.io.IOException e) {
                    throw new UnmarshalException("error unmarshalling return", e);
                }
                finally {
                    // Runs whether the read succeeded or threw, so the RemoteRef can clean up or
                    // reuse the connection behind this call.
                    ref.done(call);
                }
                return $result;
            }
        }
        catch (java.lang.RuntimeException e) {
            // Unchecked exceptions propagate as they are. This includes a ClassCastException if
            // the reflective reply is not a Boolean.
            throw e;
        }
        catch (java.rmi.RemoteException e) {
            // RemoteException and its subclasses pass through unchanged. That covers the
            // MarshalException and UnmarshalException built above.
            throw e;
        }
        catch (java.lang.Exception e) {
            // Any other checked exception is wrapped here. UnexpectedException is itself a
            // RemoteException, so callers see only runtime or remote exceptions of type Exception.
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Overload that sends a Vector of groups in one call instead of a single group name. Index 1
     * and its own hash keep it distinct from the String overload, even though both share the
     * method name.
     */
    public boolean assignUserToGroup(java.lang.String user, java.util.Vector groups)
        throws com.adventnet.nms.authentication.UserConfigException, java.rmi.RemoteException
    {
        try {
            if (useNewInvoke) {
                // The Vector goes into the argument array as it is; ref.invoke serializes it
                // together with the user name.
                java.lang.Object $result = ref.invoke(this, $method_assignUserToGroup_1, new java.lang.Object[] {
                   user, groups
                }, 6620912849214393837L);
                return ((java.lang.Boolean)$result).booleanValue();
            }
            else {
                // Index 1 matches the "assignUserToGroup(java.lang.String, java.util.Vector)"
                // entry. Sending 0 here would reach the single-group overload instead.
                java.rmi.server.RemoteCall call = ref.newCall(this, operations, 1, interfaceHash);
                try {
                    java.io.ObjectOutput out = call.getOutputStream();
                    out.writeObject(user);
                    // The Vector is written with writeObject, so its elements must be serializable
                    // for marshalling to succeed. Otherwise the IOException becomes
                    // MarshalException.
                    out.writeObject(groups);
                }
                catch (java.io.IOException e) {
                    throw new MarshalException("error marshalling arguments", e);
                }
                ref.invoke(call);
                boolean $result;
                try {
                    java.io.ObjectInput in = call.getInputStream();
                    // The server's result is a single boolean, read with readBoolean to match the
                    // boolean return type.
                    $result = in.readBoolean();
                }
                catch (java.io.IOException e) {
                    throw new UnmarshalException("error unmarshalling return", e);
                }
                finally {
                    // Releases the call whether or not the read succeeded, the same as in every
                    // old-path method that reads a result.
                    ref.done(call);
                }
                return $result;
            }
        }
        catch (java.lang.RuntimeException e) {
            throw e;
        }
        catch (java.rmi.RemoteException e) {
            throw e;
        }
        catch (java.lang.Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Three-string password change: user name, old password, new password. The returned boolean is
     * whatever the server reports.
     */
    public boolean changePassword(java.lang.String userName, java.lang.String oldPassword, java.lang.String newPassword)
        throws com.adventnet.nms.authentication.UserConfigException, java.rmi.RemoteException
    {
        try {
            if (useNewInvoke) {
                // The three strings go into the array in declared order; the hash is the one for
                // this three-argument overload.
                java.lang.Object $result = ref.invoke(this, $method_changePassword_2, new java.lang.Object[] {
                   userName, oldPassword, newPassword
                }, -1688237354007451210L);
                return ((java.lang.Boolean)$result).booleanValue();
            }
            else {
                // Index 2 is the first changePassword entry. The two later overloads use 3 and 4,
                // so the index alone tells them apart on the old path.
                java.rmi.server.RemoteCall call = ref.newCall(this, operations, 2, interfaceHash);
                try {
                    java.io.ObjectOutput out = call.getOutputStream();
                    out.writeObject(userName);
                    out.writeObject(oldPassword);
                    // Every argument here is an object, so each is written with writeObject,
                    // including the null check the stream applies to a null password.
                    out.writeObject(newPassword);
                }
                catch (java.io.IOException e) {
                    throw new MarshalException("error marshalling arguments", e);
                }
                ref.invoke(call);
                boolean $result;
                try {
                    java.io.ObjectInput in = call.getInputStream();
                    // Reads the boolean result of the password change.
                    $result = in.readBoolean();
                }
                catch (java.io.IOException e) {
                    throw new UnmarshalException("error unmarshalling return", e);
                }
                finally {
                    ref.done(call);
                }
                return $result;
            }
        }
        catch (java.lang.RuntimeException e) {
            throw e;
        }
        catch (java.rmi.RemoteException e) {
            throw e;
        }
        catch (java.lang.Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Password change that also sends two ints, passwordAge and expirationTime. For example, 30
     * and 90 become Integer objects at array positions 3 and 4 on the reflective path, and raw
     * ints after the three strings on the old path.
     */
    public boolean changePassword(java.lang.String userName, java.lang.String oldPassword, java.lang.String newPassword, int passwordAge, int expirationTime)
        throws com.adventnet.nms.authentication.UserConfigException, java.rmi.RemoteException
    {
        try {
            if (useNewInvoke) {
                // The ints are boxed because the reflective argument array holds only objects. The
                // server side unboxes them back to int parameters.
                java.lang.Object $result = ref.invoke(this, $method_changePassword_3, new java.lang.Object[] {
                   userName, oldPassword, newPassword, new Integer(passwordAge), new Integer(expirationTime)
                }, -7408678629616076397L);
                return ((java.lang.Boolean)$result).booleanValue();
            }
            else {
                // Index 3 is the five-argument changePassword entry, and its signature string
                // lists the two trailing ints.
                java.rmi.server.RemoteCall call = ref.newCall(this, operations, 3, interfaceHash);
                try {
                    java.io.ObjectOutput out = call.getOutputStream();
                    out.writeObject(userName);
                    out.writeObject(oldPassword);
                    out.writeObject(newPassword);
                    // The fallback path writes the ints as raw 4-byte values with no boxing. The
                    // order passwordAge then expirationTime must be kept.
                    out.writeInt(passwordAge);
                    out.writeInt(expirationTime);
                }
                catch (java.io.IOException e) {
                    throw new MarshalException("error marshalling arguments", e);
                }
                // Sends the five marshalled values and blocks until the server replies.
                ref.invoke(call);
                boolean $result;
                try {
                    java.io.ObjectInput in = call.getInputStream();
                    // Reads the boolean result after the five arguments have been sent.
                    $result = in.readBoolean();
                }
                catch (java.io.IOException e) {
                    throw new UnmarshalException("error unmarshalling return", e);
                }
                finally {
                    ref.done(call);
                }
                return $result;
            }
        }
        catch (java.lang.RuntimeException e) {
            throw e;
        }
        catch (java.rmi.RemoteException e) {
            throw e;
        }
        catch (java.lang.Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Password change that names a realm as a fourth string. It differs from the two other
     * overloads only by its index, 4, and its hash.
     */
    public boolean changePassword(java.lang.String userName, java.lang.String oldPassword, java.lang.String newPassword, java.lang.String realm)
        throws com.adventnet.nms.authentication.UserConfigException, java.rmi.RemoteException
    {
        try {
            if (useNewInvoke) {
                // The realm is the last array element, after the new password, matching the
                // declared parameter order.
                java.lang.Object $result = ref.invoke(this, $method_changePassword_4, new java.lang.Object[] {
                   userName, oldPassword, newPassword, realm
                }, -3456392517057429860L);
                return ((java.lang.Boolean)$result).booleanValue();
            }
            else {
                // Index 4 points at the four-string changePassword entry.
                java.rmi.server.RemoteCall call = ref.newCall(this, operations, 4, interfaceHash);
                try {
                    java.io.ObjectOutput out = call.getOutputStream();
                    out.writeObject(userName);
                    out.writeObject(oldPassword);
                    out.writeObject(newPassword);
                    // The realm is written last; the other end reads four objects in this order.
                    out.writeObject(realm);
                }
                catch (java.io.IOException e) {
                    throw new MarshalException("error marshalling arguments", e);
                }
                ref.invoke(call);
                boolean $result;
                try {
                    java.io.ObjectInput in = call.getInputStream();
                    $result = in.readBoolean();
                }
                catch (java.io.IOException e) {
                    throw new UnmarshalException("error unmarshalling return", e);
                }
                finally {
                    ref.done(call);
                }
                return $result;
            }
        }
        catch (java.lang.RuntimeException e) {
            throw e;
        }
        catch (java.rmi.RemoteException e) {
            throw e;
        }
        catch (java.lang.Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Loads a class by its fully qualified name for the static caches. A ClassNotFoundException
     * becomes NoClassDefFoundError, which is an Error, so during static initialization it is not
     * caught by the NoSuchMethodException handler and class initialization fails.
     */
    static java.lang.Class class$(java.lang.String className) {
        try {
            return java.lang.Class.forName(className);
        }
        catch (java.lang.ClassNotFoundException e) {
            throw new java.lang.NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Creates an account from a user name, password and realm and returns the server's boolean.
     */
    public boolean createNewAccount(java.lang.String userName, java.lang.String password, java.lang.String realm)
        throws com.adventnet.nms.authentication.UserConfigException, java.rmi.RemoteException
    {
        try {
            if (useNewInvoke) {
                // Argument order user name, password, realm matches the three-string
                // createNewAccount signature.
                java.lang.Object $result = ref.invoke(this, $method_createNewAccount_5, new java.lang.Object[] {
                   userName, password, realm
                }, 2494496603462330498L);
                return ((java.lang.Boolean)$result).booleanValue();
            }
            else {
                // Index 5 is the three-argument createNewAccount entry; index 6 is the longer
                // overload.
                java.rmi.server.RemoteCall call = ref.newCall(this, operations, 5, interfaceHash);
                try {
                    java.io.ObjectOutput out = call.getOutputStream();
                    out.writeObject(userName);
                    out.writeObject(password);
                    // The realm is written last, after the password, as declared.
                    out.writeObject(realm);
                }
                catch (java.io.IOException e) {
                    throw new MarshalException("error marshalling arguments", e);
                }
                ref.invoke(call);
                boolean $result;
                try {
                    java.io.ObjectInput in = call.getInputStream();
                    // Reads the boolean result of account creation.
                    $result = in.readBoolean();
                }
                catch (java.io.IOException e) {
                    throw new UnmarshalException("error unmarshalling return", e);
                }
                finally {
                    ref.done(call);
                }
                return $result;
            }
        }
        catch (java.lang.RuntimeException e) {
            throw e;
        }
        catch (java.rmi.RemoteException e) {
            throw e;
        }
        catch (java.lang.Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Account creation that also sends passwordAge and expirationTime as ints. With 30 and 90, the
     * reflective array is user name, password, realm, Integer 30, Integer 90.
     */
    public boolean createNewAccount(java.lang.String userName, java.lang.String password, java.lang.String realm, int passwordAge, int expirationTime)
        throws com.adventnet.nms.authentication.UserConfigException, java.rmi.RemoteException
    {
        try {
            if (useNewInvoke) {
                // The ints are boxed for the reflective call; the other end unboxes them to its
                // int parameters.
                java.lang.Object $result = ref.invoke(this, $method_createNewAccount_6, new java.lang.Object[] {
                   userName, password, realm, new Integer(passwordAge), new Integer(expirationTime)
                }, 6019644293738332258L);
                return ((java.lang.Boolean)$result).booleanValue();
            }
            else {
                // Index 6 is the five-argument createNewAccount entry.
                java.rmi.server.RemoteCall call = ref.newCall(this, operations, 6, interfaceHash);
                try {
                    java.io.ObjectOutput out = call.getOutputStream();
                    out.writeObject(userName);
                    out.writeObject(password);
                    out.writeObject(realm);
                    // Raw 4-byte big-endian int, the old-protocol form of the boxed value; for
                    // example, 30 is written as bytes 00 00 00 1E.
                    out.writeInt(passwordAge);
                    // expirationTime follows passwordAge; swapping these two writes would swap the
                    // values the server receives.
                    out.writeInt(expirationTime);
                }
                catch (java.io.IOException e) {
                    throw new MarshalException("error marshalling arguments", e);
                }
                ref.invoke(call);
                boolean $result;
                try {
                    java.io.ObjectInput in = call.getInputStream();
                    // Reads the boolean result once both ints have been sent.
                    $result = in.readBoolean();
                }
                catch (java.io.IOException e) {
                    throw new UnmarshalException("error unmarshalling return", e);
                }
                finally {
                    ref.done(call);
                }
                return $result;
            }
        }
        catch (java.lang.RuntimeException e) {
            throw e;
        }
        catch (java.rmi.RemoteException e) {
            throw e;
        }
        catch (java.lang.Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Asks the server to stop sending updates to a listener. It returns nothing and declares only
     * RemoteException. Under RMI rules, an exported remote listener is sent as its proxy, and any
     * other listener must be serializable.
     */
    public void deRegisterForUpdates(com.adventnet.nms.authentication.UserConfigListener listener)
        throws java.rmi.RemoteException
    {
        try {
            if (useNewInvoke) {
                // The single-element array is built explicitly, but it is the same argument array
                // the reflective invoke takes.
                java.lang.Object aobj[] = new java.lang.Object[1];
                aobj[0] = listener;
                // The reflective result is ignored because the method returns void.
                ref.invoke(this, $method_deRegisterForUpdates_7, aobj, -5696406964487980172L);
            }
            else {
                // Index 7 is the deRegisterForUpdates entry.
                java.rmi.server.RemoteCall call = ref.newCall(this, operations, 7, interfaceHash);
                try {
                    java.io.ObjectOutput out = call.getOutputStream();
                    // The listener is marshalled with writeObject, subject to the RMI rules noted
                    // above.
                    out.writeObject(listener);
                }
                catch (java.io.IOException e) {
                    throw new MarshalException("error marshalling arguments", e);
                }
                ref.invoke(call);
                // There is no return value to read, so done follows invoke directly with no read
                // in between.
                ref.done(call);
            }
        }
        catch (java.lang.RuntimeException e) {
            throw e;
        }
        catch (java.rmi.RemoteException e) {
            throw e;
        }
        catch (java.lang.Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Fetches all attributes of one user as a Hashtable. A null reply is returned as null, since
     * casting null succeeds.
     */
    public java.util.Hashtable getAllAttributes(java.lang.String userName)
        throws com.adventnet.nms.authentication.UserConfigException, java.rmi.RemoteException
    {
        try {
            if (useNewInvoke) {
                // The reply object is cast to Hashtable. Any other type makes the cast throw
                // ClassCastException, which propagates through the RuntimeException catch.
                java.lang.Object $result = ref.invoke(this, $method_getAllAttributes_8, new java.lang.Object[] {
                   userName
                }, 6380028092123529798L);
                return (java.util.Hashtable)$result;
            }
            else {
                // Index 8 is the getAllAttributes entry.
                java.rmi.server.RemoteCall call = ref.newCall(this, operations, 8, interfaceHash);
                try {
                    java.io.ObjectOutput out = call.getOutputStream();
                    out.writeObject(userName);
                }
                catch (java.io.IOException e) {
                    throw new MarshalException("error marshalling arguments", e);
                }
                ref.invoke(call);
                java.util.Hashtable $result;
                try {
                    java.io.ObjectInput in = call.getInputStream();
                    // readObject may need to load the classes of the returned table's contents, so
                    // both IOException and ClassNotFoundException are possible here.
                    $result = (java.util.Hashtable)in.readObject();
                }
                catch (java.io.IOException e) {
                    throw new UnmarshalException("error unmarshalling return", e);
                }
                catch (java.lang.ClassNotFoundException e) {
                    // A missing class for the reply is reported as UnmarshalException, the same as
                    // a stream error.
                    throw new UnmarshalException("error unmarshalling return", e);
                }
                finally {
                    // Frees the call after the table has been read or the read has failed.
                    ref.done(call);
                }
                return $result;
            }
        }
        catch (java.lang.RuntimeException e) {
            throw e;
        }
        catch (java.rmi.RemoteException e) {
            throw e;
        }
        catch (java.lang.Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Returns the group names for one realm as a Vector.
     */
    public java.util.Vector getAllGroupNames(java.lang.String realm)
        throws com.adventnet.nms.authentication.UserConfigException, java.rmi.RemoteException
    {
        try {
            if (useNewInvoke) {
                // The realm is the only argument; the reply is cast to Vector.
                java.lang.Object $result = ref.invoke(this, $method_getAllGroupNames_9, new java.lang.Object[] {
                   realm
                }, -1653517810403752294L);
                return (java.util.Vector)$result;
            }
            else {
                // Index 9 is the getAllGroupNames entry.
                java.rmi.server.RemoteCall call = ref.newCall(this, operations, 9, interfaceHash);
                try {
                    java.io.ObjectOutput out = call.getOutputStream();
                    out.writeObject(realm);
                }
                catch (java.io.IOException e) {
                    throw new MarshalException("error marshalling arguments", e);
                }
                ref.invoke(call);
                java.util.Vector $result;
                try {
                    java.io.ObjectInput in = call.getInputStream();
                    // Reads the Vector reply. ClassNotFoundException is handled separately below
                    // because readObject can raise it.
                    $result = (java.util.Vector)in.readObject();
                }
                catch (java.io.IOException e) {
                    throw new UnmarshalException("error unmarshalling return", e);
                }
                catch (java.lang.ClassNotFoundException e) {
                    throw new UnmarshalException("error unmarshalling return", e);
                }
                finally {
                    // Releases the call whether the Vector was read or not.
                    ref.done(call);
                }
                return $result;
            }
        }
        catch (java.lang.RuntimeException e) {
            throw e;
        }
        catch (java.rmi.RemoteException e) {
            throw e;
        }
        catch (java.lang.Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Returns all groups with no arguments.
     */
    public java.util.Vector getAllGroups()
        throws com.adventnet.nms.authentication.UserConfigException, java.rmi.RemoteException
    {
        try {
            if (useNewInvoke) {
                // A null argument array is passed because the method takes no parameters. The
                // reply is cast to Vector.
                java.lang.Object $result = ref.invoke(this, $method_getAllGroups_10, null, -2205396155700011391L);
                return (java.util.Vector)$result;
            }
            else {
                // Index 10 is the getAllGroups entry. The old path skips argument marshalling
                // entirely, so invoke comes right after newCall.
                java.rmi.server.RemoteCall call = ref.newCall(this, operations, 10, interfaceHash);
                ref.invoke(call);
                java.util.Vector $result;
                try {
                    java.io.ObjectInput in = call.getInputStream();
                    // Reads the Vector reply; both IOException and ClassNotFoundException are
                    // turned into UnmarshalException.
                    $result = (java.util.Vector)in.readObject();
                }
                catch (java.io.IOException e) {
                    throw new UnmarshalException("error unmarshalling return", e);
                }
                catch (java.lang.ClassNotFoundException e) {
                    throw new UnmarshalException("error unmarshalling return", e);
                }
                finally {
                    // Releases the call after the group list is read or the read fails.
                    ref.done(call);
                }
                return $result;
            }
        }
        catch (java.lang.RuntimeException e) {
            throw e;
        }
        catch (java.rmi.RemoteException e) {
            throw e;
        }
        catch (java.lang.Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Returns a user's password age as an int.
     */
    public int getPasswordAge(java.lang.String userName)
        throws com.adventnet.nms.authentication.UserConfigException, java.rmi.RemoteException
    {
        try {
            if (useNewInvoke) {
                // The reflective reply arrives as an Integer object and is unwrapped with
                // intValue. A null reply would throw NullPointerException on unwrapping.
                java.lang.Object $result = ref.invoke(this, $method_getPasswordAge_11, new java.lang.Object[] {
                   userName
                }, 1341638134884788992L);
                return ((java.lang.Integer)$result).intValue();
            }
            else {
                // Index 11 is the getPasswordAge entry.
                java.rmi.server.RemoteCall call = ref.newCall(this, operations, 11, interfaceHash);
                try {
                    java.io.ObjectOutput out = call.getOutputStream();
                    out.writeObject(userName);
                }
                catch (java.io.IOException e) {
                    throw new MarshalException("error marshalling arguments", e);
                }
                ref.invoke(call);
                int $result;
                try {
                    java.io.ObjectInput in = call.getInputStream();
                    // On the old path the result is a raw int read with readInt, which matches the
                    // int return type.
                    $result = in.readInt();
                }
                catch (java.io.IOException e) {
                    throw new UnmarshalException("error unmarshalling return", e);
                }
                finally {
                    // Frees the call once the int has been read or the read has failed.
                    ref.done(call);
                }
                return $result;
            }
        }
        catch (java.lang.RuntimeException e) {
            throw e;
        }
        catch (java.rmi.RemoteException e) {
            throw e;
        }
        catch (java.lang.Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Returns the Vector the server gives for a realm name.
     */
    public java.util.Vector getRealm(java.lang.String realmName)
        throws com.adventnet.nms.authentication.UserConfigException, java.rmi.RemoteException
    {
        try {
            if (useNewInvoke) {
                // The realm name is the only argument; the reply is cast to Vector.
                java.lang.Object $result = ref.invoke(this, $method_getRealm_12, new java.lang.Object[] {
                   realmName
                }, 2306837122370383106L);
                return (java.util.Vector)$result;
            }
            else {
                // Index 12 is the getRealm entry.
                java.rmi.server.RemoteCall call = ref.newCall(this, operations, 12, interfaceHash);
                try {
                    java.io.ObjectOutput out = call.getOutputStream();
                    out.writeObject(realmName);
                }
                catch (java.io.IOException e) {
                    throw new MarshalException("error marshalling arguments", e);
                }
                ref.invoke(call);
                java.util.Vector $result;
                try {
                    java.io.ObjectInput in = call.getInputStream();
                    // Reads the Vector reply; class-loading failures become UnmarshalException.
                    $result = (java.util.Vector)in.readObject();
                }
                catch (java.io.IOException e) {
                    throw new UnmarshalException("error unmarshalling return", e);
                }
                catch (java.lang.ClassNotFoundException e) {
                    throw new UnmarshalException("error unmarshalling return", e);
                }
                finally {
                    // Releases the call whatever the outcome of the read.
                    ref.done(call);
                }
                return $result;
            }
        }
        catch (java.lang.RuntimeException e) {
            throw e;
        }
        catch (java.rmi.RemoteException e) {
            throw e;
        }
        catch (java.lang.Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Returns a user's expiration time as an int.
     */
    public int getUserExpirationTime(java.lang.String userName)
        throws com.adventnet.nms.authentication.UserConfigException, java.rmi.RemoteException
    {
        try {
            if (useNewInvoke) {
                // The Integer reply is unwrapped; any non-Integer reply throws ClassCastException
                // here.
                java.lang.Object $result = ref.invoke(this, $method_getUserExpirationTime_13, new java.lang.Object[] {
                   userName
                }, -6458459392906577102L);
                return ((java.lang.Integer)$result).intValue();
            }
            else {
                // Index 13 is the getUserExpirationTime entry.
                java.rmi.server.RemoteCall call = ref.newCall(this, operations, 13, interfaceHash);
                try {
                    java.io.ObjectOutput out = call.getOutputStream();
                    out.writeObject(userName);
                }
                catch (java.io.IOException e) {
                    throw new MarshalException("error marshalling arguments", e);
                }
                ref.invoke(call);
                int $result;
                try {
                    java.io.ObjectInput in = call.getInputStream();
                    // The int result is read raw from the reply stream.
                    $result = in.readInt();
                }
                catch (java.io.IOException e) {
                    throw new UnmarshalException("error unmarshalling return", e);
                }
                finally {
                    // Frees the call after the int read.
                    ref.done(call);
                }
                return $result;
            }
        }
        catch (java.lang.RuntimeException e) {
            throw e;
        }
        catch (java.rmi.RemoteException e) {
            throw e;
        }
        catch (java.lang.Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Returns the users of one realm as a Vector.
     */
    public java.util.Vector getUsers(java.lang.String realm)
        throws com.adventnet.nms.authentication.UserConfigException, java.rmi.RemoteException
    {
        try {
            if (useNewInvoke) {
                // The realm is the only argument; the reply is cast to Vector.
                java.lang.Object $result = ref.invoke(this, $method_getUsers_14, new java.lang.Object[] {
                   realm
                }, -5349275409746486313L);
                return (java.util.Vector)$result;
            }
            else {
                // Index 14 is the getUsers entry.
                java.rmi.server.RemoteCall call = ref.newCall(this, operations, 14, interfaceHash);
                try {
                    java.io.ObjectOutput out = call.getOutputStream();
                    out.writeObject(realm);
                }
                catch (java.io.IOException e) {
                    throw new MarshalException("error marshalling arguments", e);
                }
                ref.invoke(call);
                java.util.Vector $result;
                try {
                    java.io.ObjectInput in = call.getInputStream();
                    // Reads the user Vector; class-loading and stream failures are both reported
                    // as UnmarshalException.
                    $result = (java.util.Vector)in.readObject();
                }
                catch (java.io.IOException e) {
                    throw new UnmarshalException("error unmarshalling return", e);
                }
                catch (java.lang.ClassNotFoundException e) {
                    throw new UnmarshalException("error unmarshalling return", e);
                }
                finally {
                    // Releases the call after the read.
                    ref.done(call);
                }
                return $result;
            }
        }
        catch (java.lang.RuntimeException e) {
            throw e;
        }
        catch (java.rmi.RemoteException e) {
            throw e;
        }
        catch (java.lang.Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Checks whether a user name exists in a realm. Its argument order is realm then userName, the
     * reverse of removeAccount, so callers must not swap them.
     */
    public boolean isUserNamePresent(java.lang.String realm, java.lang.String userName)
        throws com.adventnet.nms.authentication.UserConfigException, java.rmi.RemoteException
    {
        try {
            if (useNewInvoke) {
                // The array places realm first, matching the isUserNamePresent signature.
                java.lang.Object $result = ref.invoke(this, $method_isUserNamePresent_15, new java.lang.Object[] {
                   realm, userName
                }, 880290921336054800L);
                return ((java.lang.Boolean)$result).booleanValue();
            }
            else {
                // Index 15 is the isUserNamePresent entry.
                java.rmi.server.RemoteCall call = ref.newCall(this, operations, 15, interfaceHash);
                try {
                    java.io.ObjectOutput out = call.getOutputStream();
                    out.writeObject(realm);
                    // userName is written second, after realm, the same order as the reflective
                    // array.
                    out.writeObject(userName);
                }
                catch (java.io.IOException e) {
                    throw new MarshalException("error marshalling arguments", e);
                }
                ref.invoke(call);
                boolean $result;
                try {
                    java.io.ObjectInput in = call.getInputStream();
                    // Reads the boolean answer.
                    $result = in.readBoolean();
                }
                catch (java.io.IOException e) {
                    throw new UnmarshalException("error unmarshalling return", e);
                }
                finally {
                    ref.done(call);
                }
                return $result;
            }
        }
        catch (java.lang.RuntimeException e) {
            throw e;
        }
        catch (java.rmi.RemoteException e) {
            throw e;
        }
        catch (java.lang.Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Sends a Properties object and an int action to the server for distribution to listeners. It
     * returns nothing and declares only RemoteException.
     */
    public void notifyListeners(java.util.Properties props, int action)
        throws java.rmi.RemoteException
    {
        try {
            if (useNewInvoke) {
                java.lang.Object aobj[] = new java.lang.Object[2];
                aobj[0] = props;
                // The action int is boxed into the second array slot for the reflective call.
                aobj[1] = new Integer(action);
                // Return value discarded because notifyListeners is void.
                ref.invoke(this, $method_notifyListeners_16, aobj, 2408084710321436299L);
            }
            else {
                // Index 16 is the notifyListeners entry.
                java.rmi.server.RemoteCall call = ref.newCall(this, operations, 16, interfaceHash);
                try {
                    java.io.ObjectOutput out = call.getOutputStream();
                    out.writeObject(props);
                    // The action is written as a raw int after the Properties object, mirroring
                    // the declared parameter order.
                    out.writeInt(action);
                }
                catch (java.io.IOException e) {
                    throw new MarshalException("error marshalling arguments", e);
                }
                ref.invoke(call);
                // Nothing to read back, so done comes straight after invoke.
                ref.done(call);
            }
        }
        catch (java.lang.RuntimeException e) {
            throw e;
        }
        catch (java.rmi.RemoteException e) {
            throw e;
        }
        catch (java.lang.Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Registers a listener for updates; it mirrors deRegisterForUpdates except for the operation
     * index and hash.
     */
    public void registerForUpdates(com.adventnet.nms.authentication.UserConfigListener listener)
        throws java.rmi.RemoteException
    {
        try {
            if (useNewInvoke) {
                java.lang.Object aobj[] = new java.lang.Object[1];
                aobj[0] = listener;
                // Void reflective call with the listener as its only argument.
                ref.invoke(this, $method_registerForUpdates_17, aobj, -447566431850540268L);
            }
            else {
                // Index 17 is the registerForUpdates entry, right after notifyListeners.
                java.rmi.server.RemoteCall call = ref.newCall(this, operations, 17, interfaceHash);
                try {
                    java.io.ObjectOutput out = call.getOutputStream();
                    // The listener is marshalled the same way as in deRegisterForUpdates.
                    out.writeObject(listener);
                }
                catch (java.io.IOException e) {
                    throw new MarshalException("error marshalling arguments", e);
                }
                ref.invoke(call);
                // No result is expected, so the call is released right away.
                ref.done(call);
            }
        }
        catch (java.lang.RuntimeException e) {
            throw e;
        }
        catch (java.rmi.RemoteException e) {
            throw e;
        }
        catch (java.lang.Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Removes an account given the user name and realm, in that order, and returns the server's
     * boolean.
     */
    public boolean removeAccount(java.lang.String userName, java.lang.String realm)
        throws com.adventnet.nms.authentication.UserConfigException, java.rmi.RemoteException
    {
        try {
            if (useNewInvoke) {
                // userName comes first and realm second, unlike isUserNamePresent.
                java.lang.Object $result = ref.invoke(this, $method_removeAccount_18, new java.lang.Object[] {
                   userName, realm
                }, -945104934346090112L);
                return ((java.lang.Boolean)$result).booleanValue();
            }
            else {
                // Index 18 is the removeAccount entry.
                java.rmi.server.RemoteCall call = ref.newCall(this, operations, 18, interfaceHash);
                try {
                    java.io.ObjectOutput out = call.getOutputStream();
                    out.writeObject(userName);
                    out.writeObject(realm);
                }
                catch (java.io.IOException e) {
                    throw new MarshalException("error marshalling arguments", e);
                }
                ref.invoke(call);
                boolean $result;
                try {
                    java.io.ObjectInput in = call.getInputStream();
                    // Reads the boolean result of the removal.
                    $result = in.readBoolean();
                }
                catch (java.io.IOException e) {
                    throw new UnmarshalException("error unmarshalling return", e);
                }
                finally {
                    ref.done(call);
                }
                return $result;
            }
        }
        catch (java.lang.RuntimeException e) {
            throw e;
        }
        catch (java.rmi.RemoteException e) {
            throw e;
        }
        catch (java.lang.Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Removes a user by name alone and returns the server's boolean.
     */
    public boolean removeUser(java.lang.String userName)
        throws com.adventnet.nms.authentication.UserConfigException, java.rmi.RemoteException
    {
        try {
            if (useNewInvoke) {
                // Single-argument reflective call whose Boolean reply is unwrapped.
                java.lang.Object $result = ref.invoke(this, $method_removeUser_19, new java.lang.Object[] {
                   userName
                }, -794850149811669394L);
                return ((java.lang.Boolean)$result).booleanValue();
            }
            else {
                // Index 19 is the removeUser entry, distinct from removeAccount at 18.
                java.rmi.server.RemoteCall call = ref.newCall(this, operations, 19, interfaceHash);
                try {
                    java.io.ObjectOutput out = call.getOutputStream();
                    out.writeObject(userName);
                }
                catch (java.io.IOException e) {
                    throw new MarshalException("error marshalling arguments", e);
                }
                ref.invoke(call);
                boolean $result;
                try {
                    java.io.ObjectInput in = call.getInputStream();
                    // Reads the boolean result.
                    $result = in.readBoolean();
                }
                catch (java.io.IOException e) {
                    throw new UnmarshalException("error unmarshalling return", e);
                }
                finally {
                    ref.done(call);
                }
                return $result;
            }
        }
        catch (java.lang.RuntimeException e) {
            throw e;
        }
        catch (java.rmi.RemoteException e) {
            throw e;
        }
        catch (java.lang.Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Removes a user from each group in a Vector and returns the server's boolean.
     */
    public boolean removeUserFromGroup(java.lang.String user, java.util.Vector groups)
        throws com.adventnet.nms.authentication.UserConfigException, java.rmi.RemoteException
    {
        try {
            if (useNewInvoke) {
                // The user and the Vector go into the array in declared order; the Vector's
                // elements are serialized with it.
                java.lang.Object $result = ref.invoke(this, $method_removeUserFromGroup_20, new java.lang.Object[] {
                   user, groups
                }, -6639112940715461520L);
                return ((java.lang.Boolean)$result).booleanValue();
            }
            else {
                // Index 20 is the removeUserFromGroup entry.
                java.rmi.server.RemoteCall call = ref.newCall(this, operations, 20, interfaceHash);
                try {
                    java.io.ObjectOutput out = call.getOutputStream();
                    out.writeObject(user);
                    // The groups Vector is written as one object after the user name.
                    out.writeObject(groups);
                }
                catch (java.io.IOException e) {
                    throw new MarshalException("error marshalling arguments", e);
                }
                ref.invoke(call);
                boolean $result;
                try {
                    java.io.ObjectInput in = call.getInputStream();
                    // Reads the boolean result.
                    $result = in.readBoolean();
                }
                catch (java.io.IOException e) {
                    throw new UnmarshalException("error unmarshalling return", e);
                }
                finally {
                    ref.done(call);
                }
                return $result;
            }
        }
        catch (java.lang.RuntimeException e) {
            throw e;
        }
        catch (java.rmi.RemoteException e) {
            throw e;
        }
        catch (java.lang.Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Sets a user's password age. It declares the user-configuration exception as well as
     * RemoteException but returns nothing.
     */
    public void setPasswordAge(java.lang.String userName, int passAge)
        throws com.adventnet.nms.authentication.UserConfigException, java.rmi.RemoteException
    {
        try {
            if (useNewInvoke) {
                java.lang.Object aobj[] = new java.lang.Object[2];
                aobj[0] = userName;
                // passAge is boxed into the second slot; for example, 45 becomes Integer 45.
                aobj[1] = new Integer(passAge);
                // The reply is ignored because the method is void.
                ref.invoke(this, $method_setPasswordAge_21, aobj, -7911368278821447561L);
            }
            else {
                // Index 21 is the setPasswordAge entry.
                java.rmi.server.RemoteCall call = ref.newCall(this, operations, 21, interfaceHash);
                try {
                    java.io.ObjectOutput out = call.getOutputStream();
                    out.writeObject(userName);
                    // The age is written as a raw int after the user name.
                    out.writeInt(passAge);
                }
                catch (java.io.IOException e) {
                    throw new MarshalException("error marshalling arguments", e);
                }
                ref.invoke(call);
                // No reply to read, so the call is released immediately.
                ref.done(call);
            }
        }
        catch (java.lang.RuntimeException e) {
            throw e;
        }
        catch (java.rmi.RemoteException e) {
            throw e;
        }
        catch (java.lang.Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Sets a user's expiration time; same shape as setPasswordAge with its own index and hash.
     */
    public void setUserExpirationTime(java.lang.String userName, int expirationTime)
        throws com.adventnet.nms.authentication.UserConfigException, java.rmi.RemoteException
    {
        try {
            if (useNewInvoke) {
                java.lang.Object aobj[] = new java.lang.Object[2];
                aobj[0] = userName;
                // expirationTime is boxed for the reflective argument array.
                aobj[1] = new Integer(expirationTime);
                ref.invoke(this, $method_setUserExpirationTime_22, aobj, -5629160171992443865L);
            }
            else {
                // Index 22 is the setUserExpirationTime entry.
                java.rmi.server.RemoteCall call = ref.newCall(this, operations, 22, interfaceHash);
                try {
                    java.io.ObjectOutput out = call.getOutputStream();
                    out.writeObject(userName);
                    // Raw int written after the user name, in declared order.
                    out.writeInt(expirationTime);
                }
                catch (java.io.IOException e) {
                    throw new MarshalException("error marshalling arguments", e);
                }
                ref.invoke(call);
                // Void call, so done follows invoke with no read.
                ref.done(call);
            }
        }
        catch (java.lang.RuntimeException e) {
            throw e;
        }
        catch (java.rmi.RemoteException e) {
            throw e;
        }
        catch (java.lang.Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Sets a user's status string; it is the last entry in operations, index 23.
     */
    public void setUserStatus(java.lang.String userName, java.lang.String status)
        throws com.adventnet.nms.authentication.UserConfigException, java.rmi.RemoteException
    {
        try {
            if (useNewInvoke) {
                java.lang.Object aobj[] = new java.lang.Object[2];
                aobj[0] = userName;
                aobj[1] = status;
                // Both arguments are strings, so no boxing is needed; the void reply is ignored.
                ref.invoke(this, $method_setUserStatus_23, aobj, 4660847730901336262L);
            }
            else {
                // Index 23 is the final operations entry, setUserStatus.
                java.rmi.server.RemoteCall call = ref.newCall(this, operations, 23, interfaceHash);
                try {
                    java.io.ObjectOutput out = call.getOutputStream();
                    out.writeObject(userName);
                    // status is written after userName, and the other end reads them in that
                    // order.
                    out.writeObject(status);
                }
                catch (java.io.IOException e) {
                    throw new MarshalException("error marshalling arguments", e);
                }
                ref.invoke(call);
                // Releases the call; there is no result to read.
                ref.done(call);
            }
        }
        catch (java.lang.RuntimeException e) {
            throw e;
        }
        catch (java.rmi.RemoteException e) {
            throw e;
        }
        catch (java.lang.Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
}
