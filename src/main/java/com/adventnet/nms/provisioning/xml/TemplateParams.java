/*
 * Holds a list of name/value Property elements under one root element and converts them to and
 * from java.util.Properties. The doc field is the DOM document that owns element: a new one from
 * the no-argument constructor, or the parsed one from the string constructor. setProperties uses
 * doc to create new children.
 */
package com.adventnet.nms.provisioning.xml;

import com.adventnet.management.config.xml.BaseElement;
import com.adventnet.management.config.xml.InvalidTemplateException;
import com.adventnet.nms.util.CommonUtilCarrier;

import java.io.StringReader;
import java.util.Enumeration;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXParseException;

public class TemplateParams extends BaseElement
{
	Document doc;

	// Contructors
	public TemplateParams() throws InvalidTemplateException
	{
		try
		{
			doc = (DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument());
			super.element = doc.createElement ("TemplateParams");
		}
		catch(Exception e)
		{
			System.err.println(e.getMessage());
			throw new InvalidTemplateException(e.getMessage());
		}
	}

	public TemplateParams(String xmlString) throws InvalidTemplateException
	{
		if (xmlString != null)
		{
			// parse throws InvalidTemplateException when the string cannot be parsed.
			parse(xmlString);
			// parse fills doc first and loadDoc then takes its root, so the two calls cannot be
			// swapped; a null string skips both and leaves doc null.
			loadDoc();
		}
	}

	// Methods
	public Properties getProperties()
	{
		Properties prop = new Properties();
		if (super.element.hasChildNodes())
		{
			NodeList property = super.element.getElementsByTagName("Property");
			for (int i=0; i < property.getLength(); i++) 
			{
				if (property.item(i).getNodeType() == Node.ELEMENT_NODE)
				{
					Element el = (Element)property.item(i);
					NamedNodeMap attrs = el.getAttributes();
					// Key and value are taken by attribute position, in the order the NamedNodeMap
					// gives, not by name; a later Property with the same key replaces an earlier
					// one in the Properties.
					prop.put(attrs.item(0).getNodeValue(), attrs.item(1).getNodeValue());
				}
			}
		}
		return prop;
	}
	
	/* Token properties are keyed in the format "$TemplateParam$<NameFromTemplateParams>"
	 */ 
	public Properties getTokenProperties()
	{
		Properties prop = new Properties();
		if (super.element.hasChildNodes())
                {
			NodeList property = super.element.getElementsByTagName("Property");
			for (int i=0; i < property.getLength(); i++)
			{
				if (property.item(i).getNodeType() == Node.ELEMENT_NODE)
                                {
					Element el = (Element)property.item(i);
					NamedNodeMap attrs = el.getAttributes();
					Node name = attrs.getNamedItem("name");
					Node value = attrs.getNamedItem("value");
					// Here the attributes are looked up by name; for example name="port"
					// value="161" gives the key "$TemplateParam$port" with value "161".
					prop.put(new StringBuffer("$TemplateParam$").append(name.getNodeValue()).toString(), value.getNodeValue());
                                }
                        }
                }
                return prop;
	}

	public void setProperties(Properties prop)
	{
		if (prop == null)
		{
			return;
		}
		
		// Each entry is appended as a new Property in the hash order of the keys, and existing
		// Property elements are kept, so calling this twice doubles them; a null map does nothing.
		Enumeration e = prop.keys();
		while(e.hasMoreElements())
		{
			// Children must be created by the document that owns element, or appendChild fails
			// with a DOM wrong-document error; both constructors keep doc as that owner.
			Element temp = doc.createElement("Property");
			String key = (String) e.nextElement();
			temp.setAttribute("name", key);
			temp.setAttribute("value", prop.getProperty(key));
			super.element.appendChild(temp);
		}
	}

	void loadDoc() throws InvalidTemplateException
	{
		Element el = doc.getDocumentElement();

		// A parsed document with no root element is rejected.
		if (el == null)
		{		
			System.err.println(CommonUtilCarrier.getInstance().GetString("Root element should be TemplateParams"));
			throw new InvalidTemplateException(CommonUtilCarrier.getInstance().GetString("Root element should be TemplateParams"));
		}	
	
		super.element = el;
	}

	void parse(String xmlString) throws InvalidTemplateException
	{
		try
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Do not resolve external entities
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			doc = (factory.newDocumentBuilder().parse(new InputSource( new StringReader( xmlString ))));
		}
		catch (SAXParseException sax)
		{
			sax.printStackTrace();
			throw new InvalidTemplateException(sax.getMessage());
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw new InvalidTemplateException(e.getMessage());
		}
	}
}
