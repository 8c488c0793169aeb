/*
 * Serves a per-user tree of panel nodes to remote callers over Java RMI, passing each call on to a
 * DBXmlUtility obtained for one JDBC connection. A constructor supplies or fetches the connection,
 * and init stores both the connection and the utility, so every later call relies on that setup.
 * Write methods unpack a PanelTreeNode into the separate arguments DBXmlUtility expects, and
 * getPanelTreeNode builds one back from an attribute map. updateUserDetail and getTree skip the
 * utility and use the stored connection directly through DBXmlUpdate and TreeAPI.
 */
package com.adventnet.nms.fe.common;

import com.adventnet.management.transaction.TransactionException;
import com.adventnet.management.transaction.UserTransactionException;
import com.adventnet.nms.db.util.DBXMLNodeListener;
import com.adventnet.nms.db.util.DBXmlUpdate;
import com.adventnet.nms.db.util.DBXmlUtility;
import com.adventnet.nms.db.util.TreeAPI;
import com.adventnet.nms.store.NmsStorageException;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.XMLDataReader;
import com.adventnet.nms.util.XMLNode;

import java.io.ByteArrayInputStream;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.sql.Connection;
import java.util.Properties;
import java.util.Vector;

/**
* Class:              NmsTreeAPIImpl 
* Package Name:       com.adventnet.nms.fe.common;
*/

public class NmsTreeAPIImpl extends UnicastRemoteObject implements NmsTreeAPI
{
	/**
	 * Connection shared by all calls; updateUserDetail and getTree use it directly, while the
	 * other methods reach it through dbutil.
	 */
	Connection con=null;
	/**
	 * Set once in init from DBXmlUtility.getInstance(con); every tree operation except
	 * updateUserDetail and getTree goes through it.
	 */
	DBXmlUtility dbutil= null;

	/**
	 * Takes its connection from NmsUtil.relapi; a TransactionException is rethrown as
	 * UserTransactionException with only its message, so the original stack trace is lost.
	 */
	public NmsTreeAPIImpl() throws RemoteException, UserTransactionException
	{
		Connection con=null;
		try{
			con = NmsUtil.relapi.getConnection();
		}catch(TransactionException te){
			throw new UserTransactionException(te.getMessage());
		}
		init(con);
	}
	/**
	 * Uses the given connection as is, so the caller decides where it comes from and when it is
	 * closed.
	 */
	public NmsTreeAPIImpl(Connection con) throws RemoteException
	{
		init(con);
	}

	/**
	 * Both constructors end here, so con and dbutil are always set together before any remote
	 * method can run.
	 */
	private void init(Connection con)
	{
		this.con = con;
		dbutil  = DBXmlUtility.getInstance(con);
	}
	public void register(String userName, DBXMLNodeListener xmlNode) throws RemoteException
	{
		dbutil.registerForUpdates(userName, xmlNode);
	}
	public void deRegister(String userName, DBXMLNodeListener xmlNode) throws RemoteException
	{
		dbutil.deRegisterForUpdates(userName, xmlNode);
	}
	/**
	 * Passes id, type, user, parent, module and both property sets to DBXmlUtility.addNode; unlike
	 * insertNode, no child index is sent.
	 */
	public boolean addNode(PanelTreeNode panelTree) throws RemoteException, NmsStorageException, UserTransactionException
	{
		String nodeId       = panelTree.getNodeId();
		String nodeType     = panelTree.getNodeType();		
		String userName     = panelTree.getUserName();		
		String parent       = panelTree.getParent();		
		String moduleName   = panelTree.getModuleName();		
		String previousNode = panelTree.getPreviousNode();
		int    nodeIndex	= panelTree.getNodeIndex();
		Properties panelProps = panelTree.getPanelProperties();
		Properties viewProps  = panelTree.getViewProperties();
		return dbutil.addNode(nodeId,nodeType,userName,parent,moduleName,panelProps,viewProps);
	}
	
	/**
	 * Same unpacking as addNode, except that nodeIndex goes to DBXmlUtility.insertNode between
	 * parent and moduleName.
	 */
	public boolean insertNode(PanelTreeNode panelTree) throws RemoteException, NmsStorageException, UserTransactionException
	{
		String nodeId       = panelTree.getNodeId();
		String nodeType     = panelTree.getNodeType();		
		String userName     = panelTree.getUserName();		
		String parent       = panelTree.getParent();		
		String moduleName   = panelTree.getModuleName();		
		int    nodeIndex	= panelTree.getNodeIndex();
		Properties panelProps = panelTree.getPanelProperties();
		Properties viewProps  = panelTree.getViewProperties();
		return dbutil.insertNode(nodeId,nodeType,userName,parent,nodeIndex,moduleName,panelProps,viewProps);
	}
	
	/**
	 * Shorthand that removes the node from the view named "Default".
	 */
	public boolean removeNode(String userName,String nodeID,boolean isFolder) throws RemoteException, NmsStorageException, UserTransactionException
	{
		return removeNode(userName,nodeID,"Default", isFolder);
	}
	public boolean removeNode(String userName,String nodeID,String view,boolean isFolder) throws RemoteException, NmsStorageException, UserTransactionException
	{
		return dbutil.removeNode(userName,nodeID,view,isFolder);
	}
	/**
	 * nodeType,parent and index should not be changed.
	 */
	public boolean modifyNode(PanelTreeNode panelTree) throws RemoteException, NmsStorageException, UserTransactionException
	{
		// Only id, user name, module and the two property sets reach DBXmlUtility.modifyNode; the
		// other getters below are read but not sent.
		String nodeId			= panelTree.getNodeId();
		String nodeType			= panelTree.getNodeType();		
		String userName			= panelTree.getUserName();		
		String parent			= panelTree.getParent();		
		String moduleName		= panelTree.getModuleName();		
		int    nodeIndex		= panelTree.getNodeIndex();
		Properties panelProps	= panelTree.getPanelProperties();
		Properties viewProps  	= panelTree.getViewProperties();		
		return dbutil.modifyNode(nodeId,userName,moduleName,panelProps,viewProps);
		//Do not update nodeType,parent and index.
	}
	
