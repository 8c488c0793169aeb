/*
 * Lets code written against AlertSessionBean work through a remote EJB session. Each overridden
 * method passes its arguments unchanged to the AlertSessionRemote given at construction and
 * returns that result, so remote exceptions reach the caller as declared. Custom-view methods cast
 * the reference to CustomSessionRemote, which AlertSessionRemote already extends, while alert
 * methods call it directly. Only the two getTotalCount overloads check arguments locally, through
 * the inherited validate, before forwarding.
 */
package com.adventnet.nms.fe.alert.ejb;

import com.adventnet.nms.fe.alert.AlertCountData;
import com.adventnet.nms.fe.alert.AlertSessionBean;
import com.adventnet.nms.fe.common.CustomViewException;
import com.adventnet.nms.fe.common.CustomViewProperties;
import com.adventnet.nms.fe.common.TableColumn;
import com.adventnet.nms.fe.common.ViewCriteria;
import com.adventnet.nms.fe.common.ViewData;
import com.adventnet.nms.fe.common.ejb.CustomSessionRemote;
import com.adventnet.nms.store.NmsStorageException;

import java.rmi.RemoteException;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

// Wrapper bean for the EJB Alert Session Bean
// Same methods as AlertSessionBean
// and invokes the corresponding method on the AlertSessionRemote
public class InterAlertSessionBean extends AlertSessionBean {

	/**
	 * Target of every forwarded call; set only by the one-argument constructor.
	 */
	private AlertSessionRemote remote=null;
	
	/**
	 * Leaves remote null, so forwarded calls need an instance made by the other constructor, as
	 * EJBAlertSessionNarrower does.
	 */
	public InterAlertSessionBean(){
		System.out.println("Default constructor called for IASB");
	}		

	

	/**
	 * Receives the reference that EJBAlertSessionNarrower obtains from the home's create call.
	 */
	public InterAlertSessionBean(AlertSessionRemote remote){
		System.out.println("IASB instantiated with "+remote);
		this.remote=remote;
	}
	
	
	
	public String createCustomView (String username, String viewname, String tableid, TableColumn[] columns, Properties criteria, Properties tableLocStorage) throws RemoteException, CustomViewException
	{
		// The table-id form of view creation returns a String from the remote side.
		return ((CustomSessionRemote)remote).createCustomView(username,viewname,tableid,columns,criteria,tableLocStorage);
	}
	/**
	 * The form with a basedOn argument returns a boolean instead.
	 */
	public boolean createCustomView (String username, String viewname, String id, String basedOn, TableColumn[] columns, Properties criteria, Properties tableLocStorage) throws RemoteException,CustomViewException
	{
		return ((CustomSessionRemote)remote).createCustomView(username,viewname,id,basedOn,columns,criteria,tableLocStorage);
	}


	public boolean removeCustomView (String username, String viewname) throws RemoteException,CustomViewException
	{
		return ((CustomSessionRemote)remote).removeCustomView(username,viewname);
	}

	public boolean modifyCustomView (String username, String viewname, TableColumn[] columns, Properties criteria, Properties custProps)throws RemoteException,CustomViewException
	{
		return ((CustomSessionRemote)remote).modifyCustomView(username,viewname,columns,criteria,custProps);
	}

	/**
	 * Also used once with a null criteria by EJBAlertSessionNarrower right after creating the
	 * session.
	 */
	public ViewData getData (ViewCriteria vc) throws RemoteException,CustomViewException
	{
		return ((CustomSessionRemote)remote).getData(vc);
	}


	public int getTotalCount (String username, String tableid) throws RemoteException,CustomViewException
	{
		// User name and view id go through the inherited validate with the flag true before any
		// remote call.
		validate("userName",username, true);
		validate("viewId",tableid, true);
		// Calls the five-argument remote form with null criteria and both flags false; for
		// example, getTotalCount("u","v") sends ("u","v",null,false,false).
		return ((CustomSessionRemote)remote).getTotalCount(username,tableid,null,false,false);
	}


	public int getTotalCount (String username, String tableid, Properties criteria, boolean withNullProperties, boolean applyIndividualProperties) throws RemoteException,CustomViewException
	{
		validate("userName",username, true);
		validate("viewId",tableid, true);
		// Criteria is validated with the flag false, unlike the user name and view id.
		validate("criteria",criteria, false);
		// Both boolean flags pass through unchanged.
		return ((CustomSessionRemote)remote).getTotalCount(username,tableid,criteria,withNullProperties,applyIndividualProperties);
	}


	public CustomViewProperties getViewProperties (String username, String tableid) throws RemoteException,CustomViewException
	{
		return ((CustomSessionRemote)remote).getViewProperties(username,tableid);
	}

	
	public Hashtable getAllViewIDsAndProps (String username) throws RemoteException,CustomViewException
	{
		return ((CustomSessionRemote)remote).getAllViewIDsAndProps(username);
	}


