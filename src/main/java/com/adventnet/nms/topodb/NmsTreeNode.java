package com.adventnet.nms.topodb;

import com.adventnet.nms.util.NmsUtil;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * This creates a new Tree node which can be used in the NMS Browsers to display the tree heirarchy of elements
 */

public class NmsTreeNode extends DefaultMutableTreeNode
{
    /**
     * Constructor of this class. This will create a NmsTreeNode Object with name of the node as the object specified.
     */
    public NmsTreeNode (String name)
    {
	super.userObject = name;
	super.parent = null;
    }	
    
    /**
     * The constructor of this class. This will create a NmsTreeNode Object with object and its children recursively taken into account. When this node is created, a user object can be added to it, with the option of storing the object in the
    node, or just the name of the object.

	@param obj The TopoDB Object to be made into a tree node
	@param api Reference to TopoAPI object, required for building the tree heirarchy
	@param storeObject If this is set to true, the TopoDB Object will be stored in the node, else only the key of the object will be
stored.

    */
    public NmsTreeNode (ManagedObject obj, TopoAPI api, boolean storeObject)
    {
	super.parent = null;
	// Storing only the key keeps the tree light; getNodeName returns the key either way, so
	// lookups by name behave the same in both modes.
	if (storeObject){
	    super.userObject = obj;
	}else{
	    super.userObject = obj.getKey ();
	}

	// Recurses through every child key, so a cycle in the child keys would recurse without end.
	String []children = obj.getChildrenKeys ();
	if (children == null || children.length <= 0)
	    return;
	ManagedObject tmp = null;
	for (int i = 0; i < children.length; ++i){
	    try{
		tmp = api.getByName (children[i]);
		// A child that cannot be fetched or fails is logged and skipped, so the tree is built from
		// whatever children resolve.
		if (tmp != null)
		    this.add (new NmsTreeNode (tmp, api, storeObject));
		else
		    System.err.println (NmsUtil.GetString("child object is null : ")+ children[i]);
	    }catch (Exception e){
		System.err.println (NmsUtil.GetString("Error in NmsTreeNode: ") + e);
	    }
	}
    }
		
    /**
     * Method returns the name of the node.
     
    @return The name of the node in the tree, or the string form of the user object
    */
    public String getNodeName ()
    {
	if (userObject != null)
	    {
		if (userObject instanceof ManagedObject)
		    {
			return ((ManagedObject) userObject).getKey ();
		    }
		else if (userObject instanceof String)
		    return (String) userObject;
			
		else
		    return userObject.toString ();
	    }
	return null;
    }

    /**
     * Returns an array of strings representing the path from treenode to it's root.
     */
    public String []getStringPath ()
    {
	return getStringPathToRoot (this, 0);
    }

    /** 
    This method searches and returns the NmsTreeNode with the given name. NULL if nothing was found.
    This should be invoked on the Topmost Node of the tree
    */

    public NmsTreeNode getNmsTreeNode (String nodeName)
    {
	// Throws NullPointerException if this node's user object is null, since getNodeName then
	// returns null.
	if (getNodeName ().equals (nodeName))
	    return this;
	
	if (children == null || children.size () == 0)
	    return null;
	
	NmsTreeNode tmp = null;
	// Depth-first, pre-order search; the first match wins, so a name that appears twice returns
	// the one met earliest.
	for (int i = 0; i < children.size (); ++i)
	    {
		// Assumes every child is an NmsTreeNode; any other node type added to the tree causes a
		// ClassCastException here.
		if ((tmp = ((NmsTreeNode) children.elementAt (i)).getNmsTreeNode (nodeName)) != null)
		    return tmp;
	    }
	return null;
    }
    
    /**
     * length counts the nodes walked so far; the array is sized only at the root, once the full
     * depth is known.
     */
    private String [] getStringPathToRoot (NmsTreeNode refNode, int length)
    {
	length++;
	if (refNode.getParent () == null)
	    {
		String []ret = new String [length];
		ret [0] = refNode.getNodeName ();
		return ret;
	    }
	
	String []resultArray = getStringPathToRoot ((NmsTreeNode) refNode.getParent (), length);			
	// Fills from the root end: for a path root/a/b, b is called with length 1, a with 2, and the
	// array has length 3, so b goes to index 2 and a to index 1.
	resultArray [resultArray.length - length] = refNode.getNodeName ();
	return resultArray;
    }
}
