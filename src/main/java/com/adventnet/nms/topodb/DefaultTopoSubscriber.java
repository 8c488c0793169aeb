package com.adventnet.nms.topodb;

import com.adventnet.nms.util.NmsUtil;

import java.rmi.Naming;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

/**
 * Swing tree model that mirrors the containment tree under one container object and is kept
 * current by topology update callbacks.
 */
public class DefaultTopoSubscriber extends DefaultTreeModel implements TopoSubscriber
{
	/**
	 * Static, so the first constructor to find an API fixes it for every instance, even one built
	 * with another host or port.
	 */
	private static TopoAPI api = null;
	String hostName = null;
	private int port = 1099;
	private String objectName = null;

	/**
	* Constuctor for DefaultTopoSubscriber
	* @param containerObjectName The name of the container Managed Object of the NmsTreeNode
	* followin which the user wants to have a seperate copy of the relationship tree
	*/
	public  DefaultTopoSubscriber(String containerObjectName)
	{
		super(new DefaultMutableTreeNode());
		try
		{
			// In-process path: takes DBServer.topodb and swallows all errors, including a null api
			// before DBServer has run.
			if(api == null)
			{
				api = DBServer.topodb;
			}
			subscribe(this, containerObjectName);
		}
		catch(Exception e)
		{
		}
	}

	/**
	* Constuctor for DefaultTopoSubscriber
	* @param containerObjectName The name of the container Managed Object of the NmsTreeNode
	* followin which the user wants to have a seperate copy of the relationship tree
	* @param hostName Specifies the hostname where topo api is running
	* @param port Specifies the portname where topo api is running
	*/
	public DefaultTopoSubscriber(String containerObjectName, String hostName, int port) throws RemoteException
	{
		super(new DefaultMutableTreeNode());
		// Exported before lookup and subscribe; if api stays null the object remains exported but
		// unsubscribed.
		UnicastRemoteObject.exportObject(this);
		this.hostName = hostName;
		this.port = port;
		if(api == null)
			getTopoApi();
		if(api == null)
		{
				System.err.println(NmsUtil.GetString("DefaultTopoSubscriber: topo api is null"));
				return;
		}
		subscribe(this, containerObjectName);
	}

	/**
	* Constuctor for DefaultTopoSubscriber
	* @param containerObjectName The name of the container Managed Object of the NmsTreeNode
	* followin which the user wants to have a seperate copy of the relationship tree
	* @param hostName Specifies the hostname where topo api is running
	*/
	public DefaultTopoSubscriber(String containerObjectName, String hostName) throws RemoteException
	{
		super(new DefaultMutableTreeNode());
		UnicastRemoteObject.exportObject(this);
		this.hostName = hostName;
		if(api == null)
			getTopoApi();
		if(api == null)
		{
				System.err.println(NmsUtil.GetString("DefaultTopoSubscriber: topo api is null"));
				return;
		}
		subscribe(this, containerObjectName);
	}

	/**
	* registers the TopoSubscriber with the topo api
	* @param toposbs the TopoSubscriber
	* @param containerObjectName The name of the container Managed Object of the NmsTreeNode
	* followin which the user wants to have a seperate copy of the relationship tree
	*/
	private  void subscribe(TopoSubscriber toposbs, String containerObjectName) throws RemoteException
	{
		if(api.registerTopoSubscriber(toposbs, containerObjectName) == true)
		{
			System.err.println(new StringBuffer().append(NmsUtil.GetString("Successfully registered  for ")).append(containerObjectName).toString());
			this.objectName = containerObjectName;
		}
		else
			System.err.println(new StringBuffer().append(NmsUtil.GetString("Error while registering TopoSubscriber for ")).append(containerObjectName).toString());
	}
	
	/**
	* Initialize the gui tree of this particular NmsTreeNode
	* @param tn The NmsTreeNode to be initialized
	*/
	public void initialize(NmsTreeNode tn) throws RemoteException
	{
		NmsTreeNode root = (NmsTreeNode)tn.getRoot();
		// The root holds the name as a String, not a ManagedObject; getNode relies on this.
		setRoot(new DefaultMutableTreeNode(root.getNodeName()));
		addChildrenNodes(getRootNode(), root);
	}

	/**
	* updates the details of the specified Managed Object
	* @param notType The notification type of the topology update
	* @param obj The Managed Object to be updated
	* @param otherAttribs The other attributes and its values specified as key value pairs
	*/
	public void update(String notType, ManagedObject obj, String otherAttribs[]) throws RemoteException
	{
		// Dispatch is by prefix: "Added…" and "Deleted…" are special, and any other type is
		// treated as an update.
		if(notType.startsWith("Added"))
		{
			DefaultMutableTreeNode parent = getNode(obj.getParentKey());
			if(parent != null)
				createNode(parent, obj);
			else
			System.err.println(new StringBuffer().append(NmsUtil.GetString("parent is null for object ")).append(obj.getKey()).toString());
		}
		else if(notType.startsWith("Deleted"))
			deleteNode(obj);
		else
			updateNode(obj);
	}

