package com.adventnet.nms.provisioning.xml;

import com.adventnet.management.config.xml.BaseElement;
import com.adventnet.management.config.xml.InvalidTemplateException;
import com.adventnet.management.config.xml.SAP;
import com.adventnet.nms.util.CommonUtilCarrier;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/** 
 * This class handles the <b>StageResult</b> tags.
 */

public class StageResult extends BaseElement
{
 /**
  * Constructs a StageResult object.
  * Creates a StageResult element in the DOM tree.
  */
	public StageResult() throws InvalidTemplateException
		{
			try
			{
				// Creates a detached StageResult element. A builder failure is only printed, so no
				// element is assigned.
				DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
				Document doc = db.newDocument();
				element = doc.createElement("StageResult");
			}
			catch(Exception Ex)
			{
				System.err.println(Ex.getMessage());
			}
		}

	/**
	 * Constructs a StageResult object from the specified XML string.
	 * @param xmlString
	 * @throws InvalidTemplateException
	 */ 	
	public StageResult(String xmlString) throws InvalidTemplateException
	{
		// A null string is rejected before loading.
		if (xmlString==null)
			throw new InvalidTemplateException(CommonUtilCarrier.getInstance().GetString("The specified xmlString to the StageResult constructor is null"));
		else
			try
			{
				// SAP.loadTemplate is given the expected root name StageResult. Any failure it
				// raises is rewrapped with its message.
				element = SAP.loadTemplate(xmlString,"StageResult");
			}
			catch(Exception Ex)
			{
				throw new InvalidTemplateException(Ex.getMessage());
			}
	}


	/**
	 * Constructs a StageResult object from the specified
	 * Element object.
	 * @param elem
	 * @throws InvalidTemplateException
	 */ 
	public StageResult(Element elem) throws InvalidTemplateException 
	{
		super(elem);
	}

	/**
	 * Gets the status attribute of the StageResult element.
	 * @return java.lang.String
	 */ 
	public String getStatus()
	{
		// Returns null when the attribute is missing. DOM getAttribute alone would report both an
		// absent and an empty attribute as an empty string.
		if(!((BaseElement)this).getElement().hasAttribute("status"))
		  return null;
		return ((BaseElement)this).getAttribute("status");
	}

	/**
	 * Gets the stageId attribute of the StageResult element.
	 * @return java.lang.String
	 */ 
	public String getStageId()
	{
		// Null means stageId is absent, as opposed to present but empty.
		if(!((BaseElement)this).getElement().hasAttribute("stageId"))
		  return null;
		return ((BaseElement)this).getAttribute("stageId");
	}
    
	/**
	 * Gets the errorMessage attribute of the StageResult element.
	 * @return java.lang.String
	 */ 
	public String getErrorMessage()
	{
		// Null means errorMessage is absent, as opposed to present but empty.
		if(!((BaseElement)this).getElement().hasAttribute("errorMessage"))
		  return null;
		return ((BaseElement)this).getAttribute("errorMessage");
	}
}
