/*
 * Reads the failover configuration once, when the single shared instance is first requested, and
 * keeps the results for its getters. From rootDir/conf/FailOver.xml it takes the attribute tables
 * of the first PRIMARY and STANDBY elements and the SERVER_PARAMS properties. Under the standby
 * element it also takes the BACKUP settings, the SEND_EMAIL tables and the hot standby process
 * names. Backup paths are normalised to a leading slash, and default include directories and
 * exclude files are merged in unless the file already names them. Sections that are missing or
 * were never reached leave fields null, and the getters then return empty or defaulted values.
 */
package com.adventnet.nms.admin;

import com.adventnet.management.log.SystemUtil;
import com.adventnet.nms.smtp.SmtpMailer;
import com.adventnet.nms.util.PureUtils;

import java.io.File;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXParseException;

/**
 *
 * This program parses the XML and returns the nodes corresponding to the tags.
 *
 */
class FailOverXMLReader implements ErrorHandler {
    private static FailOverXMLReader reader = null;                 //This is for Singleton purpose
    /**
     * Nothing in this class assigns it, so isPrimaryRole returns true.
     */
    private boolean primaryRole = true;
    /**
     * The attribute tables stay null until their elements are found with at least one attribute.
     */
    private Hashtable mainValues = null;
    private Hashtable standbyValues = null;
    private Hashtable backUpValues = null;
    private Vector emailValues = null;
    /**
     * Filled once by initializeHotStandByProcesses and returned as it is, so callers share this
     * list.
     */
    private Vector hotStandbyProcesses = new Vector();
    private Properties commonValues = new Properties();

    private FailOverXMLReader() {                           //Making constructor private for singleton purpose
        parseXMLFile();
    }

    static FailOverXMLReader getInstance() {                        //Returns an instance of this class
        // The first call parses the file. Later calls return the same instance, so changes to the
        // file made after that are not seen.
        if (reader == null) {
            reader = new FailOverXMLReader();
        }
        return reader;
    }

