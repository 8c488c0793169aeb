package com.adventnet.security.authorization;

import java.util.Vector;

public interface AuthorizationAdmin extends java.rmi.Remote {

    /**
    * You can use this method to initialize the <code>Data Access Layer</code>.
    * You can also refresh the <code>Data Access Layer</code> with this method.
    * @param dataobj - this can be a String or javax.sql.DataSource instance.
    * If a String is given it is required to be a 'xml' file. 
    * This denotes the location of the 'xml file'.
    * @exception AuthorizationException - If the above operation fails to 
    *successfully complete.
    */
    public void init(Object dataobj) throws java.rmi.RemoteException, AuthorizationException;

        /* 
    * The Admin can register objects to receive updates of all kinds
    * regarding changes made to Users,Groups,Operations etc.
    * All register methods wil furnish corresponding details to
    * registered <code>AuthObserver</code> objects.
    * @param obs - You need to register through this handle.
    */
    public boolean registerForAllUpdates(AuthObserver obs) throws java.rmi.RemoteException ;

        /* 
    * The Admin can deregister objects,thereby stopping it from receiving updates of all kinds
    * regarding changes made to Users,Groups,Operations etc.
    * All deregister methods wil furnish corresponding details to
    * registered <code>AuthObserver</code> objects.
    * @param obs - You need to deregister through this handle; you have registered earlier
    */

    public boolean deRegisterFromAllUpdates(AuthObserver obs) throws java.rmi.RemoteException ;
    
    /**
    * The Admin can register to receive updates regarding changes made to the users alone
    * @param obs - Register this <code>AuthObserver</code>
    */
    public boolean registerForUserUpdates(AuthObserver obs) throws java.rmi.RemoteException ;

    /**
    * The Admin can deregister objects,thereby stopping it from receiving updates regarding 
    * changes made to the users alone
    * @param obs - Deregister this <code>AuthObserver</code>
    */
    public boolean deRegisterFromUserUpdates(AuthObserver obs) throws java.rmi.RemoteException ;

    /**
    * The Admin can register to receive updates regarding changes made to the operations alone
    * @param obs - Register this <code>AuthObserver</code>
    */
    public boolean registerForOperationUpdates(AuthObserver obs)throws java.rmi.RemoteException ;
    
    /**
    * The Admin can deregister objects,thereby stopping it from receiving updates regarding 
    * changes made to the operations alone
    * @param obs - Deregister this <code>AuthObserver</code>
    */
    public boolean deRegisterFromOperationUpdates(AuthObserver obs)throws java.rmi.RemoteException ;

    /**
    * You can use this method to check whether the user is present or not.
    * @param userName The user name has to be specified here.
    * @exception AuthorizationException - If the above operation fails to 
    * successfully complete.
    */
    public boolean isUserNamePresent(String userName) throws java.rmi.RemoteException, AuthorizationException;

    /**
    * You can use this method to check whether the user is present or not.
    * @param userName The user name has to be specified here.
    * @param ownerName The owner of this user.
    * @exception AuthorizationException - If the above operation fails to 
    * successfully complete.
    */
    public boolean isUserNamePresent(String userName, String ownerName) throws java.rmi.RemoteException, AuthorizationException;

    /**
    * You can use this method to create a user
    * @param userName The user name has to be specified here.
    * @param password The password of the user is given here.
    * @exception AuthorizationException - If the above operation fails to 
    * successfully complete.
    */
    public boolean createUser(String userName, String password) throws java.rmi.RemoteException, AuthorizationException;

    /**
    * You can use this method to create a user under a owner
    * @param userName The user name has to be specified here.
    * @param password The password of the user is given here.
    * @param ownerName The owner of this user.
    * @exception AuthorizationException - If the above operation fails to 
    * successfully complete.
    */
    public boolean createUserForOwner(String userName, String password, String ownerName) throws java.rmi.RemoteException, AuthorizationException;

