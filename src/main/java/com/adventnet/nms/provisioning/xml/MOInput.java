/*
 * Wraps an MOInput element and reads or writes its MOName, MOField, id, useInventoryService,
 * default and value attributes. The element comes from a caller's DOM node, is parsed from a
 * string whose root tag must be exactly MOInput, or is created empty by the no-argument
 * constructor. Every accessor works on a single attribute of the wrapped element as plain text,
 * with no conversion or validation. Unlike the other wrappers here, it offers no lists of child
 * elements.
 */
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

public class MOInput extends BaseElement {

    public MOInput(Element elem) throws InvalidTemplateException
    {
        super(elem);
    }


    public MOInput(String xmlString) throws InvalidTemplateException
    {
        if(xmlString == null) throw new InvalidTemplateException(NmsUtil.GetString("The specified xmlString to the MOInput constructor is null"));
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
            // Both catches build the same message. The specific one must come first because
            // SAXParseException extends Exception, and getMessage() falls back to toString() when
            // it is null.
            throw new InvalidTemplateException(MessageFormat.format(NmsUtil.GetString("Parsing error while constructing MOInput: {0}"), msg));
        } catch(Exception e)
        {
            e.printStackTrace();
            String msg = e.getMessage()!=null?e.getMessage():e.toString();
            throw new InvalidTemplateException(MessageFormat.format(NmsUtil.GetString("Parsing error while constructing MOInput: {0}"), msg));
        }

        Element root = doc.getDocumentElement();
        // Rejects both a missing root and any other tag, for example <MOInputs> or <moinput>,
        // before the element is kept.
        if(root == null || !root.getTagName().equals("MOInput"))
        {
            System.err.println(NmsUtil.GetString("Root element should be MOInput"));
            throw new InvalidTemplateException(NmsUtil.GetString("Root element should be MOInput"));
        }
        else
            element = root; //the containing element is MOInput.
    }

    /**
     * Builds a detached MOInput element in a new Document; if builder creation fails, the
     * exception is printed and element stays unassigned.
     */
    public MOInput()
    {
        try
        {
            element = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument().createElement("MOInput");
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    public String getMOName()
    {
        return element.getAttribute("MOName");
    }
    public void setMOName(String moname)
    {
        element.setAttribute("MOName",moname);
    }
    public String getMOField()
    {
        return element.getAttribute("MOField");
    }
    public void setMOField(String fieldname)
    {
        element.setAttribute("MOField",fieldname);
    }
    public String getId()
    {
        return element.getAttribute("id");
    }
    public void setId(String id)
    {
        element.setAttribute("id",id);
    }

    /**
     * Kept as the raw attribute string; nothing here interprets it as a boolean, and an absent
     * attribute reads as an empty string.
     */
    public String getUseInventoryService() {
        return element.getAttribute("useInventoryService");
    }

    public void setUseInventoryService(String useinv) {
        element.setAttribute("useInventoryService",useinv);
    }

    public String getDefault() {
        return element.getAttribute("default");
    }

    /**
     * Setting default does not change value; the two attributes are stored and read independently.
     */
    public void setDefault(String defaultval) {
        element.setAttribute("default",defaultval);
    }

    public String getValue() {
        return element.getAttribute("value");
    }

    public void setValue(String val) {
        element.setAttribute("value", val);
    }
}