	/**
	* de-registers  the specified container Managed Object 
	*/
	public void deregister() throws RemoteException
	{
		api.deregisterTopoSubscriber(this);
		System.err.println(new StringBuffer().append(NmsUtil.GetString("Successfully deregistered for ")).append(objectName).toString());
	}

	/**
	* adds the children recursively of the root node
	*/
	private void addChildrenNodes(DefaultMutableTreeNode root, NmsTreeNode tn)
	{
		if(tn == null ||  tn.getChildCount() == 0)
			return;
		DefaultMutableTreeNode node = null;
		for(int i = 0; i < tn.getChildCount(); i++)
		{
			node = createNode(root, (ManagedObject)((NmsTreeNode)tn.getChildAt(i)).getUserObject());
			addChildrenNodes(node, (NmsTreeNode)tn.getChildAt(i));
		}
	}

	//--------------------------------------------------------------------------------
	// GUI methods
	//--------------------------------------------------------------------------------

	/**
	* gives the root node
	*/
	private DefaultMutableTreeNode getRootNode()
	{
		return (DefaultMutableTreeNode)root;
	}

	/**
	* creates a tree node for the given containment object & adds it to its parent
	* @return the new DefaultMutableTreeNode
	*/
	protected DefaultMutableTreeNode createNode(DefaultMutableTreeNode parent, ManagedObject containerTN)
	{
		DefaultMutableTreeNode node = new DefaultMutableTreeNode(containerTN);
		if(parent != null)
		{
			insertNodeInto(node, parent, parent.getChildCount());
		}
		return node;
	}

	/**
	* deletes the node including all its children
	*/
	protected boolean deleteNode(ManagedObject nmsObject)
	{
		DefaultMutableTreeNode rmvNode = getNode(nmsObject.getKey());
		boolean status = false;
		if (rmvNode != null)
		{
			removeNodeFromParent(rmvNode);
			status = true;
		}
		else
		{
			System.err.println(new StringBuffer().append(NmsUtil.GetString("tree node is null for object ")).append(nmsObject.getKey()).toString());
		}
		return status;
	}

	/**
	* updates the node with the right details of the given containment tree
	*/
	protected boolean updateNode(ManagedObject nmsObject)
	{
		DefaultMutableTreeNode node = getNode(nmsObject.getKey());
		DefaultMutableTreeNode parent = null;
		DefaultMutableTreeNode newParent = null;
		ManagedObject parentNmsObj = null;
		if (node == null) //  added Object
		{
			newParent = getNode(nmsObject.getParentKey());
			if(newParent != null)
			{
				DefaultMutableTreeNode newNode = new DefaultMutableTreeNode(nmsObject );
				insertNodeInto(newNode, newParent, newParent.getChildCount());
				NmsTreeNode objTree = new NmsTreeNode(nmsObject, api, true);
				addChildrenNodes(newNode,objTree);
				nodeChanged(newNode);
			}
		}
		else
		{   parent = (DefaultMutableTreeNode)node.getParent(); // Updated Object
			// Children of the root are never re-parented; only their user object is replaced.
			if(parent != getRootNode())
			{
				parentNmsObj = (ManagedObject)parent.getUserObject();
				if ( !parentNmsObj.getKey().equals(nmsObject.getParentKey()))
				{	removeNodeFromParent(node);
					newParent = getNode(nmsObject.getParentKey());
					if(newParent != null)
					{
						node.setUserObject(nmsObject);
						insertNodeInto(node, newParent, newParent.getChildCount());
					}
				}
				else
				{
					node.setUserObject(nmsObject);
				}
			}
			else
			{
				node.setUserObject(nmsObject);
			}
			nodeChanged(node);
		}
		return true;
	}

	/**
	* gives the particular tree node based on the name of the ManagedObject
	*/
	public DefaultMutableTreeNode getNode(String pkey)
	{
		return getNode((DefaultMutableTreeNode)root, pkey);
	}

	/**
	* gives the particular tree node based on the name of the ManagedObject
	*/
	private DefaultMutableTreeNode getNode(DefaultMutableTreeNode node, String pkey)
	{
		// Depth-first linear search over the whole tree for each lookup; a null key never matches.
		if(pkey == null)
			return null;
		DefaultMutableTreeNode resultNode = null;
		Object userObject = null;
		String nodeName = null;
		userObject = node.getUserObject();
		if(node == getRootNode())
		{
			nodeName = (String)userObject;
		}
		else
		{
			nodeName = ((ManagedObject)userObject).getKey();
		}
		if (nodeName.equals(pkey)) 
			return node;
		if (node.getChildCount() == 0)
			return null;
		for(int i = 0; i < node.getChildCount(); i++)
		{
			resultNode = getNode((DefaultMutableTreeNode)node.getChildAt(i),	pkey);
			if (resultNode != null)
				return resultNode;
		}
		return null;
	}

	private void getTopoApi()
	{
		try
		{
			System.out.println(new StringBuffer().append("rmi://").append(hostName).append("/TopoAPI").toString());
			// The printed URL differs from the one looked up: the lookup adds the port and leaves
			// out "rmi:". Failures only print a stack trace, leaving api null.
			api = (TopoAPI)Naming.lookup(new StringBuffer().append("//").append(hostName).append(":").append(port).append("/TopoAPI").toString());
			
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
