package com.adventnet.nms.provisioning.xml;

import com.adventnet.management.config.xml.BaseElement;
import com.adventnet.management.config.xml.ConfigTask;
import com.adventnet.management.config.xml.InvalidTemplateException;
import com.adventnet.management.config.xml.InventoryInput;
import com.adventnet.management.config.xml.NEInput;
import com.adventnet.nms.util.CommonUtilCarrier;

import java.io.StringReader;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXParseException;

/** 
 * This Class is to create and make use of the DOM for a 
 * Stage tag.
 */

public class Stage extends BaseElement 
{
	/**
	 * creates a Stage object from the specified DOM element.
	 * @param elem
	 * @throws InvalidTemplateException
	 */ 
	public Stage(Element elem) throws InvalidTemplateException
	{
		super(elem);
	}

	/**
	 * creates a Stage object from the specified XML string.
	 * @param xmlString
	 * @throws InvalidTemplateException
	 */ 
	public Stage (String xmlString) throws InvalidTemplateException
	{
		// A null string is rejected before parsing.
		if (xmlString==null)
			throw new InvalidTemplateException(CommonUtilCarrier.getInstance().GetString("The specified xmlString to the Stage constructor is null"));
	
		Document doc = null;
		try
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// External general and parameter entities are turned off, so only the given string is
			// parsed.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder dBuilder = factory.newDocumentBuilder();
			doc = dBuilder.parse(new InputSource(new StringReader(xmlString)));
		}
		catch(SAXParseException e)
		{
			e.printStackTrace();
			String errMsg = null;
			// toString() stands in when the exception has no message.
			if(e.getMessage()!= null)
			  errMsg = e.getMessage();
			else 
			  errMsg = e.toString();
			// Unlike SQLInput, the parser's own message is passed on without a localized prefix.
			throw new InvalidTemplateException(errMsg);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			String errMsg = null;
			if(ex.getMessage()!= null)
			  errMsg = ex.getMessage();
			else 
			  errMsg = ex.toString();
			throw new InvalidTemplateException(errMsg);
		}

