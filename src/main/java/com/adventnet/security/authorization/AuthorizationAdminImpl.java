package com.adventnet.security.authorization;

import com.adventnet.management.i18n.AdventNetResourceBundle;
import com.adventnet.management.scheduler.Scheduler;
import com.adventnet.nms.store.relational.RelationalAPI;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
* Class <code>AuthorizationAdminImpl</code> is the implementation of the
* interface <code>AuthorizationAdmin</code> and the methods implement
* specific authorization admin API functions
* It calls the necessary functions in <code>RelationalAuthData</code> to 
* persist data in the RDBMS
* after performing the authorization checks
*/

public class AuthorizationAdminImpl extends UnicastRemoteObject implements AuthorizationAdmin  
{
		 /**
		  * The user notifier and its dispatcher table are static and shared by all instances. The
		  * all-updates and operation notifiers belong to each instance. Each notifier stays null
		  * until the first register or deregister call, and every notify call is skipped while it
		  * is null.
		  */
		 RelationalAPI authRelAPI = null; 
		 RelationalAuthData relAuthData = null;
		 Notifier allNotifier =  null;
		 static Notifier userNotifier =  null;
		 Notifier operNotifier =  null;
		 Hashtable allDispatcher = null;
		 static Hashtable userDispatcher = null;
		 Hashtable operDispatcher = null;
		 public static Scheduler sch = null; 
		 public static long intervalForExpirationCheck = 0l;
		 /**
		  * Maps a user name to a Long expiry time in milliseconds. It is static and is read and
		  * updated by the expiry check.
		  */
		 private static  Hashtable userExpirationTable = null;
		 public static boolean changePasswordForNewUser = false;
		 /**
		  * Read by init and by the batch methods, which call updateXML themselves when they stop
		  * before their final element.
		  */
		 public static boolean persistDataInXML = true;
		 
    public AuthorizationAdminImpl()  throws RemoteException 
		{
		}

    /**
     * The data layer gets the config path and the XML flag before its own init.
     * setSecurityConfPath and persistDataInXML must therefore be set before this call to have any
     * effect. Any argument that is not a RelationalAPI is rejected.
     */
    public void init(Object authRelAPIObject) throws RemoteException,AuthorizationException 
		{
				if(authRelAPIObject instanceof RelationalAPI)
				{ 
						this.authRelAPI = (RelationalAPI) authRelAPIObject; 
						relAuthData = new RelationalAuthData();	
						relAuthData.setSecurityConfPath(securityConfPath);
						relAuthData.setPersistDataInXML(persistDataInXML);
						relAuthData.init(authRelAPI);
						// A zero interval leaves the scheduler off, and no expiry checks run.
						if(intervalForExpirationCheck != 0)
						{
								sch = Scheduler.createScheduler(" Security ",1); 
								// The scheduler is started only if it is not already alive.
								if(!(sch.isAlive()))
								{       
										sch.start();	
								}
								new com.adventnet.security.authorization.SecurityScheduler(this);
								System.out.println("Security Scheduler started with an interval "+intervalForExpirationCheck+" milliseconds.");
						}
						else
						{
								System.out.println("Scheduler not started because the interval for check is zero.");
						}
				
				}
				else
				{
						throw new AuthorizationException(AdventNetResourceBundle.getInstance().getString("Need to pass RelationalAPI"));
				}	
		}
		String securityConfPath = ".";
		
		public void setSecurityConfPath(String path)
		{
				this.securityConfPath = path;
		}
		
    //---------------------------------------------------------------------------------------------------------------------
    /**
    * Registers the AuthObserver for all notifications generated
    * from this server. Application can register its observer to
    * get notification if e.g a user is added/removed
    *
    * @return always true
    * @param obs the AuthObserver
    */ 

    public boolean registerForAllUpdates(AuthObserver obs)  throws RemoteException
		{
				if(allNotifier == null)
				{
						allNotifier = new Notifier();	
				}
				if(allDispatcher == null)
				{
						allDispatcher = new Hashtable();
				}
				// Each observer is wrapped in a Dispatcher. The table keeps the wrapper so
				// deregistration removes the same object from the notifier. Registering the same
				// observer again adds another wrapper, and the table keeps only the newest one.
				Dispatcher disp = new Dispatcher(obs);
				allNotifier.addObserver(disp);		
				allDispatcher.put(obs,disp);
				return true; 
		}


    //---------------------------------------------------------------------------------------------------------------------
    /**
    * DeRegisters the AuthObserver for all notifications generated
    * from this server. Application can de register its observer from getting
    * notifications generated here
    *
    * @return always true
    * @param obs the AuthObserver
    */ 

    public boolean deRegisterFromAllUpdates(AuthObserver obs)  throws RemoteException
		{
				// Creating the notifier and table here lets deregistration run before any
				// registration. A null observer makes the Hashtable throw NullPointerException.
				if(allNotifier == null)
				{
						allNotifier = new Notifier();	
				}
				if(allDispatcher == null)
				{
						allDispatcher = new Hashtable();
				}
				Dispatcher disp = (Dispatcher) allDispatcher.get(obs);
				allNotifier.deleteObserver(disp);		
				allDispatcher.remove(obs);
				return true; 
		}


    //---------------------------------------------------------------------------------------------------------------------

    /**
    * Registers the AuthObserver for user updates like adduser,removeuser
    * generated from this server. Application can register its observer to
    * get notifications on e.g. a user is added/removed
    *
    * @return always true
    * @param obs the AuthObserver
    */ 

    public boolean registerForUserUpdates(AuthObserver obs)  throws RemoteException
		{
				// Both fields are static, so registration here applies to every instance.
				if(userNotifier == null)
				{
						userNotifier = new Notifier();	
				}
				if(userDispatcher == null)
				{
						userDispatcher = new Hashtable();
				}
				Dispatcher disp = new Dispatcher(obs);
				userNotifier.addObserver(disp);		
				userDispatcher.put(obs,disp);
				return true; 
		}
    //---------------------------------------------------------------------------------------------------------------------

    /**
    * DeRegisters the AuthObserver for user updates like adduser,removeuser
    * generated from this server. Application can de-register from getting
		* notifications generated in this end
    *
    * @param obs the AuthObserver
    */ 

    public boolean deRegisterFromUserUpdates(AuthObserver obs)  throws RemoteException
		{
				if(userNotifier == null)
				{
						userNotifier = new Notifier();	
				}
				if(userDispatcher == null)
				{
						userDispatcher = new Hashtable();
				}
				Dispatcher disp = (Dispatcher) userDispatcher.get(obs);
				userNotifier.deleteObserver(disp);		
				userDispatcher.remove(obs);
				return true; 
		}


    //---------------------------------------------------------------------------------------------------------------------

    /**
    * Registers the AuthObserver for operation updates each time a new operation or mapping
    * is generated
    *
    * @return always true
    * @param obs the AuthObserver
    */ 

    public boolean registerForOperationUpdates(AuthObserver obs)  throws RemoteException
		{
				if(operNotifier == null)
				{
						operNotifier = new Notifier();	
				}
				if(operDispatcher == null)
				{
						operDispatcher = new Hashtable();
				}
				Dispatcher disp = new Dispatcher(obs);
				operNotifier.addObserver(disp);		
				operDispatcher.put(obs,disp);
				return true; 
		}

    //---------------------------------------------------------------------------------------------------------------------

    /**
    * UnRegisters from notification for operations
    * each time a new operation or mapping is generated
    *
    * @return always true
    * @param obs the AuthObserver
    */ 

    public boolean deRegisterFromOperationUpdates(AuthObserver obs)  throws RemoteException
		{
				if(operNotifier == null)
				{
						operNotifier = new Notifier();	
				}
				if(operDispatcher == null)
				{
						operDispatcher = new Hashtable();
				}
				Dispatcher disp = (Dispatcher) operDispatcher.get(obs);
				operNotifier.deleteObserver(disp);		
				operDispatcher.remove(obs);
				return true; 
		}


    //---------------------------------------------------------------------------------------------------------------------
    /**
    * This method is used to create a new user with given GroupName.
    *
    * @param userName the user names to be added
    * @param groupName the groupName of the user
    * @return boolean true/false
    * value true denotes the operation is sucessful.
    */

    public boolean createUser(String userName, String groupName) throws RemoteException,AuthorizationException
		{
				if((groupName == null) || (userName == null))
				{
						// Neither name may be null. An existing user name is rejected with an
						// exception rather than a false result.
						throw new AuthorizationException(AdventNetResourceBundle.getInstance().getString("UserName/GroupName is null"));
				}
				if(isUserNamePresent(userName))
				{
						throw new AuthorizationException(AdventNetResourceBundle.getInstance().getString("The user/group is ")+AdventNetResourceBundle.getInstance().getString("already present"));
				}	
				try
				{
						// Persistence comes first. If the data layer throws, no adduser
						// notification is sent.
						addUserAndGroup(userName, groupName);
						return true;
				}
				catch (AuthorizationException auex)
				{
						throw auex;
				}
				catch (Exception e)
				{
						// RemoteException is passed on unwrapped. Any other exception is wrapped
						// in AuthorizationException with its message.
						if(e instanceof RemoteException)
						{
								throw (RemoteException)e;
						}
						throw new AuthorizationException(e.getMessage(),e);

				}
		}

		private void addUserAndGroup(String userName, String groupName) throws AuthorizationException
		{
				relAuthData.addUserAndGroup(userName, groupName);
				java.util.Properties proper = new java.util.Properties();
				// For adduser and deleteuser, "username" holds the plain String. Operation and
				// status events put a Vector there.
				proper.put("username",userName);
				if(allNotifier != null)
				{	
							allNotifier.notify("adduser",proper);
				}
				if(userNotifier != null)
				{	
							userNotifier.notify("adduser",proper);
				}
		}

    //---------------------------------------------------------------------------------------------------------------------
    /**
    * This method is used to create a new user with given GroupName and owner of the group.
    *
    * @param userName the user names to be added
    * @param groupName the groupName of the user
    * @param ownerName the name of the owner
    * @return boolean true/false
    * value true denotes the operation is sucessful.
    */

