/*
 * Forwards every user, group, realm, password and listener call, arguments and results unchanged,
 * to a UserConfigAPI delegate held in one field, and exposes itself as a remote object. When the
 * front end runs in its own JVM, the delegate is looked up from the back end and the object
 * registers as a fail-over observer, so reconnectTo can replace the delegate after a back-end
 * switch. In a single JVM the locally registered API is used and never replaced. Each forwarding
 * method needs the delegate to be set before it is called.
 */
package com.adventnet.nms.fe.authentication;

import com.adventnet.nms.authentication.UserConfigAPI;
import com.adventnet.nms.authentication.UserConfigException;
import com.adventnet.nms.authentication.UserConfigListener;
import com.adventnet.nms.fe.common.BEFailOverObserver;
import com.adventnet.nms.startnms.NmsMainFE;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureServerUtilsFE;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * Extending UnicastRemoteObject exports the instance for RMI when the constructor runs, which is
 * why the constructor declares RemoteException.
 */
public class UserConfigAPIProxyImpl extends UnicastRemoteObject implements UserConfigAPI,BEFailOverObserver {
	
	/**
	 * Holds the current delegate. It stays null if lookup fails, and in the separate-JVM case it
	 * is reassigned by each reconnectTo.
	 */
	private UserConfigAPI userapi = null;
	public UserConfigAPIProxyImpl() throws RemoteException {
		
		// The single-JVM flag decides where the delegate comes from and whether fail-over tracking
		// applies.
		if (!NmsMainFE.singleJVM ) {
			try {
				userapi = getAPI();
				// Registration runs even when getAPI returned null, because getAPI logs lookup
				// failures and returns null rather than throwing. A later reconnectTo can then
				// still supply a delegate.
				PureServerUtilsFE.clientSocketFE.registerFailOverObserver(this);
			} catch(Exception e) {
				System.err.println("Problem in getting UserConfigAPI in UserConfigAPIProxyImpl in differentJVM.");
				e.printStackTrace();
			}
		} else {
			try {
				// The local API is taken by name once and no observer is registered, so this
				// delegate is kept for the object's whole life.
				userapi = (UserConfigAPI) NmsUtil.getAPI("UserConfigAPI");			
			}
			catch(Exception e) {
				System.err.println("Problem in getting UserConfigAPI in UserConfigAPIProxyImpl in sameJVM ");
				e.printStackTrace();
			}
		}

	}
	
 	/**
 	 * Like every method below, this passes its arguments straight to the delegate, and the
 	 * delegate's RemoteException or UserConfigException reaches the remote caller unchanged.
 	 */
 	public boolean createNewAccount(java.lang.String userName, java.lang.String password, java.lang.String realm) 
		throws RemoteException, UserConfigException {
			return userapi.createNewAccount( userName,  password,realm);
		}

 	public boolean createNewAccount(java.lang.String userName, java.lang.String password, java.lang.String realm, int passwordAge, int expirationTime) 
	throws java.rmi.RemoteException, com.adventnet.nms.authentication.UserConfigException {
		return userapi.createNewAccount(userName, password, realm, passwordAge, expirationTime);
	}
		
	public boolean removeAccount(java.lang.String userName,java.lang.String realm) 
    										throws RemoteException, UserConfigException  {
    											return userapi.removeAccount(userName,realm);
    										}

    public boolean changePassword(java.lang.String userName,java.lang.String oldPassword,java.lang.String newPassword,java.lang.String realm) 
		throws RemoteException, UserConfigException {
			return userapi.changePassword( userName, oldPassword, newPassword, realm);
		}
		
 	public boolean changePassword(java.lang.String userName,java.lang.String oldPassword,java.lang.String newPassword) 
		throws RemoteException, UserConfigException {
	return userapi.changePassword( userName, oldPassword, newPassword);
		}

 	/**
 	 * This overload also carries the password age and expiration values through to the delegate
 	 * without checking them.
 	 */
 	public boolean changePassword(String userName, String oldPassword, String newPassword, int passwordAge, int expirationTime) throws RemoteException, UserConfigException{
		return userapi.changePassword( userName, oldPassword, newPassword, passwordAge, expirationTime);
	}   

	public java.util.Vector  getRealm(java.lang.String realmName) throws RemoteException, UserConfigException {
		return userapi.getRealm(realmName);  
	}  

