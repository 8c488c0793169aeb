package com.adventnet.nms.applnfw.statuspoll.server;

import com.adventnet.nms.util.PureUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads conf/ApplnStatusPoll.xml: for each resource type, the properties of its status test (testClassName,
 * the TestData class that runs it, and that class's settings). Values holding "$name" are filled in by the
 * poller from the service's discovery arguments.
 */
public class StatusPollXmlParser {
    /**
     * Built once by getInstance, and the file is read only then; later edits to it are not seen.
     */
    private static StatusPollXmlParser instance;
    private final Map<String, Properties> testPropsByType = new HashMap<>();

    private StatusPollXmlParser() {
        File file = new File(PureUtils.rootDir + "conf/ApplnStatusPoll.xml");
        // A missing file leaves the map empty, so no resource type has a status test.
        if (!file.exists()) {
            return;
        }
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Any file carrying a DOCTYPE makes parse throw, which lands in the catch below.
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            Document doc = factory.newDocumentBuilder().parse(file);
            NodeList tests = doc.getElementsByTagName("Test");
            for (int i = 0; i < tests.getLength(); i++) {
                Element test = (Element) tests.item(i);
                Properties props = new Properties();
                // Searches all descendants of the Test, not only its direct children.
                NodeList propNodes = test.getElementsByTagName("Property");
                for (int j = 0; j < propNodes.getLength(); j++) {
                    Element prop = (Element) propNodes.item(j);
                    // A missing attribute reads as the empty string; a repeated name keeps the
                    // last value.
                    props.setProperty(prop.getAttribute("name"), prop.getAttribute("value"));
                }
                // A second Test with the same resourceType replaces the first.
                testPropsByType.put(test.getAttribute("resourceType"), props);
            }
        } catch (Exception e) {
            // A failure is only reported, and the instance still exists with whatever was read.
            System.err.println("StatusPollXmlParser: unable to read " + file + " : " + e);
        }
    }

    public static synchronized StatusPollXmlParser getInstance() {
        if (instance == null) {
            instance = new StatusPollXmlParser();
        }
        return instance;
    }

    /** The test properties of the resource type, or null when it has no status test. */
    public Properties getTestProperties(String resourceType) {
        return testPropsByType.get(resourceType);
    }
}
