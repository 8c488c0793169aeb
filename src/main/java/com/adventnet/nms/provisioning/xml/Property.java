package com.adventnet.nms.provisioning.xml;

import com.adventnet.management.config.xml.BaseElement;
import com.adventnet.management.config.xml.InvalidTemplateException;
import com.adventnet.nms.provisioning.server.SAP;
import com.adventnet.nms.util.CommonUtilCarrier;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

/**
 * Class which represents the 'Property' Tag in a Template,
 * with its 'name' and 'value' attributes.
 */
public class Property extends com.adventnet.management.config.xml.BaseElement
{
	/**
	 * Constructor.
	 * @param element Element - The org.w3c.dom.Element corresponding to the Property Element
	 */
	public Property(Element element) throws InvalidTemplateException
	{
		super(element);
	}

	/**
	 * Constructor.
	 * This internally creates the org.w3c.dom.Element for the Property Element.
	 * @throws InvalidTemplateException If any error occurs while creating the element.
	 */
	public Property() throws InvalidTemplateException
	{
		try
		{
			// Creates the element in a new, empty document. To be placed in another document, it
			// has to be imported there first.
			super.element = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument().createElement("Property");
		}
		catch(Exception exp)
		{
			exp.printStackTrace();
			String msg = exp.getMessage() != null ? exp.getMessage():exp.toString();
			throw new InvalidTemplateException(msg);
		}
	}

	/**
	 * Constructor.
	 * @param xmlString String - The String which represents the Property as XML.
	 * @throws InvalidTemplateException If any error occurs while creating the element from xmlString
	 */
	public Property(String xmlString) throws InvalidTemplateException
	{
		// A null xmlString is rejected with its own message rather than being passed to the
		// loader.
		if(xmlString != null)
		{
			try
			{
				// The tag name "Property" is passed along with the XML to the loader, SAP.loadXML.
				super.element = SAP.loadXML(xmlString,"Property");
			}
			catch(Exception exp)
			{
				exp.printStackTrace();
				String msg = exp.getMessage() != null ? exp.getMessage():exp.toString();
				throw new InvalidTemplateException(msg);
			}
		}
		else
		{
			throw new InvalidTemplateException(CommonUtilCarrier.getInstance().GetString("The specified xmlString to the Property constructor is null"));
		}
	}

	public String getName()
	{
		// By the DOM contract, a missing attribute gives an empty string, not null.
		return super.element.getAttribute("name");
	}

	public void setName(String name)
	{
		super.element.setAttribute("name", name);
	}

	public String getValue()
	{
		return super.element.getAttribute("value");
	}

	public void setValue(String value)
	{
		super.element.setAttribute("value", value);
	}
}
