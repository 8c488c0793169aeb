package com.adventnet.nms.poll;

import com.adventnet.nms.util.PureServerUtils;
import com.adventnet.nms.util.PureUtils;
import com.adventnet.nms.util.XMLDataReader;
import com.adventnet.nms.util.XMLDataWriter;
import com.adventnet.nms.util.XMLNode;
import java.io.File;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

/**
 * Keeps conf/Threshold.conf (THRESHOLD_CONF root, one THRESHOLD element of attributes for each
 * ThresholdObject) in step with the thresholds added, modified and deleted at run time.
 */
class ConvertThreshToXML
{
	private String getFileName()
	{
		return PureUtils.rootDir + "conf/Threshold.conf";
	}

	/** The root of the file, or a new THRESHOLD_CONF root when the file cannot be read. */
	private XMLNode readRoot()
	{
		XMLNode root = null;
		if (new File(getFileName()).exists())
			root = new XMLDataReader(getFileName(), false).getRootNode();
		if (root == null)
		{
			root = new XMLNode();
			root.setNodeName("THRESHOLD_CONF");
			root.setNodeType(XMLNode.ELEMENT);
		}
		return root;
	}

	private void write(XMLNode root)
	{
		PureServerUtils.backupFile(new File(getFileName()), new File(PureUtils.rootDir + "conf/backup"));
		new XMLDataWriter(getFileName(), root);
	}

	private static XMLNode toNode(ThresholdObject to)
	{
		XMLNode node = new XMLNode();
		node.setNodeName("THRESHOLD");
		node.setNodeType(XMLNode.ELEMENT);
		Properties p = to.getProperties();
		for (Enumeration e = p.keys(); e.hasMoreElements();)
		{
			String key = (String) e.nextElement();
			node.setAttribute(key, p.getProperty(key));
		}
		return node;
	}

	/** Removes the THRESHOLD element of the name; true when there was one. */
	private static boolean remove(XMLNode root, String name)
	{
		Vector children = new Vector(root.getChildNodes());
		for (int i = 0; i < children.size(); i++)
		{
			XMLNode n = (XMLNode) children.elementAt(i);
			if (n.getNodeType() == XMLNode.ELEMENT && name.equals(n.getAttribute("name")))
				return root.deleteChildNode(n);
		}
		return false;
	}

	void addThresholdObject(ThresholdObject to)
	{
		XMLNode root = readRoot();
		remove(root, to.getName());
		root.addChildNode(toNode(to));
		write(root);
	}

	void modifyThresholdObject(ThresholdObject to)
	{
		addThresholdObject(to);
	}

	void deleteThresholdObject(String name)
	{
		XMLNode root = readRoot();
		if (remove(root, name))
			write(root);
	}
}