    public boolean createUserForOwner(String userName, String groupName, String ownerName) throws RemoteException,AuthorizationException
		{
				if((groupName == null) || (userName == null) || (ownerName == null))
				{ 
						throw new AuthorizationException(AdventNetResourceBundle.getInstance().getString("UserName/GroupName/ownerName is null"));
				}
				if(isUserNamePresent(userName))
				{
						throw new AuthorizationException(AdventNetResourceBundle.getInstance().getString("The user/group is ")+AdventNetResourceBundle.getInstance().getString("already present"));
				}	
				try
				{
						addUserAndGroup(userName, groupName, ownerName);
						return true;
				}
				catch (AuthorizationException auex)
				{
						throw auex;
				}
				catch (Exception e)
				{
						if(e instanceof RemoteException)
						{
								throw (RemoteException)e;
						}
						throw new AuthorizationException(e.getMessage(),e);
				}
		}
		
		private void addUserAndGroup(String userName, String groupName, String ownerName) throws AuthorizationException
		{
				relAuthData.addUserAndGroup(userName, groupName, ownerName);
				java.util.Properties proper = new java.util.Properties();
				proper.put("username",userName);
				if(allNotifier != null)
				{	
							allNotifier.notify("adduser",proper);
				}
				if(userNotifier != null)
				{	
							userNotifier.notify("adduser",proper);
				}
		}


    //---------------------------------------------------------------------------------------------------------------------
    /**
    * This method is used to create a new user with given GroupName.
    * Application can create a new User with parameters
    *
    * @param userName the user names to be added
    * @param groupName the groupName of the user
    * @param password the password of the user
    * @return boolean true/false
    * value true denotes the operation is sucessful.
    */

    public boolean createUser(String userName, String groupName, String password) throws RemoteException,AuthorizationException
		{
				// userName is not checked here, but isUserNamePresent throws for a null name
				// before anything is stored.
				if((groupName == null) || (password == null))
				{
						throw new AuthorizationException(AdventNetResourceBundle.getInstance().getString("GroupName/Password is null"));
				}
				if(isUserNamePresent(userName))
				{
						throw new AuthorizationException(AdventNetResourceBundle.getInstance().getString("The user/group is ")+AdventNetResourceBundle.getInstance().getString("already present"));
				}	
				try
				{
						addUserAndPass(userName, groupName, password);
						return true;
				}
				catch (AuthorizationException auex)
				{
						throw auex;
				}
				catch (Exception e)
				{
						if(e instanceof RemoteException)
						{
								throw (RemoteException)e;
						}
						throw new AuthorizationException(e.getMessage(),e);
				}
		}

		private void addUserAndPass(String userName, String groupName, String password) throws AuthorizationException
		{
				relAuthData.addUserAndPass(userName, groupName, password);
				java.util.Properties proper = new java.util.Properties();
				proper.put("username",userName);
				if(allNotifier != null)
				{
							allNotifier.notify("adduser",proper);
				}
				if(userNotifier != null)
				{
							userNotifier.notify("adduser",proper);
				}
		}

    //---------------------------------------------------------------------------------------------------------------------
    /**
    * This method is used to create a new user with given GroupName, password and owner of the group.
    * Application can create a new User with parameters
    *
    * @param userName the user names to be added
    * @param groupName the groupName of the user
		* @param password the password of the user
		* @param ownerName the name of the owner
    * @return boolean true/false
    * value true denotes the operation is sucessful.
    */

    public boolean createUserForOwner(String userName, String groupName, String password, String ownerName) throws RemoteException,AuthorizationException
		{
				if((groupName == null) || (password == null) || (ownerName == null))
				{ 
						throw new AuthorizationException(AdventNetResourceBundle.getInstance().getString("GroupName/Password is null"));
				}
				if(isUserNamePresent(userName))
				{
						throw new AuthorizationException(AdventNetResourceBundle.getInstance().getString("The user/group is ")+AdventNetResourceBundle.getInstance().getString("already present"));
				}	
				try
				{
						addUserAndPass(userName, groupName, password, ownerName);
						return true;
				}
				catch (AuthorizationException auex)
				{
						throw auex;
				}
				catch (Exception e)
				{
						if(e instanceof RemoteException)
						{
								throw (RemoteException)e;
						}
						throw new AuthorizationException(e.getMessage(),e);
				}
		}

		private void addUserAndPass(String userName, String groupName, String password, String ownerName) throws AuthorizationException
		{
				relAuthData.addUserAndPass(userName, groupName, password, ownerName);
				java.util.Properties proper = new java.util.Properties();
				proper.put("username",userName);
				if(allNotifier != null)
				{
							allNotifier.notify("adduser",proper);
				}
				if(userNotifier != null)
				{
							userNotifier.notify("adduser",proper);
				}
		}



    //---------------------------------------------------------------------------------------------------------------------
    /**
    * This method is used to check if an user-name is present.
    * 
    * @param userName the username to be checked
    * @return boolean true/false
    * value true denotes that the given username is present.
    */
 
    public boolean isUserNamePresent(String userName) throws RemoteException,AuthorizationException
		{	
 				if(userName == null)
				{
						throw new AuthorizationException(AdventNetResourceBundle.getInstance().getString("UserName is null"));
				}			
				return relAuthData.isUserNamePresent(userName);
		}

    //---------------------------------------------------------------------------------------------------------------------
    /**
    * This method is used to check if an username is present in a  particular group name.
    * 
    * @param userName the username to be checked
    * @param groupName the groupname that the user belongs to
    * @return boolean true/false
    * value true denotes that the given username is present in the given group name.
    */
 
    public boolean isUserNamePresent(String userName, String groupName) throws RemoteException,AuthorizationException
		{	
 				if((userName == null) || (groupName == null))
				{
						throw new AuthorizationException(AdventNetResourceBundle.getInstance().getString("UserName/GroupName is null"));
				}
			                       		
				return relAuthData.isUserNamePresent(userName,groupName);
		}

    //----------------------------------------------------------------------------------------------------------------
    /**
    * This method is used to remove user and remove views accordingly.
    *
    * @param userName is the user name to be removed.
    * @param removeViews whether the views of the groups left without users are removed too.
    * @return boolean.
    */

    public boolean removeUser(String userName, boolean removeViews) throws RemoteException,AuthorizationException
		{
				// Groups where this user is the only member become candidates for view cleanup.
				// This relies on a single-member group of this user having this user as that
				// member. Iteration runs over the original vector while candidates are dropped
				// from the clone, so removing entries does not shift the loop.
				Vector allGroups = getAllGroupNames(userName);
				Vector groupsToBeRemoved = (Vector)allGroups.clone();
				for(int i=0;i<allGroups.size();i++)
				{
						Vector usersForgroup = getUsers((String)allGroups.elementAt(i));
						if(usersForgroup.size() != 1)
						{
								groupsToBeRemoved.remove((String)allGroups.elementAt(i));
						}
				}
				if(removeViews)
				{
						for(int k=0;k<groupsToBeRemoved.size();k++)
						{
								Vector views = getAllViewNames((String)groupsToBeRemoved.elementAt(k));
								for(int l=0;l<views.size();l++)
								{
										Vector groupsForView = relAuthData.getAllGroupsForView((String)views.elementAt(l));
										Vector viewGroupsTobeRemoved = new Vector();
										boolean removeAll = true;
										for(int m=0;m<groupsForView.size();m++)
										{
												String group = (String)groupsForView.elementAt(m);
												if(groupsToBeRemoved.contains(group))
												{
														viewGroupsTobeRemoved.addElement(group);
												}
												else
												{
														removeAll = false;
												}
										}
										// A view is removed entirely only when every group holding
										// it is being cleaned up. If any other group still uses
										// it, only the links from the cleaned-up groups are
										// dropped.
										if(removeAll)
										{
												AuthorizedViewObject authViewObj = new AuthorizedViewObject();
												authViewObj.setAuthorizedViewName((String)views.elementAt(l));
												removeAuthorizedView(authViewObj);
												relAuthData.removeOperationFromView(null,(String)views.elementAt(l),true);
										}
										// These links are removed one group at a time even when
										// the whole view was just removed. Each removal sends its
										// own deleteoperation notification.
										for(int k1=0;k1<viewGroupsTobeRemoved.size();k1++)
										{
												removeViewFromGroup((String)viewGroupsTobeRemoved.elementAt(k1),(String)views.elementAt(l));
										}
								}
						}
				}
				return removeUser(userName);
		}


    public boolean removeUser(String userName) throws RemoteException,AuthorizationException
		{
				// An unknown user gives false rather than an exception.
				if(!(isUserNamePresent(userName)))
				{
				return false;
				}
				try
				{
						java.util.Properties proper = new java.util.Properties();
						proper.put("username",userName);
						relAuthData.removeUser(userName);
						if(allNotifier != null)
						{
								allNotifier.notify("deleteuser",proper);	
						}
						if(userNotifier != null)
						{
								userNotifier.notify("deleteuser",proper);	
						}
						return true;
				}
				catch (AuthorizationException auex)
				{
						throw auex;
				}
				catch (Exception e)
				{
						throw new AuthorizationException(e.getMessage(),e);
				}
		}




    //---------------------------------------------------------------------------------------------------------------------
    /** 
    * This method is used to remove an user from a  group.
    *
    * @param userName the user name to be removed.
    * @param groupName the group from which the user is removed.
    * @return boolean.
    */

    public boolean removeUserFromGroup(String userName, String groupName) throws RemoteException,AuthorizationException
		{
				// Returns false when the user does not exist or is not in the group. Nothing is
				// removed and no notification is sent.
				if(!(isUserNamePresent(userName)))
				{
				return false;
				}
				if(!(isUserNamePresent(userName, groupName)))
				{
				return false;
				}
				java.util.Properties proper = null; 
				try
				{
						// The properties must be built before the removal. adminNotify only fills
						// them while the user is still listed in the group's users, so once the
						// user has been removed they would come back empty.
						proper = adminNotify(userName, groupName, null, null, null);
						relAuthData.removeUserFromGroup(userName, groupName, true);
						if(allNotifier != null)
						{	
								allNotifier.notify("deleteoperation",proper);
						}
						if(operNotifier != null)
						{
								java.util.Properties proper1 = proper;	
								operNotifier.notify("deleteoperation",proper1);
						}
						return true;
				}
				catch (AuthorizationException auex)
				{
						throw auex;
				}
				catch (Exception e)
				{
						throw new AuthorizationException(e.getMessage(),e);
				}
			}

