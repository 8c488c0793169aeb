/*
 * Keeps two static caches for authorization checks: each user's operation list, fetched from the
 * authorization engine, and each scope's per-user criteria arrays, fetched from the admin API.
 * getInstance() creates the single remote object, looks up both APIs with bounded retries and
 * registers the object for all admin updates; the cache methods need those lookups to have
 * succeeded. Remote update calls then patch, reload or drop cache entries according to the update
 * type string. checkForOperation, isScopeExists, isCriteriaMatch and getMatchCriteria read the
 * caches and load the criteria cache lazily whenever it is empty.
 */
package com.adventnet.nms.fe.security.authorization;

import com.adventnet.nms.fe.common.ServerCVAPIImpl;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureServerUtilsFE;
import com.adventnet.security.authorization.AuthObserver;
import com.adventnet.security.authorization.AuthorizationEngine;
import com.adventnet.security.authorization.AuthorizationException;
import com.adventnet.security.authorization.CustomViewScopeAPI;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

public class AuthObserverImpl extends UnicastRemoteObject implements AuthObserver {
    /**
     * Must be set before a user expiry, disable or delete update arrives, because userFunction
     * calls it without a null check.
     */
    public static ServerCVAPIImpl serverCVAPIImpl = null;

    /**
     * Supplies scopes, groups, group members and per-user criteria; stays null until the
     * no-argument getInstance() finds it.
     */
    static CustomViewScopeAPI authAdmin = null;
    private static AuthorizationEngine authEng = null;
    /**
     * Maps scope name to a Hashtable of user name to Properties[] criteria; an empty map counts as
     * not loaded and triggers a full reload on the next read.
     */
    private static Hashtable Custom_Auth = new Hashtable();
    private static AuthObserverImpl authObserverImpl = null;
    /**
     * Maps user name to a Vector of operation names; entries are added on first check and removed
     * when a user expires, is disabled or is deleted.
     */
    static Hashtable userOperation = new Hashtable();

    /**
     * Private so that instances come only from the getInstance methods.
     */
    private AuthObserverImpl() throws RemoteException {
        super();
    }

