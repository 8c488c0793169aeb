/*
 * Remote EJB business interface for per-user custom views. Through it a client can create, rename,
 * modify and remove views, save a view's paging and sort state, read a page of rows or a row
 * count, list a user's views and look up objects by type and properties. Every method declares
 * RemoteException. All but the two object lookup methods also declare CustomViewException for
 * view-level errors. Paged reads take a ViewCriteria and return a ViewData.
 */
package com.adventnet.nms.fe.common.ejb;

import com.adventnet.nms.fe.common.CustomViewException;
import com.adventnet.nms.fe.common.CustomViewProperties;
import com.adventnet.nms.fe.common.TableColumn;
import com.adventnet.nms.fe.common.ViewCriteria;
import com.adventnet.nms.fe.common.ViewData;

import java.rmi.RemoteException;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import javax.ejb.EJBObject;

public interface CustomSessionRemote extends EJBObject {

    /**
     * Takes no view id and returns a String, whereas the overload below takes a caller-given view
     * id and returns a boolean.
     */
    public String createCustomView(String userName, String viewName, String type, TableColumn[] tableColumns,
    Properties criteria, Properties scopeCriteria) throws RemoteException, CustomViewException;

    public boolean createCustomView (String userName, String viewId, String viewName, String type, TableColumn [] tableColumns,
    Properties criteria, Properties scopeCriteria) throws RemoteException, CustomViewException;

    public boolean removeCustomView(String userName, String viewId)throws RemoteException, CustomViewException;

    public boolean modifyCustomView (String userName, String viewId, TableColumn []
    tableColumns, Properties criteria, Properties scopeCriteria)  throws RemoteException, CustomViewException;

    public ViewData getData(ViewCriteria viewCriteria) throws RemoteException, CustomViewException;

    public int getTotalCount(String userName, String viewId) throws RemoteException, CustomViewException;

    /**
     * perform_or and findInView are passed through as flags along with the criteria Properties.
     */
    public int getTotalCount(String userName, String viewId, Properties criteria, boolean perform_or, boolean findInView) throws RemoteException, CustomViewException; //fetches matching criteria count

    /**
     * Counts using all the settings carried in the ViewCriteria instead of separate arguments.
     */
    public int getTotalCount(ViewCriteria viewCriteria) throws RemoteException, CustomViewException;

    public CustomViewProperties getViewProperties(String userName, String viewID) throws RemoteException, CustomViewException;

    public Hashtable getAllViewIDsAndProps(String userName) throws RemoteException, CustomViewException;

    public boolean renameCustomView(String userName, String viewID, String newViewName)
    	throws RemoteException, CustomViewException;

    /**
     * The saved values match the ViewCriteria settings of the same kind: start index, sort column,
     * sort direction and columns.
     */
    public boolean saveViewState (String userName, String viewId, int fromIndex,
    String sortColumn, boolean ascending, TableColumn [] tableColumns) throws RemoteException, CustomViewException;

    /**
     * Unlike the view methods, the two lookups below declare only RemoteException.
     */
    public Vector getObjectNamesWithProps(String type, Properties props) throws RemoteException;

    public Properties getPropertiesOfObject (String objectName, String type) throws RemoteException;

}