    private void parseXMLFile() {                                                   //This will parse the XML File
        // The file is read from a fixed place under PureUtils.rootDir.
        File fIXML = new File(PureUtils.rootDir + "conf/" + "FailOver.xml");

        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // With validation on, DTD errors are passed to error() below. That method only prints
            // them, so parsing goes on.
            factory.setValidating(true);
            DocumentBuilder builder = factory.newDocumentBuilder();
            builder.setErrorHandler(this);
            Document doc = builder.parse(fIXML);
            Element docElement = doc.getDocumentElement();
            NamedNodeMap namedNodeMap = null;
            NodeList nodeList = null;

            //Initialize common parameters
            initializeCommonParameters(docElement);

            //parsing the "PRIMARY" Tag
            nodeList = docElement.getElementsByTagName("PRIMARY");
            // Tags are matched anywhere in the document, and only the first PRIMARY element is
            // used.
            Node node = nodeList.item(0);
            if (node != null) {
                namedNodeMap = node.getAttributes();
                mainValues = getAttributes(namedNodeMap);
            }
            //parsing the "STANDBY" Tag
            nodeList =
                    docElement.getElementsByTagName("STANDBY");
            node = nodeList.item(0);
            if (node != null) {
                namedNodeMap = node.getAttributes();
                standbyValues = getAttributes(namedNodeMap);
            }

            //parsing the "BACKUP" Tag
            if (node != null) {

                // node still holds the STANDBY element here. BACKUP, SEND_EMAIL and the hot
                // standby processes are looked for only inside it, so without a STANDBY element
                // none of them is read.
                Element standbyNode = (Element) node;
                nodeList =
                        standbyNode.getElementsByTagName("BACKUP");
                node = nodeList.item(0);
                if (node != null) {
                    namedNodeMap = node.getAttributes();
                    backUpValues = getAttributes(namedNodeMap);
                    // getAttributes returns null for a BACKUP element with no attributes, so an
                    // empty table is made to hold the lists.
                    if (backUpValues == null) {
                        backUpValues = new Hashtable();
                    }

                    // Each list is empty, never null, when its INCLUDE or EXCLUDE element is
                    // absent.
                    Vector excludeDirFlags = getBkupExcludeDirs(node);
                    backUpValues.put("EXCLUDE_DIRS", excludeDirFlags);
                    Vector includeDirFlags = getBkupIncludeDirs(node);
                    backUpValues.put("INCLUDE_DIRS", includeDirFlags);
                    Vector includeFileFlags = getBkupIncludeFiles(node);
                    backUpValues.put("INCLUDE_FILES", includeFileFlags);
                    Vector excludeFileFlags = getBkupExcludeFiles(node);
                    backUpValues.put("EXCLUDE_FILES", excludeFileFlags);
                    // This must come after the four puts above, because both methods read and
                    // update the lists stored in backUpValues.
                    addDefaultIncludeDirs();
                    addDefaultExcludeFiles();
                }
                nodeList =
                        standbyNode.getElementsByTagName("SEND_EMAIL");
                // An element with no attributes adds a null entry, since getAttributes returns
                // null for it.
                int length = nodeList.getLength();
                emailValues = new Vector(length);
                for (int i = 0; i < length; i++) {
                    namedNodeMap = nodeList.item(
                            i).getAttributes();
                    emailValues.add(getAttributes(namedNodeMap));
                }
                initializeHotStandByProcesses(standbyNode);
            }
        }
        catch (Exception e) {
            // Any exception ends parsing. Fields filled before the failure keep their values, and
            // the getters fill in the rest.
            System.err.println(
                    "Parse Exception during parsing FailOver configuration file");
            e.printStackTrace();
        }

    }

    private Hashtable getAttributes(NamedNodeMap nodeMap) {                         //It will return the name-value pair of attributes
        // Returns null rather than an empty table when there is nothing to read, which is why the
        // getters substitute empty tables.
        if (nodeMap == null) {
            return null;
        }
        int size = nodeMap.getLength();
        if (size == 0) {
            return null;
        }
        Node temp = null;
        Hashtable attributes = new Hashtable(5);

        for (int i = 0; i < size; i++) {
            temp = nodeMap.item(i);
            if (temp.getNodeType() == Node.ATTRIBUTE_NODE) {
                attributes.put(temp.getNodeName(), temp.getNodeValue());
            }
        }
        return attributes;
    }

    //for fetching the Include Directories
    private Vector getBkupIncludeDirs(Node node) {

        // Only the first INCLUDE element under the given node is read, and DIR elements at any
        // depth below it are collected.
        Node item = ((Element) node).getElementsByTagName("INCLUDE").item(0);
        if (item == null) {
            return new Vector();
        }
        return getAttributeColumnVector(((Element) item).getElementsByTagName(
                "DIR"), "name");

    }

    //for fetching the Include Files
    private Vector getBkupIncludeFiles(Node node) {
        // Same lookup as for directories, but it collects FILE elements.
        Node item = ((Element) node).getElementsByTagName("INCLUDE").item(0);
        if (item == null) {
            return new Vector();
        }
        return getAttributeColumnVector(((Element) item).getElementsByTagName(
                "FILE"), "name");

    }

    //for fetching the Exclude Files
    private Vector getBkupExcludeFiles(Node node) {
        // Only the first EXCLUDE element is used, and FILE elements below it are collected.
        Node item = ((Element) node).getElementsByTagName("EXCLUDE").item(0);
        if (item == null) {
            return new Vector();
        }
        return getAttributeColumnVector(((Element) item).getElementsByTagName(
                "FILE"), "name");
    }

    //for fetching the Exclude Directories
    private Vector getBkupExcludeDirs(Node node) {
        // Only the first EXCLUDE element is used, and DIR elements below it are collected.
        Node item = ((Element) node).getElementsByTagName("EXCLUDE").item(0);
        if (item == null) {
            return new Vector();
        }
        return getAttributeColumnVector(((Element) item).getElementsByTagName(
                "DIR"), "name");

    }

    //collects the given attribute of each element as a path with a leading and no trailing '/'
    private Vector getAttributeColumnVector(NodeList nodeList,
                                            String requiredName) {
        String value = null;
        Node temp = null;
        Vector vector = new Vector();
        int length = nodeList.getLength();
        for (int i = 0; i < length; i++) {
            temp = nodeList.item(i);
            value = ((Element) temp).getAttribute(requiredName);
            if (value != null) {
                // For example, "conf\snmp\" becomes "conf/snmp/", then "/conf/snmp/", then
                // "/conf/snmp". Only one trailing slash is removed. This form is what the default
                // checks compare against.
                value = value.replace('\\', '/');

                if (!value.startsWith("/")) {
                    value = "/" + value;
                }
                if (value.endsWith("/")) {
                    value = value.substring(0, value.length() - 1);
                }
                vector.add(value);
            }
        }
        return vector;
    }

    Hashtable getMainValues() {
        // When the section is absent, a new empty table is returned each time and is not stored.
        return mainValues == null ? new Hashtable(1) : mainValues;
    }

    Hashtable getStandbyValues() {
        return standbyValues == null ? new Hashtable(1) : standbyValues;
    }

    /**
     * Adds "/conf" and "/users" to the include list unless either list already names them. For
     * example, excluding DIR "users" keeps "/users" out of the includes. The vectors are changed
     * in place, and the final put stores any list created here.
     */
    void addDefaultIncludeDirs() {
        Vector excludeDirFlags = null;
        Vector includeDirFlags = null;
        if (backUpValues.get("EXCLUDE_DIRS") != null) {
            excludeDirFlags = (Vector) backUpValues.get("EXCLUDE_DIRS");
            backUpValues.remove("INCLIDE_DIRS");
        }
        if (backUpValues.get("INCLUDE_DIRS") != null) {
            includeDirFlags = (Vector) backUpValues.get("INCLUDE_DIRS");
        }
        if (excludeDirFlags == null) {
            excludeDirFlags = new Vector();
        }
        if (includeDirFlags == null) {
            includeDirFlags = new Vector();
        }
        if ((!includeDirFlags.contains("/conf")) &&
            (!excludeDirFlags.contains("/conf"))) {
            includeDirFlags.add("/conf");
        }

        if ((!includeDirFlags.contains("/users")) &&
            (!excludeDirFlags.contains("/users"))) {
            includeDirFlags.add("/users");
        }
        backUpValues.put("INCLUDE_DIRS", includeDirFlags);
    }

    /**
     * Adds eight configuration files to the exclude list unless either list already names them.
     * Listing one under INCLUDE, such as "conf\FailOver.xml", keeps it from being excluded. The
     * list is taken out of the table and put back at the end.
     */
    void addDefaultExcludeFiles() {
        Vector excludeFileFlags = null;
        Vector includeFileFlags = null;
        if (backUpValues.get("EXCLUDE_FILES") != null) {
            excludeFileFlags = (Vector) backUpValues.get("EXCLUDE_FILES");
            backUpValues.remove("EXCLUDE_FILES");
        }
        if (backUpValues.get("INCLUDE_FILES") != null) {
            includeFileFlags = (Vector) backUpValues.get("INCLUDE_FILES");
        }
        if (excludeFileFlags == null) {
            excludeFileFlags = new Vector();
        }
        if (includeFileFlags == null) {
            includeFileFlags = new Vector();
        }

        if ((!includeFileFlags.contains("/conf/FailOver.xml")) &&
            (!excludeFileFlags.contains("/conf/FailOver.xml"))) {
            excludeFileFlags.add("/conf/FailOver.xml");
        }
        if ((!includeFileFlags.contains("/conf/FailOver.dtd")) &&
            (!excludeFileFlags.contains("/conf/FailOver.dtd"))) {
            excludeFileFlags.add("/conf/FailOver.dtd");
        }
        if ((!includeFileFlags.contains("/conf/DatabaseSchema.conf")) &&
            (!excludeFileFlags.contains("/conf/DatabaseSchema.conf"))) {
            excludeFileFlags.add("/conf/DatabaseSchema.conf");
        }
        if ((!includeFileFlags.contains("/conf/database_params.conf")) &&
            (!excludeFileFlags.contains("/conf/database_params.conf"))) {
            excludeFileFlags.add("/conf/database_params.conf");
        }
        if ((!includeFileFlags.contains("/conf/launcher_conf.txt")) &&
            (!excludeFileFlags.contains("/conf/launcher_conf.txt"))) {
            excludeFileFlags.add("/conf/launcher_conf.txt");
        }
        if ((!includeFileFlags.contains("/conf/launcher.config")) &&
            (!excludeFileFlags.contains("/conf/launcher.config"))) {
            excludeFileFlags.add("/conf/launcher.config");
        }
        if ((!includeFileFlags.contains("/conf/NOCServerDetails.xml")) &&
            (!excludeFileFlags.contains("/conf/NOCServerDetails.xml"))) {
            excludeFileFlags.add("/conf/NOCServerDetails.xml");
        }
        if ((!includeFileFlags.contains("/conf/NOCServerDetails.dtd")) &&
            (!excludeFileFlags.contains("/conf/NOCServerDetails.dtd"))) {
            excludeFileFlags.add("/conf/NOCServerDetails.dtd");
        }

        backUpValues.put("EXCLUDE_FILES", excludeFileFlags);
    }

    /**
     * Fills in whatever the file did not supply and returns the stored table itself, so callers
     * see and share later changes. If INCLUDE_DIRS is missing, it is defaulted before EXCLUDE_DIRS
     * is checked, and a missing exclude list counts as empty.
     */
    Hashtable getBackUpValues() {
        if (backUpValues == null) {
            backUpValues = new Hashtable();
        }
        if (backUpValues.get("INCLUDE_DIRS") == null) {
            addDefaultIncludeDirs();
        }
        if (backUpValues.get("EXCLUDE_DIRS") == null) {
            backUpValues.put("EXCLUDE_DIRS", new Vector());
        }
        if (backUpValues.get("EXCLUDE_FILES") == null) {
            addDefaultExcludeFiles();
        }
        if (backUpValues.get("INCLUDE_FILES") == null) {
            backUpValues.put("INCLUDE_FILES", new Vector());
        }
        return backUpValues;
    }

    Vector getEmailValues() {
        // An empty vector is returned when no STANDBY element was parsed.
        return emailValues == null ? new Vector(1) : emailValues;
    }

    boolean isPrimaryRole() {
        return primaryRole;
    }

    //Error Handling of the ErrorHandler Interface
    public void error(SAXParseException exception) {
        // Only logs, so validation errors do not stop parsing.
        SystemUtil.cerr.println("Error : " + exception.getMessage());
    }

    public void fatalError(SAXParseException exception) {
        SystemUtil.cerr.println(" Fatal Error : " + exception.getMessage());
    }

    public void warning(SAXParseException exception) {
        SystemUtil.cerr.println(" Warning : " + exception.getMessage());
    }

    public static void main(String s[]) {
        // Prints each parsed section and then sends the configured mails.
        FailOverXMLReader reader = FailOverXMLReader.getInstance();
        System.out.println(" role " + reader.isPrimaryRole());
        System.out.println(" main values " + reader.getMainValues());
        System.out.println(" standby values " + reader.getStandbyValues());
        System.out.println("backup values " + reader.getBackUpValues());
        System.out.println(" email values " + reader.getEmailValues());
        reader.sendMailToAdministrator();
    }

    private void sendMailToAdministrator() {
        if (emailValues == null) {
            return;
        }

        Hashtable emailHash = null;
        int size = emailValues.size();
        // Each SEND_EMAIL table is one mail. TO_ADDRESS is split on commas, so "a,b" gives two
        // recipients.
        for (int i = 0; i < size; i++) {
            emailHash = (Hashtable) emailValues.elementAt(i);
            String smtpServer = (String) emailHash.get("SMTP_SERVER");
            String toAddress = (String) emailHash.get("TO_ADDRESS");
            StringTokenizer tokens = new StringTokenizer(toAddress, ",");
            int countTokens = tokens.countTokens();
            System.out.println("total count is " + countTokens);
            // Returning here also skips any remaining SEND_EMAIL entries, not just this one.
            if (countTokens == 0) {
                System.err.println("Cannot send mails without To Address.");
                return;
            }

            String toAddrList[] = new String[countTokens];

            int count = 0;
            while (tokens.hasMoreTokens()) {
                toAddrList[count++] = tokens.nextToken();
            }
            System.out.println("The array to size is " + toAddrList.length +
                               " values are ");
            for (int j = 0; j < toAddrList.length; j++) {
                System.out.println(toAddrList[j]);
            }
            String fromAddress = (String) emailHash.get("FROM_ADDRESS");
            String subject = (String) emailHash.get("SUBJECT");
            String body = (String) emailHash.get("BODY");

            try {
                // The SMTP port is fixed at "25". A failure is printed and the loop goes on to the
                // next entry.
                SmtpMailer mailer = new SmtpMailer(smtpServer, fromAddress,
                        toAddrList, subject, "25");
                System.out.println("Preparing to send mail " + mailer);
                mailer.sendMessage(body);
                System.out.println("message sent " + body);
                mailer.close();
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Only the first HOTSTANDBY_PROCESSES element inside the standby node is read. Each PROCESS
     * with a non-blank NAME is appended untrimmed, in document order.
     */
    private void initializeHotStandByProcesses(Element standbyNode) {
        NodeList nlHotSProcs = standbyNode.getElementsByTagName(
                "HOTSTANDBY_PROCESSES");

        if (nlHotSProcs.getLength() == 0) {
            return;
        }
        Element elHotSProcs = (Element) nlHotSProcs.item(0);
        NodeList nlProc = elHotSProcs.getElementsByTagName("PROCESS");
        int procCount = nlProc.getLength();

        for (int i = 0; i < procCount; i++) {
            Element item = (Element) nlProc.item(i);
            String pName = item.getAttribute("NAME");

            if ((pName != null) && (pName.trim().length() != 0)) {
                hotStandbyProcesses.addElement(pName);
            }
        }
    }

    Vector getHotStandbyProcesses() {
        return hotStandbyProcesses;
    }

    private void initializeCommonParameters(Element docElement) {                                                                     //Reads the PARAM entries of SERVER_PARAMS
        // The first SERVER_PARAMS element anywhere in the document is used. A PARAM repeating an
        // earlier NAME overwrites its value.
        NodeList nList = docElement.getElementsByTagName("SERVER_PARAMS");

        if (nList.getLength() == 0) {
            return;
        }

        Element elCommonParams = (Element) nList.item(0);
        NodeList nlParams = elCommonParams.getElementsByTagName("PARAM");
        int paramCount = nlParams.getLength();

        for (int i = 0; i < paramCount; i++) {
            Element item = (Element) nlParams.item(i);
            String pName = item.getAttribute("NAME");
            String pValue = item.getAttribute("VALUE");

            if ((pName != null) && (pValue != null)) {
                commonValues.setProperty(pName, pValue);
            }
        }
    }

    Properties getCommonValues() {
        // Returns the live Properties object, so callers share any changes made to it.
        return commonValues;
    }

}