    /**
     * Synchronized so concurrent first calls build one instance; only that first call does the
     * lookups, and later calls return the same object even when a lookup failed. The admin lookup
     * sleeps 500 ms after each of up to 100 misses before giving up on the 101st, about 50 s, and
     * the engine lookup sleeps after each of its first 49 attempts, about 24.5 s.
     */
    public static synchronized AuthObserverImpl getInstance() throws RemoteException {
        if (authObserverImpl == null) {
            authObserverImpl = new com.adventnet.nms.fe.security.authorization.AuthObserverImpl();
            int retryCount2 = 0;
            while (authAdmin == null) {
                try {
                    // An exception here stops the admin retries at once; it is logged and the loop
                    // exits.
                    authAdmin = (CustomViewScopeAPI) NmsUtil.getAPI("NmsAuthAdminAPI");
                    retryCount2++;
                    if (authAdmin == null) {
                        if (retryCount2 > 100) {
                            NmsLogMgr.MISCERR.fail(NmsUtil.GetString("Unable to get the AuthorizationAdmin in AuthObserverImpl."), null);
                            break;
                        }
                        try {
                            Thread.sleep(500);
                        } catch (Exception sex) {
                        }
                    }
                } catch (Exception ex) {
                    NmsLogMgr.MISCERR.fail(NmsUtil.GetString("Unable to get the AuthorizationAdmin in AuthObserverImpl.") + ex, null);
                    break;
                }
            }
            if (authAdmin != null) {
                // Registration happens only when the admin API was found; without it no update
                // calls reach this object.
                authAdmin.registerForAllUpdates(authObserverImpl);
            }
            int retryCount = 0;
            while (authEng == null) {
                authEng = (AuthorizationEngine) NmsUtil.getAPI("NmsAuthEngineAPI");
                retryCount++;
                if (retryCount >= 50) {
                    NmsLogMgr.MISCERR.fail(NmsUtil.GetString("Unable to get AuthorizationEngine API in AuthObserverImpl"), null);
                    break;
                }
                try {
                    Thread.sleep(500);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        return authObserverImpl;
    }

    /**
     * The flag is not read; this creates the instance without lookups or registration and is not
     * synchronized, so if it runs first, a later getInstance() skips the lookups.
     */
    public static com.adventnet.nms.fe.security.authorization.AuthObserverImpl getInstance(boolean flag) throws RemoteException {
        if(authObserverImpl == null) {
            authObserverImpl = new com.adventnet.nms.fe.security.authorization.AuthObserverImpl();
        }
        return authObserverImpl;
    }

    /**
     * On a cache miss the user's operations are fetched from the engine and stored; a failed fetch
     * returns false without storing, so the next call fetches again. Example: cached ["a","b"]
     * gives true for "b" and false for "c".
     */
    public boolean checkForOperation(String userName, String operation) throws RemoteException {
        Vector oprs = new Vector();
        if (userOperation == null || !(userOperation.containsKey(userName))) {
            try {
                oprs = authEng.getOperationsForUser(userName);
            } catch (Exception ex) {
                NmsLogMgr.MISCERR.fail("Exception while getting Operations For User", ex);
                return false;
            }
            userOperation.put(userName, oprs);
        }
        if (((Vector) userOperation.get(userName)).contains(operation)) {
            return true;
        }
        return false;
    }

    /**
     * The "username" property holds either one String or a Vector of names, and both become a
     * Vector. An empty list returns before any type is handled. Failures during criteria loading
     * are rethrown as RemoteException.
     */
    public void update(String type, Properties pro) throws RemoteException {
        Vector allUserList = null;
        if (pro.get("username") instanceof String) {
            allUserList = new Vector();
            allUserList.addElement(pro.get("username"));
        } else {
            allUserList = (Vector) pro.get("username");
        }
        if (allUserList.isEmpty()) {
            return;
        }
        // This test sits outside the else-if chain below; "adduser" matches none of those strings,
        // so only the criteria refresh runs for it.
        if (type.equals("adduser")) {
            try {
                populateCustomAuth(allUserList);
            } catch (Exception ex) {
                throw new RemoteException(ex.getMessage(), ex);
            }
        }
        if (type.equals("userexpired")) {
            NmsLogMgr.MISCUSER.log(NmsUtil.GetString("Recived Update for UserExpiry in  AuthObserverImpl: ") + " UserList= " + allUserList + " Type = " + type, 1);
            userFunction(allUserList, type);
        } else if (type.equals("userdisabled")) {
            NmsLogMgr.MISCUSER.log(NmsUtil.GetString("Recived Update in AuthObserverImpl for Disabling User: : ") + " UserList= " + allUserList + " Type = " + type, 1);
            userFunction(allUserList, type);
        } else if (type.equals("deleteuser")) {
            NmsLogMgr.MISCUSER.log(NmsUtil.GetString("Recived Update in AuthObserverImpl for  Deleting  User: : ") + " UserList= " + allUserList + " Type = " + type, 1);
            userFunction(allUserList, type);
        } else if (type.equals("addoperation")) {
            // Appends the new operations to cached lists, then refreshes the listed users'
            // criteria in every scope.
            operationFunction(allUserList, type, pro);
            try {
                populateCustomAuth(allUserList);
            } catch (Exception ex) {
                throw new RemoteException(ex.getMessage(), ex);
            }
        } else if (type.equals("deleteoperation")) {
            // Refetches the users' operation lists, then rebuilds the whole criteria cache rather
            // than patching it.
            operationFunction(allUserList, type, pro);
            try {
                loadCustom_Auth();
            } catch (Exception ex) {
                throw new RemoteException(ex.getMessage(), ex);
            }
        } else if (type.equals("changedviewproperty")) {
            updateCustomAuth(allUserList, (Vector) pro.get("cvscopes"));
        } else if (type.equals("addedcustomview")) {
            // These two types carry a single "cvscope" String instead of a "cvscopes" Vector.
            String addscope = (String) pro.get("cvscope");
            Vector scope = new Vector();
            scope.addElement(addscope);
            updateCustomAuth(allUserList, scope);
        } else if (type.equals("removedcustomview")) {
            String removescope = (String) pro.get("cvscope");
            removeCustom(allUserList, removescope);
        } else if (type.equals("removedcustomviewcompletely")) {
            String removescope = (String) pro.get("cvscope");
            // Drops the scope for all users; the user list only decides whether this branch is
            // reached at all.
            Custom_Auth.remove(removescope);
        } else if (type.equals("deletedauthview")) {
            updateCustomAuth(allUserList, (Vector) pro.get("cvscopes"));
        } else if (type.equals("removedviewfromgroup")) {
            updateCustomAuth(allUserList, (Vector) pro.get("cvscopes"));
        } else if (type.equals("assignedviewtogroup")) {
            updateCustomAuth(allUserList, (Vector) pro.get("cvscopes"));
        }
    }

    /**
     * Only users already in userOperation are touched; the others are fetched fresh on their next
     * check. Appended names may repeat, which contains() in checkForOperation tolerates. For
     * deletion the list is refetched whole, and if that fetch fails the old list is put back
     * unchanged.
     */
    private void operationFunction(Vector allUserList, String type, Properties pro) {
        if (allUserList == null) {
            return;
        }
        Enumeration enuser = allUserList.elements();
        while (enuser.hasMoreElements()) {
            String username = (String) enuser.nextElement();
            if (!userOperation.containsKey(username)) {
                continue;
            }
            Vector vec = (Vector) userOperation.get(username);
            if (type.equals("addoperation")) {
                Vector allopr = (Vector) pro.get("operationname");
                if (allopr != null && allopr.size() > 0) {
                    vec.addAll(allopr);
                }
                userOperation.put(username, vec);
            } else if (type.equals("deleteoperation")) {
                Vector allopr = (Vector) pro.get("operationname");
                if (allopr != null && allopr.size() > 0) {
                    try {
                        vec = authEng.getOperationsForUser(username);
                    } catch (Exception ex) {
                        NmsLogMgr.MISCERR.fail("Exception while getting Operations For User", ex);
                    }
                }
                userOperation.put(username, vec);
            }
        }
    }

    /**
     * Fetches criteria once per scope and user pair, so 2 scopes and 3 users make 6 getCriteria
     * calls. Each value is fetched before the empty-cache reload, then written over whatever the
     * reload stored; an unknown scope gets a new map.
     */
    private void updateCustomAuth(Vector allUserList, Vector cvscopes) throws RemoteException {
        if ((cvscopes == null) || (allUserList == null)) {
            return;
        }
        if ((cvscopes.size() == 0) || (allUserList.size() == 0)) {
            return;
        }
        for (int j = 0; j < cvscopes.size(); j++) {
            String cvscope = (String) cvscopes.elementAt(j);
            for (int i = 0; i < allUserList.size(); i++) {
                String username = (String) allUserList.elementAt(i);
                Properties[] para = null;
                try {
                    para = authAdmin.getCriteria(cvscope, username);
                } catch (Exception ex) {
                    throw new RemoteException("Exception In AuthObserverImpl while getCriteria when receing update ", ex);
                }
                if (Custom_Auth.size() == 0) {
                    try {
                        loadCustom_Auth();
                    } catch (Exception ex) {
                        throw new RemoteException(ex.getMessage(), ex);
                    }
                }
                Hashtable hash = (Hashtable) Custom_Auth.get(cvscope);
                if (hash != null) {
                    hash.put(username, para);
                } else {
                    hash = new Hashtable();
                    hash.put(username, para);
                    Custom_Auth.put(cvscope, hash);
                }
            }
        }
    }

    /**
     * Removes each listed user from one scope; an unknown scope is ignored, and an empty cache is
     * reloaded first.
     */
    private void removeCustom(Vector allUserList, String removescope) throws RemoteException {
        if ((removescope == null) || (allUserList == null)) {
            return;
        }
        for (int i = 0; i < allUserList.size(); i++) {
            String username = (String) allUserList.elementAt(i);
            if (Custom_Auth.size() == 0) {
                try {
                    loadCustom_Auth();
                } catch (AuthorizationException ex) {
                    throw new RemoteException(ex.getMessage(), ex);
                }
            }
            Hashtable hash = (Hashtable) Custom_Auth.get(removescope);
            if (hash != null) {
                hash.remove(username);
            }
        }
    }

    /**
     * Holds the Hashtable's own monitor, so single get and put calls on Custom_Auth from other
     * threads wait until the reload ends. Users come from group membership, deduplicated, so a
     * user in two groups costs one getCriteria call per scope, and a user in no group gets no
     * entry. Scopes no longer returned by the admin API keep their old maps.
     */
    private void loadCustom_Auth() throws RemoteException, AuthorizationException {
        synchronized (Custom_Auth) {
            Vector allCustomViewName = authAdmin.getAllCustomViewScope();
            Vector allGroup = authAdmin.getAllGroups();
            Vector allUser = new Vector();
            for (int i = 0; i < allGroup.size(); i++) {
                String gr = (String) allGroup.elementAt(i);
                Vector arr = authAdmin.getUsers(gr);
                for (int j = 0; j < arr.size(); j++) {
                    String user = (String) arr.elementAt(j);
                    if (!allUser.contains(user)) {
                        allUser.addElement(user);
                    }
                }
            }
            for (int i = 0; i < allCustomViewName.size(); i++) {
                String scope = (String) allCustomViewName.elementAt(i);
                Hashtable hash = new Hashtable();
                for (int j = 0; j < allUser.size(); j++) {
                    String user = (String) allUser.elementAt(j);
                    hash.put(user, authAdmin.getCriteria(scope, user));
                }
                Custom_Auth.put(scope, hash);
            }
        }
    }

    /**
     * An empty cache gets a full reload, which covers the listed users only if they belong to a
     * group. Otherwise the listed users' criteria are refreshed in every current scope, and a
     * scope without a map gets a new one.
     */
    void populateCustomAuth(Vector allUserList) throws AuthorizationException, RemoteException {
        if (Custom_Auth.size() == 0) {
            loadCustom_Auth();
        } else {
            synchronized (Custom_Auth) {
                Vector allCustomViewName = authAdmin.getAllCustomViewScope();
                for (int i = 0; i < allCustomViewName.size(); i++) {
                    String scope = (String) allCustomViewName.elementAt(i);
                    Hashtable hash = (Hashtable) Custom_Auth.get(scope);
                    if (hash == null) {
                        hash = new Hashtable();
                    }
                    for (int j = 0; j < allUserList.size(); j++) {
                        String user = (String) allUserList.elementAt(j);
                        hash.put(user, authAdmin.getCriteria(scope, user));
                    }
                    Custom_Auth.put(scope, hash);
                }
            }
        }
    }

    /**
     * Returns true only when the user has a non-empty criteria array under the scope; an empty
     * array gives false, and an unknown scope or user throws RemoteException.
     */
    public boolean isScopeExists(String userName, String module) throws Exception {
        if ((userName == null) || (module == null)) {
            return false;
        }
        if (Custom_Auth.size() == 0) {
            loadCustom_Auth();
        }
        Hashtable hash = (Hashtable) Custom_Auth.get(module);
        if (hash != null) {
            Properties[] scopeCriteria = (Properties[]) hash.get(userName);
            if (scopeCriteria == null) {
                throw new RemoteException("invalid userName.");
            } else if (scopeCriteria.length == 0) {
                return false;
            }
        } else {
            throw new RemoteException("invalid module name.");
        }
        return true;
    }

    /**
     * Null or empty device properties match. A user without criteria, or with an empty array, also
     * matches. Any empty criteria set rejects the device outright. Otherwise the device matches
     * when at least one set has every key present in devProps with a checkProp match. Example:
     * sets [{type=router},{type=switch,vendor=x}] against {type=switch,vendor=x} give false then
     * true, so the result is true.
     */
    public boolean isCriteriaMatch(String userName, String module, Properties devProps) throws Exception {
        if ((userName == null) || (module == null)) {
            throw new RemoteException("userName/module is null");
        }
        if ((devProps == null) || (devProps.size() == 0)) {
            return true;
        }
        if (Custom_Auth.size() == 0) {
            loadCustom_Auth();
        }
        Properties[] scopeCriteria = null;
        Hashtable hash = (Hashtable) Custom_Auth.get(module);
        if (hash == null) {
            throw new RemoteException("invalid module name.");
        }
        scopeCriteria = (Properties[]) hash.get(userName);
        if ((scopeCriteria == null) || (scopeCriteria.length == 0)) {
            return true;
        } else {
            for (int i = 0; i < scopeCriteria.length; i++) {
                Hashtable testHash = scopeCriteria[i];
                if ((testHash == null) || (testHash.size() == 0)) {
                    NmsLogMgr.MISCUSER.log(NmsUtil.GetString("invalid property in Scope Critria in AuthObserverImpl"), 1);
                    return false;
                }
            }
        }
        // Each set's result is stored as the string "true" or "false", and the final answer checks
        // for any "true".
        Vector returnValues = new Vector();
        for (int i = 0; i < scopeCriteria.length; i++) {
            Properties testCriteria = scopeCriteria[i];
            boolean bl = false;
            // A key missing from devProps, or a null value on either side, ends this set as false.
            Enumeration enu = testCriteria.propertyNames();
            while (enu.hasMoreElements()) {
                String criteria = (String) enu.nextElement();
                if (!devProps.containsKey(criteria)) {
                    bl = false;
                    break;
                }
                String scopeCri = (String) testCriteria.get(criteria);
                String devCri = (String) devProps.get(criteria);
                if ((devCri == null) || (scopeCri == null)) {
                    bl = false;
                    break;
                }
                // Each key must match; the first mismatch ends the set as false.
                if (checkProp(devCri, scopeCri)) {
                    bl = true;
                } else {
                    bl = false;
                    break;
                }
            }
            returnValues.addElement(String.valueOf(bl));
        }
        if (returnValues.contains("true")) {
            return true;
        }
        return false;
    }

    /**
     * Passes the device value first and the scope value second to NmsUtil.checkString with its
     * flag set to true.
     */
    boolean checkProp(String devCri, String scopeCri) {
        return NmsUtil.checkString(devCri, scopeCri, true);
    }

    /**
     * Returns the cached array itself, so a caller changing it changes the cache; an unknown user
     * gives null, and an unknown scope throws.
     */
    public Properties[] getMatchCriteria(String userName, String module) throws RemoteException, AuthorizationException {
        if ((userName == null) || (module == null)) {
            throw new RemoteException("userName/module is null");
        } else {
            if (Custom_Auth.size() == 0) {
                loadCustom_Auth();
            }
            Properties[] scopeCriteria = null;
            Hashtable hash = (Hashtable) Custom_Auth.get(module);
            if (hash == null) {
                throw new RemoteException("invalid module name.");
            } else {
                scopeCriteria = (Properties[]) hash.get(userName);
                return scopeCriteria;
            }
        }
    }

    /**
     * Tells the socket layer and the custom-view API to clean up the users, then drops their
     * cached operations so the next check refetches; the criteria cache is left as it is.
     */
    private void userFunction(Vector allUserList, String type) throws RemoteException {
        if (allUserList == null) {
            return;
        }
        PureServerUtilsFE.clientSocketFE.cleanUpUser(allUserList, type);
        this.serverCVAPIImpl.cleanUpUser(allUserList, type);
        for (int i = 0; i < allUserList.size(); i++) {
            String username = (String) allUserList.elementAt(i);
            userOperation.remove(username);
        }
    }
}
