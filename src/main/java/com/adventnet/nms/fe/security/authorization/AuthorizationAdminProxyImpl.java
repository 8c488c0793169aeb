/*
 * Forwards every user, group, view, operation, owner and custom-view-scope administration call to
 * a back-end object looked up by the name "NmsAuthAdminAPI", and passes that object's change
 * events on to observers registered here. The construction step and each back-end failover both
 * run the same sequence: fetch the back-end reference through getAPI, then register this instance
 * with it as an observer for all updates. Events arriving through update go to three
 * notifier/dispatcher pairs (all, user, operation), which the register and deregister methods
 * create lazily. Every forwarding method uses whichever reference was fetched last, so a failed
 * lookup leaves it null until a later failover lookup succeeds.
 */
package com.adventnet.nms.fe.security.authorization;

import com.adventnet.nms.fe.common.BEFailOverEvent;
import com.adventnet.nms.fe.common.BEFailOverListener;
import com.adventnet.nms.util.CommonModuleAPI;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.PureServerUtilsFE;
import com.adventnet.security.authorization.AuthObserver;
import com.adventnet.security.authorization.AuthorizationException;
import com.adventnet.security.authorization.CustomViewScopeAPI;
import com.adventnet.security.authorization.Dispatcher;
import com.adventnet.security.authorization.Notifier;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * Extending UnicastRemoteObject exports each instance when it is constructed, so remote clients
 * can call it. It is also an AuthObserver that the back end calls back through update.
 */
