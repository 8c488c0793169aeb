/*
 * Wraps an MOUpdate element and exposes its MOName, MOClass, isNew and when attributes, plus its
 * Property elements as Property wrappers. InventoryUpdate.getMOUpdates builds one for each
 * MOUpdate element it finds. Other instances come from a caller's DOM node, from a string whose
 * root tag must be exactly MOUpdate, or from the no-argument constructor, which creates an empty
 * element. Attribute accessors pass values through unchanged as text.
 */
package com.adventnet.nms.provisioning.xml;

import com.adventnet.management.config.xml.BaseElement;
import com.adventnet.management.config.xml.InvalidTemplateException;
import com.adventnet.nms.util.NmsUtil;

import java.io.StringReader;
import java.text.MessageFormat;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXParseException;

/**
 * Used to represent the MOUpdate element in the InventoryUpdate section.
 */

public class MOUpdate extends BaseElement {

    public MOUpdate(Element monode) throws InvalidTemplateException
    {
        super(monode);
    }

    public MOUpdate(String xmlString) throws InvalidTemplateException
    {
        if(xmlString == null) throw new InvalidTemplateException(NmsUtil.GetString("The specified xmlString to the MOUpdate constructor is null"));
        Document doc = null;
        try
        {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = factory.newDocumentBuilder();
            db.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader(""))); // external entities are never loaded
            doc = db.parse(new InputSource(new StringReader(xmlString)));
        } catch(SAXParseException err) {
            err.printStackTrace ();
            String msg = err.getMessage()!=null?err.getMessage():err.toString();
            // Parse errors are reported with the looked-up pattern's {0} replaced by the parser
            // message, or by toString() when that message is null.
            throw new InvalidTemplateException(MessageFormat.format(NmsUtil.GetString("Parsing error while constructing MOUpdate: {0}"), msg));
        } catch(Exception e)
        {
            e.printStackTrace();
            String msg = e.getMessage()!=null?e.getMessage():e.toString();
            throw new InvalidTemplateException(MessageFormat.format(NmsUtil.GetString("Parsing error while constructing MOUpdate: {0}"), msg));
        }

        Element root = doc.getDocumentElement();
        // Only the root tag is compared. A document whose root is InventoryUpdate with an MOUpdate
        // inside is therefore rejected here.
        if(root == null || !root.getTagName().equals("MOUpdate"))
        {
            System.err.println(NmsUtil.GetString("Root element should be MOUpdate"));
            throw new InvalidTemplateException(NmsUtil.GetString("Root element should be MOUpdate"));
        }
        else
            element = root; //the containing element is MOUpdate.
    }

    public MOUpdate()
    {
        try
        {
            // The created element is not appended to its Document, so it has no parent and its
            // Document has no root element.
            element = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument().createElement("MOUpdate");
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Collects Property elements at any depth under this MOUpdate, in document order. One whose
     * Property constructor throws is dropped without any output, so the count can be below the tag
     * count.
     */
    public Vector getPropertyElements() {
            Vector propertyItems = new Vector();
            NodeList prop = element.getElementsByTagName("Property");
            int childCount = prop.getLength();
	    for(int i=0; i<childCount; i++) {
                try {
		    Property p =new Property((Element)prop.item(i));
                    propertyItems.addElement(p);
                }
                catch(Exception e) {
                }
            }
            return propertyItems;
    }

    public String getMOName()
    {
        return element.getAttribute("MOName");
    }

    public void setMOName(String moname)
    {
        element.setAttribute("MOName",moname);
    }

    public String getMOClass()
    {
        return element.getAttribute("MOClass");
    }

    public void setMOClass(String moclass)
    {
        element.setAttribute("MOClass",moclass);
    }

    /**
     * isNew and when are kept as raw strings; nothing here checks them against allowed values or
     * converts them.
     */
    public String getIsNew()
    {
        return element.getAttribute("isNew");
    }

    public void setIsNew(String isnew)
    {
        element.setAttribute("isNew",isnew);
    }

    public String getWhen()
    {
        return element.getAttribute("when");
    }

    public void setWhen(String when)
    {
        element.setAttribute("when", when);
    }
}
