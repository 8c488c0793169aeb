package com.adventnet.tools.update;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads what a patch file (a zip) says about itself.
 */
public class UpdateManagerUtil {

    /** The entry of a patch file that describes the patch. */
    private static final String INF_XML = "inf.xml"; // No I18N

    /**
     * Reads the inf.xml entry of the patch file. The entries of the patch that hold its
     * HotSwapHandler classes are the contents of the HotSwapHandlerDependents element: one entry
     * a child element, or, without child elements, its text as a comma separated list.
     * @param patchFilePath the patch file
     * @throws Exception when the patch file can't be read or holds no inf.xml
     */
    public static XmlData getInfXmlData(String patchFilePath) throws Exception {
        Document doc;
        try (ZipFile patch = new ZipFile(patchFilePath)) {
            ZipEntry entry = patch.getEntry(INF_XML);
            if (entry == null) {
                throw new Exception(INF_XML + " is missing in the patch " + patchFilePath);
            }
            try (InputStream in = patch.getInputStream(entry)) {
                doc = newDocumentBuilder().parse(in);
            }
        }
        XmlData xmlData = new XmlData();
        NodeList dependents = doc.getElementsByTagName("HotSwapHandlerDependents"); // No I18N
        if (dependents.getLength() > 0) {
            List<String> entries = new ArrayList<>();
            for (int i = 0; i < dependents.getLength(); i++) {
                Element element = (Element) dependents.item(i);
                boolean hasChildElements = false;
                for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
                    if (child.getNodeType() == Node.ELEMENT_NODE) {
                        hasChildElements = true;
                        addEntry(entries, child.getTextContent());
                    }
                }
                if (!hasChildElements) {
                    for (String name : element.getTextContent().split(",")) {
                        addEntry(entries, name);
                    }
                }
            }
            xmlData.setHotSwapHandlerDependents(entries);
        }
        return xmlData;
    }

    private static void addEntry(List<String> entries, String name) {
        if (name != null && !name.trim().isEmpty()) {
            entries.add(name.trim());
        }
    }

    private static DocumentBuilder newDocumentBuilder() throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true); // No I18N
        factory.setXIncludeAware(false);
        factory.setExpandEntityReferences(false);
        return factory.newDocumentBuilder();
    }
}
