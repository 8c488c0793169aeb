package com.adventnet.nms.provisioning.xml;

import com.adventnet.management.config.xml.BaseElement;
import com.adventnet.management.config.xml.InvalidTemplateException;
import com.adventnet.nms.util.NmsUtil;

import java.io.StringReader;
import java.text.MessageFormat;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXParseException;

/**
 * This class is to create and make use of the DOM for an SQLInput tag.
 */ 
public class SQLInput extends BaseElement 
{
	/**
	 * creates an SQLInput object from the specified DOM element.
	 * @param elem
	 * @throws InvalidTemplateException
	 */ 
	public SQLInput(Element elem) throws InvalidTemplateException
	{
		super(elem);
	}
	/**
	 * creates an SQLInput object from the specified XML String.
	 * @param xmlString
	 * @throws InvalidTemplateException
	 */ 
	public SQLInput(String xmlString) throws InvalidTemplateException
	{
		// A null string is rejected here rather than being handed to the parser.
		if (xmlString==null)
			throw new InvalidTemplateException(NmsUtil.GetString("The specified xmlString to the SQLInput constructor is null"));

		Document doc = null;
		try
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Turning off external general and parameter entities keeps the parser from loading
			// files or URLs named inside the template. Only the text of xmlString itself is read.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder dBuilder = factory.newDocumentBuilder();
			doc = dBuilder.parse(new InputSource(new StringReader(xmlString)));
		}
		catch(SAXParseException e)
		{
			e.printStackTrace();
			String errMsg = null;
			// Some parser exceptions carry no message, so toString() is used instead. This keeps
			// the wrapped error text from being null.
			if(e.getMessage()!= null)
			  errMsg = e.getMessage();
			else 
			  errMsg = e.toString();
			throw new InvalidTemplateException(MessageFormat.format(NmsUtil.GetString("Parsing error while constructing SQLInput: {0}"), new Object[]{errMsg}));
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			String errMsg = null;
			if(ex.getMessage()!= null)
			  errMsg = ex.getMessage();
			else 
			  errMsg = ex.toString();
			throw new InvalidTemplateException(MessageFormat.format(NmsUtil.GetString("Parsing error while constructing SQLInput: {0}"), new Object[]{errMsg}));
		}

		Element docElement = doc.getDocumentElement();
		// The document must be rooted at an SQLInput tag. Any other root is refused, so an
		// SQLUpdate string cannot be loaded through this class.
		if (docElement == null || !docElement.getTagName().equals("SQLInput"))
		{
			System.err.println(NmsUtil.GetString("Root element should be SQLInput"));
			throw new InvalidTemplateException(NmsUtil.GetString("Root element should be SQLInput"));
		}

		// The element stays attached to the parsed document, so later setters change that
		// document.
		element = docElement;
	}
	/**
	 * Creates a new Domtree and constructs the element SQLInput
	 */ 
	public SQLInput()
	{
		// Builds an empty SQLInput element in a fresh document; the element is not appended as
		// that document's root. If the builder cannot be created, the error is only printed and no
		// element is assigned here.
		try
		{   
			DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			Document doc = builder.newDocument();
			Element newelem = doc.createElement("SQLInput");
			element = newelem;	
		}   
		catch(Exception ex)
		{   
			ex.printStackTrace();
		}   

	}
	/**
	 * Gets the id attribute of the SQLInput tag.
	 * @return java.lang.String
	 */ 
	public String getId()
	{
		// DOM getAttribute returns an empty string, not null, when the attribute is absent. The
		// other getters in this class behave the same way.
		return element.getAttribute("id");
	}

	/**
	 * Sets the id attribute of the SQLInput tag.
	 * @param id
	 */

	public void setId(String id)
	{
		// Values are stored as plain text with no checking. Meaning such as row and column numbers
		// or useResultSet is left to the caller.
		element.setAttribute("id",id);
	}

	/**
	 * Gets the sqlCommand attribute of the SQLInput tag.
	 * @return java.lang.String
	 */

	public String getSQLCommand()
	{
		return element.getAttribute("sqlCommand");
	}

	/**
	 * Sets the sqlCommand attribute of the SQLInput tag.
	 * @param command
	 */

	public void setSQLCommand(String command)
	{
		element.setAttribute("sqlCommand",command);
	}

	/**
	 * Gets the contextHandleName attribute of the
	 * SQLInput tag.
	 * @return java.lang.String
	 */

	public String getContextHandleName()
	{
		return element.getAttribute("contextHandleName");
	}

	/**
	 * Sets the contextHandleName attribute of the SQLInput tag.
	 * @param contextHandleName
	 */

	public void setContextHandleName(String contextHandleName)
	{
		element.setAttribute("contextHandleName",contextHandleName);
	}

	/**
	 * Gets the useResultSet attribute of the SQLInput tag.
	 * @return java.lang.String
	 */

	public String getUseResultSet()
	{
		return element.getAttribute("useResultSet");
	}

	/**
	 * Sets the useResultSet attribute of the SQLInput tag.
	 * @param useResultSet
	 */

	public void setUseResultSet(String useResultSet)
	{
		element.setAttribute("useResultSet",useResultSet);
	}

	/**
	 * Gets the row attribute of the SQLInput tag.
	 * @return java.lang.String
	 */

	public String getRow()
	{
		return element.getAttribute("row");
	}


	/**
	 * Sets the row attribute of the SQLInput tag.
	 * @param row
	 */

	public void setRow(String row)
	{
		element.setAttribute("row",row);
	}

	/**
	 * Gets the column attribute of the SQLInput tag.
	 * @return java.lang.String
	 */

	public String getColumn()
	{
		return element.getAttribute("column");
	}

	/**
	 * Sets the column attribute of the SQLInput tag.
	 * @param column
	 */

	public void setColumn(String column)
	{
		element.setAttribute("column",column);
	}

	/**
	 * Gets the default attribute of the SQLInput tag.
	 * @return java.lang.String
	 */

	public String getDefault()
	{
		return element.getAttribute("default");
	}
	
	/**
	 * Sets the default attribute of the SQLInput tag.
	 * @param value
	 */

	public void setDefault(String value)
	{
		element.setAttribute("default",value);
	}

	/**
	 * Gets the value attribute of the SQLInput tag.
	 * @return java.lang.String
	 */

	public String getValue()
	{
		return element.getAttribute("value");
	}

	/**
	 * Sets the value attribute of the SQLInput tag.
	 * @param value
	 */

	public void setValue(String value)
	{
		element.setAttribute("value",value);
	}

}
