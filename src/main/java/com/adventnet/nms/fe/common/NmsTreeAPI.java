package com.adventnet.nms.fe.common;

import com.adventnet.management.transaction.UserTransactionException;
import com.adventnet.nms.db.util.DBXMLNodeListener;
import com.adventnet.nms.store.NmsStorageException;
import com.adventnet.nms.util.CommonModuleAPI;
import com.adventnet.nms.util.XMLNode;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Vector;

/**
 * The users' panel trees as the front end serves them (registered as "TreeAPI"): the nodes of a
 * user's tree (views, folders) with their panel and view properties, their order and parents,
 * and the listeners told of their changes.
 */
public interface NmsTreeAPI extends Remote, CommonModuleAPI
{
	/**
	 * Listeners are kept per user. Deregister with the same user and object that were registered.
	 */
	public void register(String userName, DBXMLNodeListener xmlNode) throws RemoteException;
	public void deRegister(String userName, DBXMLNodeListener xmlNode) throws RemoteException;
	public boolean addNode(PanelTreeNode panelTree) throws RemoteException, NmsStorageException, UserTransactionException;
	public boolean insertNode(PanelTreeNode panelTree) throws RemoteException, NmsStorageException, UserTransactionException;
	/**
	 * Every call names the user, since each user has a tree of their own. A node id is looked up
	 * within that user's tree.
	 */
	public boolean removeNode(String userName,String nodeID,boolean isFolder) throws RemoteException, NmsStorageException, UserTransactionException;
	public boolean removeNode(String userName,String nodeID,String view,boolean isFolder) throws RemoteException, NmsStorageException, UserTransactionException;
	public boolean modifyNode(PanelTreeNode panelTree) throws RemoteException, NmsStorageException, UserTransactionException;
	/**
	 * The only call here that can throw CustomViewException.
	 */
	public void updateUserDetail(String data) throws RemoteException, CustomViewException, UserTransactionException;
	public boolean moveNode(String userName,String nodeID, String newParentID) throws RemoteException, NmsStorageException, UserTransactionException;
	public boolean moveNode(String userName,String nodeID, String newParentID, int index) throws RemoteException, NmsStorageException, UserTransactionException;
	public int getChildCount(String userName, String nodeID) throws RemoteException, NmsStorageException, UserTransactionException;
	public Vector getChildList(String userName, String nodeID) throws RemoteException, NmsStorageException, UserTransactionException;
	public String getParent(String userName, String nodeID) throws RemoteException, NmsStorageException, UserTransactionException;
	public PanelTreeNode getPanelTreeNode(String userName, String nodeID) throws RemoteException, NmsStorageException, UserTransactionException;
	public boolean deleteAllNodes(String userName) throws RemoteException, NmsStorageException, UserTransactionException;
	/**
	 * Each call can fail with NmsStorageException or UserTransactionException as well as
	 * RemoteException.
	 */
	public int getNodeCount(String userName) throws RemoteException, NmsStorageException, UserTransactionException;
	public boolean nodeExist(String userName, String nodeID) throws RemoteException, NmsStorageException, UserTransactionException;
	public XMLNode getTree(String userName, String nodeID) throws RemoteException, NmsStorageException, UserTransactionException;
}