	/**
	 * Builds a new DBXmlUpdate on the shared connection for each call and applies the data under
	 * the name "Tree.xml".
	 */
	public void updateUserDetail(String data) throws RemoteException, CustomViewException, UserTransactionException
	{
		DBXmlUpdate dbUpdate = null;
		try{
			dbUpdate = new DBXmlUpdate(con);
			dbUpdate.updateDB(data,"Tree.xml");
		}catch(NmsStorageException nse){
			// The storage error is printed here and then sent on as a RemoteException that keeps
			// it as the cause, so remote callers see a remote failure.
			nse.printStackTrace();
			throw new RemoteException(nse.getMessage(), nse);
		}
	}
	
	public boolean moveNode(String userName,String nodeID, String newParentID) throws RemoteException, NmsStorageException, UserTransactionException
	{
		return dbutil.moveNode(userName, nodeID,  newParentID);
	}
	
	public boolean moveNode(String userName,String nodeID, String newParentID, int index) throws RemoteException, NmsStorageException, UserTransactionException
	{
		return dbutil.moveNode(userName, nodeID,  newParentID, index);
	}
		
	/**
	 * The value returned is whatever DBXmlUtility.getMaxChildIndex computes for the node.
	 */
	public int  getChildCount(String userName, String nodeID) throws RemoteException, NmsStorageException, UserTransactionException
	{
		return dbutil.getMaxChildIndex(userName, nodeID);
	}
	
	public Vector getChildList(String userName, String nodeID) throws RemoteException, NmsStorageException, UserTransactionException
	{
		return dbutil.getAllNodeID(userName, nodeID);	
	}
	public String getParent(String userName, String nodeID) throws RemoteException, NmsStorageException, UserTransactionException
	{
		return dbutil.getParent(userName, nodeID);	
	}
		
	public PanelTreeNode getPanelTreeNode(String userName, String nodeID) throws RemoteException, NmsStorageException, UserTransactionException
	{
		PanelTreeNode panelTree = null;
		Properties props = new Properties();
		// The empty Properties made above is replaced by the map from getAllAttributes.
		props=dbutil.getAllAttributes(userName, nodeID);

		// remove both reads and deletes each key, so these four never reach the panel properties;
		// a missing key gives null. For example, {NODE-TYPE=folder, PARENT=root, color=red} yields
		// type folder, parent root, module and previous node null, and panel properties
		// {color=red}. View properties and the node index are not filled in.
		String nodeType = (String) props.remove("NODE-TYPE");
		String parent   = (String) props.remove("PARENT");
		String moduleName   = (String) props.remove("MODULE-NAME");
		String previousNode = (String) props.remove("PREVIOUS-NODE");
		/**
		 * Remaining properties become the panel properties.
		 */
		panelTree= new PanelTreeNode(nodeID);
		panelTree.setUserName(userName);
		panelTree.setNodeType(nodeType);
		panelTree.setParent(parent);
		panelTree.setModuleName(moduleName);
		panelTree.setPreviousNode(previousNode);
		panelTree.setPanelProperties(props);
		return panelTree;
	}

	public boolean deleteAllNodes(String userName) throws RemoteException, NmsStorageException, UserTransactionException 
	{
		return dbutil.removeUserEntry(userName);
	}
	public int getNodeCount(String userName) throws RemoteException, NmsStorageException, UserTransactionException
	{
		return dbutil.getNodeCount(userName);
	}
	public boolean nodeExist(String userName, String nodeID) throws RemoteException, NmsStorageException, UserTransactionException
	{
		boolean isExist = false;
		isExist=dbutil.isNodeExist(userName, nodeID);
		return isExist;
	}		

	public XMLNode getTree(String userName, String nodeID) throws RemoteException, NmsStorageException, UserTransactionException
	{
		TreeAPI api = null;
		try{
			// TreeAPI is opened on the shared connection with false as its second argument; any
			// failure while building it is only printed.
			api = new TreeAPI(con, false);
		}catch(Exception e){
			e.printStackTrace();
		}
		String xmlTreeString= null;
		try{
			xmlTreeString = api.getNodeAsStringFromDB(userName, nodeID);
		}catch(UserTransactionException ute){
			// UserTransactionException is rethrown unchanged, so the caller sees the same
			// exception.
			throw ute;
		}
		return convertStringToXMLNode(xmlTreeString);
	}	

	/**
	 * A null string gives a null node; otherwise the string is encoded with the platform default
	 * charset and parsed by XMLDataReader, and the root node is returned.
	 */
	private XMLNode convertStringToXMLNode(String str){
		if(str==null) return null;
		ByteArrayInputStream bai = new ByteArrayInputStream(str.getBytes());
		XMLDataReader dataReader = new XMLDataReader(bai);
		return (dataReader.getRootNode()); 
	}	
}
//Class End
