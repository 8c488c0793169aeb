/*
 * Remote interface of the event session. It adds trap port, event clean-up interval, total event
 * count, filtered object retrieval and event window size calls to the custom-view operations
 * inherited from CustomSessionRemote, and every added call can fail with RemoteException.
 */
package com.adventnet.nms.fe.event.ejb;

import com.adventnet.nms.fe.common.ejb.CustomSessionRemote;
import com.adventnet.nms.store.NmsStorageException;

import java.rmi.RemoteException;
import java.util.Properties;
import java.util.Vector;

public interface EventSessionRemote extends CustomSessionRemote {
		
	 public int[] getTrapPort(String userName) throws java.rmi.RemoteException;
	 
	 public int getCleanEventInterval(String userName)  throws java.rmi.RemoteException;

	 public void setCleanEventInterval(String intervalString,int time) throws java.rmi.RemoteException;

	 public int getTotalEventCount(String userName) throws java.rmi.RemoteException;
	 
	 public Vector getObjects(String filter, String viewName,Properties criteria) throws java.rmi.RemoteException;

	 public int getEventWindowSize(String userName) throws RemoteException, NmsStorageException ;
	 
	}