	public boolean renameCustomView (String username, String tableid, String newId) throws RemoteException, CustomViewException
	{
		return ((CustomSessionRemote)remote).renameCustomView(username,tableid,newId);
	}


	public boolean saveViewState(String username, String tableid, int minPosition, String minRowID, boolean viewUpdateFlag, TableColumn[] columns) throws RemoteException, CustomViewException {
		// Forwards the position, row id, update flag and columns as given.
		return ((CustomSessionRemote)remote).saveViewState(username,tableid,minPosition,minRowID,viewUpdateFlag,columns);

}    


	public Vector getObjectNamesWithProps(String methodName,Properties propObjectCriteria) throws RemoteException {
		// The method name travels as a plain String argument to the remote side.
		return ((CustomSessionRemote)remote).getObjectNamesWithProps(methodName,propObjectCriteria);
	}

	public Properties getPropertiesOfObject(String methodName,String objectName) throws RemoteException {
		return ((CustomSessionRemote)remote).getPropertiesOfObject(methodName,objectName);
	}
	
	/**
	 * From here on the methods are declared on AlertSessionRemote, so no cast is needed.
	 */
	public String getGroupViewMode(String userName) 
		throws RemoteException{
		return remote.getGroupViewMode(userName);
	}

	
	public boolean pickUpAlert(String alertid,String username)throws RemoteException{
	// Returns the remote boolean unchanged.
	return remote.pickUpAlert(alertid,username);
	}

	public boolean unPickAlert(String alertid,String username)throws RemoteException{
		// Same argument order as pickUpAlert: alert id first, then user name.
		return remote.unPickAlert(alertid,username);
	}
	
	public boolean deleteAlert(String alertid,String username)throws RemoteException{
		// Returns the remote boolean unchanged.
		return remote.deleteAlert(alertid,username);
	}
	
	public boolean clearAlert(String alertid,String username)throws RemoteException{
		// Returns the remote boolean unchanged.
		return remote.clearAlert(alertid,username);
	}
	
	public boolean updateNotes(String alertid,String user,String description)throws RemoteException{
		// The note text is the third argument, after the alert id and user.
		return remote.updateNotes(alertid,user,description);
	}
	
	public Vector getAnnotation(String alertid,String username)throws RemoteException{
		// The Vector is whatever the remote call returns.
		return remote.getAnnotation(alertid,username);
	}
	
	public Vector getHistory(String alertid,String username)throws RemoteException{
		// The Vector is whatever the remote call returns.
		return remote.getHistory(alertid,username);
	} 
   
	public int getAlertsCount(String username,int severity) throws RemoteException{
		// Declares only RemoteException, unlike the count methods below.
		return remote.getAlertsCount(username,severity);
	}
	
	public void deleteAlertAnnotation(String alertid,String username) throws RemoteException{
		// Returns nothing; failures surface only as RemoteException.
		remote.deleteAlertAnnotation(alertid,username);
	}
	
	public void deleteAlertHistory(String alertid,String username) throws RemoteException{
		// Returns nothing; failures surface only as RemoteException.
		remote.deleteAlertHistory(alertid,username);
	}

	public int getTotalAlertCount(String username) throws RemoteException,NmsStorageException{
		// Total for a user alone; the overloads below narrow it by view id or by a property array.
		return remote.getTotalAlertCount(username);
    }
	
	public int getAlertCount(String viewid,String username,int severity) throws RemoteException,NmsStorageException{
        // The view id comes first here but second in the two-argument getTotalAlertCount.
        return remote.getAlertCount(viewid,username,severity); 
    }

	public int getTotalAlertCount(String viewid,String username) throws RemoteException,NmsStorageException{
		return remote.getTotalAlertCount(viewid,username);
	}

	public int getTotalAlertCount(String username,String[] properties) throws RemoteException,NmsStorageException{
		// The property array is passed through as is.
		return remote.getTotalAlertCount(username,properties);
	}
	
	public int getAlertCount(String username,String[] properties,int severity) throws RemoteException,NmsStorageException{
		// Adds a severity to the property-scoped count.
		return remote.getAlertCount(username,properties,severity);
	}
	
	public AlertCountData getAlertCountData(String username) throws RemoteException,NmsStorageException{
		// Returns the counts bundled in an AlertCountData rather than a single int.
		return remote.getAlertCountData(username);
	}
	
	public AlertCountData getAlertCountData(String username,String[] properties) throws RemoteException,NmsStorageException{
		// Narrows the bundled counts by the given properties.
		return remote.getAlertCountData(username,properties);
	}

	public AlertCountData getUserAlertCountData(String login,String[] properties) throws RemoteException,NmsStorageException{
		// Takes a login where the other count methods take a user name.
		return remote.getUserAlertCountData(login,properties);
	}

	
}
