/*
 * Reads an XML document whose root must be an Extensions element, and gives the name and class
 * attributes of its Extension elements by position; root and doc come from ReadConfig, and the
 * getters read the root that loadDoc sets.
 */
package com.adventnet.nms.provisioning.server;

import com.adventnet.nms.provisioning.ProvisioningException;
import com.adventnet.nms.util.NmsUtil;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

class ExtensionConfig extends ReadConfig
{
	public ExtensionConfig(String filename) throws ProvisioningException
	{
		super(filename);	
	}

	void loadDoc() throws ProvisioningException
	{
		root = doc.getDocumentElement();

		if((root == null) || !root.getTagName().equals("Extensions"))
		{
			SAP.error(NmsUtil.GetString("Root element should be Extensions"));
		}
	}

	int getNumber()
	{
		return root.getElementsByTagName("Extension").getLength();
	}

	String getName(int i)
	{
	   	// Each call searches all descendants again in document order; an index past the end gives
	   	// null.
	   	Node node = root.getElementsByTagName("Extension").item(i);
		if(node != null && node instanceof Element)
		{
			return ((Element)node).getAttribute("name");
		}
		else
			return null;
	}

	String getClass(int i)
	{
	   	Node node = root.getElementsByTagName("Extension").item(i);
		if(node != null && node instanceof Element)
		{
			return ((Element)node).getAttribute("class");
		}
		else
			return null;
	}
}