    /**
    * You can use this method to remove a user.
    * @param userName The name of the user to be removed.
    * @exception AuthorizationException - If the above operation fails to 
    * successfully complete.
    */
    public boolean removeUser(String userName) throws java.rmi.RemoteException, AuthorizationException;

    /**
    * You can remove a user from a specified group.
    * @param userName The name of the user whom to be removed.
    * @param groupName The name of the group from which to be removed.
    * @exception AuthorizationException - If the above operation fails to 
    * successfully complete.
    */
    public boolean removeUserFromGroup(String userName, String groupName) throws java.rmi.RemoteException, AuthorizationException;

    /**
    * You can remove users from a specified group.
    * @param groupName The name of the group from which to be removed.
    * @param userNames The names of the users whom to be removed.
    * @exception AuthorizationException - If the above operation fails to 
    * successfully complete.
    */
    public boolean removeUserFromGroup(String groupName, Vector userNames) throws java.rmi.RemoteException, AuthorizationException;

    /**
    * You can remove a vector of users from a particular group.
    * @param userNames The names of the users to be removed from the group.
    * @param groupName The name of the group from which you want to remove the users.
    */
    public void removeUserFromGroup(Vector userNames, String groupName)  throws java.rmi.RemoteException, AuthorizationException;

    /**
    * You can add a vector of user to a particular group.
    * @param userNames The names of the user to be added to the group.
    * @param groupName The name of the group to which you want to add the user.
    */
    public void assignUserToGroup(Vector userNames, String groupName)  throws java.rmi.RemoteException, AuthorizationException;
    /**
    * You can change the password of a particular user
    * @param userName - The name of the user
    * @param oldPasswd - old password of the user
    * @param newPasswd - new password of the user
    * @exception AuthorizationException - If the above operation fails to 
    * successfully complete.
    */
    public boolean changePassword(String userName, String oldPasswd, String newPasswd) throws java.rmi.RemoteException, AuthorizationException;

    /**
    * You can change the password of a particular user
    * @param userName - The name of the user
    * @param password - new password of the user
    * @exception AuthorizationException - If the above operation fails to 
    * successfully complete.
    */
    public boolean changePassword(String userName, String password) throws java.rmi.RemoteException, AuthorizationException;

    /**
    * You can add a user to a particular group.
    * @param userName The name of the user to be added to the group.
    * @param groupName The name of the group to which you want to add the user.
    */
    public boolean assignUserToGroup(String userName, String groupName) throws java.rmi.RemoteException, AuthorizationException;
    /**
    * You can add a user to a particular group.
    * @param userName The name of the user to be added to the group.
    * @param groupName The name of the group to which you want to add the user.
    * @param ownerName The owner of the group.
    */
    public boolean assignUserToGroup(String userName, String groupName, String ownerName) throws java.rmi.RemoteException, AuthorizationException;
    

    /**
    * You can add a vector of user to a particular group.
    * @param userNames The names of the user to be added to the group.
    * @param groupName The name of the group to which you want to add the user.
    */
    public boolean assignUserToGroup(String groupName, Vector userNames) throws java.rmi.RemoteException, AuthorizationException;
    
    /**
    * You can create an authorized view using this method
    * @param viewObj - empty AuthorizedView instance with name alone set.
    * @exception AuthorizationException - If the above operation fails to 
    * successfully complete.
    */
    public void createAuthorizedView(AuthorizedViewObject viewObj)throws java.rmi.RemoteException, AuthorizationException;

    /**
    * You can create authorized views using this method
    * @param viewObj - a vector of empty AuthorizedView 
    * instances with name alone set.
    * @exception AuthorizationException - If the above operation fails to 
    * successfully complete.
    */
    public void createAuthorizedView(Vector viewObj)throws java.rmi.RemoteException, AuthorizationException;

    /**
    * You can use this method to remove an authorized view.
    * @param authorizedView - The object which u want to remove.
    * @exception AuthorizationException - If the above operation fails to 
    * successfully complete.
    */
    public void removeAuthorizedView(AuthorizedViewObject authorizedView)throws java.rmi.RemoteException, AuthorizationException;

