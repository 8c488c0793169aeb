/*
 * Applies XML configuration upgrades. For each update_node under a confchanges entry,
 * updateChanges backs up the target file once, parses it and routes the update's child elements
 * through processNode with an add, remove, insert or modify type, then writes the document back
 * over the same file. processNode checks each update element against the target's root tag, then
 * either edits the root directly when the element carries a parent property set to true, or hands
 * its children to handleSubElements. handleSubElements finds the target element for each nested
 * update element by a unique tag name, by matching attribute values or by a recursive search, and
 * doElementProcess then edits that element or recurses one level deeper. The static uniqueNode
 * field carries the result of isUniqueNode back to its caller, so it must be read right after that
 * call.
 */
package com.adventnet.nms.tools.confchanges;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Keeps no instance fields; the only field is the static uniqueNode, so it is shared by every
 * instance of the class.
 */
public class LauncherConfChanges extends AbstractConfChanges {

    /**
     * Runs one modify pass by hand on fixed paths in the working directory: the current document
     * comes from ./write.xml, the update elements are the element children of the root of
     * ./write1.xml, and the result is written back over ./write.xml. Any exception is only
     * printed.
     */
    public static void main(String[] args) {
        Document doc = null;
        Document newData = null;
        try {
            LauncherConfChanges conf_changes = new LauncherConfChanges();
            File file = new File("./write.xml");
            DocumentBuilderFactory fact = null;
            DocumentBuilder builder = null;
            fact = DocumentBuilderFactory.newInstance();
            builder = fact.newDocumentBuilder();
            doc = builder.parse(file);
            Element root = doc.getDocumentElement();
            file = new File("./write1.xml");
            // Only element children are kept, so whitespace text and comments between update
            // elements are dropped; each kept element's name attribute must equal the root tag of
            // write.xml or processNode throws.
            NodeList nl = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement().getChildNodes();
            Vector elements_v = new Vector();
            for (int i = 0; i < nl.getLength(); i++) {
                Node node = nl.item(i);
                if (node.getNodeType() == Node.ELEMENT_NODE) {
                    elements_v.addElement(node);
                }
            }
            int size = elements_v.size();
            Element[] elements = new Element[size];
            for (int i = 0; i < size; i++) {
                elements[i] = (Element) elements_v.elementAt(i);
            }
            // processNode edits doc in place and returns that same Document, so newData and doc
            // refer to one tree.
            newData = conf_changes.processNode(doc, elements, "modify");
            // Opening the stream truncates write.xml; reading and writing the same path works
            // because the input was already parsed fully into doc.
            FileOutputStream fos = new FileOutputStream("./write.xml");
            Transformer transformer = javax.xml.transform.TransformerFactory.newInstance().newTransformer();
            DOMSource domSource = new DOMSource(newData);
            StreamResult sr = new StreamResult(fos);
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.transform(domSource, sr);
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true unconditionally; nothing in this class tracks whether an update changed
     * anything.
     */
    public boolean isNodeUpdated() {
        return true;
    }

    // This method actually looks at the UPDATE_NODE in confchanges.xml file
    // The in parameter to this method is a node of the confchanges.xml file
    public boolean updateChanges(ConfNode confNode, File newConfDir, File backupDir, File currLatestDir) throws ConfUpgradeException {
        String backupName = "";
        boolean backupCreated = false;
        boolean saving = false;
        try {
            String name = confNode.getName();
            String path = confNode.getAttribute("path");
            // The target is newConfDir/path/name; for example, path conf and name a.xml under /new
            // give /new/conf/a.xml, made canonical on the next line so . and .. parts are
            // resolved.
            String newConfFile = newConfDir.getAbsolutePath() + File.separator + path + File.separator + name;
            File fileNeeded = new File(newConfFile);
            newConfFile = fileNeeded.getCanonicalPath();
          
            // A missing target is not an error: the method prints a note and returns false before
            // creating any backup directory or copy.
            if(!fileNeeded.exists()){
                System.out.println("The file "+newConfFile + "  does not exist");
				return false;
            }
            // The backup tree mirrors path under currLatestDir one level at a time, because mkdir
            // creates only a single directory; path conf/sub makes currLatestDir/conf and then
            // currLatestDir/conf/sub. The path is split on / only, whatever the platform separator
            // is.
            StringTokenizer st = new StringTokenizer(path, "/");
            int noTokens = st.countTokens();
            File dir = null;
            String backupDirectory = currLatestDir.getCanonicalPath();
            for (int n = 0; n < noTokens; n++) {
                String dirReq = st.nextToken();
                backupDirectory += new StringBuffer().append(File.separator).append(dirReq).toString();
                dir = new File(backupDirectory);
                if (!dir.exists()) {
                    dir.mkdir();
                }
            }
            // currLatestFile is built from newConfDir, the same directory as newConfFile, so the
            // backup below copies the very file that is about to be edited, before any edit is
            // made.
            String currLatestFile = newConfDir.getCanonicalPath() + File.separator + path + File.separator + name;
            // When path has no tokens, for example an empty path, the backup goes straight under
            // currLatestDir.
            backupName = new File(backupDirectory).getAbsolutePath() + File.separator + name ;

            File backupFile = new File(currLatestFile);
            currLatestFile = backupFile.getCanonicalPath();
            backupFile = new File(backupName);
            backupName = backupFile.getCanonicalPath();

            // The copy is made only when no backup exists yet. A backup from an earlier call is
            // never overwritten and keeps the file as it was before the first update;
            // backupCreated records that this call made it, which the catch block depends on.
            if (!backupFile.exists()) {
                ConfUtils.copyFile(currLatestFile, backupName);
                backupCreated = true;
            }
            // The target is parsed once and every update_node below edits this single in-memory
            // document; nothing reaches disk until saveFile, so an exception from any update
            // before saving leaves the file as it was.
            Document currLatestDoc = loadFile(newConfFile);
            Vector nodes = new Vector();
            Element elem = null;
            // Only direct children whose tag is exactly update_node, with case counting, are
            // returned, so the case-insensitive tag check below sees no other tags.
            nodes = getAllUpdateElements(confNode.getNode());
            int size = nodes.size();
            for(int i=0;i<size;i++){
                Node node = (Node) nodes.elementAt(i);
                if (node.getNodeType() == Node.ELEMENT_NODE) {
                   elem = (Element) node;
		           // The update type comes from the update_node's name attribute, compared without
		           // case; a value other than add, remove, insert or modify makes that update_node
		           // do nothing.
		           String type = elem.getAttribute("name");
					if (node.getNodeName().equalsIgnoreCase("update_node")) {
                               if (type != null) {  // actually type will not be null, anyways this is just to make sure there is no error
                               if (type.equalsIgnoreCase("add")) {
                                  // getElementArr supplies the element children of the
                                  // update_node, and processNode applies them in order against the
                                  // same document.
                                  currLatestDoc = addNode(currLatestDoc, getElementArr(elem));
			                   }
                               if (type.equalsIgnoreCase("remove")) {
                                  currLatestDoc = deleteNode(currLatestDoc,getElementArr(elem));
                               }
                               if (type.equalsIgnoreCase("insert")) {
                                  currLatestDoc = insertNode(currLatestDoc,getElementArr(elem));
                               }
                               if (type.equalsIgnoreCase("modify")) {
                                  currLatestDoc = modifyNode(currLatestDoc,getElementArr(elem));
                               }
                            }
                         }
                    }
            }
            // saving is set before saveFile so that a failure while writing keeps the backup; by
            // then FileOutputStream has already truncated the target.
            saving = true;
            saveFile(newConfFile,currLatestDoc);
            return true;
        } catch (Exception e) {
			// On a failure before saving, a backup made by this call is deleted. An earlier backup,
			// or one still needed once saving has begun, is kept.
			File delFile = new File(backupName);
            if(backupCreated && !saving && delFile.exists()){
				delFile.delete();
            }
            e.printStackTrace();
            // Only the message is carried into ConfUpgradeException; the original stack trace is
            // printed here and not chained.
            throw new ConfUpgradeException(e.getMessage());
        }
    }

    // Define a addNode method which will add a new node to a given xml doc
    private Document addNode(Document currDocument, Element[] elements) throws Exception {
        // Each of these four wrappers only fixes the type string that processNode branches on;
        // processNode compares it with equals, so the lowercase spelling matters.
        return processNode(currDocument, elements, "add");
    }

    // Insert a new node into the given doc
    private Document insertNode(Document currDocument, Element[] elements) throws Exception {
        return processNode(currDocument, elements, "insert");
    }

    // modify a node in the currDocument
    private Document modifyNode(Document currDocument, Element[] elements) throws Exception {
        return processNode(currDocument, elements, "modify");
    }
    // Remove the required node from the given current doc
    private Document deleteNode(Document currDocument, Element[] elements) throws Exception {
        return processNode(currDocument, elements, "remove");
    }

    // Counts the nodes which are not comments
    private int getActualLength(NodeList nl, Element elm) {
        // Counts every node that is not a comment, so whitespace text nodes are included; text,
        // element, comment, element, text gives 4.
        int length = nl.getLength();
        int actLength = 0;
        for (int i = 0; i < length; i++) {
            Node node = nl.item(i);
            if (node.getNodeType() != Node.COMMENT_NODE) {
                actLength++;
            }
        }
        return actLength;
    }

    // Handles the child nodes of the given node
    private void handleSubElements(Document doc, NodeList nl, NodeList toWrite_nl, String type) throws Exception {
        // Walks the nested update elements in nl, skipping property elements, which only carry
        // match criteria or the parent flag, and pairs each with an element among toWrite_nl, the
        // children of the current target node. Each pair goes to doElementProcess, which may call
        // back here one level down, so the two methods walk both trees in step.
        int length = nl.getLength();

        for (int i = 0; i < length; i++) {
            Node node1 = nl.item(i);
            if (node1.getNodeType() == Node.ELEMENT_NODE && !node1.getNodeName().equalsIgnoreCase("property")) {
                Element tempElm = (Element) node1;
                NodeList childnodes = tempElm.getChildNodes();
                boolean parent = isParentNode(childnodes);
                Hashtable match = getMachingProps(childnodes);
                // The update element's name attribute is compared with the tag names of the
                // target's children; isUniqueNode also sets uniqueNode, which is read below before
                // any nested call can reset it.
                boolean isUni = isUniqueNode(toWrite_nl, tempElm.getAttribute("name"));
                Element toWrite_node = null;
                // Order of choice: with no match properties and no unique tag, every node found by
                // the recursive search is processed; a unique tag wins next, even if match
                // properties are given; only otherwise are properties matched against attributes.
                // With properties name=foo and a single target child tagged service, an update
                // element named service uses that child whatever its name attribute holds.
                if (match.size() == 0 && !isUni) {
                    // there are no matching properties and also the node is not unique then...
                    Vector v = searchAndGetMatchedNode(childnodes, toWrite_nl);
                    // Here the property table is empty, so the search takes its tag-name branch
                    // and returns only non-null elements; an empty result skips this update
                    // element without an error, while the property path below throws when nothing
                    // matches.
                    for (int j = 0; j < v.size(); j++) {
                        doElementProcess(doc, parent, type, nl, childnodes, tempElm, (Element) v.elementAt(j));
                    }
                    continue;
                } else if (isUni) {
                    // One more check needs to be done since the given node is unique eventhough there is no match Prop
                    if (uniqueNode != null) {
                        toWrite_node = uniqueNode;
                    } else {
                        throw new ConfUpgradeException("The node specified for modification is not unique ");
                    }
                } else {
                    // there are matching properties..... get the node which has the match
                    toWrite_node = getMatchedNode(match, toWrite_nl);
                }
                // Reached with null only from getMatchedNode, when no target child carries all the
                // listed attribute values.
                if (toWrite_node == null) {
                    System.out.println("There is no such node exists as mentioned in the confchanges.xml ");
                    throw new ConfUpgradeException("There is no such node exists as mentioned in the confchanges.xml");
                }
                doElementProcess(doc, parent, type, nl, childnodes, tempElm, toWrite_node);
            }
        }
    }

    // Gets all the properties except the parent property  which is required to get the match node
    private Hashtable getMachingProps(NodeList nl) {
        // Maps name to value for every property child except the one named parent, in any case;
        // property id=7 plus the parent flag give the one-entry table {id=7}. A repeated name
        // keeps the last value, since put replaces it.
        Hashtable returnTable = new Hashtable();
        int noChildren = nl.getLength();
        for (int i = 0; i < noChildren; i++) {
            Node node = nl.item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                Element elem1 = (Element) node;
                if (elem1.getNodeName().equalsIgnoreCase("Property")) {
                    String name = elem1.getAttribute("name");
                    if (name != null && name.equalsIgnoreCase("parent")) {
                        // We dont need the parent key name here
                    } else
                        returnTable.put(name, elem1.getAttribute("value"));
                }
            }
        }
        return returnTable;
    }
    // Hashtable contains all the matching properties except parent
    private Element getMatchedNode(Hashtable table, NodeList toWrite_nl) {
        // An empty table returns null, which callers treat as no match. Otherwise the first
        // element in document order whose attributes equal every listed value, ignoring case, is
        // returned; an absent attribute reads as an empty string. For {id=7, type=A}, an element
        // with id=7 type=a matches, while one with only id=7 scores 1 of 2 and is passed over.
        int n = table.size();
        if (n == 0) {
            System.out.println("There are no match criteria specified...  ");
            return null;
        }
        int noChild = toWrite_nl.getLength();
        for (int i = 0; i < noChild; i++) {
            Node node2 = toWrite_nl.item(i);
            if (node2.getNodeType() == Node.ELEMENT_NODE) {
                int match = 0;
                Element el = (Element) node2;
                Enumeration enums = table.keys();
                while (enums.hasMoreElements()) {
                    String key = (String) enums.nextElement();
                    String value = (String) table.get(key);
                    if (el.getAttribute(key).equalsIgnoreCase(value)) {
                        match++;
                    }
                }
                if (n != 0 && n == match) {
                    return el;
                }
            }
        }
        return null;
    }

    /**
     * Builds a detached property_set element in a new document and copies comment nodes onto it
     * through XMLUtil.addChild; the document and element stay local, nothing is returned and any
     * exception is only printed.
     */
    private void formChildNodes(NodeList nl) {
        try {
					// The code is not used
            Element el = null;
            DocumentBuilderFactory dbf = null;
            DocumentBuilder db = null;
            dbf = DocumentBuilderFactory.newInstance();
            db = dbf.newDocumentBuilder();
            Document doc = null;
            doc = db.newDocument();
            Element root = doc.createElement("property_set");
            int actLength = nl.getLength();
            for (int i = 0; i < actLength; i++) {
                Element order_el = (Element) nl.item(i);
                if (order_el.getNodeType() == Node.COMMENT_NODE) {
                    root = (Element) XMLUtil.addChild(root, order_el);
                    continue;
                }
                if (order_el.getNodeName().equalsIgnoreCase("property_set")) {
                    el = doc.createElement(order_el.getAttribute("name"));
                    continue;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private boolean noMorePropSet(NodeList nl) {
        // Returns true as soon as a property_set child of nl holds an element child that is
        // neither property_set nor property, looking one level down only; a property_set
        // containing a service element gives true, one holding only property elements gives false.
        int noChild = nl.getLength();
        for (int i = 0; i < noChild; i++) {
            int noChild2;
            Node node = nl.item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                Element elem1 = (Element) node;
                if (elem1.getNodeName().equalsIgnoreCase("property_set")) {
                    NodeList nl2 = elem1.getChildNodes();
                    noChild2 = nl2.getLength();
                    for (int j = 0; j < noChild2; j++) {
                        Node node2 = nl2.item(j);
                        if (node2.getNodeType() == Node.ELEMENT_NODE) {
                            Element elem2 = (Element) node2;
                            if (!elem2.getNodeName().equalsIgnoreCase("property_set") && !elem2.getNodeName().equalsIgnoreCase("property")) {
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }


    // Applies the given update elements (add, remove, insert or modify) to the root of doc.
    // Each element must be named after the root node; throws otherwise.
    private Document processNode(Document doc, Element[] elements, String type) throws Exception {
        Document toWriteDoc = doc;
        // root is the target's document element; the parent branch edits it directly, and the
        // other branch descends from its children.
        Element root = doc.getDocumentElement();
        int noEls = root.getChildNodes().getLength();

        for (Element elm : elements) {
            Node elem_node = (Node) elm;
            // Each update element must name the root tag of the target document, with case
            // counting. On a mismatch this throws, so the caller saves nothing.
            if (!elm.getAttribute("name").equals(root.getNodeName())) {
                System.out
                        .println("The element passed into this method is not proper. Please correct the ConfChanges.xml file ");
                throw new ConfUpgradeException("The element passed into this method is not proper. Please correct the ConfChanges.xml file");
            }
            NodeList root_nodes;
            root_nodes = elm.getChildNodes();
            // With a parent property set to true, the children of this update element are
            // instructions for the root itself; otherwise they name nested elements that must be
            // located first.
            if (isParentNode(root_nodes)) {
                int n = root_nodes.getLength();
                Element order_el;
                Node oldNode = null;
                Node newNode = null;
                for (int k = 0; k < n; k++) {
                    Node order_node = root_nodes.item(k);
                    if (order_node.getNodeType() == Node.ELEMENT_NODE) {
                        order_el = (Element) order_node;
                        // str is the instruction's name attribute; attribute marks an attribute
                        // group, and for modify and insert the property_set children named
                        // oldNode/newNode or previousNode/currentNode are collected as a pair, in
                        // either order.
                        String str = order_el.getAttribute("name");

                        if (type.equals("modify")) {
                            if (str.equalsIgnoreCase("attribute")) {
                                NodeList attribute_nl = order_node
                                        .getChildNodes();
                                int noAttsM = attribute_nl.getLength();
                                for (int j = 0; j < noAttsM; j++) {
                                    Node attr_node = attribute_nl.item(j);
                                    if (attr_node.getNodeType() == Node.ELEMENT_NODE) {
                                        String subset = ((Element) attr_node)
                                                .getAttribute("subset");
                                        String command = ((Element) attr_node)
                                                .getAttribute("command");
                                        String name = ((Element) attr_node)
                                                .getAttribute("name");
                                        String value = null;
                                        // Three ways to get the new value. subset replaces the
                                        // first occurrence of existingValue inside the root's
                                        // current value, so a;b;c with existingValue b and
                                        // newValue x gives a;x;c. command resolves the
                                        // LOCALE_LANGUAGE or LOCALE_COUNTRY system property, with
                                        // en or US as fallback, and passes any other value through
                                        // as written. Otherwise the value attribute is used
                                        // directly.
                                        if (subset != null && subset.equalsIgnoreCase("true")) {
                                            String existingValue = ((Element) attr_node).getAttribute("existingValue");
                                            String newValue = ((Element) attr_node).getAttribute("newValue");
                                            value = findAndReplace(root.getAttribute(name), existingValue, newValue);
                                        } else if (command != null && command.equalsIgnoreCase("true")) {
                                            value = ((Element) attr_node).getAttribute("value");
                                            if (value.equalsIgnoreCase("LOCALE_LANGUAGE")) {
                                                value = System.getProperty("LOCALE_LANGUAGE");
                                                if (value == null) {
                                                    value = "en";
                                                }
                                            } else if (value.equalsIgnoreCase("LOCALE_COUNTRY")) {
                                                value = System.getProperty("LOCALE_COUNTRY");
                                                if (value == null) {
                                                    value = "US";
                                                }
                                            }
                                        } else {
                                            value = ((Element) attr_node).getAttribute("value");
                                        }
                                        // The node returned by XMLUtil.modifyAttribute becomes
                                        // root, so later attributes in this loop are applied to
                                        // it.
                                        root = (Element) XMLUtil.modifyAttribute(root, name, value);
                                    }
                                }
                            } else if (order_node.getNodeName().equalsIgnoreCase("property_set")) {
                                if (((Element) order_node).getAttribute("name").equalsIgnoreCase("oldNode")) {
                                    oldNode = order_node;
                                    if (newNode == null)
                                        continue;
                                    else
                                        ;
                                }
                                if (((Element) order_node).getAttribute("name").equalsIgnoreCase("newNode")) {
                                    newNode = order_node;
                                    if (oldNode == null) {
                                        continue;
                                    } else
                                        ;
                                }
                                // Once both halves of the pair have been seen, the replacement is
                                // made and the method returns at once, which also ends the loop
                                // over the elements array.
                                if (oldNode != null && newNode != null) {
                                    // newNode belongs to the confchanges document, so it is
                                    // deep-copied into doc with importNode; oldNode is passed as
                                    // it is, and manipulateNode uses only its first element child.
                                    root = (Element) replaceSubNode(root, oldNode, doc.importNode(newNode, true));
                                    return toWriteDoc;
                                } else {
                                    continue;
                                }
                            }
                        }
                        if (type.equals("insert")) {
                            if (order_node.getNodeName().equalsIgnoreCase("property_set")) {
                                if (((Element) order_node).getAttribute("name").equalsIgnoreCase("previousNode")) {
                                    oldNode = order_node;
                                    if (newNode == null)
                                        continue;
                                    else
                                        ;
                                }
                                if (((Element) order_node).getAttribute("name").equalsIgnoreCase("currentNode")) {
                                    newNode = order_node;
                                    if (oldNode == null) {
                                        continue;
                                    } else
                                        ;
                                }
                                if (oldNode != null && newNode != null) {
                                    root = (Element) insertSubNode(root, oldNode, doc.importNode(newNode, true));
                                    return toWriteDoc;
                                } else {
                                    continue;
                                }
                            }
                        }
                        // Every instruction reaches this loop, including modify attribute groups
                        // and property elements, but only add and remove act on the element
                        // children, so for other types it changes nothing.
                        NodeList nl2 = order_node.getChildNodes();
                        int n1 = nl2.getLength();
                        for (int j = 0; j < n1; j++) {
                            Node node2 = nl2.item(j);
                            if (node2.getNodeType() == Node.ELEMENT_NODE) {
                                // For add, an attribute group adds each child's name and value to
                                // the root; any other group imports each child element into doc
                                // and appends it through XMLUtil.addChild.
                                if (type.equals("add")) {
                                    if (str.equalsIgnoreCase("attribute")) {
                                        root = (Element) XMLUtil.addAttribute(root, ((Element) node2).getAttribute("name"), ((Element) node2).getAttribute("value"));
                                    } else {
                                        root = (Element) XMLUtil.addChild(root, doc.importNode(node2, true));
                                    }
                                }
                                // For remove, only each child's name is used for attributes; for
                                // other groups the update document's own child node is passed to
                                // XMLUtil.removeChild, not an imported copy.
                                if (type.equals("remove")) {
                                    if (str.equalsIgnoreCase("attribute")) {
                                        String nameR = ((Element) node2).getAttribute("name");
                                        String valueR = ((Element) node2).getAttribute("value");
                                        root = (Element) XMLUtil.removeAttribute(root, nameR);
                                    } else {
                                        root = (Element) XMLUtil.removeChild(root, node2);
                                    }
                                }
                            }
                        }
                    }
                }
                return toWriteDoc;
            } else {
                // Without the parent flag, the nested update elements are matched against the
                // root's children and applied there.
                handleSubElements(doc, root_nodes, root.getChildNodes(), type);
            }
        }
        return toWriteDoc;
    }

    private boolean isParentNode(NodeList nl) {
        // Looks for the first property element named parent, in any case, and returns whether its
        // value is true, ignoring case; a later parent property is never read, and with none the
        // result is false.
        int m = nl.getLength();
        for (int i = 0; i < m; i++) {
            Node node = nl.item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                Element elem1 = (Element) node;
                if (elem1.getNodeName().equalsIgnoreCase("property")) {
                    String key = elem1.getAttribute("name");
                    if (key != null && key.equalsIgnoreCase("parent")) {
                        String tempValue = elem1.getAttribute("value");
                        if (tempValue != null && tempValue.equalsIgnoreCase("true")) {
                            return true;
                        } else
                            return false;
                    }
                }
            }
        }
        return false;
    }

    private Node manipulateNode(Node toWriteDoc, Node isr_node, Node elm_node, String type) throws Exception {
        // Uses only the first element child of each property_set: from isr_node, the one naming
        // the existing node, and from elm_node, the imported replacement or inserted node;
        // whitespace and comments before them are skipped. If either has no element child, null is
        // passed on to XMLUtil, and a type other than replace or insert returns toWriteDoc
        // untouched.
        NodeList child_nl = isr_node.getChildNodes();
        NodeList child_nl2 = elm_node.getChildNodes();
        Node toGet_node = null;
        Node toWrite_node = null;
        int m = child_nl.getLength();

        for (int i = 0; i < m; i++) {
            Node node = child_nl.item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                toGet_node = node;
                break;
            }
        }
        m = child_nl2.getLength();
        for (int i = 0; i < m; i++) {
            Node node = child_nl2.item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                toWrite_node = node;
                break;
            }
        }

        if (type.equalsIgnoreCase("replace")) {
            toWriteDoc = XMLUtil.replaceNode(toWriteDoc, toGet_node, toWrite_node);
        }
        if (type.equalsIgnoreCase("insert")) {
            toWriteDoc = XMLUtil.insertNode(toWriteDoc, toGet_node, toWrite_node);
        }
        return toWriteDoc;
    }
    private Node replaceSubNode(Node toWriteDoc, Node isr_node, Node elm_node) throws Exception {
        return manipulateNode(toWriteDoc, isr_node, elm_node, "replace");
    }
    private Node insertSubNode(Node toWriteDoc, Node isr_node, Node elm_node) throws Exception {
        return manipulateNode(toWriteDoc, isr_node, elm_node, "insert");
    }
    private Document loadFile(String fileName) throws Exception {
        Document doc = null;
        DocumentBuilderFactory dbf = null;
        DocumentBuilder db = null;
        File file = new File(fileName);
        // A default DocumentBuilderFactory is not namespace-aware, so tag names are compared as
        // written, including any prefix.
        dbf = DocumentBuilderFactory.newInstance();
        db = dbf.newDocumentBuilder();
        doc = db.parse(file);
        return doc;
    }
    // Save the new doc object a single file
    private void saveFile(String fileName, Document data) throws Exception {
        // Overwrites the file with the whole document, serialized by an identity Transformer with
        // indentation on; the earlier content is gone once the stream opens.
        FileOutputStream fos = new FileOutputStream(fileName);
        Transformer transformer = javax.xml.transform.TransformerFactory.newInstance().newTransformer();
        DOMSource domSource = new DOMSource(data);
        StreamResult sr = new StreamResult(fos);
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        transformer.transform(domSource, sr);
        fos.close();
    }

    private Element[] getElementArr(Element top) {
        // Returns the element children of top in document order; two elements separated by
        // whitespace and a comment give an array of length 2.
        Vector v = new Vector();
        NodeList xmlNode = top.getChildNodes();  // xmlNode contains all the child nodes of the given document
        int length = xmlNode.getLength();  // length of the above Nodelist. This will contain comments also
        for (int i = 0; i < length; i++) {
            Node node = xmlNode.item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                // skips whitespace text nodes and comments
                v.addElement(node);
            }
        }
        int noEls = v.size();
        Element[] elements = new Element[noEls];
        for (int i = 0; i < noEls; i++) {
            elements[i] = (Element) v.elementAt(i);
        }
        return elements;
    }
    /**
     * Static, so every instance shares it; it holds the last element found by isUniqueNode and is
     * meaningful only right after a call that returned true.
     */
    private static Element uniqueNode = null;
    private boolean isUniqueNode(NodeList nl, String searchName) {
        // Cleared first so that a search that finds nothing never leaves an element from an
        // earlier call.
        uniqueNode = null;
        int length = nl.getLength();
        int count = 0;
        for (int j = 0; j < length; j++) {
            Node nl_node = nl.item(j);
            if (nl_node.getNodeType() == Node.ELEMENT_NODE) {
                Element nl_el = (Element) nl_node;
                if (nl_el.getNodeName().equalsIgnoreCase(searchName)) {
                    uniqueNode = nl_el;
                    count++;
                }
            }
        }
        // Only exactly one match counts; because the tag compare ignores case, children tagged
        // service and Service with searchName service give a count of 2 and a result of false,
        // though uniqueNode still holds the later one.
        if (count == 1) {
            return true;
        }
        return false;
    }

    private String findAndReplace(String text, String existingValue, String newValue){
        // Replaces only the first occurrence: a,b,b with existingValue b and newValue c gives
        // a,c,b. When existingValue is not found the text comes back unchanged, and an empty
        // existingValue is found at index 0, so newValue is prepended.
        String value = null;
        int index = text.indexOf(existingValue);
        int len = existingValue.length();
        if(index >= 0){
            String before = text.substring(0,index);
            String after = text.substring(index+len);
            value = before+newValue+after;
        }else{
            value = text;
        }
        return value;
    }
   // This method fetches all the update_node entries under the element of confchanges.xml file

    private Vector getAllUpdateElements(Element elem){
        NodeList nl = elem.getChildNodes();
        int size = nl.getLength();
        Vector v = new Vector();
        for(int i=0;i<size;i++){
            Node node = nl.item(i);
            short type = node.getNodeType();
            String name = node.getNodeName();
            if(type == Node.ELEMENT_NODE && name.equals("update_node")){
                v.addElement(node);
            }
        }
        return v;
    }
    
	private Vector searchAndGetMatchedNode(NodeList isrNL, NodeList createNL){
        // Finds target elements for an update element that gives no match properties by descending
        // both trees. The tag to look for is the name attribute of the element owning isrNL, taken
        // from the parent of its first property_set child, and each target element with that tag
        // is kept when the same search, run on the property_set's children and that target's
        // children, finds a match. When isrNL does have properties, getMatchedNode settles that
        // level instead, and its result may be null.
        Vector matchedNodes = new Vector();
        Node isr_node = null;
        Element tmp = null;
        String matchString = null;
        int m = isrNL.getLength();
        Hashtable ht = getMachingProps(isrNL);
        for(int i=0;i<m;i++){
            isr_node = isrNL.item(i);
            // If isrNL has no property_set child, matchString stays null, no tag can equal it, and
            // the tag branch returns an empty vector.
            if(isr_node.getNodeType() == Node.ELEMENT_NODE && isr_node.getNodeName().equalsIgnoreCase("property_set")){
                String propName = ((Element)isr_node).getAttribute("name");
                tmp = (Element)isr_node.getParentNode();
                matchString = tmp.getAttribute("name");
                break;
            }
        }
        if(ht.size() <= 0){
            Node ch_node = null;
            for(int i=0;i<createNL.getLength();i++){
                ch_node = createNL.item(i);
                if(ch_node.getNodeType() == Node.ELEMENT_NODE && ((Element)ch_node).getNodeName().equalsIgnoreCase(matchString)){
                    // Recursion ends at a level that carries properties, where getMatchedNode
                    // decides. For update service > property_set > property id=3, each target
                    // child tagged service is kept when one of its own element children has id=3;
                    // the property_set's name plays no part.
                    Vector ch_elms = searchAndGetMatchedNode(isr_node.getChildNodes(),ch_node.getChildNodes());
                    for(int j=0;j<ch_elms.size();j++){
                        tmp = (Element)ch_elms.elementAt(j);
                        if(tmp != null){
                            // ch_node is added once, at its first match below it.
                            matchedNodes.addElement((Element)ch_node);
                            break;
                        }else{
                            continue;
                        }
                    }
                }else{
                    continue;
                }
            }
            return matchedNodes;
        }else{
            // Call the getMatchedNode and get and add that node to the matchedNodes
            tmp = getMatchedNode(ht,createNL);
            // A null from getMatchedNode is added as well; the caller's loop above skips such
            // nulls when deciding whether to keep ch_node.
            matchedNodes.addElement(tmp);
            return matchedNodes;
        }
    }
    // Applies the update of the given type to match_node, the node of the current
    // conf file that matches the update element root.
    // The current  doc obj is represented by the argument doc.

    public void doElementProcess(Document doc,boolean parent,String type,NodeList nl,NodeList ch_nodes,Node root,Element match_node) throws ConfUpgradeException{
        try{
            boolean printFlag = noMorePropSet(nl);
            // With the parent flag, the instructions edit match_node itself in the same way
            // processNode edits the root: attribute groups, oldNode/newNode or
            // previousNode/currentNode pairs, and add or remove groups.
            if(parent){
                Element order_el;
                Node oldNode = null;
                Node newNode = null;
                int n = ch_nodes.getLength();
                for (int k = 0; k < n; k++) {
                    Node order_node = ch_nodes.item(k);
                    if (order_node.getNodeType() == Node.ELEMENT_NODE) {
                        order_el = (Element) order_node;
                        String str = order_el.getAttribute("name");
                        if(type.equals("modify")){
                            if (str.equalsIgnoreCase("attribute")) {
                                NodeList attribute_nl = order_node.getChildNodes();
                                int noAttsM = attribute_nl.getLength();
                                for (int j = 0; j < noAttsM; j++) {
                                    Node attr_node = attribute_nl.item(j);
                                    if (attr_node.getNodeType() == Node.ELEMENT_NODE) {
                                        String subset = ((Element)attr_node).getAttribute("subset");
                                        String command = ((Element)attr_node).getAttribute("command");
                                        String name = ((Element) attr_node).getAttribute("name");
                                        String value = null;
                                        if(subset != null && subset.equalsIgnoreCase("true")){
                                            String existingValue = ((Element) attr_node).getAttribute("existingValue");
                                            String newValue = ((Element) attr_node).getAttribute("newValue");
                                            // The subset replacement reads the current value from
                                            // match_node, not from the document root.
                                            value = findAndReplace(match_node.getAttribute(name),existingValue,newValue);
                                        }else if(command != null && command.equalsIgnoreCase("true")){
                                            value = ((Element) attr_node).getAttribute("value");
                                            // Unlike processNode, this leaves the attribute
                                            // unwritten when the locale is unset or already the
                                            // default, and goes on to the later attributes.
                                            if(value.equalsIgnoreCase("LOCALE_LANGUAGE")){
                                                value = System.getProperty("LOCALE_LANGUAGE");
                                                if(value == null || value.equalsIgnoreCase("en")){
                                                    continue;
                                                }
                                            }else if(value.equalsIgnoreCase("LOCALE_COUNTRY")){
                                                value = System.getProperty("LOCALE_COUNTRY");
                                                if(value == null || value.equalsIgnoreCase("US"))
                                                    continue;
                                            }
                                        }else{
                                            value = ((Element) attr_node).getAttribute("value");
                                        }
                                        // The node returned by XMLUtil.modifyAttribute becomes
                                        // match_node, so the remaining attributes are applied to
                                        // it.
                                        match_node = (Element)XMLUtil.modifyAttribute(match_node,name,value);
                                    }
                                }
                            }
                            else if(order_node.getNodeName().equalsIgnoreCase("property_set")){
                                if(((Element)order_node).getAttribute("name").equalsIgnoreCase("oldNode")){
                                    oldNode = order_node;
                                    if(newNode == null)
                                        continue;
                                    else;
                                }
                                if(((Element)order_node).getAttribute("name").equalsIgnoreCase("newNode")){
                                    newNode = order_node;
                                    if(oldNode == null){
                                        continue;
                                    }else;
                                }
                                if(oldNode != null && newNode != null){
                                    // Once the pair is complete, the replacement is made and the
                                    // method returns, so instructions after the pair in ch_nodes
                                    // are not applied.
                                    match_node = (Element)replaceSubNode(match_node,oldNode,doc.importNode(newNode,true));
                                    return;
                                }else{continue;}
                            }
                        }else if(type.equals("insert")){
                            if(order_node.getNodeName().equalsIgnoreCase("property_set")){
                                if((((Element)order_node).getAttribute("name").equalsIgnoreCase("previousNode"))){
                                    oldNode = order_node;
                                    if(newNode == null)
                                        continue;
                                    else;
                                }
                                if((((Element)order_node).getAttribute("name").equalsIgnoreCase("currentNode"))){
                                    newNode = order_node;
                                    if(oldNode == null){
                                        continue;
                                    }else;
                                }
                                if(oldNode != null && newNode != null){
                                    match_node = (Element)insertSubNode(match_node,oldNode,doc.importNode(newNode,true));
                                    return;
                                }else{continue;}
                            }
                        }
                        NodeList nl2 = order_node.getChildNodes();
                        int n1 = nl2.getLength();
                        for (int j = 0; j < n1; j++) {
                            Node node2 = nl2.item(j);
                            if (node2.getNodeType() == Node.ELEMENT_NODE) {
                                if(type.equals("add")){
                                    if (str.equalsIgnoreCase("attribute")) {
                                        match_node = (Element) XMLUtil.addAttribute(match_node,((Element) node2).getAttribute("name"),((Element) node2).getAttribute("value"));
                                    }else{
                                        match_node = (Element) XMLUtil.addChild(match_node,doc.importNode(node2,true));
                                    }
                                }
                                if (type.equals("remove")) {
                                    if (str.equalsIgnoreCase("attribute")) {
                                        String nameR = ((Element) node2).getAttribute("name");
                                        String valueR = ((Element) node2).getAttribute("value");
                                        match_node = (Element) XMLUtil.removeAttribute(match_node, nameR);
                                    } else if (true) {
                                        // The node passed is the update document's own child, not
                                        // an imported copy.
                                        match_node = (Element) XMLUtil.removeChild(match_node, node2);
                                    }
                                }
                            }
                        }
                    }
                }
                return;
            }else{
                // Without the parent flag, the nested update elements under root, which here is
                // the update element and not a target node, are matched against match_node's
                // children one level further down.
                handleSubElements(doc,root.getChildNodes(),match_node.getChildNodes(),type);
            }
        }catch(Exception e){
            // Any failure, including one from a nested handleSubElements call, becomes a
            // ConfUpgradeException carrying only the original message; updateChanges catches it,
            // removes a backup made by that call and rethrows.
            throw new ConfUpgradeException(e.getMessage());
        }
    }
}