		//---------------------------------------------------------------------------------------------------------------------
    /**
    * This method is used to Delete an User( username) from a  Group.
    *
    * @param userName, the user name to be removed.
    * @param groupNames, the groupnames to be removed..
    * @return boolean.
    */
    public boolean removeUserFromGroup(String userName, Vector groupNames) throws RemoteException,AuthorizationException
		{
			if((groupNames == null) || groupNames.size() == 0)
			{
					throw new AuthorizationException(AdventNetResourceBundle.getInstance().getString("Vector is null"));
			}
				// Operations are read before anything is removed, so the notification lists what
				// the user held beforehand. They are read even if the user turns out not to exist.
				boolean last = false;
				AuthorizationEngine authEngObj = (AuthorizationEngine) NmsUtil.getAPI("NmsAuthEngineAPI");
				Vector op = authEngObj.getOperationsForUser(userName);
				Properties proper1 = new Properties();
				Vector userna = new Vector();
				userna.add(userName);
				proper1.put("username",userna);
				proper1.put("operationname",op);
				if(!(isUserNamePresent(userName)))
				{
				return false;
				}
		 
		 int size = groupNames.size();
		 String groupName = null;
		 for(int i=0;i<size;i++)
		 {
				if(i == (size-1))
				{
						last = true;
				}
				groupName = (String) groupNames.elementAt(i);
				if(!(isUserNamePresent(userName, groupName)))
				{
					// The first group the user does not belong to ends the batch and returns
					// false. Groups earlier in the vector stay removed, and no notification is
					// sent.
					NmsLogMgr.MISCERR.log(NmsUtil.GetString("RemovingUserFromGroup : User ") + userName +NmsUtil.GetString(" is not present in the given Group")+ groupName, 1);
					if(persistDataInXML)
					{
							// The loop returns before reaching the call with last=true, so XML is
							// written here for the removals already made.
							updateXML();
					}
					return false;
				}
				relAuthData.removeUserFromGroup(userName, groupName, last);
		  }
				if(allNotifier != null)
				{
						java.util.Properties proper = proper1;
						allNotifier.notify("deleteoperation",proper);
				}
				if(operNotifier != null)
				{
						java.util.Properties proper = proper1;
						operNotifier.notify("deleteoperation",proper);
				}
				return true;
		}
		//---------------------------------------------------------------------------------------------------------------------
    /**
    * This method is used to  remove  multiple entries of Users from a  Group..
    *
    * @param userNames, the Vector consisting of user names to be removed.
    * @param groupName, the GroupName from which user should be removed.
    */
    public void removeUserFromGroup(Vector userNames, String groupName)throws RemoteException,AuthorizationException
		{ 
		if((userNames == null) || (userNames.size() == 0))
		{
				throw new AuthorizationException(AdventNetResourceBundle.getInstance().getString("No User Names are given"));
		} 
		// The operations come from the group's views and are gathered before any removal. The same
		// list is reported for every user in the vector.
		AuthorizationEngine authEngObj = (AuthorizationEngine) NmsUtil.getAPI("NmsAuthEngineAPI");
		Vector viewNames = relAuthData.getViewsForGroup(groupName);
		Vector ops = new Vector();
		for(Enumeration s = viewNames.elements(); s.hasMoreElements();)
		{
				String vn = (String) s.nextElement();
				ops.addAll(relAuthData.getOperationsForView(vn));
		}
		
		Properties proper1 = new Properties();
		// "username" holds the caller's vector as given, including names the loop skips. The
		// notification is sent even if no user was removed.
		proper1.put("username",userNames);
		proper1.put("operationname",ops);
		int size = userNames.size();
		String userName = null;
		boolean last = false;
		for(int i=0;i<size;i++)
		{
		userName = (String) userNames.elementAt(i); 
   	if(!(isUserNamePresent(userName)))
		{ 
				// A skipped last element means last=true is never passed to the data layer, so XML
				// is written explicitly here instead.
				if(persistDataInXML && (i == (size-1)))
				{
						updateXML();
				}
				NmsLogMgr.MISCERR.log(NmsUtil.GetString("RemovingUsersFromGroup : The given User ") + userName +NmsUtil.GetString(" does not exist"), 1);
				continue;
		}
	 	if(!(isUserNamePresent(userName, groupName)))
		{
		if(persistDataInXML && (i == (size-1)))
		{
				updateXML();
		}
			NmsLogMgr.MISCERR.log(NmsUtil.GetString("RemovingUsersFromGroup : User ") + userName +NmsUtil.GetString(" is not present in the given Group ") + groupName, 1);
		continue;
		} 
		if(i == (size-1))
		{
		last = true;		
		}
		relAuthData.removeUserFromGroup(userName, groupName, last);
		}
		if(allNotifier != null)
		{
			java.util.Properties proper = proper1;
			allNotifier.notify("deleteoperation",proper);
		}
		if(operNotifier != null)
		{
			java.util.Properties proper = proper1;	
			operNotifier.notify("deleteoperation",proper);
		}
			return;
		}

    //---------------------------------------------------------------------------------------------------------------------
    /** 
    * This method is used to set the  new password for the user.
    *@param user, the user name whose password is to be changed.
		*@param old, is the oldPassword
    *@param newPass, the new password obtained from the end user.
    *@return boolean.
    */
     public boolean changePassword(String user, String old, String newPass) throws RemoteException,AuthorizationException
		 { 
		 if((user == null) || (old == null) || (newPass == null))
		 {
		 		throw new AuthorizationException(AdventNetResourceBundle.getInstance().getString("Parameters are null"));
		 }
		 // If old password is "" or new password is "", the password itself is not changed
		 if(!(old.equals("")) && !(newPass.equals("")))
		 {	
		 relAuthData.changePass(user, old, newPass);	 
		 }
				 String status = relAuthData.getUserStatus(user,"NULL");
				 if(status.equals("passwordExpired") || status.equals("enabled") || status.equals("new"))
				 {
				  int resetStamp = 0;
				 	// The "passwdage" attribute must hold an Integer. A zero value leaves the
				 	// stored password age unchanged.
				 	resetStamp = ((Integer)getAllAttributes(user).get("passwdage")).intValue();
				 	if(resetStamp != 0)
				 	{
				 			relAuthData.setPasswdAge(user, "NULL", resetStamp);
				 	}
				 }
				 else
				 {
				 		// Any status other than "passwordExpired", "enabled" or "new" ends the
				 		// call with this exception.
				 		throw new AuthorizationException(AdventNetResourceBundle.getInstance().getString("User status is disabled"));
				 }
		 // A user whose status is "passwordExpired" or "new" becomes "enabled" after this call. An
		 // enabled user stays enabled.
		 if(status.equals("passwordExpired") || status.equals("new"))
		 {
		 		relAuthData.setUserStatus(user, "enabled", "NULL");
		 }
		 return true;
		 
		 }
		 public boolean changePassword(String user, String newPass) throws RemoteException,AuthorizationException
		 { 
		 if((user == null) || (newPass == null))
		 {
		 		throw new AuthorizationException(AdventNetResourceBundle.getInstance().getString("Parameters are null"));
		 }
		 // If new password is "", the password itself is not changed
		 if(!(newPass.equals("")))
		 {	
		 relAuthData.changePass(user,newPass);	 
		 }
		 String status = relAuthData.getUserStatus(user,"NULL");
		 if(status.equals("passwordExpired") || status.equals("enabled") || status.equals("new"))
		 {
		  int resetStamp = 0;
		 	resetStamp = ((Integer)getAllAttributes(user).get("passwdage")).intValue();
		 	if(resetStamp != 0)
		 	{
		 			relAuthData.setPasswdAge(user, "NULL", resetStamp);
		 	}
		 }
		 else
		 {
		 		throw new AuthorizationException(AdventNetResourceBundle.getInstance().getString("User status is disabled")); 
		 }
		 if(status.equals("passwordExpired") || status.equals("new"))
		 {
		 		relAuthData.setUserStatus(user, "enabled", "NULL");
		 }
		 return true;
		 
		 }
		 //---------------------------------------------------------------------------------------------------------------------
    /**
    * This method is used to Assign an User( username)to a group..
    *
    * @param userName, the user name to be assigned to the group.
    * @param groupName, the GroupName to which user should be assigned.
    * @return boolean.
    */
    public boolean assignUserToGroup(String userName, String groupName) throws RemoteException,AuthorizationException
		{
				// An unknown user gives false. An existing membership gives true without a
				// notification.
				if(!(isUserNamePresent(userName)))
				{
				return false;
				}
				if(isUserNamePresent(userName, groupName))
				{
				return true;
				}
				relAuthData.assignUserToGroup(userName,groupName);
				
				java.util.Properties proper = null; 
				if(allNotifier != null)
				{
						// Here adminNotify runs after the assignment, so the user is now found in
						// the group and the user's operations are listed. The properties are built
						// at most once and shared by both notifiers.
						proper = adminNotify(userName, groupName, null, null, null);
						allNotifier.notify("addoperation",proper);	
				}
				if(operNotifier != null)
				{
						if(proper == null)
						{
								proper = adminNotify(userName, groupName, null, null, null);
						}
						operNotifier.notify("addoperation",proper);
				}
				
				return true;
				
		}
		//---------------------------------------------------------------------------------------------------------------------

    /**
    * This method is used to assign the given user to a group.
    *
    * @param userName, the user name to be assigned to the group.
    * @param groupName, the GroupName to which user should be assigned.
    * @param password, passed on to the data layer with the assignment.
    */
    public boolean assignUserToGroup(String userName, String groupName, String password) throws RemoteException,AuthorizationException
		{
				if(!(isUserNamePresent(userName)))
				{
				return false;
				}
				if(isUserNamePresent(userName, groupName))
				{
				return true;
				}
				// This path passes last=true directly. Its notification carries only the user
				// name, with no "operationname".
				relAuthData.assignUserToGroup(userName,groupName,password, true);
				java.util.Properties proper = null;
				java.util.Properties proper1 = new java.util.Properties();
				Vector userna = new Vector();
				userna.add(userName);
				proper1.put("username",userna);
				if(allNotifier != null)
				{
						proper = proper1;
						allNotifier.notify("addoperation",proper);
				}
				if(operNotifier != null)
				{
						if(proper == null)
						{
								proper = proper1;
						}
						operNotifier.notify("addoperation",proper);
				}
				return true;
		}
		//--------------------------------------------------------------------------------------------------------------------

