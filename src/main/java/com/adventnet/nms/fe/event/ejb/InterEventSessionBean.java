package com.adventnet.nms.fe.event.ejb;

import com.adventnet.nms.fe.common.CustomViewException;
import com.adventnet.nms.fe.common.CustomViewProperties;
import com.adventnet.nms.fe.common.TableColumn;
import com.adventnet.nms.fe.common.ViewCriteria;
import com.adventnet.nms.fe.common.ViewData;
import com.adventnet.nms.fe.common.ejb.CustomSessionRemote;
import com.adventnet.nms.fe.event.EventSessionBean;
import com.adventnet.nms.store.NmsStorageException;

import java.rmi.RemoteException;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

public class InterEventSessionBean extends EventSessionBean {

	/**
	 * Target of every forwarding call; it is null after the no-argument constructor and nothing
	 * shown assigns it later, so forwarding needs an instance built with a remote session.
	 */
	private EventSessionRemote eventSessionRemote = null;

	public InterEventSessionBean(){
		System.out.println("Default constructor called for IESB");
	}

	/**
	 * EJBEventSessionNarrower uses this constructor with a freshly created session; the reference
	 * is stored as given, without a check.
	 */
	public InterEventSessionBean(EventSessionRemote eventSessionRemote) {
		System.out.println("IESB instantiated with "+eventSessionRemote);
		this.eventSessionRemote = eventSessionRemote;
	}
	
	/**
	 * Returns the String result of the remote createCustomView, while the seven-argument overload
	 * below, which also takes a custom view name, returns a boolean instead.
	 */
	public String createCustomView(String userName,String category,String  viewName,TableColumn[] columnInfo,Properties treeProperties,Properties viewProperties) throws java.rmi.RemoteException,CustomViewException {
		return ((CustomSessionRemote)eventSessionRemote).createCustomView(userName,category,viewName,columnInfo,treeProperties,viewProperties);
	}
	
	 public boolean createCustomView(String userName,String categoryName,String viewName,String customViewName, TableColumn[] columnInfo, Properties treeProperties, Properties customViewProperties) throws java.rmi.RemoteException, CustomViewException {
		 return ((CustomSessionRemote)eventSessionRemote).createCustomView(userName,categoryName,viewName,customViewName,columnInfo,treeProperties,customViewProperties);
	 }
	 
	 public boolean removeCustomView(String userName,String viewName) throws java.rmi.RemoteException, CustomViewException {
		 return ((CustomSessionRemote)eventSessionRemote).removeCustomView(userName,viewName);
	 }
	 
	 public boolean modifyCustomView(String userName,String viewName, TableColumn[] columnInfo, Properties treeProperties, Properties customViewProperties) throws java.rmi.RemoteException, CustomViewException {
		 return ((CustomSessionRemote)eventSessionRemote).modifyCustomView(userName,viewName,columnInfo,treeProperties,customViewProperties);
	 }
	 
	 /**
	  * This is also the call that EJBEventSessionNarrower makes with null criteria right after it
	  * creates the remote session.
	  */
	 public ViewData getData(ViewCriteria viewCriteria) throws java.rmi.RemoteException, CustomViewException {
		 return ((CustomSessionRemote)eventSessionRemote).getData(viewCriteria);
	 }
	 
	 /**
	  * The inherited validate runs on both names with the flag true before forwarding. The call
	  * then passes null criteria and false for both the expand and filter flags, so it counts the
	  * whole view.
	  */
	 public int getTotalCount( String userName,String viewName) throws java.rmi.RemoteException, CustomViewException {
		 validate("userName",userName,true);
		 validate("viewId",viewName,true);
		 return ((CustomSessionRemote)eventSessionRemote).getTotalCount(userName,viewName,null,false,false);
	 }
	
	 /**
	  * Same as the two-argument form, but the caller's criteria and flags are passed on; the
	  * criteria are validated with false, while the names use true.
	  */
	 public int getTotalCount(String userName,String viewName, Properties searchCriteria, boolean expandProperties, boolean applyFilters) throws java.rmi.RemoteException, CustomViewException {
		 validate("userName",userName,true);
		 validate("viewId",viewName,true);
		 validate("criteria",searchCriteria,false);
		 return ((CustomSessionRemote)eventSessionRemote).getTotalCount(userName,viewName,searchCriteria,expandProperties,applyFilters);
	 }
	
	 public CustomViewProperties getViewProperties(String userName,String viewName) throws java.rmi.RemoteException, CustomViewException {
		 return ((CustomSessionRemote)eventSessionRemote).getViewProperties(userName,viewName);
	 }
	 
	 public Hashtable getAllViewIDsAndProps(String userName) throws java.rmi.RemoteException, CustomViewException {
		 return ((CustomSessionRemote)eventSessionRemote).getAllViewIDsAndProps(userName);
	 }
	 
	 public boolean renameCustomView(String userName,String oldName,String newName) throws java.rmi.RemoteException, CustomViewException {
		 return ((CustomSessionRemote)eventSessionRemote).renameCustomView(userName,oldName,newName);
	 }
	 
	 public boolean saveViewState(String userName,String viewName, int widthEstimation, String sortKey, boolean ascendingOrder, TableColumn[] columnArray) throws java.rmi.RemoteException, CustomViewException {
		 return ((CustomSessionRemote)eventSessionRemote).saveViewState(userName,viewName,widthEstimation,sortKey,ascendingOrder,columnArray);
	 }
	 
	 /**
	  * Unlike the custom-view calls above, these two lookups declare only RemoteException.
	  */
	 public Vector getObjectNamesWithProps(String categoryName, Properties searchCriteria) throws java.rmi.RemoteException {
		 return ((CustomSessionRemote)eventSessionRemote).getObjectNamesWithProps(categoryName,searchCriteria);
	 }
	 
	 public Properties getPropertiesOfObject(String categoryName,String nameOfObject) throws java.rmi.RemoteException {
		 return ((CustomSessionRemote)eventSessionRemote).getPropertiesOfObject(categoryName,nameOfObject);
	 }
	
	/**
	 * From here on, calls use the EventSessionRemote methods directly, with no cast, because these
	 * operations exist only on the event interface.
	 */
	public int[] getTrapPort(String userName) throws java.rmi.RemoteException {
		return eventSessionRemote.getTrapPort(userName);
	}

	public int getCleanEventInterval(String userName)  throws java.rmi.RemoteException {
		return eventSessionRemote.getCleanEventInterval(userName);
	}

	public void setCleanEventInterval(String intervalString,int time) throws java.rmi.RemoteException {
		eventSessionRemote.setCleanEventInterval(intervalString,time);
	}

	public int getTotalEventCount(String userName) throws java.rmi.RemoteException {
		return eventSessionRemote.getTotalEventCount(userName);
	}

	public Vector getObjects(String filter, String viewName,Properties criteria) throws java.rmi.RemoteException {
		return eventSessionRemote.getObjects(filter,viewName,criteria);
	}
	
	/**
	 * The only event-specific call that can also pass an NmsStorageException through from the
	 * remote side.
	 */
	public int getEventWindowSize(String userName) throws RemoteException, NmsStorageException {
		return eventSessionRemote.getEventWindowSize(userName);
	}	
}
