package com.adventnet.management.policydb;

import com.adventnet.nms.util.PureUtils;
import com.adventnet.nms.util.XMLDataReader;
import com.adventnet.nms.util.XMLDataWriter;
import com.adventnet.nms.util.XMLNode;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Changes conf/policy.conf (XML: POLICY_CONF with POLICY_LIST/POLICY@classname@display_name and
 * POLICY_COLOR/COLOR) while the server runs, for the policy client's runtime administration.
 */
class PolicyRuntimeAdministrator
{
	/**
	 * The path is taken relative to PureUtils.rootDir.
	 */
	private String fileName = PureUtils.rootDir + "conf/policy.conf";

	/**
	 * The file is read anew on every call, so each change starts from what is on disk now.
	 */
	XMLNode getPolicyRootNode()
	{
		XMLDataReader reader = new XMLDataReader(fileName, false);
		return reader.getRootNode();
	}

	void writeXMLNodeintofile(XMLNode rootNode)
	{
		// Constructing the writer writes the whole tree back to the file.
		new XMLDataWriter(fileName, rootNode);
	}

	/**
	 * Adds a POLICY node to POLICY_LIST unless a policy of the same class is listed already.
	 */
	void addNewPolicyNode(XMLNode policyNode)
	{
		XMLNode root = getPolicyRootNode();
		XMLNode list = getChild(root, "POLICY_LIST");
		// When the file has no POLICY_LIST, nothing is added and the file is not written.
		if(list == null)
		{
			return;
		}
		// Policies are matched by the classname attribute only; a class already listed leaves the
		// file untouched.
		if(findPolicy(list, (String)policyNode.getAttribute("classname")) == null)
		{
			list.addChildNode(policyNode);
			writeXMLNodeintofile(root);
		}
	}

	/**
	 * Removes the POLICY node of the same class from POLICY_LIST.
	 */
	void deleteNode(XMLNode policyNode)
	{
		XMLNode root = getPolicyRootNode();
		XMLNode list = getChild(root, "POLICY_LIST");
		if(list == null)
		{
			return;
		}
		XMLNode old = findPolicy(list, (String)policyNode.getAttribute("classname"));
		if(old != null)
		{
			list.deleteChildNode(old);
			writeXMLNodeintofile(root);
		}
	}

	/**
	 * A POLICY node replaces the attributes of the listed policy of the same class; a COLOR node
	 * sets its colours into POLICY_COLOR's COLOR node.
	 */
	void modifyNode(XMLNode node)
	{
		XMLNode root = getPolicyRootNode();
		XMLNode target = null;
		if("COLOR".equals(node.getNodeName()))
		{
			// getChild gives null for a null parent, so a file without POLICY_COLOR ends at the
			// null check below.
			target = getChild(getChild(root, "POLICY_COLOR"), "COLOR");
		}
		else
		{
			target = findPolicy(getChild(root, "POLICY_LIST"), (String)node.getAttribute("classname"));
		}
		if(target == null)
		{
			return;
		}
		// Only the keys the given node carries are overwritten; the target's other attributes are
		// kept.
		for(Enumeration e = node.getAttributeList().keys(); e.hasMoreElements();)
		{
			String key = (String)e.nextElement();
			target.setAttribute(key, node.getAttribute(key));
		}
		writeXMLNodeintofile(root);
	}

	private static XMLNode getChild(XMLNode parent, String name)
	{
		if(parent == null)
		{
			return null;
		}
		Vector children = parent.getChildNodes();
		for(int i = 0; i < children.size(); i++)
		{
			XMLNode child = (XMLNode)children.elementAt(i);
			// Only element nodes count, so text and comment nodes between children are skipped.
			if(child.getNodeType() == XMLNode.ELEMENT && name.equals(child.getNodeName()))
			{
				return child;
			}
		}
		return null;
	}

	private static XMLNode findPolicy(XMLNode list, String className)
	{
		if(list == null || className == null)
		{
			return null;
		}
		Vector children = list.getChildNodes();
		for(int i = 0; i < children.size(); i++)
		{
			XMLNode child = (XMLNode)children.elementAt(i);
			// The first policy of the class is the one returned.
			if(child.getNodeType() == XMLNode.ELEMENT && className.equals(child.getAttribute("classname")))
			{
				return child;
			}
		}
		return null;
	}
}
