/*
 * Remote contract of the alert session, adding per-alert operations and alert counts to the
 * custom-view operations inherited from CustomSessionRemote. Per-alert calls take an alert id and
 * a user name. Count calls come as overloads scoped by user, by view id or by a property array,
 * with or without a severity. Most of the count calls may throw NmsStorageException as well as
 * RemoteException.
 */
package com.adventnet.nms.fe.alert.ejb;

import com.adventnet.nms.fe.alert.AlertCountData;
import com.adventnet.nms.fe.common.ejb.CustomSessionRemote;
import com.adventnet.nms.store.NmsStorageException;

import java.rmi.RemoteException;
import java.util.Vector;

public interface AlertSessionRemote  extends CustomSessionRemote {

	public String getGroupViewMode(String userName) 
		throws RemoteException;

	public boolean pickUpAlert(String alertid,String username)throws RemoteException;

	public boolean unPickAlert(String alertid,String username)throws RemoteException;

	public boolean deleteAlert(String alertid,String username)throws RemoteException;

	public boolean clearAlert(String alertid,String username)throws RemoteException;

	public boolean updateNotes(String alertid,String user,String description)throws RemoteException;

	public Vector getAnnotation(String alertid,String username)throws RemoteException;

	public Vector getHistory(String alertid,String username)throws RemoteException;

	/**
	 * Unlike the count methods after it, this one declares only RemoteException.
	 */
	public int getAlertsCount(String username,int severity) throws RemoteException;
	
	public void deleteAlertAnnotation(String alertid,String username) throws RemoteException;
	
	public void deleteAlertHistory(String alertid,String username) throws RemoteException;

	/**
	 * Total for a user alone; the overloads below narrow the same total by view id or by a
	 * property array.
	 */
	public int getTotalAlertCount(String username) throws RemoteException,NmsStorageException;
	
	public int getAlertCount(String viewid,String username,int severity) throws RemoteException,NmsStorageException;
	
	public int getTotalAlertCount(String viewid,String username) throws RemoteException,NmsStorageException;
	
	public int getTotalAlertCount(String username,String[] properties) throws RemoteException,NmsStorageException;
		
	public int getAlertCount(String username,String[] properties,int severity) throws RemoteException,NmsStorageException;
		
	/**
	 * Returns the counts bundled in an AlertCountData rather than a single int; the next overload
	 * narrows them by properties.
	 */
	public AlertCountData getAlertCountData(String username) throws RemoteException,NmsStorageException;
	
	public AlertCountData getAlertCountData(String username,String[] properties) throws RemoteException,NmsStorageException;

	/**
	 * Takes a login where the other count methods take a user name.
	 */
	public AlertCountData getUserAlertCountData(String login,String[] properties) throws RemoteException,NmsStorageException;



}
