package com.adventnet.nms.provisioning.server;

import com.adventnet.nms.provisioning.ProvisioningException;
import com.adventnet.nms.util.NmsUtil;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXParseException;

/**
 * Holds a parsed XML document. doc and root stay null when the constructor is given null.
 */
class ReadConfig
{
	Document doc = null;
	Element root = null;
	
	/**
	 * The contructor parses the xml and gets the root element
	 * @param xmlDocument the xml document content
	 */
	public ReadConfig(String xmlDocument) throws ProvisioningException
	{
		if(xmlDocument != null)
		{
			parse(xmlDocument);
			loadDoc();
		}
	}
	
	/**
	 * Gets the root element
	 */
	void loadDoc() throws ProvisioningException
	{	
		// Requires parse to have set doc first.
		root = doc.getDocumentElement();
		if(root == null)
		{
			SAP.error(NmsUtil.GetString("Root element is null"));
		}
	}	
	
	/*
	* Parse the given xml content and load the document
	*/
	void parse(String xmlDocument) throws ProvisioningException
	{
		try
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// do not resolve external entities
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			// A new factory is built on each call, with external entities disabled before the
			// builder is created.
			doc = builder.parse(new InputSource(new StringReader(xmlDocument)));
		}catch(SAXParseException err)
		{
			SAP.error(err, NmsUtil.GetString("Provisioning Read Configuration Parse Error"));
		}catch(Exception exp)
		{	
			SAP.error(exp, NmsUtil.GetString("Provisioning Read Configuration Parse Error"));
		}
	}
}
