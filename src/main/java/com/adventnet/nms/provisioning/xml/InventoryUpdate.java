/*
 * Wraps an InventoryUpdate element and gives access to the MOUpdate, SQLUpdate and Script elements
 * it contains, each turned into its own wrapper class. The element comes from a caller's DOM node,
 * is created empty, or is parsed from a string whose root tag must be exactly InventoryUpdate.
 * Parse failures become InvalidTemplateException, with the looked-up message pattern filled in by
 * MessageFormat. The three list methods search the whole subtree in document order and return a
 * new Vector on each call.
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

public class InventoryUpdate extends BaseElement {

    public InventoryUpdate(Element elem) throws InvalidTemplateException
    {
        super(elem);
    }

    /**
     * The new element belongs to a fresh Document but is not appended as its root; on failure the
     * error is printed and element stays unassigned.
     */
    public InventoryUpdate()
    {
        try
        {
            element = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument().createElement("InventoryUpdate");
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    public InventoryUpdate(String xmlString) throws InvalidTemplateException
    {
        if(xmlString == null) throw new InvalidTemplateException(NmsUtil.GetString("The specified xmlString to the InventoryUpdate constructor is null"));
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
            // The looked-up text is used as a MessageFormat pattern with the parser message as
            // {0}. For a message such as Premature end of file., the result reads Parsing error
            // while constructing InventoryUpdate: Premature end of file. as long as the pattern
            // keeps its {0}.
            throw new InvalidTemplateException(MessageFormat.format(NmsUtil.GetString("Parsing error while constructing InventoryUpdate: {0}"), msg));
        } catch(Exception e)
        {
            e.printStackTrace();
            String msg = e.getMessage()!=null?e.getMessage():e.toString();
            throw new InvalidTemplateException(MessageFormat.format(NmsUtil.GetString("Parsing error while constructing InventoryUpdate: {0}"), msg));
        }

        Element root = doc.getDocumentElement();
        if(root == null || !root.getTagName().equals("InventoryUpdate"))
        {
            System.err.println(NmsUtil.GetString("Root element should be InventoryUpdate"));
            throw new InvalidTemplateException(NmsUtil.GetString("Root element should be InventoryUpdate"));
        }
        else
            element = root; //the containing element is InventoryUpdate.
    }

    /**
     * Unlike the other two list methods, a failing MOUpdate wrapper is dropped with no output at
     * all, so the Vector can silently hold fewer entries than there are MOUpdate tags.
     */
    public Vector getMOUpdates()
    {
            Vector moUpdates = new Vector();
            NodeList mo = element.getElementsByTagName("MOUpdate");
	    int childCount = mo.getLength();
            for(int i=0; i<childCount; i++) {
                try
                {
                    MOUpdate update = new MOUpdate((Element)mo.item(i));
                    moUpdates.addElement(update);
                }
                catch(Exception e)
                {
                }
            }
            return moUpdates;
    }

    /**
     * SQLUpdate elements nested at any depth are returned, not only direct children; a wrapper
     * that fails is printed and skipped.
     */
    public Vector getSQLUpdates() {
        Vector sql = new Vector();
        NodeList sqlUpdates = element.getElementsByTagName("SQLUpdate");
        int count = sqlUpdates.getLength();
        for(int i=0; i<count; i++)
        {
            try
            {
                SQLUpdate update = new SQLUpdate((Element)sqlUpdates.item(i));
                sql.addElement(update);
            }
            catch(Exception e) {
                e.printStackTrace();
            }
        }
        return sql;
    }


    public Vector getScripts() {
        Vector scripts = new Vector();
        NodeList script  = element.getElementsByTagName("Script");
        int scriptCount = script.getLength();
        for(int i=0; i<scriptCount; i++)
        {
            try
            {
                Script scr = new Script((Element)script.item(i));
                scripts.addElement(scr);
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
        return scripts;
    }

}
