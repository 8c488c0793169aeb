/*
 * Forwards authorization queries (isAuthorized checks, authorized operations, view names and view
 * objects) to a back-end object looked up by the name "NmsAuthEngineAPI". Construction fetches
 * that reference and registers this instance as a failover listener; each failover fetches the
 * reference again. Unlike the admin proxy in the same package, it registers no observer with the
 * back end and relays no events.
 */
package com.adventnet.nms.fe.security.authorization;

import com.adventnet.nms.fe.common.BEFailOverEvent;
import com.adventnet.nms.fe.common.BEFailOverListener;
import com.adventnet.nms.util.CommonModuleAPI;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.PureServerUtilsFE;
import com.adventnet.security.authorization.AuthorizationEngine;
import com.adventnet.security.authorization.AuthorizationException;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * Remote implementation to proxy the server's NmsAuthEngineAPI
 */
public class AuthorizationEngineProxyImpl extends UnicastRemoteObject implements AuthorizationEngine,CommonModuleAPI, BEFailOverListener {

	/**
	 * Back-end reference used by every forwarding method. It is replaced after each failover and
	 * is null whenever the latest lookup failed.
	 */
	private AuthorizationEngine api;

	/**
	 * getAPI already logs lookup failures and returns null; this catch only handles anything else
	 * raised during the assignment. The failover listener is registered even if the lookup failed,
	 * so recovery can still happen later.
	 */
	public AuthorizationEngineProxyImpl() throws RemoteException {
		try {
			api = getAPI();
		} catch (Exception e) {
			e.printStackTrace();
		}

		PureServerUtilsFE.clientSocketFE.registerBEFailOverListener(this);
	}

	//Interface AuthorizationEngine related code
	public void  init(Object obj)throws java.rmi.RemoteException,AuthorizationException{
		// This and every method below pass arguments and results through unchanged. Back-end
		// exceptions propagate to the caller, and the call fails locally if the reference is null.
		api.init(obj);
	}

	public boolean  isAuthorized(java.lang.String s,java.lang.String s1,Properties props)throws java.rmi.RemoteException,AuthorizationException{
		return api.isAuthorized(s,s1,props);
	}

	public boolean  isAuthorized(java.lang.String s,java.lang.String s1,Properties props,String scope)throws java.rmi.RemoteException,AuthorizationException{
		return api.isAuthorized(s,s1,props,scope);
	}
	public boolean  isAuthorized(java.lang.String s,java.lang.String s1)throws java.rmi.RemoteException,AuthorizationException{
		return api.isAuthorized(s,s1);
	}
	/**
	 * These overloads cover single and Vector forms of the checked item. The argument types select
	 * which back-end overload is called.
	 */
	public boolean  isAuthorized(java.lang.String  s,java.util.Vector v,java.util.Properties prop)throws RemoteException,AuthorizationException{
		return api.isAuthorized(s,v,prop);
	}

	public boolean  isAuthorized(java.lang.String s,java.lang.String s1,java.lang.String s2)throws java.rmi.RemoteException,AuthorizationException{
		return api.isAuthorized(s,s1,s2);
	}

	public boolean  isAuthorized(java.lang.String s,java.util.Vector vector1,java.lang.String s1)throws java.rmi.RemoteException,AuthorizationException{
		return api.isAuthorized(s,vector1,s1);
	}

	public Vector  getAuthorizedOperations(java.lang.String s,java.lang.String s1)throws java.rmi.RemoteException,AuthorizationException{
		return api.getAuthorizedOperations(s,s1);
	}
	public Vector  getAuthorizedOperations(java.lang.String s,java.util.Vector v)throws java.rmi.RemoteException,AuthorizationException{
		return api.getAuthorizedOperations(s,v);
	}
	public Vector  getOperationsForUser(java.lang.String s)throws java.rmi.RemoteException,AuthorizationException{
		return api.getOperationsForUser(s);
	}

	public Vector getAuthorizedViewNames(java.lang.String s,java.lang.String s1)throws java.rmi.RemoteException,AuthorizationException{
		return api.getAuthorizedViewNames(s,s1);
	}

	public Vector   getAuthorizedViewNames(java.lang.String s)throws java.rmi.RemoteException,AuthorizationException{
		return api.getAuthorizedViewNames(s);
	}

	public Hashtable  getAuthorizedViewAndNamedView(java.lang.String s)throws java.rmi.RemoteException,AuthorizationException{
		return api.getAuthorizedViewAndNamedView(s);
	}

	public Vector getAuthorizedViewObjects(java.lang.String s)throws java.rmi.RemoteException,AuthorizationException{
		return api.getAuthorizedViewObjects(s);
	}
	public Vector getAllGroupNames(java.lang.String s)throws java.rmi.RemoteException,AuthorizationException{
		return api.getAllGroupNames(s);
	}
	public boolean isPropertyPresent(java.lang.String viewName,Properties props)throws java.rmi.RemoteException,AuthorizationException{
		return api.isPropertyPresent(viewName,props);
	}
	public Vector getAuthorizedViewObjectsForView(java.lang.String s)throws java.rmi.RemoteException,AuthorizationException{
		return api.getAuthorizedViewObjectsForView(s);
	}

	//Implementation of BeFailOverlistener related code

	public void preBEFailOverNotification(BEFailOverEvent bf){

	}

	/**
	 * Only fetches the reference again; there is no re-subscription, because this proxy never
	 * subscribes. The new reference is logged at level 4, and it shows as "null" if the lookup
	 * failed.
	 */
	public void postBEFailOverNotification(BEFailOverEvent bf){
		bf.getNewBEHost();
		try{
			api = getAPI();
			NmsLogMgr.MISCUSER.log("NmsAuthEngineAPI : "+ api,4);
		}catch(Exception e){
			NmsLogMgr.MISCERR.fail("Reconnect Failed : Problem in getting NmsAuthEngineAPI "+
											"in AuthorizationEngineProxyImpl. "+e,e);
		}
	}

	/**
	 * The lookup and the cast are both inside the try block, so a lookup failure or a wrong type
	 * is logged and the method returns null.
	 */
	private AuthorizationEngine getAPI(){

		AuthorizationEngine nmsauth = null;
		try{
			nmsauth = (AuthorizationEngine)PureServerUtilsFE.lookupBEAPI("NmsAuthEngineAPI");
		}catch(Exception e){
			NmsLogMgr.MISCERR.fail("Problem in getting NmsAuthEngineAPI in AuthorizationEngineProxyImpl "+e,e);
		}
		return nmsauth;
	}
}