    /**
    * You can add an authorized view to a particular group.
    * @param viewName The name of the view.
    * @param groupName The name of the group specified here.
    * @exception AuthorizationException - If the above operation fails to 
    * successfully complete.
    */
    public void assignViewToGroup(String viewName, String groupName) throws java.rmi.RemoteException, AuthorizationException;


    /**
    * You can add an authorized view to a particular group.
    * @param viewName The name of the view.
    * @param groupName The name of the group specified here.
    * @param ownerName The owner of the Group
    */
    public void assignViewToGroup(String viewName, String groupName, String ownerName) throws java.rmi.RemoteException, AuthorizationException;
    
    /**
    * You can add an authorized view to a particular group.
    * @param viewName The view instance.
    * @param groupName The name of the group specified here.
    * @exception AuthorizationException - If the above operation fails to 
    * successfully complete.
    */
    public void assignViewToGroup(String groupName, AuthorizedViewObject viewName) throws java.rmi.RemoteException, AuthorizationException;

    /**
    * You can add a vector of views to a particular group.
    * @param viewNames The name of the vector views.
    * @param groupName The name of the group specified here.
    * @exception AuthorizationException - If the above operation fails to 
    * successfully complete.
    */
    public void assignViewToGroup(Vector viewNames, String groupName) throws java.rmi.RemoteException, AuthorizationException;

    /**
    * You can remove a view from a group.
    * @param groupName - The name of the the group from which the obj will be removed.
    * @param viewName - The name of the view to be removed.
    * @exception AuthorizationException - If the above operation fails to 
    * successfully complete.
    */
    public void removeViewFromGroup(String groupName, String viewName)throws java.rmi.RemoteException, AuthorizationException;

    /**
    * You can remove a view from a group.
    * @param groupName - The name of the the group from which the obj will be removed.
    * @param viewObj - The view instance to be removed.
    * @exception AuthorizationException - If the above operation fails to 
    * successfully complete.
    */
    public void removeViewFromGroup(String groupName, AuthorizedViewObject viewObj)
                                                throws java.rmi.RemoteException, AuthorizationException;

    /**
    * You can add an operation.
    * @param childOperation The name of the operation.
    * @param parentOperation The name of the parent operation.
    * @exception AuthorizationException - If the above operation fails to 
    * successfully complete.
    */
    public void addOperation(String childOperation, String parentOperation) throws java.rmi.RemoteException, AuthorizationException;

    /**
    * You can remove the specified operation if exists in the vector.
    * @param parentOperation The name of the super parent operation.
    * @param childObj The childOperation which u want to remove.
    * @exception AuthorizationException - If the above operation fails to 
    * successfully complete.
    */
    public void removeOperation(String parentOperation, String childObj) throws java.rmi.RemoteException, AuthorizationException;

    /**
    * You can remove the specified operation if exists in the vector.
    * @param operationName The name of the operation.
    * @exception AuthorizationException - If the above operation fails to 
    * successfully complete.
    */
    public void removeOperation(String operationName)throws java.rmi.RemoteException, AuthorizationException;

    /**
    * You can remove a vector of operations.
    * @param operationNames The names of the operations.
    * @exception AuthorizationException - If the above operation fails to 
    * successfully complete.
    */
    public void removeOperation(Vector operationNames)throws java.rmi.RemoteException, AuthorizationException;

    /**
    * You can add an operation to a view with a default allow.
    * @param operationObj The name of the operation. 
    * @param authViewObj The name of the AuthorizedView where 
    * you are going to add the same.
    * @exception AuthorizationException - If the above operation fails to 
    * successfully complete.
    */
    public void assignOperationToView(String operationObj, String authViewObj) throws java.rmi.RemoteException, AuthorizationException;

