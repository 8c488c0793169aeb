package com.adventnet.security.authorization;

import java.rmi.RemoteException;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * Operations for managing CustomView Scopes: creating and removing them, binding views to them,
 * granting them to groups, and reading their criteria and descriptions. Every method declares
 * RemoteException, so callers must handle remote invocation failures separately from
 * AuthorizationException. Any new method added here needs the same throws clause to match. The
 * collections are raw Vector, Hashtable and Properties types, so their element types are set only
 * by the method contracts below. Callers must cast what they read and supply the expected entries
 * when passing them in.
 */
public interface CustomViewScopeAPI extends AuthorizationAdmin
{
	/**
	 *This method creates CustomView Scope
	 *@param scopeName, name of the CV Scope to create
	 *@return boolean CV Scope created or not.
	 * @exception AuthorizationException if failed to create CV Scope
	 *@exception RemoteException if a Remote invocation exception occurs.
	 */
	public boolean createCVScope (String scopeName) throws AuthorizationException,RemoteException;
	/**
	 *This method removes CustomView Scopes
	 *@param scopeName, name of the CV Scope to remove
	 *@return boolean CV Scope removed or not
	 * @exception AuthorizationException if failed to remove CV Scope
	 *@exception RemoteException if a Remote invocation exception occurs.
	 */
	public boolean removeCVScope (String scopeName) throws AuthorizationException,RemoteException;
	/**
	 *This method assigns view to CustomView Scope
	 *@param scopeName, name of the CV Scope to assign view
	 *@param viewName  , name of the View to assign
	 *@return boolean CV view assigned successfully or not
	 * @exception AuthorizationException if failed to assign view
	 *@exception RemoteException if a Remote invocation exception occurs.
	 */
	public boolean assignViewToCVScope (String scopeName,String viewName) throws AuthorizationException,RemoteException;
	/**
	 *This method assigns views to CustomView Scope
	 *@param scopeName, name of the CV Scope to assign views
	 *@param views     , Vector contains names of the View to assign
	 *@return boolean CV views assigned successfully or not
	 * @exception AuthorizationException if failed to assign views
	 *@exception RemoteException if a Remote invocation exception occurs.
	 */
	public boolean assignViewToCVScope (String scopeName,Vector views) throws AuthorizationException,RemoteException;
	/**
	 *This method Revokes views from CustomView Scope
	 *@param scopeName, name of the CV Scope to Revoke views
	 *@param viewName ,  name of the View to Revoke
	 *@return boolean CV views Revoked successfully or not
	 * @exception AuthorizationException if failed to Revoke views
	 *@exception RemoteException if a Remote invocation exception occurs.
	 */
	public boolean removeViewFromCVScope (String scopeName,String viewName) throws AuthorizationException,RemoteException;
	/**
	 *This method retrieves all the views to be assigned to CustomView Scope
	 *@param scopeName, name of the CV Scope to get all the views
	 *@return Vector  it contains the names of all the views
	 * @exception AuthorizationException if failed to retrieves the views
	 *@exception RemoteException if a Remote invocation exception occurs.
	 */
	public Vector getViewsForCVScope (String scopeName) throws AuthorizationException,RemoteException;
	/**
	 *This method retrieves all the criteria assigned from the CustomView Scope
	 *@param viewName, name of the view
	 *@param scopeName, name of the CV Scope
	 *@return Properties[]  it contains the criteria
	 * @exception AuthorizationException if failed to retrieves the criteria
	 *@exception RemoteException if a Remote invocation exception occurs.
	 */
	public Properties[] getCriteria (String viewName,String scopeName) throws AuthorizationException,RemoteException;
	/**
	 *This method retrieves all the CustomView Scopes for the corresponding view
	 *@param viewName, name of the view to get all the Scopes
	 *@return Vector  it contains the names of all the Scopes
	 * @exception AuthorizationException if failed to retrieves Scopes
	 *@exception RemoteException if a Remote invocation exception occurs.
	 */
	public Vector getCVScopeForView (String viewName) throws AuthorizationException,RemoteException;
	/**
	 *This method retrieves all the CustomView Scopes for the Corresponding User
	 *@param userName, name of the user to get all the Scopes
	 *@return Vector  it contains the names of all the Scopes
	 * @exception AuthorizationException if failed to retrieves the Scopes
	 *@exception RemoteException if a Remote invocation exception occurs.
	 */
	public Vector getCVScopeForUser (String userName) throws AuthorizationException,RemoteException;
	/**
	 *This method retrieves all the CustomView Scopes for the Corresponding Group
	 *@param groupName, name of the group to get all the Scopes
	 *@return Vector  it contains the names of all the Scopes
	 * @exception AuthorizationException if failed to retrieves the Scopes
	 *@exception RemoteException if a Remote invocation exception occurs.
	 */
	public Vector getCVScopeForGroup (String groupName) throws AuthorizationException,RemoteException;
	/**
	 *This method retrieves all the CustomView Scopes
	 *@return Vector  it contains the names of all the Scopes
	 * @exception AuthorizationException if failed to retrieves the Scopes
	 *@exception RemoteException if a Remote invocation exception occurs.
	 */
	public Vector getAllCustomViewScope () throws AuthorizationException,RemoteException;
	/**
	 *This method retrieves Description property  for the CustomViewScope
	 *@param viewScopeName, name of the ViewScope to get Description property
	 *@return Hashtable  it contains Description property of the ViewScope
	 * @exception AuthorizationException if failed to get the Description
	 * @exception RemoteException if a Remote invocation exception occurs.
	 */
	public Hashtable getDescription (String viewScopeName) throws AuthorizationException,RemoteException;
	/**
	 *This method set Description property  for the CustomViewScope
	 *@param viewScopeName, name of the ViewScope to assign Description property
	 * @param props ,Description properties such as Name,Description,Display Name & Locale properties
	 ** @exception AuthorizationException if failed to set the Description
	 * @exception RemoteException if a Remote invocation exception occurs.
	 */
	public void setDescription (String viewScopeName,Hashtable props) throws AuthorizationException,RemoteException;
	/**
	 * Returns the views known to authorization rather than those of a single scope. Use
	 * getViewsForCVScope for one scope and getCVScopeForView for the reverse lookup. The returned
	 * Vector is raw, so callers cast each element themselves.
	 */
	public Vector getAllAuthorizedViews () throws AuthorizationException,RemoteException;
	/**
	 *This method modify properties such as Url & Access Type of the views
	 *@param viewName, name of the view to modify properties
	 * props ,Url & Access Type of the views
	 ** @exception AuthorizationException if failed to modify the ViewProperties
	 * @exception RemoteException if a Remote invocation exception occurs.
	 */
	public boolean modifyViewProperty (String viewName,Properties props) throws AuthorizationException,RemoteException;
	/**
	 *This method removes AuthorizedView from the CustomView Scope
	 *@param viewName, name of the view to be removed
	 *@return boolean  view removed or not
	 * @exception AuthorizationException if failed to remove the views
	 *@exception RemoteException if a Remote invocation exception occurs.
	 */
	public boolean removeAuthorizedView (String viewName) throws AuthorizationException,RemoteException;
	/**
	 *This method assign CVScope to the groups.
	 *@param groupName, name of the group.
	 *@param views ,  vector contains the name of the cvscope to assign.
	 *@return boolean  it indicates the scope is assigned or not.
	 *@exception AuthorizationException if failed to assign the scope
	 *@exception RemoteException if a Remote invocation exception occurs.
	 */
	public boolean assignViewToGroup (String groupName,Vector views) throws AuthorizationException,RemoteException;
	/**
	 *This method revoke CVScope from groups
	 *@param groupName, name of the group.
	 *@param views ,  vector contains the name of the cvscope to revoke.
	 *@return boolean  it indicates the scope is revoked or not.
	 *@exception AuthorizationException if failed to revoke the scope
	 *@exception RemoteException if a Remote invocation exception occurs.
	 */
	public boolean removeViewFromGroup (String groupName,Vector views) throws AuthorizationException,RemoteException;

    /**
     * Returns a Properties object for CustomView Scopes, with no argument, so the result does not
     * depend on any particular scope. It is read-only here; setDescription and modifyViewProperty
     * are the methods that write data.
     */
    public Properties getPropertyNamesForCustomViewScope()throws AuthorizationException,RemoteException;
}