    /**
    * This method is used to assign the given user to a Vector of groups.
    *
    * @param userName, the user name to be assigned.
    * @param groupNames, the Vector of group names to which the user is assigned.
    */
    public boolean assignUserToGroup(String userName, Vector groupNames) throws RemoteException,AuthorizationException
		{
				
		if(groupNames == null)
		{
				throw new AuthorizationException(AdventNetResourceBundle.getInstance().getString("No groupName specified"));
		}
		if(!(isUserNamePresent(userName)))
		{
		return false;
		}
		int size = groupNames.size();
		String groupName = null;
		boolean last = false;
		for(int i=0;i<size;i++)
		{groupName = (String)groupNames.elementAt(i);
			if(isUserNamePresent(userName,groupName))
			{
					// Membership of a group named "default <user> Group" is not logged as an
					// error. Every other already-assigned group is logged.
					if(!(groupName.equals("default "+ userName + " Group")))
					{
							NmsLogMgr.MISCERR.log(NmsUtil.GetString("AssigningUserToGroup : User ") + userName +NmsUtil.GetString(" is already assigned to the given Group ")+ groupName, 1);
					}
					if(persistDataInXML && (i == (size-1)))
					{
							updateXML();
					}
			}
			else
			{
					if(i == (size-1))
					{
							last = true;
					}
					relAuthData.assignUserToGroup(userName,groupName,"NULL", last);
			}
		} 
		// The notification lists all of the user's operations after the assignment, not only those
		// from the new groups. It is sent even when every group was already assigned.
		AuthorizationEngine authEngObj = (AuthorizationEngine) NmsUtil.getAPI("NmsAuthEngineAPI");
		Vector op = authEngObj.getOperationsForUser(userName);
		Properties proper1 = new Properties();
		Vector userna = new Vector();
		userna.add(userName);
		proper1.put("username",userna);
		proper1.put("operationname",op);
		if(allNotifier != null)
		{
				allNotifier.notify("addoperation",proper1);
		}
		if(operNotifier != null)
		{
				operNotifier.notify("addoperation",proper1);
		}
		return true;
		}
		//--------------------------------------------------------------------------------------------------------------------

    /**
    *This method is used to assign a Vector of users to the given group.
    *
    *@param userNames, the Vector of user names to be assigned.
    *@param groupName, the group to which the users are assigned.
    */
    public void assignUserToGroup(Vector userNames, String groupName) throws RemoteException,AuthorizationException
		{
				if(userNames == null || userNames.size() == 0)
				{
						throw new AuthorizationException(AdventNetResourceBundle.getInstance().getString("No UserNames are specified"));
				}
				int size = userNames.size();
				String userName = null;
				boolean last = false;
				for(int i=0;i<size;i++)
				{
						userName = (String) userNames.elementAt(i);
						if(!(isUserNamePresent(userName)))
						{
								if(persistDataInXML && (i == (size-1)))
								{
										updateXML();
								}
								NmsLogMgr.MISCERR.log(NmsUtil.GetString("AssigningUsersToGroup : The given User ") + userName +NmsUtil.GetString("does not exist"), 1);
								continue;
						}
						if(isUserNamePresent(userName, groupName))
						{
								if(persistDataInXML && (i == (size-1)))
								{
										updateXML();
								}
								NmsLogMgr.MISCERR.log(NmsUtil.GetString("AssigningUsersToGroup : User ") + userName +NmsUtil.GetString(" is already assigned to the given Group ")+ groupName, 1);
						}
						else
						{
								if(i == (size -1))
								{
										last = true;
								}
								relAuthData.assignUserToGroup(userName,groupName,"NULL", last);
						}
				}
				AuthorizationEngine authEngObj = (AuthorizationEngine) NmsUtil.getAPI("NmsAuthEngineAPI");
				Vector viewNames = relAuthData.getViewsForGroup(groupName);
				Vector ops = new Vector();
				for(Enumeration s = viewNames.elements(); s.hasMoreElements();)
				{
						String vn = (String) s.nextElement();
						ops.addAll(relAuthData.getOperationsForView(vn));
				}
				Properties proper1 = new Properties();
				proper1.put("username",userNames);
				proper1.put("operationname",ops);
				if(allNotifier != null)
				{
						allNotifier.notify("addoperation",proper1);
				}
				if(operNotifier != null)
				{
						operNotifier.notify("addoperation",proper1);
				}
				return ;
		}

    //--------------------------------------------------------------------------------------------------------------------
    /**
    * This method is used to  create a Authorized View.
    *
    * @param authorizedViewObject, the view to be created.
    */
    public void createAuthorizedView(AuthorizedViewObject authorizedViewObject) throws RemoteException,AuthorizationException
		{ 
				if(authorizedViewObject == null)
				{				 
						throw new AuthorizationException(AdventNetResourceBundle.getInstance().getString("AuthorizedViewObject is null"));
				}
				String name = authorizedViewObject.getAuthorizedViewName();
				if(name == null )
				{
						throw new AuthorizationException(AdventNetResourceBundle.getInstance().getString("AuthorizedViewName is null"));
				}
		// A single view is written with last=true.
		relAuthData.createAuthorizedView(authorizedViewObject, true);
		}
		//--------------------------------------------------------------------------------------------------------------------
   /**
    * This method is used to  create multiple Authorized View.
    *
    * @param authVec consists of AuthorizeViewObjects
    */
    public void createAuthorizedView(Vector authVec) throws RemoteException,AuthorizationException
		{ 
				if(authVec == null || (authVec.size() == 0))
				{
						throw new AuthorizationException(AdventNetResourceBundle.getInstance().getString("Vector is null"));
				} 
		AuthorizedViewObject authorizedViewObject = null;
		boolean last = false;
		int size = authVec.size();
		for(int i=0;i<size;i++)
		{
		// last is true only on the final element. Earlier elements are written with last=false.
		if(i == (size -1))
		{
		last = true;		
		}
		authorizedViewObject = (AuthorizedViewObject)authVec.elementAt(i); 
		
		if(authorizedViewObject == null)
		{
		// A null element aborts the batch. Views created earlier in the loop remain, and updateXML
		// is called for them because the last=true call will not be reached.
		if(persistDataInXML)
		{
				updateXML();
		}
		throw new AuthorizationException(AdventNetResourceBundle.getInstance().getString("AuthorizedViewObject is null"));
		}
				String name = authorizedViewObject.getAuthorizedViewName();
				if(name == null )
				{ 
		if(persistDataInXML)
		{
				updateXML();
		}
						throw new AuthorizationException(AdventNetResourceBundle.getInstance().getString("AuthorizedViewName is null"));
				}
		relAuthData.createAuthorizedView(authorizedViewObject, last);
		}
		}

    //-------------------------------------------------------------------------------------------------------------------
    /**
    * This method is used to remove an AuthorizedView.
    *
    * @param authorizedViewObject, is an object of AuthorizedViewObject to be removed.
    */
    public void removeAuthorizedView(AuthorizedViewObject authorizedViewObject) throws RemoteException,AuthorizationException
		{
				if(authorizedViewObject == null)
				{
						throw new AuthorizationException(AdventNetResourceBundle.getInstance().getString("AuthorizedViewObject is null"));
				}
				String name = authorizedViewObject.getAuthorizedViewName();
				if(name == null )
				{
						throw new AuthorizationException(AdventNetResourceBundle.getInstance().getString("AuthorizedViewName is null"));
				}
		relAuthData.removeAuthorizedView(authorizedViewObject);
		} 
		//------------------------------------------------------------------------------------------------------------------

    /**
    * This method is used to assign a  view to the  perticular group.
    *
    * @param groupName, is a groupName to which the view is to be assigned.
    * @param viewName, is the view to be assigned.
    */
    public void assignViewToGroup(String groupName, String viewName) throws RemoteException,AuthorizationException
		{  
		// No null checks here. The properties are built after the link exists, so they list the
		// group's users and the view's operations.
		relAuthData.assignViewToGroup(groupName, viewName);
		java.util.Properties proper = null;
		if(allNotifier != null)
		{
				proper = adminNotify(null, groupName, viewName, null, null);
				allNotifier.notify("addoperation",proper);
		}
		if(operNotifier != null)
		{
				if(proper == null)
				{
						proper = adminNotify(null, groupName, viewName, null, null);
				}
				operNotifier.notify("addoperation",proper);
		}
		}

    //-----------------------------------------------------------------------------------------------------------------------
    /**
    * This method is used to assign a  view to the  perticular group.
    *
    * @param groupName, is a groupName to which the view is to be assigned.
    * @param viewName, is the view to be assigned.
    */
    public void assignViewToGroup(String groupName, String viewName, String checkForMaxUsers) throws RemoteException,AuthorizationException
		{  
		// This overload only stores the link and sends no notification.
		relAuthData.assignViewToGroup(groupName, viewName, checkForMaxUsers, true);
		}

    //-----------------------------------------------------------------------------------------------------------------------
    /**
    * This method is used to assign an authorizedViewObject to the  perticular group.
    *
    * @param authorizedViewObject, is an object containing view information.
    * @param groupName, is a groupName to which the view in authorizedViewObject is to be assigned.
    */
    public void assignViewToGroup(String groupName, AuthorizedViewObject authorizedViewObject) throws RemoteException,AuthorizationException
		{
		if((authorizedViewObject == null) ||(authorizedViewObject.getAuthorizedViewName() == null))
		{
		 throw new AuthorizationException(AdventNetResourceBundle.getInstance().getString("AuthorizedViewObject is null"));	
		}
		assignViewToGroup(groupName,authorizedViewObject.getAuthorizedViewName());
		}