    /**
    * You can add an operation to a view as allowed.
    * @param operationObj The name of the operation. 
    * @param authViewObj The name of the AuthorizedView where 
    * you are going to add the same.
    * @param allowOrDeny Specify either allow or deny the permission.
    * @exception AuthorizationException - If the above operation fails to 
    * successfully complete.
    */
    public void assignOperationToView(String operationObj, String authViewObj, boolean allowOrDeny) throws java.rmi.RemoteException, AuthorizationException;

    /**
    * You can add an operation to a view with a default allow.
    * @param operationObj The name of the operation. 
    * @param authViewObj The name of the AuthorizedView where 
    * you are going to add the same.
    * @exception AuthorizationException - If the above operation fails to 
    * successfully complete.
    */
    public void assignOperationToView(Vector operationObj, String authViewObj) throws java.rmi.RemoteException, AuthorizationException;

    /**
    * You can add an operation to a view as allowed.
    * @param operationObj The name of the operation. 
    * @param authViewObj The name of the AuthorizedView where 
    * you are going to add the same.
    * @param allowOrDeny Specify either allow or deny the permission.
    * @exception AuthorizationException - If the above operation fails to 
    * successfully complete.
    */
    public void assignOperationToView(Vector operationObj, String authViewObj, boolean allowOrDeny) throws java.rmi.RemoteException, AuthorizationException;

    /**
    * You can add an operation to a view with a default allow.
    * @param operationObj The name of the operation. 
    * @param authViewObj The name of the AuthorizedView where 
    * you are going to add the same.
    * @exception AuthorizationException - If the above operation fails to 
    * successfully complete.
    */
    public void assignOperationToView(String operationObj, AuthorizedViewObject authViewObj) throws java.rmi.RemoteException, AuthorizationException;

    /**
    * You can add an operation to a view as allowed.
    * @param operationObj The name of the operation. 
    * @param authViewObj The name of the AuthorizedView where 
    * you are going to add the same.
    * @param allowOrDeny Specify either allow or deny the permission.
    * @exception AuthorizationException - If the above operation fails to 
    * successfully complete.
    */
    public void assignOperationToView(String operationObj, AuthorizedViewObject authViewObj, boolean allowOrDeny) throws java.rmi.RemoteException, AuthorizationException;

    /**
    * You can add an operation to a view with a default allow.
    * @param operationObj The name of the operation. 
    * @param authViewObj The name of the AuthorizedView where 
    * you are going to add the same.
    * @exception AuthorizationException - If the above operation fails to 
    * successfully complete.
    */
    public void assignOperationToView(Vector operationObj, AuthorizedViewObject authViewObj) throws java.rmi.RemoteException, AuthorizationException;

    /**
    * You can add an operation to a view as allowed.
    * @param operationObj The name of the operation. 
    * @param authViewObj The name of the AuthorizedView where 
    * you are going to add the same.
    * @param allowOrDeny Specify either allow or deny the permission.
    * @exception AuthorizationException - If the above operation fails to 
    * successfully complete.
    */
    public void assignOperationToView(Vector operationObj, AuthorizedViewObject authViewObj, boolean allowOrDeny) throws java.rmi.RemoteException, AuthorizationException;

    /**
    * You can add an operation to a view and group.
    * @param operationObj The name of the operation. 
    * @param viewName The name of the AuthorizedView.
    * @param groupName The name of the group.
    * @exception AuthorizationException - If the above operation fails to 
    * successfully complete.
    */
    public void assignOperationToViewAndGroup(String operationObj, String viewName, String groupName) throws java.rmi.RemoteException, AuthorizationException;

    /**
    * You can add an operation to a view and group.
    * @param operationObj The name of the operation. 
    * @param viewName The name of the AuthorizedView.
    * @param groupName The name of the group.
    * @param allowOrDeny Specify either allow or deny the permission.
    * @exception AuthorizationException - If the above operation fails to 
    * successfully complete.
    */
    public void assignOperationToViewAndGroup(String operationObj, String viewName, String groupName, boolean allowOrDeny) throws java.rmi.RemoteException, AuthorizationException;

