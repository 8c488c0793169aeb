/*
 * Wraps an Initialization element and turns every Context element beneath it, at any depth, into a
 * Context wrapper.
 */
package com.adventnet.nms.provisioning.xml;

import com.adventnet.management.config.xml.BaseElement;
import com.adventnet.management.config.xml.InvalidTemplateException;

import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * This class represents the Initialization element.
 */
public class Initialization extends BaseElement {

    public Initialization(Element elem) throws InvalidTemplateException {
        super(elem);
    }

    /**
     * Builds a fresh Vector on each call, in document order; an element whose Context constructor
     * throws is printed and skipped.
     */
    public Vector getContexts() {
        Vector contexts = new Vector();
        NodeList context = element.getElementsByTagName("Context");
        int childCount = context.getLength();

        for(int i=0; i<childCount; i++)
        {
            try {
                Context con = new Context((Element)context.item(i));
                contexts.addElement(con);
            }
            catch(Exception e) {
                e.printStackTrace();
            }
        }
        return contexts;
    }
}
