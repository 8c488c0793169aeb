package com.adventnet.nms.tools.confchanges;

import com.adventnet.nms.util.XMLDataReader;
import com.adventnet.nms.util.XMLNode;

import java.io.File;
import java.util.Vector;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Applies a configuration-changes file (for example conf/ConfFileChanges.xml): each element under
 * its root names, in its "class" attribute, the handler that applies it. A ConfChanges handler
 * gets the node as an XMLNode, the product home and the backup folder; an AbstractConfChanges
 * handler gets it as a ConfNode with the product home, the product's conf home and the backup
 * folder. Backups go to the backup folder beside the changes file.
 */
public class ConfUpgradeManager
{
	/**
	 * Shared by all instances and read when updateConfChanges runs, so set them first; "." is the
	 * working directory.
	 */
	private static String productHome = ".";
	private static String productConfHome = ".";

	private File changesFile;

	public ConfUpgradeManager(String confPath, String fileName)
	{
		changesFile = new File(confPath, fileName);
	}

	public static void setProductHome(String home)
	{
		productHome = home;
	}

	public static void setProductConfHome(String confHome)
	{
		productConfHome = confHome;
	}

	/**
	 * Applies every node of the changes file in order; returns false when the file can't be read
	 * or a node's handler fails or reports failure (the later nodes still run).
	 */
	public boolean updateConfChanges()
	{
		Document document;
		try
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
			// External DTDs are not fetched, so a DOCTYPE naming one doesn't make the parse read
			// it.
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			document = factory.newDocumentBuilder().parse(changesFile);
		}
		catch(Exception e)
		{
			System.err.println("Cannot read the changes file " + changesFile + " : " + e.getMessage());
			return false;
		}
		Vector elements = new Vector();
		NodeList children = document.getDocumentElement().getChildNodes();
		for(int i = 0; i < children.getLength(); i++)
		{
			if(children.item(i).getNodeType() == Node.ELEMENT_NODE)
			{
				elements.addElement(children.item(i));
			}
		}
		Vector xmlNodes = new Vector();
		// xmlNodes is read by the same index as elements, so both must hold the root's element
		// children in the same order.
		Vector rootChildren = new XMLDataReader(document).getRootChildNodes();
		for(int i = 0; i < rootChildren.size(); i++)
		{
			XMLNode node = (XMLNode)rootChildren.elementAt(i);
			if(node.getNodeType() == XMLNode.ELEMENT)
			{
				xmlNodes.addElement(node);
			}
		}
		// Example: for conf/ConfFileChanges.xml the backups go under conf/backup.
		File backupDir = new File(changesFile.getAbsoluteFile().getParentFile(), "backup");
		boolean result = true;
		for(int i = 0; i < elements.size(); i++)
		{
			Element element = (Element)elements.elementAt(i);
			String className = element.getAttribute("class");
			try
			{
				// A handler needs an accessible no-argument constructor; a missing class, an empty
				// class attribute or a failing constructor lands in the catch below.
				Object handler = Class.forName(className).getDeclaredConstructor().newInstance();
				boolean done;
				// Tested first: a class of neither kind fails the ConfChanges cast below and
				// counts as a failure.
				if(handler instanceof AbstractConfChanges)
				{
					done = ((AbstractConfChanges)handler).updateChanges(new ConfNode(element), new File(productHome), new File(productConfHome), backupDir);
				}
				else
				{
					done = ((ConfChanges)handler).updateChanges((XMLNode)xmlNodes.elementAt(i), productHome, backupDir);
				}
				if(!done)
				{
					System.err.println("The changes of " + element.getAttribute("name") + " were not applied by " + className);
					result = false;
				}
			}
			catch(Exception e)
			{
				// One node's failure doesn't stop the others; it only makes the result false.
				System.err.println("Cannot apply the changes of " + element.getAttribute("name") + " with " + className + " : " + e);
				result = false;
			}
		}
		return result;
	}
}