    /**
    * You can remove the specified operation from a view.
    * @param operationName - The name of the operation to be removed.
    * @param viewName - The name of the view.
    * @exception AuthorizationException - If the above operation fails to 
    * successfully complete.
    */
    public void removeOperationFromView(String operationName, String viewName) throws java.rmi.RemoteException, AuthorizationException;

    /**
    * You can remove the specified operation from a view.
    * @param viewName - The name of the view.
    * @param operationNames - The names of the operations.
    * @exception AuthorizationException - If the above operation fails to 
    * successfully complete.
    */
    public void removeOperationsFromView(Vector operationNames, String viewName)throws java.rmi.RemoteException, AuthorizationException;

    /**
    * You can get all the group names in tha database.
    * @exception AuthorizationException - If the above operation fails to 
    * successfully complete.
    */
    public Vector getAllGroups() throws java.rmi.RemoteException, AuthorizationException;

    /**
    * You can get all the group names of an owner.
    * @param ownerName - The owner of the Groups.
    * @exception AuthorizationException - If the above operation fails to 
    * successfully complete.
    */
    public Vector getAllGroupNames(String ownerName) throws java.rmi.RemoteException, AuthorizationException;

    /**
    * You can create a user.
    * @param userName The user name has to be specified here.
    * @param password The password of the user is given here.
    * @param encryptionType The type of encryption used.
    * @exception AuthorizationException - If the above operation fails to 
    * successfully complete.
    */
    public boolean createUser(String userName, String password, String encryptionType) throws java.rmi.RemoteException, AuthorizationException;

    /**
    * You can create a user.
    * @param userName The user name has to be specified here.
    * @param password The password of the user is given here.
    * @param encryptionType The type of encryption used.
    * @param ownerName The owner of this user.
    * @exception AuthorizationException - If the above operation fails to 
    * successfully complete.
    */
    public boolean createUserForOwner(String userName, String password, String encryptionType, String ownerName) throws java.rmi.RemoteException, AuthorizationException;

    /**
     * You can get all the users.
     * @param ownerName - The owner of the Users.
     * @exception AuthorizationException - If the above operation fails to 
     * successfully complete.
     */
     public Vector getUsers(String ownerName) throws java.rmi.RemoteException, AuthorizationException;

    /**
    * You can get all the view names of an owner.
    * @param ownerName - The owner of the views.
    * @exception AuthorizationException - If the above operation fails to 
    * successfully complete.
    */
    public Vector getAllViewNames(String ownerName) throws java.rmi.RemoteException, AuthorizationException;

    /**
    * Remove the group assigned to an owner.
    * @param groupName - The name of the group.
    * @param ownerName - The name of the owner of group.
    * @param memberName - The name of the member who is associated with this owner.
    * @exception AuthorizationException - If the above operation fails to 
    * successfully complete.
    */
    public void removeOwnerFromGroup(String groupName, String ownerName, String memberName)
                                                        throws java.rmi.RemoteException, AuthorizationException;

    /**
    * Remove the groups assigned to an owner.
    * @param ownerName - The name of the owner of group.
    * @exception AuthorizationException - If the above operation fails to 
    * successfully complete.
    */
    public void removeOwnerFromGroup(String ownerName) throws java.rmi.RemoteException, AuthorizationException;

    /**
    * Remove the view assigned to an owner.
    * @param viewName - The name of the view.
    * @param ownerName - The name of the owner of view.
    * @param memberName - The name of the member who is associated with this owner.
    * @exception AuthorizationException - If the above operation fails to 
    * successfully complete.
    */
    public void removeOwnerFromView(String viewName, String ownerName, String memberName)
                                                throws java.rmi.RemoteException, AuthorizationException;

    /**
    * Remove the views assigned to an owner.
    * @param ownerName - The name of the owner of view.
    * @exception AuthorizationException - If the above operation fails to 
    * successfully complete.
    */
    public void removeOwnerFromView(String ownerName) throws java.rmi.RemoteException, AuthorizationException;