public class AuthorizationAdminProxyImpl extends UnicastRemoteObject 
												implements CustomViewScopeAPI,CommonModuleAPI,BEFailOverListener,AuthObserver {

	/**
	 * Back-end reference that all forwarding methods use. It is replaced in
	 * postBEFailOverNotification, and it is null whenever the most recent lookup failed.
	 */
	private CustomViewScopeAPI api ;

	/**
	 * Each notifier is null until the first register or deregister call for its category creates
	 * it; update skips any that are still null.
	 */
	Notifier allNotifier = null;
	Notifier userNotifier = null;
	Notifier operNotifier = null;

	/**
	 * Maps each registered AuthObserver to the Dispatcher that wraps it, so deregistration can
	 * hand the notifier the same wrapper that was added. Hashtable rejects null keys, so
	 * registering or deregistering a null observer throws NullPointerException here.
	 */
	Hashtable allDispatcher = null;
	Hashtable userDispatcher = null;
	Hashtable operDispatcher = null;

	/**
	 * The implicit super() call can throw RemoteException if exporting fails. The steps run in
	 * this order: back-end lookup, failover listener registration, then back-end observer
	 * registration only if the lookup produced a reference.
	 */
	public AuthorizationAdminProxyImpl() throws RemoteException{
		try{
			// getAPI already catches and logs its own lookup failures and returns null, so this
			// catch only covers anything else thrown during the assignment.
			api = getAPI();
		}catch(Exception e){
			e.printStackTrace();
		}

		// The failover listener is registered even when the lookup returned null, so a later
		// failover can still supply a working reference.
		PureServerUtilsFE.clientSocketFE.registerBEFailOverListener(this);
		if (api !=null){
			// Subscribes this proxy to every back-end change; the back end then delivers events by
			// calling update on it.
			api.registerForAllUpdates(this);
		}
	}

	/**
	 * Like every forwarding method in this class, it passes arguments and results straight
	 * through. RemoteException and AuthorizationException from the back end propagate to the
	 * caller, and a null back-end reference makes the call fail before anything is sent.
	 */
	public void  init(Object conf)throws java.rmi.RemoteException,com.adventnet.security.authorization.AuthorizationException{
		api.init(conf);
	}

	public boolean  isUserNamePresent(java.lang.String s)throws java.rmi.RemoteException,com.adventnet.security.authorization.AuthorizationException{
		return api.isUserNamePresent(s);
	}

	public boolean  isUserNamePresent(java.lang.String s,java.lang.String s1)throws java.rmi.RemoteException,com.adventnet.security.authorization.AuthorizationException{
		return api.isUserNamePresent(s,s1);
	}

	public boolean  createUser(java.lang.String s,java.lang.String s1)throws java.rmi.RemoteException,com.adventnet.security.authorization.AuthorizationException{
		return api.createUser(s,s1);
	}

	public boolean  removeUser(java.lang.String s)throws java.rmi.RemoteException,com.adventnet.security.authorization.AuthorizationException{
		return api.removeUser(s);	
	}

	public boolean removeUser(java.lang.String s, boolean b)throws java.rmi.RemoteException,com.adventnet.security.authorization.AuthorizationException{
	    return api.removeUser(s,b);
	}
	public boolean removeUserFromGroup(java.lang.String s,java.lang.String s1)throws java.rmi.RemoteException,com.adventnet.security.authorization.AuthorizationException{
	    return api.removeUserFromGroup(s,s1);
	}
	public boolean changePassword(java.lang.String s,java.lang.String s1,java.lang.String s2)throws java.rmi.RemoteException,com.adventnet.security.authorization.AuthorizationException{
	    return api.changePassword(s,s1,s2);
	}
	public boolean changePassword(java.lang.String s,java.lang.String s1)throws java.rmi.RemoteException,com.adventnet.security.authorization.AuthorizationException{
	    return api.changePassword(s,s1);
	}
	public boolean assignUserToGroup(java.lang.String s,java.lang.String s1)throws java.rmi.RemoteException,com.adventnet.security.authorization.AuthorizationException{
	    return api.assignUserToGroup(s,s1);
	}
	public boolean assignUserToGroup(java.lang.String s,java.lang.String s1,java.lang.String s2)throws java.rmi.RemoteException,com.adventnet.security.authorization.AuthorizationException{
	   return api.assignUserToGroup(s,s1,s2);
	}
	public void  createAuthorizedView(com.adventnet.security.authorization.AuthorizedViewObject viewObject)throws java.rmi.RemoteException,com.adventnet.security.authorization.AuthorizationException{
	    api.createAuthorizedView(viewObject);
	}
	public void  createAuthorizedView(java.util.Vector views)throws java.rmi.RemoteException,com.adventnet.security.authorization.AuthorizationException{
	    api.createAuthorizedView(views);
	}
	public void removeAuthorizedView(com.adventnet.security.authorization.AuthorizedViewObject viewObject)throws java.rmi.RemoteException,com.adventnet.security.authorization.AuthorizationException{
	    api.removeAuthorizedView(viewObject);
	}
	public void  assignViewToGroup(java.lang.String s,java.lang.String s1)throws java.rmi.RemoteException,com.adventnet.security.authorization.AuthorizationException{
	   api.assignViewToGroup(s,s1);
	}
	public void  assignViewToGroup(java.lang.String s,java.lang.String s1,java.lang.String s2)throws java.rmi.RemoteException,com.adventnet.security.authorization.AuthorizationException{
	    api.assignViewToGroup(s,s1,s2);
	}
	public void  assignViewToGroup(java.lang.String s,com.adventnet.security.authorization.AuthorizedViewObject viewObject)throws java.rmi.RemoteException,com.adventnet.security.authorization.AuthorizationException{
	 	api.assignViewToGroup(s,viewObject);
	}
	public void  assignViewToGroup(java.util.Vector views,java.lang.String s)throws java.rmi.RemoteException,com.adventnet.security.authorization.AuthorizationException{
	  	api.assignViewToGroup(views,s);
	}
	public void removeViewFromGroup(java.lang.String s,java.lang.String s1)throws java.rmi.RemoteException,com.adventnet.security.authorization.AuthorizationException{
	    api.removeViewFromGroup(s,s1);
	}
	public void  removeViewFromGroup(java.lang.String s,com.adventnet.security.authorization.AuthorizedViewObject viewObject)throws java.rmi.RemoteException,com.adventnet.security.authorization.AuthorizationException{
	   api.removeViewFromGroup(s,viewObject);
	}
	public  void addOperation(java.lang.String s,java.lang.String s1)throws java.rmi.RemoteException,com.adventnet.security.authorization.AuthorizationException{
	   api.addOperation(s,s1);
	}
	public void assignOperationToView(java.lang.String s,java.lang.String s1)throws java.rmi.RemoteException,com.adventnet.security.authorization.AuthorizationException{
	  	api.assignOperationToView(s,s1);
	}
	public void assignOperationToView(java.lang.String s,java.lang.String s1,boolean b)throws java.rmi.RemoteException,com.adventnet.security.authorization.AuthorizationException{
	    api.assignOperationToView(s,s1,b);
	}
	public void assignOperationToView(java.util.Vector operations,java.lang.String s)throws java.rmi.RemoteException,com.adventnet.security.authorization.AuthorizationException{
	 	api.assignOperationToView(operations,s);
	}	
	public void assignOperationToView(java.util.Vector operations,java.lang.String s,boolean b)throws java.rmi.RemoteException,com.adventnet.security.authorization.AuthorizationException{
	 	api.assignOperationToView(operations,s,b);
	}
	public void assignOperationToView(java.lang.String s,com.adventnet.security.authorization.AuthorizedViewObject viewObject)throws java.rmi.RemoteException,com.adventnet.security.authorization.AuthorizationException{
	   api.assignOperationToView(s,viewObject);
	}
	public void assignOperationToView(java.lang.String s,com.adventnet.security.authorization.AuthorizedViewObject viewObject,boolean b)throws java.rmi.RemoteException,com.adventnet.security.authorization.AuthorizationException{
	   api.assignOperationToView(s,viewObject,b);
	}
	public void assignOperationToView(java.util.Vector operations,com.adventnet.security.authorization.AuthorizedViewObject viewObject)throws java.rmi.RemoteException,com.adventnet.security.authorization.AuthorizationException{
	    api.assignOperationToView(operations,viewObject);
	}
	public void assignOperationToView(java.util.Vector operations,com.adventnet.security.authorization.AuthorizedViewObject viewObject,boolean b)throws java.rmi.RemoteException,com.adventnet.security.authorization.AuthorizationException{
	   api.assignOperationToView(operations,viewObject,b);
	}
	public void assignOperationToViewAndGroup(java.lang.String s,java.lang.String s1,java.lang.String s2)throws java.rmi.RemoteException,com.adventnet.security.authorization.AuthorizationException{
	 	api.assignOperationToViewAndGroup(s,s1,s2);
	}
	public void assignOperationToViewAndGroup(java.lang.String s,java.lang.String s1,java.lang.String s2,boolean b)throws java.rmi.RemoteException,com.adventnet.security.authorization.AuthorizationException{
	    api.assignOperationToViewAndGroup(s,s1,s2,b);
	}
	public void removeOperationFromView(java.lang.String s,java.lang.String s1)throws java.rmi.RemoteException,com.adventnet.security.authorization.AuthorizationException{
	    api.removeOperationFromView(s,s1);
	}
	public void removeOperationsFromView(java.util.Vector operations,java.lang.String s)throws java.rmi.RemoteException,com.adventnet.security.authorization.AuthorizationException{
	  	api.removeOperationsFromView(operations,s);
	}
	/**
	 * Query methods such as this one return the back end's result unchanged; the proxy keeps no
	 * cache.
	 */
	public Vector getAllGroups()throws java.rmi.RemoteException,com.adventnet.security.authorization.AuthorizationException{
	   	return api.getAllGroups();
	}
	public Vector getAllGroupNames(java.lang.String s)throws java.rmi.RemoteException,com.adventnet.security.authorization.AuthorizationException{
	   	return api.getAllGroupNames(s);
	}
	public boolean createUser(java.lang.String s,java.lang.String s1,java.lang.String s2)throws java.rmi.RemoteException,com.adventnet.security.authorization.AuthorizationException{
	  	return api.createUser(s,s1,s2);
	}
	public boolean createUserForOwner(java.lang.String s,java.lang.String s1,java.lang.String s2,java.lang.String s3)throws java.rmi.RemoteException,com.adventnet.security.authorization.AuthorizationException{
	    return api.createUserForOwner(s,s1,s2,s3);
	}
	public Vector  getUsers(java.lang.String s)throws java.rmi.RemoteException,com.adventnet.security.authorization.AuthorizationException{
	    return api.getUsers(s);
	}
	public boolean assignUserToGroup(java.lang.String s,java.util.Vector groups)throws java.rmi.RemoteException,com.adventnet.security.authorization.AuthorizationException{
	    return api.assignUserToGroup(s,groups);
	}
	public Vector getAllViewNames(java.lang.String s)throws java.rmi.RemoteException,com.adventnet.security.authorization.AuthorizationException{
	    return api.getAllViewNames(s);
	}
	public void removeOperation(java.lang.String s,java.lang.String s1)throws java.rmi.RemoteException,com.adventnet.security.authorization.AuthorizationException{
	    api.removeOperation(s,s1);
	}
	public boolean removeUserFromGroup(java.lang.String s,java.util.Vector groups)throws java.rmi.RemoteException,com.adventnet.security.authorization.AuthorizationException{
	    return api.removeUserFromGroup(s,groups);
	}
	public void removeUserFromGroup(java.util.Vector users,java.lang.String s1)throws java.rmi.RemoteException,com.adventnet.security.authorization.AuthorizationException{
	    api.removeUserFromGroup(users,s1);
	}
	public void assignUserToGroup(java.util.Vector users,java.lang.String s1)throws java.rmi.RemoteException,com.adventnet.security.authorization.AuthorizationException{
	    api.assignUserToGroup(users,s1);
	}
	public void removeOperation(java.lang.String s)throws java.rmi.RemoteException,com.adventnet.security.authorization.AuthorizationException{
	   api.removeOperation(s);
	}
	public void removeOperation(java.util.Vector operations)throws java.rmi.RemoteException,com.adventnet.security.authorization.AuthorizationException{
	    api.removeOperation(operations);
	}

	//implementation of AuthObserver related code
	public boolean registerForAllUpdates(AuthObserver ao)throws java.rmi.RemoteException{
		// Each call wraps the observer in a new Dispatcher. If the same observer is registered
		// twice, the notifier receives two dispatchers, but the table keeps only the later one, so
		// deregistration can reach only that one.
		if (allNotifier == null) {allNotifier = new Notifier();}
		if(allDispatcher == null) {allDispatcher = new Hashtable();}
		Dispatcher dis = new Dispatcher(ao);
		allNotifier.addObserver(dis);
		allDispatcher.put(ao,dis);
		// Always returns true; the result does not report whether the observer was already
		// present.
		return true;
	}
	public boolean deRegisterFromAllUpdates(AuthObserver ao)throws java.rmi.RemoteException{
		// The lazy creation also runs here, so deregistering before any registration does not
		// dereference a null field.
		if (allNotifier == null) {allNotifier = new Notifier();}
		if(allDispatcher == null) {allDispatcher = new Hashtable();}
		// For an observer that was never registered, get returns null and that null is passed to
		// deleteObserver. Hashtable.remove on an absent key changes nothing.
		Dispatcher dis = (Dispatcher)allDispatcher.get(ao);
		allNotifier.deleteObserver(dis);
		allDispatcher.remove(ao);
		return true;
	}
	
	/**
	 * Same lazy pattern as the all-updates pair. Note that update forwards every event to this
	 * notifier too, so this category does not filter which events its observers receive.
	 */
	public boolean registerForUserUpdates(AuthObserver ao)throws java.rmi.RemoteException{
		if (userNotifier == null) {userNotifier = new Notifier();}
		if (userDispatcher == null){ userDispatcher = new Hashtable();}
		Dispatcher dis = new Dispatcher(ao);
		userNotifier.addObserver(dis);
		userDispatcher.put(ao,dis);
		return true;
	}
	/**
	 * Mirrors deRegisterFromAllUpdates for the user pair, including the null lookup for an
	 * observer that was never registered.
	 */
	public boolean deRegisterFromUserUpdates(AuthObserver ao)throws java.rmi.RemoteException{
		if (userNotifier == null) {userNotifier = new Notifier();}
		if (userDispatcher == null){ userDispatcher = new Hashtable();}
		Dispatcher dis = (Dispatcher)userDispatcher.get(ao);
		userNotifier.deleteObserver(dis);
		userDispatcher.remove(ao);
		return true;
	}
	
	/**
	 * Same registration pattern for the operation pair. As with the user pair, update sends this
	 * notifier every event it receives, whatever the method name.
	 */
	public boolean registerForOperationUpdates(AuthObserver ao)throws java.rmi.RemoteException{
		if (operNotifier == null) {operNotifier = new Notifier();}
		if (operDispatcher == null) {operDispatcher = new Hashtable();}
		Dispatcher dis = new Dispatcher(ao);
		operNotifier.addObserver(dis);
		operDispatcher.put(ao,dis);
		return true;
	}
	/**
	 * Mirrors the other deregistration methods for the operation pair.
	 */
	public boolean deRegisterFromOperationUpdates(AuthObserver ao)throws java.rmi.RemoteException{
		if (operNotifier == null) {operNotifier = new Notifier();}
		if (operDispatcher == null) {operDispatcher = new Hashtable();}
		Dispatcher dis = (Dispatcher)operDispatcher.get(ao);
		operNotifier.deleteObserver(dis);
		operDispatcher.remove(ao);
		return true;
	}

	//implementation of BeFailOverlistener

	public void preBEFailOverNotification(BEFailOverEvent bf){

	}

	/**
	 * Runs after the back end has failed over. It looks the API up again and re-subscribes this
	 * proxy, so change events keep flowing from the new back end. Any failure during that step is
	 * logged rather than thrown.
	 */
	public void postBEFailOverNotification(BEFailOverEvent bf){
		bf.getNewBEHost();
		try{
			// getAPI returns null when its lookup fails, so this can overwrite a previous
			// reference with null. Forwarding calls then fail until the next successful failover.
			api = getAPI();
			if (api != null){
				api.registerForAllUpdates(this);
			}
			// Logs the new reference at level 4; it logs "null" when the lookup failed.
			NmsLogMgr.MISCUSER.log("NmsAuthAdminAPI : "+ api,4);
		}catch(Exception e){
			NmsLogMgr.MISCERR.fail("Reconnect Failed : Problem in getting NmsAuthAdminAPI "+
											"in AuthorizationAdminProxyImpl. "+e,e);
		}
	}
	/**
	 * Three-argument overload of createUserForOwner; the four-argument form is declared earlier.
	 * Both forward unchanged.
	 */
	public boolean createUserForOwner(java.lang.String s,java.lang.String s1,java.lang.String s2)throws java.rmi.RemoteException,com.adventnet.security.authorization.AuthorizationException{
	    return api.createUserForOwner(s,s1,s2);
	}
	/**
	 * The owner-removal methods below come in pairs: one with specific names and one taking a
	 * single name. Each pair forwards to the matching back-end overload.
	 */
	public void removeOwnerFromGroup(java.lang.String s,java.lang.String s1,java.lang.String s2)throws java.rmi.RemoteException,com.adventnet.security.authorization.AuthorizationException{
	    api.removeOwnerFromGroup(s,s1,s2);
	}
	public void removeOwnerFromGroup(java.lang.String s)throws java.rmi.RemoteException,com.adventnet.security.authorization.AuthorizationException{
	    api.removeOwnerFromGroup(s);
	}
	public void removeOwnerFromView(java.lang.String s,java.lang.String s1,java.lang.String s2)throws java.rmi.RemoteException,com.adventnet.security.authorization.AuthorizationException{
	    api.removeOwnerFromView(s,s1,s2);
	}
	public void removeOwnerFromView(java.lang.String s)throws java.rmi.RemoteException,com.adventnet.security.authorization.AuthorizationException{
	    api.removeOwnerFromView(s);
	}
	public void removeOwnerFromUser(java.lang.String s,java.lang.String s1)throws java.rmi.RemoteException,com.adventnet.security.authorization.AuthorizationException{
	    api.removeOwnerFromUser(s,s1);
	}
	public void removeOwnerFromUser(java.lang.String s)throws java.rmi.RemoteException,com.adventnet.security.authorization.AuthorizationException{
	    api.removeOwnerFromUser(s);
	}
	public Vector getAllOperations()throws java.rmi.RemoteException,com.adventnet.security.authorization.AuthorizationException{
	    return api.getAllOperations();
	}
	/**
	 * Both getOperationsForViewInHash and getOperationsForView return Hashtables straight from the
	 * back end.
	 */
	public Hashtable getOperationsForViewInHash(String name)throws java.rmi.RemoteException,com.adventnet.security.authorization.AuthorizationException{
	    return api.getOperationsForViewInHash(name);
	}
	public Hashtable getOperationsForView(java.lang.String s)throws java.rmi.RemoteException,com.adventnet.security.authorization.AuthorizationException{
	    return api.getOperationsForView(s);
	}
	public void setUserStatus(java.lang.String s,java.lang.String s1)throws java.rmi.RemoteException,com.adventnet.security.authorization.AuthorizationException{
	    api.setUserStatus(s,s1);
	}
	/**
	 * The age value is passed through without any range check here.
	 */
	public void setPasswordAge(String name, int age)throws java.rmi.RemoteException,com.adventnet.security.authorization.AuthorizationException{
	    api.setPasswordAge(name,age);
	}
	public int getPasswordAge(String name)throws java.rmi.RemoteException,com.adventnet.security.authorization.AuthorizationException{
	    return api.getPasswordAge(name);
	}
	public Hashtable getAllAttributes(String name)throws java.rmi.RemoteException, AuthorizationException{
	    return api.getAllAttributes(name);
	}
	public void setUserExpirationTime(java.lang.String s,int i)throws java.rmi.RemoteException,com.adventnet.security.authorization.AuthorizationException{
	    api.setUserExpirationTime(s,i);
	}
	public int getUserExpirationTime(java.lang.String s)throws java.rmi.RemoteException,com.adventnet.security.authorization.AuthorizationException{
	    return  api.getUserExpirationTime(s);
	}
	/**
	 * The custom-view-scope methods from here on forward their boolean, Vector, Properties or
	 * Hashtable results exactly as the back end returns them.
	 */
	public boolean createCVScope(String name)throws AuthorizationException,RemoteException{
		return api.createCVScope(name);
	}
	public boolean removeCVScope(String name)throws AuthorizationException,RemoteException{
		return api.removeCVScope(name);
	}
	public boolean assignViewToCVScope(String cvscopeName,String viewName)throws AuthorizationException,RemoteException{
		return api.assignViewToCVScope(cvscopeName,viewName);
	}
	public boolean assignViewToCVScope(String cvscopeName,Vector vec)throws AuthorizationException,RemoteException{
		return api.assignViewToCVScope(cvscopeName,vec);
	}
	public boolean removeViewFromCVScope(String cvscopeName,String viewName)throws AuthorizationException,RemoteException{
		return api.removeViewFromCVScope(cvscopeName,viewName);
	}
	public Vector  getViewsForCVScope(String cvscopeName)throws AuthorizationException,RemoteException{
		return api.getViewsForCVScope(cvscopeName);
	}
	public Vector getCVScopeForView(String viewName)throws AuthorizationException,RemoteException{
		return api.getCVScopeForView(viewName);
	}
	public Properties[] getCriteria(String viewName,String scopeName)throws AuthorizationException,RemoteException{
		return api.getCriteria(viewName,scopeName);
	}
	public Vector getCVScopeForUser(String userName)throws AuthorizationException,RemoteException{
		return api.getCVScopeForUser(userName);
	}
	public Vector getAllCustomViewScope()throws AuthorizationException,RemoteException{
		return api.getAllCustomViewScope();
	}
	public Hashtable getDescription(String viewName)throws AuthorizationException,RemoteException{
		return api.getDescription(viewName);
	}
	/**
	 * The caller's Hashtable is passed to the back end as given.
	 */
	public void setDescription(String viewName,Hashtable htable)throws AuthorizationException,RemoteException{
		api.setDescription(viewName,htable);
	}
	public Vector getAllAuthorizedViews()throws AuthorizationException,RemoteException{
		return api.getAllAuthorizedViews();
	}
	public Vector getCVScopeForGroup(String groupName)throws AuthorizationException,RemoteException{
		return api.getCVScopeForGroup(groupName);
	}
	public boolean modifyViewProperty(String name,Properties props)throws AuthorizationException,RemoteException{
		return api.modifyViewProperty(name,props);
	}
	public boolean removeAuthorizedView(String name)throws AuthorizationException,RemoteException{
		return api.removeAuthorizedView(name);
	}
	public boolean assignViewToGroup(String name,Vector vec)throws AuthorizationException,RemoteException{
		return api.assignViewToGroup(name,vec);
	}
	public boolean removeViewFromGroup(String name,Vector vec)throws AuthorizationException,RemoteException{
		return api.removeViewFromGroup(name,vec);
	}
	/**
	 * Forwards with no arguments; whatever it does happens on the back end.
	 */
	public void updateXML()throws RemoteException,AuthorizationException{
		api.updateXML();
	}
	public Properties getPropertyNamesForCustomViewScope()throws AuthorizationException,RemoteException{
		return api.getPropertyNamesForCustomViewScope();
	}
	//Implementation of AuthObsever related code
	public void update(String methodName,Properties props)throws RemoteException{

		// Each notifier is notified inside its own try block, so an exception in one category is
		// logged and the later categories are still notified. The order is all, then user, then
		// operation. An observer registered in several categories receives the same event once per
		// category.
		if(allNotifier != null){
			try{
				allNotifier.notify(methodName,props);
			}catch(Exception e){
				NmsLogMgr.MISCERR.fail("AuthorizatiopnAdminProxyImpl : Exception while Notifing ALL updates. "+e.getMessage(),e);
			}
		}

		if(userNotifier != null){
			try{
				userNotifier.notify(methodName,props);
			}catch(Exception e){
				NmsLogMgr.MISCERR.fail("AuthorizatiopnAdminProxyImpl : Exception while Notifing USER updates. "+e.getMessage(),e);
			}
		}

		if(operNotifier != null){
			try{
				operNotifier.notify(methodName,props);
			}catch(Exception e){
				NmsLogMgr.MISCERR.fail("AuthorizatiopnAdminProxyImpl : Exception while Notifing OPERATION updates. "+e.getMessage(),e);
			}
		}

	}
	

	/**
	 * Looks the back-end object up by name and casts it. Because the cast is inside the try block,
	 * a lookup failure and a wrong type (ClassCastException) are both logged, and the method
	 * returns null instead of throwing.
	 */
	private CustomViewScopeAPI getAPI(){
		CustomViewScopeAPI nmsauth = null;		
		try{
			nmsauth = (CustomViewScopeAPI)PureServerUtilsFE.lookupBEAPI("NmsAuthAdminAPI");
		}catch(Exception e){
			NmsLogMgr.MISCERR.fail("Problem in getting NmsAuthorizationAdmin in NmsAuthorizationAdminProxyImpl "+e,e);
		}
		return nmsauth;
	}

}
