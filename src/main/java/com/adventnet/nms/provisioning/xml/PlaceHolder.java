/*
 * Wraps a PlaceHolder element that is handed in, created empty, or parsed from a string by the
 * provisioning server's SAP.loadXML. That SAP is a different class from the one used by
 * OperationIdentifier and OperationStatus. Failures in the empty and string constructors become
 * InvalidTemplateException, with a looked-up message pattern whose {0} receives the cause's
 * message.
 */
package com.adventnet.nms.provisioning.xml;

import com.adventnet.management.config.xml.BaseElement;
import com.adventnet.management.config.xml.InvalidTemplateException;
import com.adventnet.nms.provisioning.server.SAP;
import com.adventnet.nms.util.NmsUtil;

import java.text.MessageFormat;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

/**
 * This class represents a PlaceHolder template
 */
public class PlaceHolder extends BaseElement {

    public PlaceHolder(Element element) throws InvalidTemplateException {
        super(element);
    }

    /**
     * Builder failure is rethrown with the cause's message, falling back to toString() when
     * getMessage() is null.
     */
    public PlaceHolder() throws InvalidTemplateException {
        try {
            element = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument().createElement("PlaceHolder");
        }
        catch(Exception e) {
            e.printStackTrace();
            String msg = e.getMessage()!=null?e.getMessage():e.toString();
            throw new InvalidTemplateException(MessageFormat.format(NmsUtil.GetString("Exception while constructing PlaceHolder: {0}"), msg));
        }
    }

        /*
        * Constructor which accepts only the valid xml template string and does
        * the parsing. If the template string is null or not a valid xml,
        * this will throw InvalidTemplateException.
        */
        public PlaceHolder(String string) throws InvalidTemplateException {
            if (string != null){
            	try {
                    // Any exception from loadXML, checked or unchecked, is caught, printed and
                    // rewrapped, so callers only see InvalidTemplateException.
                    element = SAP.loadXML(string, "PlaceHolder");
            	}
            	catch(Exception e) {
                    e.printStackTrace();
                    String msg = e.getMessage()!=null?e.getMessage():e.toString();
                    throw new InvalidTemplateException(MessageFormat.format(NmsUtil.GetString("Parsing error while constructing PlaceHolder: {0}"), msg));
            	}
            	
            }
            else {
            	throw new InvalidTemplateException(NmsUtil.GetString("The specified xmlString to the PlaceHolder constructor is null"));
            }
        }
}
