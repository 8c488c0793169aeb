package com.adventnet.tools.update;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.JDialog;
import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.adventnet.tools.update.installer.ConsoleOut;
import com.zoho.update.checkpoint.CheckpointUtil;

/**
 * Reads what a patch file (a zip) says about itself, and holds the update manager's run: its home
 * directory, the patch being applied, the action and the parent window.
 */
public class UpdateManagerUtil {

    private static final Logger AUDIT = Logger.getLogger("UpdateManagerAudit"); // No I18N

    /** The entry of a patch file that describes the patch. */
    private static final String INF_XML = "inf.xml"; // No I18N

    /** The action of the run: 16 installs a patch, 17 uninstalls one, any other value only validates. */
    public static final int INSTALL = 16;
    public static final int UNINSTALL = 17;

    /**
     * The working directory until setHomeDirectory is called.
     */
    private static String homeDirectory = "."; // No I18N
    private static XmlData xmlData;
    private static int state;
    /**
     * 1 unless a container of patches sets another count.
     */
    private static int totalPatchesCount = 1;
    private static JDialog parent;

    public static String getHomeDirectory() {
        return homeDirectory;
    }

    public static void setHomeDirectory(String home) {
        homeDirectory = home;
    }

    /** What the inf.xml of the patch being applied says; null before a patch is chosen. */
    public static XmlData getXmlData() {
        return xmlData;
    }

    public static void setXmlData(XmlData data) {
        xmlData = data;
    }

    /** Reads an inf.xml file; null when it is missing or can't be read. */
    public static XmlData getXmlData(Path infXml) {
        // A missing path or a directory returns null without logging.
        if (infXml == null || !Files.isRegularFile(infXml)) {
            return null;
        }
        try (InputStream in = Files.newInputStream(infXml)) {
            return parse(newDocumentBuilder().parse(in));
        } catch (Exception e) {
            AUDIT.log(Level.WARNING, "Unable to read " + infXml, e); // No I18N
            return null;
        }
    }

    public static int getState() {
        return state;
    }

    public static void setState(int action) {
        state = action;
    }

    /** The number of patches this run applies (more than one for a container of patches). */
    public static int getTotalPatchesCount() {
        return totalPatchesCount;
    }

    public static void setTotalPatchesCount(int count) {
        totalPatchesCount = count;
    }

    /** The window the update manager's dialogs belong to; null in console mode. */
    public static JDialog getParent() {
        return parent;
    }

    public static void setParent(JDialog dialog) {
        parent = dialog;
    }

