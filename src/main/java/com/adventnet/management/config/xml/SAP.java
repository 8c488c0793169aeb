package com.adventnet.management.config.xml;

import java.io.StringReader;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * Reads the XML of configuration and provisioning templates.
 */
public class SAP
{
	/**
	 * Parses xml and returns its root element, which must be named rootName (any name when
	 * rootName is null).
	 */
	public static Element loadTemplate(String xml, String rootName) throws InvalidTemplateException
	{
		if(xml == null)
		{
			throw new InvalidTemplateException("The template is null");
		}
		Document doc;
		try
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Secure processing caps entity expansion and similar resource limits while parsing.
			factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
			DocumentBuilder builder = factory.newDocumentBuilder();
			// Every external entity or DTD the template names resolves to empty input, so parsing
			// opens no files or URLs.
			builder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
			doc = builder.parse(new InputSource(new StringReader(xml)));
		}
		catch(Exception e)
		{
			// Some parser exceptions have no message, so toString is used instead.
			throw new InvalidTemplateException("Parsing error: " + (e.getMessage() != null ? e.getMessage() : e.toString()));
		}
		Element root = doc.getDocumentElement();
		// A null rootName accepts any root.
		if(rootName != null && !root.getTagName().equals(rootName))
		{
			throw new InvalidTemplateException("Root element should be " + rootName);
		}
		return root;
	}
}