    //---------------------------------------------------------------------------------------------------------------------
    /**
    * This method is used to assign multiple groups to one perticular view.
    *
    * @param groupNames, the groupnames which are to be assigned for this view.
    * @param viewName, the view view name which is to be assigned to the groups.
    */
    public void assignViewToGroup(Vector groupNames, String viewName) throws RemoteException,AuthorizationException
		{ 
		if(groupNames == null)
		{
				throw new AuthorizationException(AdventNetResourceBundle.getInstance().getString("Vector of groupNames is null"));
		}
		  int size = groupNames.size();
		  boolean last = false;
		  for(int i=0;i<size;i++)
		  {
				  if(i == (size-1))
				  {
				  		last = true;
				  }
		  // The string "NULL" is passed as checkForMaxUsers for every group.
		  relAuthData.assignViewToGroup((String) groupNames.elementAt(i), viewName,"NULL",last);
			}
			// Users are collected group by group with addAll. A user in several of these groups
			// appears more than once.
			Vector AllUsers = new Vector() ;
			for(Enumeration gs = groupNames.elements(); gs.hasMoreElements();)
			{
					String gn = (String) gs.nextElement();
					AllUsers.addAll(relAuthData.getUsers(gn));
			}
			Vector operations = relAuthData.getOperationsForView(viewName);
			Properties proper1 = new Properties();
			proper1.put("username",AllUsers);
			proper1.put("operationname",operations);
			if(allNotifier != null)
			{
					
					allNotifier.notify("addoperation",proper1); 
			}
			if(operNotifier != null)
			{
					operNotifier.notify("addoperation",proper1);
			}
		}


    //--------------------------------------------------------------------------------------------------------------------

    /**
    *This method is used to remove a view from a group.
    *@param groupName, the group name.
    *@param viewName, the view name which is to be removed from the group.
    */
		 public void removeViewFromGroup(String groupName,String viewName)throws RemoteException,AuthorizationException
		 {
		 // The properties are built before the link is removed, so the group's users and the
		 // view's operations can still be found.
		 java.util.Properties proper = adminNotify(null, groupName, viewName, null, null);
		 relAuthData.removeViewFromGroup(groupName,viewName);
		 if(allNotifier != null)
		 {
		 	allNotifier.notify("deleteoperation",proper);
		 }
		 if(operNotifier != null)
		 {
		 	operNotifier.notify("deleteoperation",proper);
		 }
		 
		 }
		 //--------------------------------------------------------------------------------------------------------------------

    /**
    * This method is used to remove a view from a perticular group.
    *
    * @param authorizedViewObject, is an object containing view information.
    * @param groupName, the name of the group from which view is to be removed.
    */
		 public void removeViewFromGroup(String groupName, AuthorizedViewObject authorizedViewObject)throws RemoteException,AuthorizationException
		 {
		 if((authorizedViewObject == null) ||(authorizedViewObject.getAuthorizedViewName() == null))
		 {
		 throw new AuthorizationException(AdventNetResourceBundle.getInstance().getString("AuthorizedViewObject is null"));	
		 }
		 removeViewFromGroup(groupName,authorizedViewObject.getAuthorizedViewName());
		 }

    //--------------------------------------------------------------------------------------------------------------------

    /**
    *This method is used to create or add a new operation (operation name).
    *@param operationName,the name of the operation need to be added.
    */
    public void addOperation(String operationName, String checkForMaxUsers) throws RemoteException,AuthorizationException
		{
				relAuthData.addOperation(operationName, checkForMaxUsers);
				java.util.Properties proper = null;
				if(allNotifier != null)
				{
						// After the add, the properties list the operation name and any users
						// already holding it.
						proper = adminNotify(null, null, null, operationName, null);		
						allNotifier.notify("addoperation",proper);
				}
				if(operNotifier != null)
				{
						if(proper == null)
						{
								proper = adminNotify(null, null, null, operationName, null);							
						}	
						operNotifier.notify("addoperation",proper);
				}

		}


   //---------------------------------------------------------------------------------------------------------------------
    /**
    * This method is used to remove an operation.
    *
    * @param operationName is the operation name need to be removed from the authorization base.
    */
    public void removeOperation(String operationName, String checkForMaxUsers) throws RemoteException,AuthorizationException
		{
		// This overload only removes the operation and sends no notification.
		relAuthData.removeOperation(operationName, checkForMaxUsers);
		}
   //---------------------------------------------------------------------------------------------------------------------
    /**
     * This method is used to remove an operation.
    *
     * @param operationName is the operation name need to be removed from the authorization base.
     */
     public void removeOperation(String operationName) throws RemoteException,AuthorizationException
		 {
		 		// Built before the removal so the users holding the operation can still be found.
		 		// operNotifier is told first here, then allNotifier.
		 		java.util.Properties proper = adminNotify(null, null, null, operationName, null);
		 		relAuthData.removeOperation(operationName,true);
		 		if(operNotifier != null)
		 		{
		 				operNotifier.notify("deleteoperation",proper);
		 		}
		 		if(allNotifier!= null)
		 		{
		 				allNotifier.notify("deleteoperation",proper);
		 		}
		 }
		 //--------------------------------------------------------------------------------------------------------------------
    /**
    * This method is used to Delete an Vector of Operation
    *
    * @param operationNames the names of operations that are to be deleted.
    */
    public void removeOperation(Vector operationNames)  throws RemoteException,AuthorizationException
		{
				if((operationNames == null) || (operationNames.size() == 0))
				{
						throw new AuthorizationException(AdventNetResourceBundle.getInstance().getString("Operation Name Vector is null"));
				}
				try
				{
						// Users are collected for every operation before any removal. The vector
						// may hold the same user more than once.
						Vector usersList = new Vector();
						String operationName = null;
						for(Enumeration o = operationNames.elements(); o.hasMoreElements();)
						{
								operationName = (String)o.nextElement();
								usersList.addAll(relAuthData.getUsersForOperation(operationName));
						}
						boolean last = false;
						int size = operationNames.size();
						for(int i=0;i<size;i++)
						{
								if(i == (size-1))
								{
										last = true;
								}
								operationName = (String)operationNames.elementAt(i);
								relAuthData.removeOperation(operationName,last);
						}
						java.util.Properties proper = new java.util.Properties();
						proper.put("username",usersList);
						proper.put("operationname",operationNames);
						if(allNotifier != null)
						{
								allNotifier.notify("deleteoperation",proper);
						}
						if(operNotifier != null)
						{
								operNotifier.notify("deleteoperation",proper);
						}
				}
				catch (AuthorizationException auex)
				{
						throw auex;
				}
				catch (Exception e)
				{
						throw new AuthorizationException(e.getMessage(),e);
				}
			}

    //-----------------------------------------------------------------------------------------------------------------------
    /**
    * This method can be used to assign a new operation name to an existing
    * view
    *
    * @param operationName is the operation name need be assigned to the view
    * @param viewName is the existing viewname
    */
     public void assignOperationToView(String operationName, String viewName) throws RemoteException,AuthorizationException
    { 
				// "1" only makes userTable non-null, which selects the view-and-operation branch
				// of adminNotify.
				relAuthData.assignOperationToView(operationName,viewName, false, true); 
				
				java.util.Properties proper = null;
				if(allNotifier != null)
				{
						proper = adminNotify(null, null, viewName, operationName, "1");
						allNotifier.notify("addoperation",proper);
				}
				if(operNotifier != null)
				{
						if(proper == null)
						{
								proper = adminNotify(null, null, viewName, operationName, "1");
						}
						operNotifier.notify("addoperation",proper);
				}
		} 

    // Builds the "username"/"operationname" notification properties for the given combination of arguments
    private java.util.Properties adminNotify(String username, String groupName, String viewName, String operationName, String userTable)  throws AuthorizationException
    {
   Properties properties = new Properties();
   try
   {
   // User and group given: the user's operations are returned only if the user is currently a
   // member of the group. Otherwise the properties are returned empty, not null.
   if(groupName != null && username != null && viewName == null && operationName == null && userTable == null)
   {
       
       Vector users = getUsers(groupName);
       int s = users.size();
       for(int i = 0; i < s; i++)
       {
       if(username.equals((String) users.elementAt(i)))
       {     
   Vector userOperations =  relAuthData.getStatementsForGet(new String[] {username,null,null,"4"});
   Vector userVector = new Vector();
   userVector.addElement(username);
   properties.put("username",userVector);
    properties.put("operationname",userOperations);
       } 
   }
   return properties;
   }
   // Group and view given: the group's users and all of the view's operations.
   if(groupName != null && viewName != null && username == null && userTable == null && operationName == null)
   {
       Vector users = relAuthData.getUsers(groupName);
       Vector statements = relAuthData.getOperationsForView(viewName);
       properties.put("username",users);
       properties.put("operationname",statements);
       return properties;
   }
   // View, operation and a non-null userTable: the view's users and all of the view's operations,
   // not only the one named.
   if(viewName != null && operationName != null && username == null && groupName == null && userTable != null)
   {
       Vector statements = relAuthData.getOperationsForView(viewName);
       properties.put("username",relAuthData.getUsersForView(viewName));
       properties.put("operationname",statements);
       return properties;
   }
   // Only the operation given: the users holding it, and a one-element vector with the operation
   // name.
   if(username == null && groupName == null && viewName == null && userTable == null)
   {
       properties.put("username",relAuthData.getUsersForOperation(operationName));
   Vector operationVector = new Vector();
   operationVector.addElement(operationName);
   properties.put("operationname",operationVector);
       return properties;
   }
   // View given without user, group or userTable. If the operation is also given, the view's users
   // and all of its operations are returned, the same as the userTable branch.
   if(userTable == null && username == null && groupName == null)
   {
  if(viewName == null)
  {
   properties.put("username",relAuthData.getUsersForOperation(operationName));
   properties.put("operationname",operationName);
   return properties;
  }
  else if(operationName == null)
  {
      Vector viewUsers = relAuthData.getUsersForView(viewName);
      Vector viewOperations = relAuthData.getOperationsForView(viewName);
      properties.put("username",viewUsers);
      properties.put("operationname",viewOperations);
      return properties;
  }
  else
  {
   Vector statements = relAuthData.getOperationsForView(viewName);
  properties.put("username",relAuthData.getUsersForView(viewName));
  properties.put("operationname",statements);
  return properties;
  }
   }

   return null;
   }catch(AuthorizationException ex)
    {
       throw ex;
    }
     catch(Exception e)
     {
       throw new AuthorizationException(e.getMessage(),e);
     }
    }