		Element docElement = doc.getDocumentElement();
		// Only a document rooted at Stage is accepted; any other root is refused with an
		// exception.
		if (docElement == null || !docElement.getTagName().equals("Stage"))
		{
			System.err.println(CommonUtilCarrier.getInstance().GetString("Root element should be Stage"));
			throw new InvalidTemplateException(CommonUtilCarrier.getInstance().GetString("Root element should be Stage"));
		}
		element = docElement;
		
	}
	/**
	 * creates an Stage DOM.
	 */ 
	public Stage()
	{
		// Creates a detached Stage element in a new document. On failure the error is printed and
		// no element is assigned.
		try
		{
			DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			Document doc = builder.newDocument();
			Element newelem = doc.createElement("Stage");
			element = newelem;
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	/**
	 * gets the label attribute.
	 * @return java.lang.String
	 */ 
	public String getLabel()
	{
		return getAttribute("label");
	}
	/**
	 * sets the label attribute.
	 * @param label
	 */ 
	public void setLabel(String label)
	{
		element.setAttribute("label",label);
	}
	/**
	 * returns the list of Initialization child elements of the Stage tag.
	 * @return java.util.Vector
	 */ 
	public Vector getInitializations()
	{
		Vector vector = new Vector();
		// Initialization elements are found by a descendant search. All the other getters below
		// look only at direct children.
		NodeList nl = element.getElementsByTagName("Initialization");
		int nlength=nl.getLength();
		try
		{
			for(int i=0;i<nlength;i++)
			{
				vector.addElement(new Initialization((Element)nl.item(i)));
			}
		}
		catch(InvalidTemplateException exe)
		{
			exe.printStackTrace();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return vector;
	}
	
	/**
	 * returns the list of InventoryInput child elements of the Stage tag.
	 * @return java.util.Vector
	 */ 
	public Vector getInventoryInputs()
	{
		Vector vector = new Vector();
		// Only direct children are scanned, so InventoryInput tags nested inside a Script or
		// another child are not returned here. Text and comment nodes are skipped by the node-type
		// test.
		NodeList nl = element.getChildNodes();
		int nlen=nl.getLength();
		// The try surrounds the loop, so a child that fails to wrap stops the scan and the partial
		// list is returned. The same holds for every getter below.
		try
		{
			for(int i=0;i<nlen;i++)
			{
				Node n=nl.item(i);
				if((n.getNodeType()==Element.ELEMENT_NODE) && (n.getNodeName().equals("InventoryInput")))
				vector.addElement(new InventoryInput((Element)nl.item(i)));
			}
		}
		catch(InvalidTemplateException exe)
		{
			exe.printStackTrace();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return vector;
	}

	/**
	 * returns the list of NEInput child elements of the Stage tag.
	 * @return java.util.Vector
	 */ 
	public Vector getNEInputs()
	{
		Vector vector = new Vector();
		// Direct children only; nested NEInput tags belong to the elements that contain them.
		NodeList nl = element.getChildNodes();
		int nlen=nl.getLength();
		try
		{
			for(int i=0;i<nlen;i++)
			{
				Node n=nl.item(i);
				if((n.getNodeType()==Element.ELEMENT_NODE) && (n.getNodeName().equals("NEInput")))
				vector.addElement(new NEInput((Element)n));
			}
		}
		catch(InvalidTemplateException exe)
		{
			exe.printStackTrace();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return vector;
	}

	/**
	 * returns the list of Form child elements of the Stage tag.
	 * @return java.util.Vector
	 */ 
	public Vector getForms()
	{
		Vector vector = new Vector();
		NodeList nl = element.getChildNodes();
		int nlen=nl.getLength();
		try
		{
			for(int i=0;i<nlen;i++)
			{
				Node n=nl.item(i);
				if((n.getNodeType()==Element.ELEMENT_NODE) && (n.getNodeName().equals("Form")))
				vector.addElement(new Form((Element)nl.item(i)));
			}
		}
		catch(InvalidTemplateException exe)
		{
			exe.printStackTrace();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return vector;
	}

	/**
	 * returns the list of ConfigTask child elements of the Stage tag.
	 * @return java.util.Vector
	 */ 
	public Vector getConfigTasks()
	{
		Vector vector = new Vector();
		NodeList nl = element.getChildNodes();
		int nlen=nl.getLength();
		try
		{
			for(int i=0;i<nlen;i++)
			{
				Node n=nl.item(i);
				if((n.getNodeType()==Element.ELEMENT_NODE) && (n.getNodeName().equals("ConfigTask")))
				vector.addElement(new ConfigTask((Element)nl.item(i)));
			}
		}
		catch(InvalidTemplateException exe)
		{
			exe.printStackTrace();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return vector;
	}

	/**
	 * returns the list of Script child elements of the Stage tag.
	 * @return java.util.Vector
	 */ 
	public Vector getScripts()
	{
		Vector vector = new Vector();
		// Script children are wrapped through the Element constructor, which does not reparse
		// them.
		NodeList nl = element.getChildNodes();
		int nlen=nl.getLength();
		try
		{
			for(int i=0;i<nlen;i++)
			{
				Node n=nl.item(i);
				if((n.getNodeType()==Element.ELEMENT_NODE) && (n.getNodeName().equals("Script")))
				vector.addElement(new Script((Element)nl.item(i)));
			}
		}
		catch(InvalidTemplateException exe)
		{
			exe.printStackTrace();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return vector;
	}

	/**
	 * returns the list of InventoryUpdate child elements of the Stage tag.
	 * @return java.util.Vector
	 */ 
	public Vector getInventoryUpdates()
	{
		Vector vector = new Vector();
		// Direct children only, unlike Script.getInventoryUpdates, which also returns nested
		// matches.
		NodeList nl = element.getChildNodes();
		int nlen=nl.getLength();
		try
		{
			for(int i=0;i<nlen;i++)
			{
				Node n=nl.item(i);
				if((n.getNodeType()==Element.ELEMENT_NODE) && (n.getNodeName().equals("InventoryUpdate")))
				vector.addElement(new InventoryUpdate((Element)nl.item(i)));
			}
		}
		catch(InvalidTemplateException exe)
		{
			exe.printStackTrace();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return vector;
	}

	/**
	 * returns the list of GoTo child elements of the Stage tag.
	 * @return java.util.Vector
	 */ 
	public Vector getGoTos()
	{
		Vector vector = new Vector();
		NodeList nl = element.getChildNodes();
		int nlen=nl.getLength();
		try
		{
			for(int i=0;i<nlen;i++)
			{
				Node n=nl.item(i);
				if((n.getNodeType()==Element.ELEMENT_NODE) && (n.getNodeName().equals("GoTo")))
				vector.addElement(new GoTo((Element)nl.item(i)));
			}
		}
		catch(InvalidTemplateException exe)
		{
			exe.printStackTrace();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return vector;
	}


}