    /** Whether the patch file holds other patches (.ppm entries) rather than changes. */
    public static boolean isContainerOfPatches(String patchPath) throws IOException {
        // Throws IOException when the file is not a zip. Case is ignored, so ".PPM" counts, and
        // the first such entry decides.
        try (ZipFile patch = new ZipFile(patchPath)) {
            Enumeration<? extends ZipEntry> entries = patch.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                if (!entry.isDirectory() && entry.getName().toLowerCase().endsWith(".ppm")) { // No I18N
                    return true;
                }
            }
        }
        return false;
    }

    /** The next line the user typed, trimmed; null at the end of the input. */
    public static String getUserConsoleInput(BufferedReader reader) throws IOException {
        ConsoleOut.print("> "); // No I18N
        String line = reader.readLine();
        return line == null ? null : line.trim();
    }

    /** Records what the user was shown or chose. */
    public static void audit(String message) {
        AUDIT.log(Level.INFO, message);
    }

    /**
     * Reads the inf.xml entry of the patch file. The entries of the patch that hold its
     * HotSwapHandler classes are the contents of the HotSwapHandlerDependents element: one entry
     * a child element, or, without child elements, its text as a comma separated list.
     * @param patchFilePath the patch file
     * @throws IOException when the patch file can't be read or holds no inf.xml
     */
    public static XmlData getInfXmlData(String patchFilePath) throws IOException {
        Document doc;
        try (ZipFile patch = new ZipFile(patchFilePath)) {
            // Exact name at the root of the zip; an inf.xml inside a folder is not found.
            ZipEntry entry = patch.getEntry(INF_XML);
            if (entry == null) {
                throw new IOException(INF_XML + " is missing in the patch " + patchFilePath);
            }
            try (InputStream in = patch.getInputStream(entry)) {
                doc = newDocumentBuilder().parse(in);
            } catch (IOException e) {
                throw e;
            } catch (Exception e) {
                throw new IOException("Unable to read " + INF_XML + " of the patch " + patchFilePath, e);
            }
        }
        // Parsed after the zip is closed; the document is already in memory. An unknown checkpoint
        // mode or failure action throws IllegalArgumentException from here, not IOException.
        XmlData xmlData = parse(doc);
        // Only patches whose inf.xml parsed are recorded.
        PatchesInfoHolder.put(patchFilePath, xmlData);
        return xmlData;
    }

    // inf.xml: the tree shows the checkpoint element (CheckpointHandler.toXmlElement), the lic element of a
    // context (EULAUtils) and HotSwapHandlerDependents; the other names (root attributes patchVersion and
    // productName, context@name and its checkpoint attributes, preProcessor@class, postProcessor@class, customPatchValidator@class)
    // are the plainest form.
    private static XmlData parse(Document doc) {
        XmlData xmlData = new XmlData();
        Element root = doc.getDocumentElement();
        // getAttribute returns "" for a missing attribute; blank values are stored as null.
        xmlData.setPatchVersion(emptyToNull(root.getAttribute("patchVersion"))); // No I18N
        xmlData.setProductName(emptyToNull(root.getAttribute("productName"))); // No I18N
        // Searches the whole document, and only the first customPatchValidator counts.
        NodeList validators = doc.getElementsByTagName("customPatchValidator"); // No I18N
        if (validators.getLength() > 0) {
            String validatorClass = emptyToNull(((Element) validators.item(0)).getAttribute("class")); // No I18N
            if (validatorClass != null) {
                xmlData.setCustomPatchValidator(new XmlData.CustomPatchValidator(validatorClass));
            }
        }
        NodeList contexts = doc.getElementsByTagName("context"); // No I18N
        for (int i = 0; i < contexts.getLength(); i++) {
            Element context = (Element) contexts.item(i);
            String name = context.getAttribute("name"); // No I18N
            // A context without a name is skipped.
            if (name.isEmpty()) {
                continue;
            }
            xmlData.getContextTable().put(name, parseContext(context));
        }
        NodeList dependents = doc.getElementsByTagName("HotSwapHandlerDependents"); // No I18N
        // Without the element, the dependents are never set, and isHotSwappablePatch reports
        // false.
        if (dependents.getLength() > 0) {
            List<String> entries = new ArrayList<>();
            for (int i = 0; i < dependents.getLength(); i++) {
                Element element = (Element) dependents.item(i);
                boolean hasChildElements = false;
                // Each child element gives one entry, and loose text beside them is ignored.
                // <a>x.jar</a><b>y.jar</b> and " x.jar, y.jar" both give [x.jar, y.jar]. Several
                // elements add to one list, and duplicates are kept.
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

    private static UpdateData parseContext(Element context) {
        UpdateData data = new UpdateData();
        // False unless the attribute is "true" in any case, and a missing attribute counts as
        // false.
        data.setDisableCheckpointOnAUMode(Boolean.parseBoolean(context.getAttribute("disableCheckpointOnAUMode"))); // No I18N
        String mode = emptyToNull(context.getAttribute("checkpointMode")); // No I18N
        if (mode != null) {
            // Upper-cased, so "enable_or_disable" is accepted. Any other name throws
            // IllegalArgumentException.
            data.setCheckpointMode(CheckpointUtil.CheckpointMode.valueOf(mode.trim().toUpperCase()));
        }
        String failureAction = emptyToNull(context.getAttribute("checkpointFailureAction")); // No I18N
        if (failureAction != null) {
            data.setCheckpointFailureAction(CheckpointUtil.CheckpointFailureAction.valueOf(failureAction.trim().toUpperCase()));
        }
        // Only direct children of the context count here, unlike the document-wide searches above.
        for (Node child = context.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child.getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }
            Element element = (Element) child;
            if ("lic".equals(element.getTagName())) { // No I18N
                for (Node edition = element.getFirstChild(); edition != null; edition = edition.getNextSibling()) {
                    if (edition.getNodeType() == Node.ELEMENT_NODE) {
                        // The edition's tag name is the key and its trimmed text is the licence
                        // file.
                        data.getEula().put(((Element) edition).getTagName(), edition.getTextContent().trim());
                    }
                }
            } else if ("checkpoint".equals(element.getTagName())) { // No I18N
                data.getCheckpointHandlers().add(parseCheckpoint(element));
            } else if ("preProcessor".equals(element.getTagName()) && !element.getAttribute("class").isEmpty()) { // No I18N
                data.getPreProcessors().add(element.getAttribute("class")); // No I18N
            } else if ("postProcessor".equals(element.getTagName()) && !element.getAttribute("class").isEmpty()) { // No I18N
                data.getPostProcessors().add(element.getAttribute("class")); // No I18N
            }
        }
        return data;
    }

    /** Reads the form CheckpointHandler.toXmlElement writes. */
    private static CheckpointHandler parseCheckpoint(Element element) {
        CheckpointHandler handler = new CheckpointHandler();
        // A missing handler attribute gives "", not null.
        handler.setHandlerName(element.getAttribute("handler")); // No I18N
        handler.setLoadClassPath(Boolean.parseBoolean(element.getAttribute("loadClassPath"))); // No I18N
        handler.setSkipRestore(Boolean.parseBoolean(element.getAttribute("isSkipRestore"))); // No I18N
        Set<String> dependents = new LinkedHashSet<>();
        // Searches all descendants. A missing name attribute adds "", and repeated names collapse
        // into one.
        NodeList names = element.getElementsByTagName("dependentClassName"); // No I18N
        for (int i = 0; i < names.getLength(); i++) {
            dependents.add(((Element) names.item(i)).getAttribute("name")); // No I18N
        }
        handler.setDependentClasses(dependents);
        NodeList properties = element.getElementsByTagName("property"); // No I18N
        // Properties are set only when some are present; otherwise the handler keeps its own.
        if (properties.getLength() > 0) {
            Properties props = new Properties();
            for (int i = 0; i < properties.getLength(); i++) {
                Element property = (Element) properties.item(i);
                // A later property with the same name replaces the earlier one.
                props.setProperty(property.getAttribute("name"), property.getAttribute("value")); // No I18N
            }
            handler.setProperties(props);
        }
        return handler;
    }

    private static String emptyToNull(String value) {
        // Returns the trimmed value, not the original.
        return value == null || value.trim().isEmpty() ? null : value.trim();
    }

    private static void addEntry(List<String> entries, String name) {
        if (name != null && !name.trim().isEmpty()) {
            entries.add(name.trim());
        }
    }

    private static DocumentBuilder newDocumentBuilder() throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Any inf.xml with a DOCTYPE fails to parse: getInfXmlData reports it as an IOException
        // and getXmlData(Path) as null. XInclude and entity expansion stay off.
        factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
        // A parser that doesn't know this feature name throws ParserConfigurationException here,
        // which the callers report as an unreadable inf.xml.
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true); // No I18N
        factory.setXIncludeAware(false);
        factory.setExpandEntityReferences(false);
        return factory.newDocumentBuilder();
    }
}
