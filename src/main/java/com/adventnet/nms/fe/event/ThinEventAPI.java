package com.adventnet.nms.fe.event;

import com.adventnet.nms.store.NmsStorageException;
import com.adventnet.nms.util.CommonAPI;

import java.rmi.RemoteException;
import java.util.Properties;
import java.util.Vector;

/**
 * The event operations of the front end for its thin clients (bound as "ThinEventAPI"): each call
 * names the user it acts for and goes to the back end's EventAPI.
 */
public interface ThinEventAPI extends CommonAPI
{
	public int[] getTrapPort(String userName) throws RemoteException;
	public int getCleanEventInterval(String userName) throws RemoteException;
	public void setCleanEventInterval(String userName,int interval) throws RemoteException;
	public int getTotalEventCount(String userName) throws RemoteException;
	public Vector getObjects(String userName,String strObType, Properties props) throws RemoteException;
	/**
	 * Same signature as getPropertiesOfObject in ServerCustomViewAPI.
	 */
	public Properties getPropertiesOfObject(String userName,String strObName) throws RemoteException;
	public Vector getObjectNamesWithProps(String userName,Properties props) throws RemoteException;
	public Vector getCompleteList(String userName) throws RemoteException;
	/**
	 * The only call here that can also throw NmsStorageException.
	 */
	public int getEventWindowSize(String userName) throws RemoteException,NmsStorageException;
}
