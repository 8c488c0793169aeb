package com.adventnet.management.config;

import java.io.StringWriter;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Node;

/**
 * Helpers of the configuration and provisioning templates.
 */
public class CommonUtil
{
	/**
	 * The XML text of node (an element or a whole document), without the XML declaration; null
	 * when it can't be written.
	 */
	public static String transform(Node node)
	{
		try
		{
			// A new Transformer is made on each call, because Transformer instances are not
			// thread-safe and can't be shared.
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			// Leaving out the declaration makes the text start at the node's own tag, so it can be
			// placed inside other XML.
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			StringWriter out = new StringWriter();
			transformer.transform(new DOMSource(node), new StreamResult(out));
			return out.toString();
		}
		catch(Exception e)
		{
			System.err.println("Cannot write the XML of " + node.getNodeName() + " : " + e.getMessage());
			return null;
		}
	}
}
