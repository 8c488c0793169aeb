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
 * This class is to create and make use of the DOM
 * for an SQLUpdate tag.
 */ 
public class SQLUpdate extends BaseElement 
{
	/**
	 * Constructs SQLUpdate object from the specified Element object.
	 * @param elem 
	 * @throws InvalidTemplateException
	 */ 
	public SQLUpdate(Element elem) throws InvalidTemplateException
	{
		super(elem);
	}
	/**
	* Constructs SQLUpdate object from the specified xml 
	* String.
	* @param xmlString
	* @throws InvalidTemplateException
	*/ 
	public SQLUpdate(String xmlString) throws InvalidTemplateException
	{
		// A null string is rejected before any parsing.
		if (xmlString==null)
			throw new InvalidTemplateException(NmsUtil.GetString("The specified xmlString to the SQLUpdate constructor is null"));

		Document doc = null;
		try
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// External entities are disabled, so parsing never reads resources outside the given
			// string.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder dBuilder = factory.newDocumentBuilder();
			doc = dBuilder.parse(new InputSource(new StringReader(xmlString)));
		}
		catch(SAXParseException e)
		{
			e.printStackTrace();
			String errMsg = null;
			// toString() is the fallback for exceptions without a message, so the wrapped text is
			// never null.
			if(e.getMessage()!= null)
			  errMsg = e.getMessage();
			else 
			  errMsg = e.toString();
			throw new InvalidTemplateException(MessageFormat.format(NmsUtil.GetString("Parsing error while constructing SQLUpdate: {0}"), new Object[]{errMsg}));
		}
		catch(Exception ex)
		{
			// Every other failure is rewrapped the same way, so callers only handle
			// InvalidTemplateException.
			ex.printStackTrace();
			String errMsg = null;
			if(ex.getMessage()!= null)
			  errMsg = ex.getMessage();
			else 
			  errMsg = ex.toString();
			throw new InvalidTemplateException(MessageFormat.format(NmsUtil.GetString("Parsing error while constructing SQLUpdate: {0}"), new Object[]{errMsg}));
		}

		Element docElement = doc.getDocumentElement();
		// Only a document rooted at SQLUpdate is accepted; any other root raises
		// InvalidTemplateException.
		if (docElement == null || !docElement.getTagName().equals("SQLUpdate"))
		{
			System.err.println(NmsUtil.GetString("Root element should be SQLUpdate"));
			throw new InvalidTemplateException(NmsUtil.GetString("Root element should be SQLUpdate"));
		}

		element = docElement;
	}
	/**
	* Constructor for SQLUpdate.Creates an element
	* SQLUpdate in dom tree.
	*/ 
	public SQLUpdate()
	{
		// Creates a detached SQLUpdate element in a new document. A builder failure is only
		// printed, and no element is assigned.
		try
		{   
			DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			Document doc = builder.newDocument();
			Element newelem = doc.createElement("SQLUpdate");
			element = newelem;
		}   
		catch(Exception ex)
		{   
			ex.printStackTrace();
		}
	}

	/**
	* returns the sqlCommand attribute of the SQLUpdate element.
	* @return java.lang.String 
	*/ 
	public String getSQLCommand()
	{
		return element.getAttribute("sqlCommand");
	}
	/**
	* sets the sqlCommand attribute of the SQLUpdate element.
	* @param command 
	*/ 
	public void setSQLCommand(String command)
	{
		element.setAttribute("sqlCommand",command);
	}
	/**
	* returns the contextHandleName attribute of the SQLUpdate element.
	* @return java.lang.String 
	*/ 
	public String getContextHandleName()
	{
		return element.getAttribute("contextHandleName");
	}
	/**
	* sets the contextHandleName attribute of the SQLUpdate element.
	* @param contextHandleName
	*/
	public void setContextHandleName(String contextHandleName)
	{
		element.setAttribute("contextHandleName",contextHandleName);
	}
	/**
	* returns the when attribute of the SQLUpdate element.
	* @return java.lang.String 
	*/ 
	public String getWhen()
	{
		// The when attribute is kept as raw text; an absent attribute reads as an empty string.
		return element.getAttribute("when");
	}
	/**
	* sets the when attribute of the SQLUpdate element.
	* @param when
	*/
	public void setWhen(String when)
	{
		element.setAttribute("when",when);
	}
}
