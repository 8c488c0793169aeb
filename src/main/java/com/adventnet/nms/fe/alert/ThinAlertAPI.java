package com.adventnet.nms.fe.alert;

import com.adventnet.nms.util.CommonAPI;

import java.rmi.RemoteException;
import java.util.Properties;
import java.util.Vector;

/**
 * The alarm operations of the front end for its thin clients (bound as "ThinAlertAPI"): each call
 * names the user it acts for and goes to the back end's AlertAPI.
 */
public interface ThinAlertAPI extends CommonAPI
{
	/**
	 * Every call takes the acting user's name first. alertId names the alert.
	 */
	public void pickUpAlert(String userName,String alertId) throws RemoteException;
	public void unPickAlert(String userName,String alertId) throws RemoteException;
	public void deleteAlert(String userName,String alertId) throws RemoteException;
	public void clearAlert(String userName, String alertId) throws RemoteException;
	public void updateNotes(String userName,String alertId, String notes) throws RemoteException;
	/**
	 * Unlike the session bean's versions, these take the user instead of a date format.
	 */
	public Vector getAnnotation(String userName, String alertId) throws RemoteException;
	public Vector getHistory(String userName, String alertId) throws RemoteException;
	public String getGroupViewMode(String userName) throws RemoteException;
	public int getAlertsCount(String userName,int severity) throws RemoteException;
	public int getTotalAlertCount(String userName) throws RemoteException;
	public void deleteAlertAnnotation(String userName,String alertId) throws RemoteException;
	public void deleteAlertHistory(String userName,String alertId) throws RemoteException;
	/**
	 * The object lookups of CustomSessionBean, with the user first.
	 */
	public Properties getPropertiesOfObject(String userName,String objectName) throws RemoteException;
	public Vector getObjectNamesWithProps(String userName,Properties search) throws RemoteException;
	public Vector getCompleteList(String userName) throws RemoteException;
}