	// Realm - related methods
	public Vector getAllGroupNames(String realm) 
    										throws RemoteException, UserConfigException  {
    										return userapi.getAllGroupNames(realm);
    										}
	public Vector getUsers(String  realm) 
    										throws RemoteException, UserConfigException {
												return userapi.getUsers(realm);
											}
											
	public boolean isUserNamePresent(String  realm,String userName) 
    										throws RemoteException, UserConfigException  {
    										return userapi.isUserNamePresent(realm,userName);
    										}
	public Vector getAllGroups()  
    										throws RemoteException, UserConfigException {
												return userapi.getAllGroups();
											}

	/**
	 * The listener is handed to whichever delegate is current at the time of the call; this proxy
	 * keeps no list of its own.
	 */
	public void registerForUpdates(UserConfigListener userconfiglistener) 
    										throws RemoteException  {
												userapi.registerForUpdates(userconfiglistener);
											}
	
	public void deRegisterForUpdates(UserConfigListener userconfiglistener) 
    										throws RemoteException  {
												userapi.deRegisterForUpdates(userconfiglistener);
											}
											
	public void notifyListeners(Properties props, int action) 
    										throws RemoteException  {
												userapi.notifyListeners(props,action);
											}

	public boolean assignUserToGroup(String user,String groupName)    										
    										throws RemoteException, UserConfigException  {
												 return userapi.assignUserToGroup(user,groupName);
											}
	
	public boolean assignUserToGroup(String user,Vector groups)
    										throws RemoteException, UserConfigException  {
												return userapi.assignUserToGroup(user,groups);
											}
	public boolean removeUser(String userName) 
    										throws RemoteException, UserConfigException  {
    										return userapi.removeUser(userName);
    										}
											
	public boolean removeUserFromGroup(String user,Vector groups) 
    										throws RemoteException, UserConfigException   {
    											return userapi.removeUserFromGroup(user, groups);
    										}

	public void setUserStatus(String userName, String status) 
    throws RemoteException, UserConfigException  {
		userapi.setUserStatus(userName,status);
    }

	public void setPasswordAge(String userName, int passAge)    										
	   
   		throws RemoteException, UserConfigException  {
   	userapi.setPasswordAge(userName,passAge);
   }
   
   public int getPasswordAge(String userName) 
   		throws RemoteException, UserConfigException {
		return userapi.getPasswordAge(userName);
   }   
   
	/**
	 * Returns the delegate's table as is, so its keys and values are whatever the back end
	 * supplies.
	 */
	public Hashtable getAllAttributes(String userName) 
    										throws RemoteException, UserConfigException  {
    										return userapi.getAllAttributes(userName);
    										}

	public void setUserExpirationTime(String userName, int expirationTime) 
	    										throws RemoteException, UserConfigException  {
	   											userapi.setUserExpirationTime(userName,expirationTime);
	}
		
	public int  getUserExpirationTime(String userName)                                           throws RemoteException, UserConfigException  {
		return userapi.getUserExpirationTime(userName);
	}
		
	/**
	 * Called through the fail-over observer registration, this repeats the same back-end lookup
	 * the constructor used and installs its result.
	 */
	public void reconnectTo(String newfe) {
		try {
			// The result is assigned even when it is null, because getAPI returns null on failure.
			// The catch below therefore mainly covers failures in the logging call.
			userapi = getAPI();
			NmsLogMgr.MISCUSER.log("UserConfigAPI : "+userapi,4);
		} catch (Exception ex) {
			NmsLogMgr.MISCERR.fail("Reconnect Failed : Problem in getting UserConfigAPI in UserConfigAPIProxyImpl :"+ex, ex);
		}
	}
	
	/**
	 * Looks up the back-end API under the name "UserConfigAPI", logs any failure, and returns null
	 * in that case instead of throwing.
	 */
	private UserConfigAPI getAPI(){
		UserConfigAPI api=null;
		try {
			api= (UserConfigAPI) PureServerUtilsFE.lookupBEAPI("UserConfigAPI");
		}catch (Exception e) {
			NmsLogMgr.MISCERR.fail("Problem in getting UserConfigAPI in UserConfigAPIProxyImpl "+e,e);			
		}		
		return api;
	}

}
