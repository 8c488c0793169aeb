// Stand-in for the maker's Beans Builder GUI framework (com.adventnet.builder): writing a screen description as XML: the inverse of XmlParseConfig (entries that are neither text nor tables are left out).
package com.adventnet.builder.xmlparser;

import java.io.File;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import com.adventnet.builder.framework.utils.errorhandling.StatusAndErrorInterface;

public class XmlDumpConfig {

    /** Writes the table as XML under the root tag to the file; the outcome goes to the listener unless quiet. */
    public XmlDumpConfig(String fileName, Hashtable hash, String rootName, boolean quiet, String doneMessage, StatusAndErrorInterface listener) {
        try {
            Element root = convertHt(hash, rootName);
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.transform(new DOMSource(root.getOwnerDocument()), new StreamResult(new File(fileName)));
            if (!quiet && listener != null) {
                listener.showStatusMessage(doneMessage);
            }
        } catch (Exception e) {
            if (listener != null) {
                listener.showErrorMessage("Cannot write " + fileName, e);
            }
        }
    }

    public static Element convertHt(Hashtable hash, String rootName) {
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element root = toElement(doc, hash, rootName);
            doc.appendChild(root);
            return root;
        } catch (ParserConfigurationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Element toElement(Document doc, Hashtable<?, ?> hash, String tag) {
        Element element = doc.createElement(tag);
        for (Map.Entry<?, ?> e : hash.entrySet()) {
            String name = String.valueOf(e.getKey());
            Object value = e.getValue();
            if (value instanceof ParseHolder || value instanceof String) {
                element.setAttribute(name, value.toString());
            } else if (value instanceof Vector) {
                for (Object child : (Vector<?>) value) {
                    if (child instanceof Hashtable) {
                        element.appendChild(toElement(doc, (Hashtable<?, ?>) child, name));
                    }
                }
            }
        }
        return element;
    }
}
