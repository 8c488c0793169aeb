// Stand-in for the maker's Beans Builder GUI framework (com.adventnet.builder): reading a screen description from XML: an element's attributes become ParseHolder entries and its child elements Vectors of Hashtables under their tag name.
package com.adventnet.builder.xmlparser;

import java.io.StringReader;
import java.util.Hashtable;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class XmlParseConfig {

    /** Parses the XML text into the table. */
    @SuppressWarnings("unchecked")
    public XmlParseConfig(String xml, Hashtable hash) {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            Element root = factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement();
            hash.putAll(convertToHash(root));
        } catch (Exception e) {
            throw new IllegalArgumentException("Not a screen description: " + e.getMessage(), e);
        }
    }

    @SuppressWarnings("unchecked")
    public static Hashtable convertToHash(Element element) {
        Hashtable hash = new Hashtable();
        NamedNodeMap attributes = element.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++) {
            Node a = attributes.item(i);
            hash.put(a.getNodeName(), new ParseHolder(a.getNodeName(), a.getNodeValue()));
        }
        NodeList children = element.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            if (children.item(i) instanceof Element) {
                Element child = (Element) children.item(i);
                Object list = hash.get(child.getTagName());
                if (!(list instanceof Vector)) {
                    list = new Vector();
                    hash.put(child.getTagName(), list);
                }
                ((Vector) list).addElement(convertToHash(child));
            }
        }
        return hash;
    }
}