    //-----------------------------------------------------------------------------------------------------------------------
    /**
    * This method can be used to assign a new operation name to an existing
    * view
    *
    * @param operationName is the operation name need be assigned to the view
    * @param viewName is the existing viewname
    */
     public void assignOperationToView(String operationName, String viewName, boolean administeredOnly) throws RemoteException,AuthorizationException
    {
				relAuthData.assignOperationToView(operationName,viewName, administeredOnly, true);
		
				java.util.Properties proper = null;
				if(allNotifier != null)
				{
						// "0" has the same effect as "1" in the other overload, because
						// adminNotify tests userTable only for null.
						proper = adminNotify(null, null, viewName, operationName, "0");
						allNotifier.notify("addoperation",proper);
				}
				if(operNotifier != null)
				{
						if(proper == null)
						{
								proper = adminNotify(null, null, viewName, operationName, "0");
						}
						operNotifier.notify("addoperation",proper);
				}

		}
    //-----------------------------------------------------------------------------------------------------------------------
    /**
    * This method can be used to assign multiple operation names to an existing
    * view simultaneously.
    *
    * @param operationNames is a vector consisting of the operation names to be assigned to the given view
    * @param viewName is the existing viewname
    */
		 public void assignOperationToView(Vector operationNames, String viewName)throws RemoteException,AuthorizationException
		 {
		 if(operationNames == null || (operationNames.size() == 0))
		 {
		 throw new AuthorizationException(AdventNetResourceBundle.getInstance().getString("Operations is null"));
		 }
		 boolean last = false;
		 int size = operationNames.size();
		 for(int i=0;i<size;i++)
		 {
				 if(i == (size-1))
				 {
				 last = true;
				 }
		 relAuthData.assignOperationToView((String)operationNames.elementAt(i),viewName, false, last);
		 }
		 // One notification covers the whole batch, built after all assignments. It lists every
		 // operation of the view, not only the ones added.
		 java.util.Properties proper = notifyForOperationsToView(viewName);
		 if(allNotifier!=null)
		 {
		 allNotifier.notify("addoperation",proper);
		 }
		 if(operNotifier!=null)
		 {
		 operNotifier.notify("addoperation",proper);
		 }
		 
		 }
		//------------------------------------------------------------------------------------------------------------------- 
		 public void removeOperationsFromView(Vector operationNames, String viewName)throws RemoteException,AuthorizationException
		 {
		 if(operationNames == null || (operationNames.size() == 0))
		 {
		 throw new AuthorizationException(AdventNetResourceBundle.getInstance().getString("Operations is null"));
		 }
		 boolean last = false;
		 int size = operationNames.size();
		 for(int i=0;i<size;i++)
		 {
		 if(i == (size-1))
		 {
		 last = true;		
		 }
		 relAuthData.removeOperationFromView((String)operationNames.elementAt(i),viewName,last);
		 }
		 java.util.Properties proper = notifyForOperationsToView(viewName);
		 // The view's users are read after the removals. "operationname" is then replaced with the
		 // removed names only.
		 proper.put("operationname",operationNames);
		 if(operNotifier != null)
		 {
		 	operNotifier.notify("deleteoperation",proper);
		 }
		 if(allNotifier !=null)
		 {
		 allNotifier.notify("deleteoperation",proper);
		 }
		 
		 }
		//------------------------------------------------------------------------------------------------------------------- 
    /**
    * This method can be used to assign multiple operation names to an existing
    * view simultaneously.
    *
    * @param operationNames is a vector consisting of the operation names to be assigned to the given view
    * @param viewName is the existing viewname
    */
     public void assignOperationToView(Vector operationNames, String viewName, boolean administeredOnly) throws RemoteException,AuthorizationException
    {
		if(operationNames == null || (operationNames.size() == 0))
		{
				throw new AuthorizationException(AdventNetResourceBundle.getInstance().getString("Operations is null"));
		}
		boolean last = false;
		int size = operationNames.size();
		for(int i=0;i<size;i++)
		{
				if(i == (size -1))
				{
						last = true;
				}
				relAuthData.assignOperationToView((String)operationNames.elementAt(i),viewName, administeredOnly, last);
		}     
		java.util.Properties proper = notifyForOperationsToView(viewName);
		if(allNotifier !=  null)
		{
				allNotifier.notify("addoperation",proper);
		}
		if(operNotifier !=  null)
		{
				operNotifier.notify("addoperation",proper);
		}          
		}
    //-----------------------------------------------------------------------------------------------------------------------
    /**
    * This method can be used to assign a new operation name to an existing
    * view
    *
    * @param operationName is the operation name need be assigned to the view
    * @param authorizedViewObject is the existing AuthorizedViewObject
    */
     public void assignOperationToView(String operationName, AuthorizedViewObject authorizedViewObject) throws RemoteException,AuthorizationException
		 {
		 
		 if((authorizedViewObject == null) || (authorizedViewObject.getAuthorizedViewName() == null))
		 {
		 throw new AuthorizationException(AdventNetResourceBundle.getInstance().getString("AuthorizedViewObject is null"));	
		 }
		 assignOperationToView(operationName,authorizedViewObject.getAuthorizedViewName());
		 }
    //-----------------------------------------------------------------------------------------------------------------------
    /**
    * This method can be used to assign a new operation name to an existing
    * AuthorizedViewObject
    *
    * @param operationName is the operation name need be assigned to the view
    * @param authorizedViewObject is the existing view
    */
     public void assignOperationToView(String operationName, AuthorizedViewObject authorizedViewObject, boolean administeredOnly) throws RemoteException,AuthorizationException
		 {
		 
		 if((authorizedViewObject == null) || (authorizedViewObject.getAuthorizedViewName() == null))
		 {
		 throw new AuthorizationException(AdventNetResourceBundle.getInstance().getString("AuthorizedViewObject is null"));	
		 }
		 assignOperationToView(operationName,authorizedViewObject.getAuthorizedViewName(), administeredOnly);
		 }
    //-----------------------------------------------------------------------------------------------------------------------
    /**
    * This method can be used to assign multiple operation names to an existing
    * AuthorizedViewObject
    *
    * @param operationNames is a vector consisting of the operation names to be assigned to the given view
    * @param authorizedViewObject is the existing AuthorizedViewObject
    */
     public void assignOperationToView(Vector operationNames, AuthorizedViewObject authorizedViewObject) throws RemoteException,AuthorizationException
    {
				if(operationNames == null || (operationNames.size() == 0))
				{
						throw new AuthorizationException(AdventNetResourceBundle.getInstance().getString("Operations is null"));
				}
				
				if((authorizedViewObject == null) || (authorizedViewObject.getAuthorizedViewName() == null))
				{
						throw new AuthorizationException(AdventNetResourceBundle.getInstance().getString("AuthorizedViewObject is null"));
				}
				boolean last = false;
				int size = operationNames.size();
				for(int i=0;i<size;i++)
				{
						if(i == (size -1))
						{
								last = true;
						}
						relAuthData.assignOperationToView((String)operationNames.elementAt(i),authorizedViewObject.getAuthorizedViewName(), false, last);
				}
				java.util.Properties proper = notifyForOperationsToView(authorizedViewObject.getAuthorizedViewName());
				if(allNotifier!=null)
				{
						allNotifier.notify("addoperation",proper);
				}
				if(operNotifier!=null)
				{
						operNotifier.notify("addoperation",proper);
				}
		}
		//------------------------------------------------------------------------------------------------------------------------
    /**
    * This method can be used to assign multiple operation names to an existing
    * AuthorizedViewObject
    *
    * @param operationNames is a vector consisting of the operation names to be assigned to the given view
    * @param authorizedViewObject is the existing AuthorizedViewObject
    */
     public void assignOperationToView(Vector operationNames, AuthorizedViewObject authorizedViewObject, boolean administeredOnly) throws RemoteException,AuthorizationException
    {
				if(operationNames == null || (operationNames.size() == 0))
				{
						throw new AuthorizationException(AdventNetResourceBundle.getInstance().getString("Operations is null"));
				}
				
				if((authorizedViewObject == null) || (authorizedViewObject.getAuthorizedViewName() == null))
				{
						throw new AuthorizationException(AdventNetResourceBundle.getInstance().getString("AuthorizedViewObject is null"));
				}
				boolean last = false;
				int size = operationNames.size();
				for(int i=0;i<size;i++)
				{
						if(i == (size -1))
						{
								last = true;
						}
						relAuthData.assignOperationToView((String)operationNames.elementAt(i),authorizedViewObject.getAuthorizedViewName(), administeredOnly, last);
				}
				java.util.Properties proper = notifyForOperationsToView(authorizedViewObject.getAuthorizedViewName());
				if(allNotifier!=null && proper!=null)
				{
						allNotifier.notify("addoperation",proper);
				}
				if(operNotifier!=null && proper!=null)
				{
						operNotifier.notify("addoperation",proper);
				}
		} 
    //-----------------------------------------------------------------------------------------------------------------------
		//------------------------------------------------------------------------------------------------------------------------
    private java.util.Properties notifyForOperationsToView(String viewName) throws AuthorizationException
		{
				try
				{
						Properties properties = new Properties();
						Vector statements = relAuthData.getOperationsForView(viewName);
						properties.put("username",relAuthData.getUsersForView(viewName));
						properties.put("operationname",statements);
						return properties;
				}
				catch(AuthorizationException ex)
				{
						throw ex;
				}
				catch(Exception e)
				{
						throw new AuthorizationException(e.getMessage(),e);
				}
		}
    //-----------------------------------------------------------------------------------------------------------------------

