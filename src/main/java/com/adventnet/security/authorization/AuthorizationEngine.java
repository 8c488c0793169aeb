package com.adventnet.security.authorization;

import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * Remote query interface for authorization checks. Every method throws java.rmi.RemoteException,
 * and Vector, Hashtable and Properties arguments and results must hold serializable contents. The
 * three-argument isAuthorized overloads differ only in the type of the third parameter: a
 * Properties edit constraint, a String named view, or a Vector of operations. A null third
 * argument is therefore ambiguous at compile time and needs a cast. For example, isAuthorized("u",
 * "op", (String) null) selects the named-view form. The final modifier on the Vector parameters
 * binds only the implementation's local reference; it does not stop the method from modifying the
 * Vector, and over RMI the server works on a deserialized copy, so changes never reach the caller.
 * Changing any signature here requires rebuilding every implementation and client together.
 */
public interface AuthorizationEngine extends java.rmi.Remote {

    /**
    * You can use this method to initialize the <code>Data Access Layer</code>.
    * You can also refresh the <code>Data Access Layer</code> with this method.
    * @param dataobj - this can be a String or javax.sql.DataSource instance.
    * If a String is given it is required to be a 'xml' file.
    * This denotes the location of the 'xml file'.
    * @exception AuthorizationException - If the above operation fails to
    * successfully complete.
    */
    public void init(Object dataobj) throws java.rmi.RemoteException, AuthorizationException;

    /**
    * You can use this method to know whether the userOperation has been allowed or not.
    * @param userID - The user name has to be specified here.
    * @param operation - The operation name which you want to know the permission for.
    * @param editConstraintObj - To check whether two properties are same or not.
    * @exception AuthorizationException - If the above operation fails to
    * successfully complete.
    */
    public boolean isAuthorized(String userID, String operation, java.util.Properties editConstraintObj) throws java.rmi.RemoteException, AuthorizationException;

    /**
    * You can use this method to know whether the userOperation has been allowed or not.
    * @param userID - The user name has to be specified here.
    * @param operation - The operation name which you want to know the permission for.
    * @param editConstraintObj - To check whether two properties are same or not.
    * @param namedViewName - The namedView in which they need to be checked.
    * @exception AuthorizationException - If the above operation fails to
    * successfully complete.
    */
    public boolean isAuthorized(String userID, String operation, java.util.Properties editConstraintObj, String namedViewName) throws java.rmi.RemoteException, AuthorizationException;

    /**
    * You can use this method to know whether the userOperation has been allowed or not.
    * @param user - The user name has to be specified here.
    * @param operation - The operation name which you want to know the permission for.
    * @exception AuthorizationException - If the above operation fails to
    * successfully complete.
    */
    public boolean isAuthorized(String user, String operation) throws java.rmi.RemoteException, AuthorizationException;

    /**
    * You can use this method to know whether the userOperation has been allowed or not.
    * @param userID The user name has to be specified here.
    * @param operations The operation names which you want to know the permission for.
    * @param editConstraintObj - To check whether two properties are same or not.
    * @exception AuthorizationException - If the above operation fails to successfully complete.
    */
    public boolean isAuthorized(String userID, final Vector operations,Properties editConstraintObj)throws java.rmi.RemoteException, AuthorizationException;

    /**
    * You can use this method to know whether the userOperation has been allowed or not.
    * @param user - The user name has to be specified here.
    * @param operation - The operation name which you want to know the permission for.
    * @param namedViewName - The namedView in which they need to be checked.
    * @exception AuthorizationException - If the above operation fails to
    * successfully complete.
    */
    public boolean isAuthorized(String user, String operation,String namedViewName)throws java.rmi.RemoteException, AuthorizationException;

    /**
    * You can use this method to know whether the userOperation has been allowed or not.
    * @param user - The user name has to be specified here.
    * @param operations - The operation names which you want to know the permission for.
    * @param namedViewName - The namedView in which they need to be checked.
    * @exception AuthorizationException - If the above operation fails to
    * successfully complete.
    */
    public boolean isAuthorized(String user, final Vector operations,String namedViewName)throws java.rmi.RemoteException, AuthorizationException;

    /**
    * The method to give the Vector containing the authorized operations.
    * @param userName - The user name has to be specified here.
    * @param namedView - The name of the NamedView in which u want to get the operations.
    * @exception AuthorizationException - If the above operation fails to
    * successfully complete.
    */
    public Vector getAuthorizedOperations(String userName,String namedView)throws java.rmi.RemoteException, AuthorizationException;

    /**
    * The method to give the Vector containing the authorized operations.
    * @param userName The user name has to be specified here.
    * @param namedViews The names of the NamedView in which u want to get the operations.
    * @exception AuthorizationException - If the above operation fails to
    * successfully complete.
    */
    public Vector getAuthorizedOperations(String userName,final Vector namedViews)throws java.rmi.RemoteException, AuthorizationException;

    /**
    * This method will provide all the operations which are allowed for a given user.
    * Irrespective of the views ,the operations allows for the given user will be returned.
    */
    public Vector getOperationsForUser(String userName)throws java.rmi.RemoteException, AuthorizationException;

    /**
    * You can get all the viewNames from the database assigned to the user.
    * @param userName - The user name has to be specified here.
    * @exception AuthorizationException - If the above operation fails to
    * successfully complete.
    */
    public Vector getAuthorizedViewNames(String userName,String onwerName)throws java.rmi.RemoteException, AuthorizationException;

    /**
    * You can get all the viewNames from the database assigned to the user.
    * @param userName - The user name has to be specified here.
    * @exception AuthorizationException - If the above operation fails to
    * successfully complete.
    */
    public Vector getAuthorizedViewNames(String userName)throws java.rmi.RemoteException, AuthorizationException;

    /**
    * You can get all the viewNames from the database assigned to the user.
    * @param userName - The user name has to be specified here.
    * @exception AuthorizationException - If the above operation fails to
    * successfully complete.
    */
    public Hashtable getAuthorizedViewAndNamedView(String userName)throws java.rmi.RemoteException, AuthorizationException;

    /**
    * You can get all the AuthorizedView's from the database assigned to the user.
    * @param userName - The user name has to be specified here.
    * @exception AuthorizationException - If the above operation fails to
    * successfully complete.
    */
    public Vector getAuthorizedViewObjects(String userName)throws java.rmi.RemoteException, AuthorizationException;

    /**
    * You can get all the group names of an owner from the database.
    * @param ownerName - The owner of the groups.
    * @exception AuthorizationException - If the above operation fails to
    * successfully complete.
    */
    public Vector getAllGroupNames(String ownerName)throws java.rmi.RemoteException, AuthorizationException;

    /**
    * This method is used to check the existence of a property either in AuthorizedViewObject , GroupObject or
    * in NamedViewObject.
    * @param property - This the property name.
    * @param propertyObj - This the property value.
    * @exception AuthorizationException - If the above operation fails to successfully complete.
    */
    public boolean isPropertyPresent(String property,Properties propertyObj)throws java.rmi.RemoteException, AuthorizationException;
    
    /**
     * You can get all the authorizedViewObject objectsNames from the database through its namedViewName.
     * @param viewName - The name of the view.
     * @exception AuthorizationException - If the above operation fails to
     * successfully complete.
     */
    public Vector getAuthorizedViewObjectsForView(String viewName)throws java.rmi.RemoteException, AuthorizationException;


} // End of AuthorizationEngine interface definiton
