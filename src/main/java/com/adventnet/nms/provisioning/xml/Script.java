package com.adventnet.nms.provisioning.xml;

import com.adventnet.management.config.xml.BaseElement;
import com.adventnet.management.config.xml.ConfigTask;
import com.adventnet.management.config.xml.InvalidTemplateException;
import com.adventnet.management.config.xml.InventoryInput;
import com.adventnet.management.config.xml.NEInput;
import com.adventnet.nms.util.NmsUtil;

import java.io.StringReader;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXParseException;

/**
 * This class is to create and make use of the Dom for an
 * Script tag.
 */ 
public class Script extends BaseElement
{
	Document doc = null;

	/**
	 * creates a Script object from the specified <b>Element</b>.
	 * @param elem
	 * @throws InvalidTemplateException
	 */ 
	public Script(Element elem) throws InvalidTemplateException 
	{
		super(elem);
	}
	/**
	 * creates an Script object from the specified xml string.
	 * @param xmlString
	 * @throws InvalidTemplateException
	 */ 
	public Script(String xmlString) throws InvalidTemplateException 
	{ 
		// A null string leaves the object with no parsed document and no element assigned here.
		if (xmlString==null)
			return;
		parse(xmlString);
		loadDoc(); 
	} 

	/**
	 * doc is set only when parsing succeeds. Parse errors are thrown as InvalidTemplateException;
	 * other errors are logged here rather than thrown.
	 */
	void parse(String xmlString) throws InvalidTemplateException
	{
		try
		{   
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// External entities are disabled, so only the given text is parsed.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder dBuilder = factory.newDocumentBuilder();
			doc = dBuilder.parse(new InputSource(new StringReader(xmlString)));
		}   
		catch(SAXParseException e)
		{   
			e.printStackTrace();
			throw new InvalidTemplateException(e.getMessage());
		}   
		catch(Exception ex)
		{   
			System.err.println(ex.getMessage());
		}   
	}

	void loadDoc() throws InvalidTemplateException
	{
		Element docElement = doc.getDocumentElement();
		// A wrong root tag is only reported, not rejected, and the root element is kept anyway.
		if (docElement == null || !docElement.getTagName().equals("Script"))
		{
			System.err.println(NmsUtil.GetString("Root element should be Template"));
		}

		element = docElement;
	} 
	/**
	 * returns the Id attribute of the Script tag.
	 * @return java.lang.String
	 */ 
	public String getId()
	{
		return getAttribute("id");
	}
	/**
	 * sets the Id attribute of the Script tag.
	 * @param id
	 */
	public void setId(String id)
	{
		element.setAttribute("id",id);
	}

	/**
	 * returns the list of InventoryInput child elements of the Script tag.
	 * @return java.util.Vector
	 */ 
	public Vector getInventoryInputs()
	{
		Vector vec = new Vector();
		// getElementsByTagName searches all descendants in document order, not just direct
		// children. Matches nested at any depth are therefore included.
		NodeList nl = element.getElementsByTagName("InventoryInput");
		int nlLen = nl.getLength();
		for(int i = 0; i < nlLen; i++)
		{
			try
			{
				Element e = (Element)nl.item(i);
				InventoryInput ti = new InventoryInput(e);
				vec.addElement(ti);
			}
			catch(Exception e)
			{
				System.err.println(e.getMessage());
			}
		}	    
		return vec; 
	}

	

	/**
	 * returns the list of NEInput child elements of the Script tag.
	 * @return java.util.Vector
	 */ 
	public Vector getNEInputs()
	{
		Vector vec = new Vector();
		NodeList nl = element.getElementsByTagName("NEInput");
		int nlLen = nl.getLength();
		for(int i = 0; i < nlLen; i++)
		{
			try
			{
				Element e = (Element)nl.item(i);
				NEInput ti = new NEInput(e);
				vec.addElement(ti);
			}
			catch(Exception e)
			{
				System.err.println(e.getMessage());
			}
		}
		return vec;
	}

	
	/**
	 * returns the list of ConfigTask child elements of the Script tag.
	 * @return java.util.Vector
	 */ 
	public Vector getConfigTasks()
	{
		Vector vec = new Vector();
		NodeList nl = element.getElementsByTagName("ConfigTask");
		int nlLen = nl.getLength();
		for(int i = 0; i < nlLen; i++)
		{
			try
			{
				Element e = (Element)nl.item(i);
				ConfigTask ti = new ConfigTask(e);
				vec.addElement(ti);
			}
			catch(Exception e)
			{
				System.err.println(e.getMessage());
			}
		}
		return vec;
	}

	/**
	 * returns the list of InventoryUpdate child elements of the Script tag.
	 * @return java.util.Vector
	 */ 
	public Vector getInventoryUpdates()
	{
		Vector v = new Vector();
		NodeList nl = element.getElementsByTagName("InventoryUpdate");
		int setlength=nl.getLength();
		// Here the try surrounds the whole loop. The first failure ends the scan and returns what
		// was gathered so far.
		try
		{
			for(int k=0;k< setlength;k++)
			{
				InventoryUpdate it=new InventoryUpdate((Element)nl.item(k));
				v.addElement(it);
			}
		}
		catch(Exception e)
		{
			System.err.println(e.getMessage());
		}    
		return v;
	}
	
	/**
	 * returns the list of GoTo child elements of the Script tag.
	 * @return java.util.Vector
	 */ 
	public Vector getGoTos()
	{
		Vector vector = new Vector();
		// Also a descendant search; the first failing GoTo ends the loop with a partial list.
		NodeList nl = element.getElementsByTagName("GoTo");
		int nlength=nl.getLength();
		try
		{
			for(int i=0;i<nlength;i++)
			{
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