    public void assignOperationToViewAndGroup(String login_name, String view, String group_name) throws RemoteException,AuthorizationException
    {
   assignOperationToViewAndGroup(login_name,view, group_name,false);
    }
    public void assignOperationToViewAndGroup(String login_name, String view,String group_name,boolean administeredOnly) throws RemoteException,AuthorizationException
    {
  // The view is linked to the group first, so when the operation is added to the view, the
  // notification's user list already includes the group's users. The first argument, login_name,
  // is passed on as the operation name.
  assignViewToGroup(group_name,view);
  assignOperationToView(login_name,view,administeredOnly);
    }
    //--------------------------------------------------------------------------------------------------------------------
     public void removeOperationFromView(String operationName, String viewName) throws RemoteException,AuthorizationException
   {
		// Built before the removal while the operation is still part of the view.
		java.util.Properties proper = adminNotify(null, null, viewName, operationName, null);
		relAuthData.removeOperationFromView(operationName,viewName,true);
		if(operNotifier != null)
		{
		operNotifier.notify("deleteoperation",proper);
		}
		if(allNotifier != null)
		{
		allNotifier.notify("deleteoperation",proper);
		} 
		}
    //--------------------------------------------------------------------------------------------------------------------
    public Vector getAllGroups() throws RemoteException,AuthorizationException
    {
    		// Group names from the user table come first. Names found only in the view table are
    		// appended, skipping ones already present. The vector returned by the data layer is
    		// extended in place and returned.
    		Vector columnsGroup = relAuthData.getAllGroupNames();
    		Vector allGroups = relAuthData.getAllGroupNamesFromViewTable();
    		for(int i=0;i<allGroups.size();i++)
    		{
    				if(!(columnsGroup.contains((String)allGroups.elementAt(i))))
    				{
    						columnsGroup.add((String)allGroups.elementAt(i));
    				}
    		}
    		return columnsGroup;
    }

    //------------------------------------------------------------------------------------------------------------------
    /**
    *This method is used to get all the group names to which the user corresponding to the userName belongs.
    *
    *@param userName,the user name.
    */
     public Vector getAllGroupNames(String userName) throws RemoteException,AuthorizationException
		 {
				// The result is whatever the data layer returns for this query.
				Vector groupNames = new Vector();
				String[] getString = new String[4];
				if(userName == null)
				{
						throw new AuthorizationException(AdventNetResourceBundle.getInstance().getString("UserName is null"));
				}
				getString[0] = userName;
				getString[1] = null;
				getString[2] = null;
				getString[3] = "10";
				groupNames = new Vector();
				Vector vec = null;
				try
				{
						vec = relAuthData.getStatementsForGet(getString);
				}
				catch(AuthorizationException ex)
				{
						throw ex;
				}
				catch(Exception e)
				{
						throw new AuthorizationException(e.getMessage(),e);
				}
				return vec;
		 }
    //------------------------------------------------------------------------------------------------------------------

    /**
    *This method is used to get all the users belonging to the group correspondimg to the groupName.
    *
    *@param groupName,is the name of the group whose users are to be retrieved.
    */
     public Vector getUsers(String groupName) throws RemoteException,AuthorizationException
		 {
		 Vector users = null;
						if(groupName == null)
						{
								throw new AuthorizationException(AdventNetResourceBundle.getInstance().getString("GroupName is null"));
						}
		 				try
						{
		 						users = relAuthData.getUsers(groupName);
						}
						catch(AuthorizationException ex)
						{
								throw ex;
						}
						catch(Exception e)
						{
								throw new AuthorizationException(e.getMessage(),e);
						}
		 return users;
		 }
    //------------------------------------------------------------------------------------------------------------------

    /**
    *This method is used to get all the view names which are assigned to the given group corresponding to groupName.
    *
    *@param groupName,the group name whose view names are to be retured.
    */
     public Vector getAllViewNames(String groupName) throws RemoteException,AuthorizationException
		 {
				Vector viewNames = new Vector();
				String[] getString = new String[4];
				if(groupName == null)
				{
				throw new AuthorizationException(AdventNetResourceBundle.getInstance().getString("GroupName is null"));
				}
				getString[0] = groupName;
				getString[1] = null;
				getString[2] = null;
				getString[3] = "13";
				viewNames = new Vector();
				try
				{
				viewNames = relAuthData.getStatementsForGet(getString);
				}
				catch(AuthorizationException ex)
				{
				throw ex;
				}
				catch(Exception e)
				{
				throw new AuthorizationException(e.getMessage(),e);
				}
				return viewNames;
		 }

    //------------------------------------------------------------------------------------------------------------------

    /**
    *This method is used to delete the ownership of the perticular owner from the group.
    *Only user associated with owner is given.
    *@param userName,is user name who is to be orphened.
    *@param groupName,is the group name.
    *@param Owner, is owner name from which the ownership need to be removed.
    */
     public void removeOwnerFromGroup(String userName, String groupName, String Owner) throws RemoteException,AuthorizationException
		 {		
		// All three names are required. The removal itself is done entirely by the data layer.
		if((userName == null) || (groupName == null) || (Owner == null))
		{ 
		 		throw new AuthorizationException(AdventNetResourceBundle.getInstance().getString("user/group/owner is null"));
		}
		relAuthData.removeOwnerFromGroup(userName, groupName, Owner);
		}		
    //------------------------------------------------------------------------------------------------------------------

    /**
    *This method is used to delete the ownership of the perticular owner from the group.
    *Only user associated with owner is given.
    *@param ownerName,the name of the owner whose ownershipis to be removed.
    */
		public void removeOwnerFromGroup(String ownerName) throws RemoteException,AuthorizationException
		{
				if(ownerName == null)
				{
						throw new AuthorizationException(AdventNetResourceBundle.getInstance().getString("ownerName is null"));
				}
				relAuthData.removeOwnerFromGroup(ownerName);
		}
    //------------------------------------------------------------------------------------------------------------------

    /**
    *This method is used to delete the view and group assigned to owner ownership.
    *@param viewName,is view name.
    *@param groupName,is the group name.
    *@param Owner,is the name of the owner.
    */
     public void removeOwnerFromView(String viewName, String groupName, String Owner) throws RemoteException,AuthorizationException
		 {		
		if((viewName == null) || (groupName == null) || (Owner == null))
		{ 
		 throw new AuthorizationException(AdventNetResourceBundle.getInstance().getString("view/group/owner is null"));
		}
		relAuthData.removeOwnerFromView(viewName, groupName, Owner);
		}		
    //------------------------------------------------------------------------------------------------------------------

    /**
    *This method is used to delete the ownership of the perticular owner from the view.
    *Only user associated with owner is given.
    *@param ownerName,the name of the owner whose ownership is to be removed.
    */
     public void removeOwnerFromView(String ownerName) throws RemoteException,AuthorizationException
		 {
		 if(ownerName == null)
		 {
		 		throw new AuthorizationException(AdventNetResourceBundle.getInstance().getString("ownerName is null"));
		 }
		 relAuthData.removeOwnerFromView(ownerName);
		 }
    //------------------------------------------------------------------------------------------------------------------

    /**
    *This method is used to delete the ownership of the perticular owner from the user.
    *@param userName,is ther user name whose ownership is to be removed.
    *@param Owner,name of the owner from which ownership is to be removed.
    */
     public void removeOwnerFromUser(String userName, String Owner) throws RemoteException,AuthorizationException
		 {		
		if((userName == null) || (Owner == null))
		{ 
		 throw new AuthorizationException(AdventNetResourceBundle.getInstance().getString("user/owner is null"));
		}
		relAuthData.removeOwnerFromUser(userName, Owner);
		}		
    //------------------------------------------------------------------------------------------------------------------
   /*
    *This method is used to delete the ownership of the perticular owner from the user.
    *only owner name is given.
    *@param ownerName,the name of the owner whose ownership need to be removed.
    */
     public void removeOwnerFromUser(String ownerName) throws RemoteException,AuthorizationException
		 {		
				if(ownerName == null)
				{
						throw new AuthorizationException(AdventNetResourceBundle.getInstance().getString("ownerName is null"));
				}
		relAuthData.removeOwnerFromUser(ownerName);
		}
    //------------------------------------------------------------------------------------------------------------------

    /**
    *This method is used to get all the set of operations registered in the table.
    */
     public Vector getAllOperations() throws RemoteException,AuthorizationException
		 {
				return removeRedundantOpes(relAuthData.getAllOperations());
		 }
    //------------------------------------------------------------------------------------------------------------------
		// Collapses duplicate operations into one OperationObject per operation name
		private Vector removeRedundantOpes(Vector operations)
		{
				// Collapses the list to one OperationObject per operation name, in the order names
				// first appear. When a name occurs under several parents, the entry whose parent
				// was first seen latest wins. For example, A(P1,leaf) A(P2,not leaf) B(P1,leaf)
				// gives parents [P1,P2], and the result is A(P2,not leaf) followed by B(P1,leaf).
				// Within one parent, the last entry in the list wins.
				Vector parentName = new Vector();
				Vector operName = new Vector();
				Hashtable OperationVsParent = new Hashtable();
				Hashtable OperationVsLeaf = new Hashtable();
				Vector newVec = new Vector();
				OperationObject operationObject = null;
				for(int i=0;i<operations.size();i++)
				{
						operationObject = (OperationObject)operations.elementAt(i);
						if(!(parentName.contains(operationObject.getParentName())))
						{
								parentName.add(operationObject.getParentName());
						}
						if(!(operName.contains(operationObject.getOperationName())))
						{
								operName.add(operationObject.getOperationName());
						}
				}
				for(int i=0;i<parentName.size();i++)
				{
						for(int j=0;j<operations.size();j++)
						{
								operationObject = (OperationObject)operations.elementAt(j);
								// A null parent name is added to parentName like any other value,
								// and then calling equals on it here throws NullPointerException.
								if( ((String)parentName.elementAt(i)).equals(operationObject.getParentName()))
								{
										OperationVsParent.put(operationObject.getOperationName(),(String)parentName.elementAt(i));
										OperationVsLeaf.put(operationObject.getOperationName(),(operationObject.isIsLeaf()?"true":"false"));
								}
						}
				}
				for(int i=0;i<operName.size();i++)
				{
						OperationObject operObject = new OperationObject();
						operObject.setParentName((String)OperationVsParent.get((String)operName.elementAt(i)));
						operObject.setOperationName((String)operName.elementAt(i));
						operObject.setIsLeaf(((((String)OperationVsLeaf.get((String)operName.elementAt(i))).equals("true"))?true:false) );
						newVec.addElement(operObject);
				}
				return newVec;
				

		}
		//-----------------------------------------------------------------------------------------------------------------
    /**
    *This method is used to get all the operations registered for a perticular view.
    *@param view,is the view name whose operations are to be retrieved.
    */