    /**
    * Remove the user assigned to an owner.
    * @param userName - The name of the user.
    * @param ownerName - The name of the owner of user.
    * @exception AuthorizationException - If the above operation fails to 
    * successfully complete.
    */
    public void removeOwnerFromUser(String userName, String ownerName)throws java.rmi.RemoteException, AuthorizationException;

    /**
    * Remove the users assigned to an owner.
    * @param ownerName - The name of the owner of user.
    * @exception AuthorizationException - If the above operation fails to 
    * successfully complete.
    */
    public void removeOwnerFromUser(String ownerName) throws java.rmi.RemoteException, AuthorizationException;

    /** You can use this method to remove a user.
    * @param userName The name of the user to be removed.
    * @exception AuthorizationException - If the above operation fails to 
    * successfully complete.
    */
    public boolean removeUser(String userName, boolean removeAttr) throws java.rmi.RemoteException, AuthorizationException;

    /**
    * You can get all the operations.
    */
    public Vector getAllOperations() throws java.rmi.RemoteException, AuthorizationException;

    /**
    * You can get all the operations in a hash.
    */
    public java.util.Hashtable getOperationsForViewInHash(String viewName) throws java.rmi.RemoteException, AuthorizationException;

    /**
    * You can get all the operations in a view.
    */
    public java.util.Hashtable getOperationsForView(String viewName) throws java.rmi.RemoteException, AuthorizationException;

    /**
    * This method will make the user to be active or inactive.
    * The status value can be "true" or "false".If status is specified as "true", then he user is made active 
    * and if status is specified as "False', then user is made inactive.This method can take only the 
    * above two values in the status parameter.
    * @param userName The name of the user.
    * @param status The status be specified.
    * @exception AuthorizationException - If the above operation fails to 
    * successfully complete.
    */
    public void setUserStatus(String userName, String status) throws java.rmi.RemoteException, AuthorizationException;

    /**
    * This method is used to set the password expiry time for a particular user.
    * The user has to belong to a domain.
    * @param time - The expiration time.
    * @param userName - The name of the user.
    * @exception AuthorizationException - If the above operation fails to 
    * successfully complete.
    */
    public void setPasswordAge(String userName, int time) throws java.rmi.RemoteException, AuthorizationException;

    /**
    * This method is used to get the password expiry time for a particular user.
    * The user has to belong to a domain.
    * Returns 0, if no expiry time is set for the user.
    * @param userName - The name of the user.
    * @exception AuthorizationException - If the above operation fails to 
    * successfully complete.
    */
    public int getPasswordAge(String userName) throws java.rmi.RemoteException, AuthorizationException;

    /**
    * This method is used to get all the possible attributes for a user.
    * In the returned hash, attribute name (as String) is the key and attribute 
    * value (as String) is present as value.
    * If the user is not present, an exception will be returned.
    */

    public java.util.Hashtable getAllAttributes(String userName) throws java.rmi.RemoteException, AuthorizationException;

    /**
    * This method is used to set the user expiry time for a particular user.
    * The user expiry time is represented by a int value.
    * If the <code>time</code> parameter is specified as -1, then the user will not expire 
    * thereby there is no expiry time for user.
    * @param time - The expiration time.
    * @param userName - The name of the user.
    * @exception AuthorizationException - If the above operation fails to 
    * successfully complete.
    */
    public void setUserExpirationTime(String userName, int time) throws java.rmi.RemoteException, AuthorizationException;

    /**
    * This method is used to get the user expiry time for a particular user.
    * The user expiry time is represented by a int value.
    * The user has to belong to a domain. Returns 0, if no expiry time is set for the user.
    * @param userName - The name of the user.
    * @exception AuthorizationException - If the above operation fails to 
    * successfully complete.
    */
    public int getUserExpirationTime(String userName) throws java.rmi.RemoteException, AuthorizationException;

    /**
    * Use this void method to load the given XML configuration file into the database. 
    * This method is used when the xml is not present at the time of binding the 
    * service.
    */
    
    public void updateXML() throws java.rmi.RemoteException, AuthorizationException;
} // End of AuthorizationAdmin interface definiton