     public Hashtable getOperationsForViewInHash(String view) throws RemoteException,AuthorizationException
		 {
				if(view == null)
				{
						throw new AuthorizationException(AdventNetResourceBundle.getInstance().getString("viewName is null"));
				}
				// Returns the data layer's table as is, after rejecting a null view name.
				return relAuthData.getOperationsForViewInHash(view);
		 }

  // Returns the operations assigned to the given view

    public Hashtable getOperationsForView(String view) throws RemoteException,AuthorizationException
		 {
				if(view == null)
				{
						throw new AuthorizationException(AdventNetResourceBundle.getInstance().getString("viewName is null"));
				}
				return relAuthData.getOperationsAssignedForView(view);
		 }
		//-----------------------------------------------------------------------------------------------------------------
    /**
    *This method is used to set the status of a user.(Enabled/Disabled)(FORCED OUT)
    *@param user,is the user name whose status need to be set.
    *@param status,the new status of the user, e.g. "enabled" or "disabled"
    */
	 public void setUserStatus(String user,String status) throws RemoteException,AuthorizationException
	 {
	 java.util.Properties properties = null;
	if((user == null) || (status == null))
	{
	throw new AuthorizationException(AdventNetResourceBundle.getInstance().getString("UserName is null"));
	}
	if(!isUserNamePresent(user))
	{
	throw new AuthorizationException(AdventNetResourceBundle.getInstance().getString("No such user"));
	}
	int passwdExpPeriod = 0;
	String oldStatus = relAuthData.getUserStatus(user,"NULL");	  
	if(oldStatus.equals("passwordExpired"))
		{
				// The status is written before the password age is reset from "passwdage", and it
				// is written again below for every old status.
				relAuthData.setUserStatus(user, status, "NULL");
				 passwdExpPeriod = ((Integer)getAllAttributes(user).get("passwdage")).intValue();
				 relAuthData.setPasswdAge(user, "NULL", passwdExpPeriod);
		}	
		if(oldStatus.equals("userExpired"))
		{
				// The new status is written before setUserExpirationTime runs. That method
				// re-enables the user only while the stored status is still "userExpired", so
				// writing first keeps the caller's status from being overwritten with "enabled".
				relAuthData.setUserStatus(user, status, "NULL");
				 passwdExpPeriod = ((Integer)getAllAttributes(user).get("userage")).intValue();
				 setUserExpirationTime(user, passwdExpPeriod);
		}	
	relAuthData.setUserStatus(user, status, "NULL");
	java.util.Properties proper1 = new java.util.Properties();
	Vector userna = new Vector();
	userna.addElement(user);
	proper1.put("username",userna);
	// Only "enabled", "disabled" and "forcedOut" send notifications. Any other status is stored
	// silently.
	if(status.equals("enabled"))
	{
			if(allNotifier != null)
					{
				allNotifier.notify("userenabled",proper1);
				}
				if(userNotifier != null)
				{
						properties = proper1;
						userNotifier.notify("userenabled",properties);
				}
	}
	else if(status.equals("disabled") || status.equals("forcedOut"))
		{
			if(allNotifier != null)
			{
				allNotifier.notify("userdisabled",proper1);
			}
			if(userNotifier != null)
			{
			properties = proper1;
			userNotifier.notify("userdisabled",properties);
		}
	 }
	 }
    //-----------------------------------------------------------------------------------------------------------------
    /**
    * This method is used to set the password expiry time for the user.
    *
    * @param user  user whose passwordexpiry time is required.
    * @param passwdExpiry the new age of the password
    *
    */
	 public void setPasswordAge(String user, int passwdExpiry) throws RemoteException,AuthorizationException
	 {
		if(user == null)
		{
	 		throw new AuthorizationException(AdventNetResourceBundle.getInstance().getString("UserName is null"));
		}
		if(!isUserNamePresent(user))
		{
			throw new AuthorizationException(AdventNetResourceBundle.getInstance().getString("No such user"));
		}
		String status = relAuthData.getUserStatus(user,"NULL");
		// Negative ages are stored as 0.
		if(passwdExpiry < 0)
		{
		passwdExpiry = 0;
		}
					relAuthData.setPasswdAge(user, "NULL", passwdExpiry);
		// Setting a new age re-enables a user whose password had expired.
		if(status.equals("passwordExpired"))
		{
		relAuthData.setUserStatus(user, "enabled", "NULL");
 }
	 }
    //-----------------------------------------------------------------------------------------------------------------
    /**
    * This method is used to get the password expiry time for the user.
    *
    * @param userName user whose password age is required.
    * @return int password expiry time
    *
    */
	 public int getPasswordAge(String userName) throws RemoteException,AuthorizationException
	 {
		if(userName == null)
		{
			throw new AuthorizationException(AdventNetResourceBundle.getInstance().getString("UserName is null"));
		}
		if(!isUserNamePresent(userName))
		{
			throw new AuthorizationException(AdventNetResourceBundle.getInstance().getString("No such user"));
		}
		int pwdExpiryTime = ((Integer)getAllAttributes(userName).get("passwordexpirytime")).intValue();
		return pwdExpiryTime;
	 }
	 //-----------------------------------------------------------------------------------------------------------------
    /**
    * This method is used to get all attributes of a user.
    *
    * @param userName, the user name 
    *
    * @return Hashtable with the attributes of the user
    *
    */
	 public Hashtable getAllAttributes(String userName) throws RemoteException,AuthorizationException
	 {
				if(userName == null)
				{
						throw new AuthorizationException(AdventNetResourceBundle.getInstance().getString("UserName is null"));
				}	
				if(!isUserNamePresent(userName))
				{
						throw new AuthorizationException(AdventNetResourceBundle.getInstance().getString("No such user"));
				}
				Hashtable hashVector = relAuthData.getAllAttributes(userName, "NULL");
				return hashVector;
	 }

    //-----------------------------------------------------------------------------------------------------------------
    /**
    * This method is used to set the Disable expiry time for the user.
    * @param userName user whose expiry time is set.
    * @param expiryTime the new expiry time of the user.
    *
    */
	 public void setUserExpirationTime(String userName, int expiryTime) throws RemoteException,AuthorizationException
	 {
		if(userName == null)
		{
	 		throw new AuthorizationException(AdventNetResourceBundle.getInstance().getString("UserName is null"));
		}
		if(!isUserNamePresent(userName))
		{
			throw new AuthorizationException(AdventNetResourceBundle.getInstance().getString("No such user"));
		}
		String status = relAuthData.getUserStatus(userName,"NULL");
		// Negative times are stored as 0.
		if(expiryTime < 0)
		{
				expiryTime = 0;
		}
		relAuthData.setUserExpirationTime(userName, expiryTime, "NULL");
		// Setting a new expiry re-enables a user who had expired.
		if(status.equals("userExpired"))
		{
				relAuthData.setUserStatus(userName, "enabled", "NULL");
		} 
		// The cache is refreshed after every change so the next checkUsersExpired sees the new
		// expiry. The field is static, so every instance sees the same table.
		this.userExpirationTable = relAuthData.getUserExpirationTable();
	 }
    //-----------------------------------------------------------------------------------------------------------------
    /**
    * This method is used to get the user expiry time for the given user.
    *
    * @param userName user whose user age is required.
    * @return int  user expiry time
    *
    */
	 public int getUserExpirationTime(String userName) throws RemoteException,AuthorizationException
	 {
		if(userName == null)
		{
	 		throw new AuthorizationException(AdventNetResourceBundle.getInstance().getString("UserName is null"));
		}
		if(!isUserNamePresent(userName))
		{
			throw new AuthorizationException(AdventNetResourceBundle.getInstance().getString("No such user"));
		}
		int userExTime = ((Integer)getAllAttributes(userName).get("userexpirytime")).intValue();
		return userExTime;
	 }

    //-----------------------------------------------------------------------------------------------------------------
    /**
    * This method will internally check the users expried time and do the necessary updates
    */

	 public void checkUsersExpired() throws RemoteException,AuthorizationException
	 {
			// The cache is loaded lazily on the first check. Afterwards it is only replaced by
			// setUserExpirationTime or reduced below.
			if(this.userExpirationTable == null)
			{
					userExpirationTable = relAuthData.getUserExpirationTable();
			}
			if(userExpirationTable.size() == 0)
			{	
					return;
			}
			String user = null;
			Enumeration  e =   userExpirationTable.keys();
			Vector expiredUserName = new Vector();
			while(e.hasMoreElements())
			{
					user = (String)e.nextElement();
					// Values are Long expiry instants in milliseconds, compared with the current
					// time. An entry holding 1000 is expired once the clock passes 1000.
					if((((Long)userExpirationTable.get(user)).longValue()) < System.currentTimeMillis())
					{
							expiredUserName.addElement(user);
					}
			}
			// Expired users are collected first and removed after the Enumeration is finished, so
			// the table is not changed while its keys are being enumerated.
			if(expiredUserName.size() > 0)
			{
					java.util.Properties proper = new java.util.Properties();
					proper.put("username",expiredUserName);
					// The userexpired notification goes out before the statuses change.
					// setUserStatus sends nothing for "userExpired", so this is the only event for
					// these users.
					if(allNotifier != null)
					{
							allNotifier.notify("userexpired",proper);
					}
					if(userNotifier != null)
					{
							userNotifier.notify("userexpired",proper);
					}
					for(int i=0;i<expiredUserName.size();i++)
					{
							// Each user is dropped from the cache so the next check does not
							// report the same user again.
							this.userExpirationTable.remove((String)expiredUserName.elementAt(i));
							setUserStatus((String)expiredUserName.elementAt(i), "userExpired");
					}
			}
	}

		/**
		 * Writes the current authorization data through the data layer. It is called directly by
		 * batch methods that stop early.
		 */
		public void updateXML() throws RemoteException,AuthorizationException
		{
				relAuthData.updateXML();
		}
}
