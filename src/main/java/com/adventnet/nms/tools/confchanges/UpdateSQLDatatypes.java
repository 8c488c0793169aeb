/*
 * Brings conf/SQLDatatypes.xml up to date by replaying its change set from conf/ConfChanges.xml
 * onto the parsed DOM. updateChanges parses the file into the shared doc field and uses three
 * content checks to decide whether anything is missing. If something is, it writes a backup and
 * applies each change element whose own check fails. Each ADD-NODE, MODIFY-NODE and REMOVE-NODE
 * step finds its target by walking a nested NODE description level by level, matching tag names
 * and UNIQUE-ATTRIB values. The edited root element is then written back over the original file.
 */
package com.adventnet.nms.tools.confchanges;

import com.adventnet.nms.util.XMLNode;

import java.io.File;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class UpdateSQLDatatypes implements ConfChanges {
    
    /**
     * Parsed SQLDatatypes.xml. It is set by updateChanges and read by isChangeApplied and addNode,
     * so those work only after that parse.
     */
    Document          doc = null;
    /**
     * The same builder is reused to parse ConfChanges.xml.
     */
    DocumentBuilder   db  = null;

    public UpdateSQLDatatypes() {
    }
    
    public boolean updateChanges(XMLNode xmlNode,String homeDir, File backUpDir) {
        File file = new File(homeDir+ File.separator+"conf"+File.separator+"SQLDatatypes.xml");
        // A missing file counts as failure, and a parse error also returns false before anything
        // is written.
        if(!file.exists()) {
            return false;
        }
        
        try {
            db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            doc = db.parse(file.toString());
        }catch(Exception e) {
            e.printStackTrace();
            return false;
        }
                
        // Parsing succeeded here, so doc is not null.
        Element docElement = doc.getDocumentElement();
        
        // When all checks pass, the file is left untouched and no backup is written.
        if(!isUpdateNecessary(docElement)) {
            return true;
        }
        
        File backUpDirFile = new File(backUpDir.toString()+File.separator+"conf");
        if(!backUpDirFile.exists()) backUpDirFile.mkdirs();
        
        // The backup holds the still unchanged content and replaces any earlier backup file of the
        // same name; a write error is only printed.
        writeContents(docElement, file.getName(), backUpDirFile.toString()); //For backing up
            
        Document ConfChangedoc = null;
        
        try {
            ConfChangedoc = db.parse(homeDir+File.separator+"conf"+File.separator+"ConfChanges.xml");
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        
        // Only the first CONF-FILE entry naming this file is applied. Passing doc.getChildNodes()
        // makes the document's own children the first search level, so each hierarchy path starts
        // at the root element.
        NodeList nodeList = ConfChangedoc.getElementsByTagName("CONF-FILE");
        for (int i=0, length = nodeList.getLength() ; i < length ; i++ ) {
            Element changeElement = (Element) nodeList.item(i);
            if(changeElement.getAttribute("name").equals("SQLDatatypes.xml")) {
                updateTheConfigurationFile(changeElement, doc.getChildNodes()); // updating the configuration file
                break;
            }
        }
        
        // The edited DOM is written back even when some steps could not find their nodes; a write
        // error is printed and true is still returned.
        writeContents(docElement,file.getName(), homeDir+File.separator+"conf"); //for updating the SQLDatatypes.xml file
        
        return true;
    }

    /**
     * Returns true as soon as any one of the three checks fails, so a file missing only one change
     * is still updated.
     */
    private boolean isUpdateNecessary(Element docElement) {
        if(!checkForDoubleNode(docElement)) return true;
        
        if(!isFloatDataUpdated(docElement)) return true;
        
        if(!isTimestenDataAdded(docElement)) return true;
        
        return false;
    }

    /**
     * True if any DATABASE element anywhere has the checked name attribute.
     */
    private boolean isTimestenDataAdded(Element docElement) {
        NodeList nodeList = docElement.getElementsByTagName("DATABASE");
        Element currentNode = null;
        for (int i=0, length = nodeList.getLength() ; i < length ; i++ ) {
            currentNode = (Element) nodeList.item(i);
            if(currentNode.getAttribute("name").equals("Timesten")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Looks only at DATABASE elements with the checked name. Within them, the first COLTYPE with
     * javaType float decides the result: true only when fieldSize is exactly 53. Example: a
     * fieldSize of 24 returns false at once, even if a later matching DATABASE has 53. With no
     * float COLTYPE at all, the result is false.
     */
    private boolean isFloatDataUpdated(Element docElement) {
        NodeList databaseNodeList = docElement.getElementsByTagName("DATABASE");
        Element database = null;
        
        for (int i=0, length = databaseNodeList.getLength() ; i < length ; i++ ) {
            database = (Element) databaseNodeList.item(i);
            if(!database.getAttribute("name").equals("MySQL")) continue;
            
            NodeList colTypeNodeList = database.getElementsByTagName("COLTYPE");
            Element colType = null;
            for(int j=0,k=colTypeNodeList.getLength(); j < k ; j++) {
                colType = (Element) colTypeNodeList.item(j);
                if(colType.getAttribute("javaType").equals("float")) {
                    if((colType.hasAttribute("fieldSize")) && (colType.getAttribute("fieldSize").equals("53"))) {
                        return true;
                    }else {
                        return false;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Serialises the given element with an identity transformer to dir/fileName, replacing any
     * existing file.
     */
    private void writeContents(Element docElement, String fileName, String dir) {
        String fileNameWithDir = dir+File.separator+fileName;
        try {
            TransformerFactory xmlFactory = TransformerFactory.newInstance();
            Transformer transformer = xmlFactory.newTransformer();
            transformer.transform(new DOMSource(docElement), new StreamResult(fileNameWithDir));
        }catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps a change's name attribute to the check for that change. An unrecognised name gives
     * false, so that change is applied on every run.
     */
    private boolean isChangeApplied(Element ChangeElement, NodeList removeList) {
        if(ChangeElement.getAttribute("name").equals("double")) {
            return checkForDoubleNode(doc.getDocumentElement());
        }else
        if(ChangeElement.getAttribute("name").equals("floatFieldSize")) {
            return isFloatDataUpdated(doc.getDocumentElement());
        }else
        if(ChangeElement.getAttribute("name").equals("TimestenSupport")) {
            return isTimestenDataAdded(doc.getDocumentElement());
        }
        return false;
    }

    /**
     * Applies the element children of a CONF-FILE entry in document order and skips any change
     * already present in doc. Each check reads the live DOM, so an earlier change can make a later
     * check pass. Within a change, each child is dispatched by tag name, and other names are
     * ignored.
     */
    private void updateTheConfigurationFile(Element fileToBeUpdatedElement, NodeList removeList) {
        NodeList nodeList = fileToBeUpdatedElement.getChildNodes();
        for (int i=0, length = nodeList.getLength() ; i < length ; i++ ) {
            if(nodeList.item(i).getNodeType()!=Node.ELEMENT_NODE) {
                continue;
            }
            
            Element changeElement = (Element) nodeList.item(i);
            if(isChangeApplied(changeElement, removeList)) {
                continue;
            }
                
            NodeList childNodeList = changeElement.getChildNodes();
            Element node = null;
            for(int j=0, length1 = childNodeList.getLength(); j < length1 ; j++) {
                if(childNodeList.item(j).getNodeType()!=Node.ELEMENT_NODE) {
                    continue;
                }
            
                node = (Element) childNodeList.item(j);
            
                if(node.getNodeName().trim().equals("ADD-NODE")) {
                    addNode(node, removeList);
                }
            
                if(node.getNodeName().trim().equals("MODIFY-NODE")) {
                    modifyNode(node, removeList);
                }
            
                if(node.getNodeName().trim().equals("REMOVE-NODE")) {
                    removeNode(node, removeList);
                }
            }
        }
    }

    /**
     * True if any COLTYPE below any DATABASE has javaType double.
     */
    private boolean checkForDoubleNode(Element docElement) {
        NodeList nodeList = docElement.getElementsByTagName("DATABASE");
        for(int i=0, length=nodeList.getLength() ; i< length ; i++) {
            NodeList colTypeNodeList = ((Element)nodeList.item(i)).getElementsByTagName("COLTYPE");
            Element colType = null;
            for(int j=0, length1=colTypeNodeList.getLength() ; j < length1 ; j++) {
                colType = (Element) colTypeNodeList.item(j);
                if(colType.getAttribute("javaType").equals("double")) {
                    return true;
                }
            }
        }
        return false;
    }
    
    /**
     * Finds the target from the first NODE element inside the first HIERARCHY-NODE. Each
     * SET-ATTRIBUTE then sets or overwrites an attribute, and each REMOVE-ATTRIBUTE drops one if
     * it is present, in document order. If the target cannot be found, the error is reported and
     * nothing changes.
     */
    private void modifyNode(Element modifyElement, NodeList removeList) {
        NodeList hierarchyNodeList = ((Element)modifyElement.getElementsByTagName("HIERARCHY-NODE").item(0)).getChildNodes();
        Element hierarchyNode = null;
        for (int i=0 ; i < hierarchyNodeList.getLength() ; i++) {
            if(hierarchyNodeList.item(i).getNodeType()==Node.ELEMENT_NODE && hierarchyNodeList.item(i).getNodeName().equals("NODE")) {
                hierarchyNode = (Element) hierarchyNodeList.item(i);
                break;
            }
        }
    
        Element nodeToUpdate = getNode(hierarchyNode, removeList); //getting the node to be modified
        
        if(nodeToUpdate == null) { // the node which has to be updated was not found
            System.out.println("Error while trying to locate node for updation");
            return;
        }
        
        NodeList childNodeList = ((Element)modifyElement.getElementsByTagName("NODE-TO-BE-MODIFIED").item(0)).getChildNodes();
        
        for (int i=0 ; i < childNodeList.getLength() ; i++) {
            if(childNodeList.item(i).getNodeType()!=Node.ELEMENT_NODE) {
                continue;
            }
            Element childElement = (Element) childNodeList.item(i);
            if(childElement.getNodeName().equals("SET-ATTRIBUTE")) { //if the node to be modified is to set attribute
                nodeToUpdate.setAttribute(childElement.getAttribute("name"), childElement.getAttribute("value"));
                continue;
            }
            if((childNodeList.item(i).getNodeName().equals("REMOVE-ATTRIBUTE"))) { //if the node to be modified is to remove attribute
                if(nodeToUpdate.hasAttribute(childElement.getAttribute("name"))) { //checked and then trying to remove the attribute from the node
                    nodeToUpdate.removeAttribute(childElement.getAttribute("name")); //removed the attribute from the node
                }
                continue;
            }
        } //end of for
    }
    
    /**
     * Detaches the node that the hierarchy resolves to, with its whole subtree, from its parent.
     */
    private void removeNode(Element removeElement, NodeList removeList) {
        NodeList hierarchyNodeList = ((Element)removeElement.getElementsByTagName("HIERARCHY-NODE").item(0)).getChildNodes();
        Element hierarchyNode = null;
        for (int i=0 ; i < hierarchyNodeList.getLength() ; i++) {
            if(hierarchyNodeList.item(i).getNodeType()==Node.ELEMENT_NODE && hierarchyNodeList.item(i).getNodeName().equals("NODE")) {
                hierarchyNode = (Element) hierarchyNodeList.item(i);
                break;
            }
        }
        Element nodeToBeRemoved = getNode(hierarchyNode, removeList); // getting the node to be removed
        
        if(nodeToBeRemoved == null) { // the node which has to be removed was not found
            System.out.println("Error while trying to locate node for updation");
            return;
        }
        
        ((Element)nodeToBeRemoved.getParentNode()).removeChild(nodeToBeRemoved); // removing it from the node
        
    }
    
    /**
     * Resolves the hierarchy to a parent node and appends each element child of NODE-TO-BE-ADDED
     * under it, in order, after the existing children.
     */
    private void addNode(Element addElement, NodeList removeList) {
        NodeList hierarchyNodeList = ((Element)addElement.getElementsByTagName("HIERARCHY-NODE").item(0)).getChildNodes();
        Element hierarchyNode = null;
        for (int i=0 ; i < hierarchyNodeList.getLength() ; i++) {
            if(hierarchyNodeList.item(i).getNodeType()==Node.ELEMENT_NODE && hierarchyNodeList.item(i).getNodeName().equals("NODE")) {
                hierarchyNode = (Element) hierarchyNodeList.item(i);
                break;
            }
        }
        Node parent = getNode(hierarchyNode, removeList); //get parent element node
        
        if(parent == null) { // the parent of the node to be added was not found
            System.out.println("Error while trying to locate node for updation");
            return;
        }
        
        // The subtree of this node have to be added to doc node
        NodeList addNodeList = ((Element)addElement.getElementsByTagName("NODE-TO-BE-ADDED").item(0)).getChildNodes();
        
        for (int i=0 ; i < addNodeList.getLength() ; i++) {
            if(addNodeList.item(i).getNodeType()!=Node.ELEMENT_NODE) {
                continue;
            }
            
            // The nodes belong to the ConfChanges document, so a deep importNode copies them into
            // doc first; appending them directly would raise a wrong-document error.
            parent.appendChild((Element)doc.importNode(addNodeList.item(i), true)); //adding the node under the located parent
        }
    }
    
    /**
     * Returns the children whose tag is tagNamevalue, in order. An empty child list gives null,
     * and children with no match give an empty array; compareNode reduces both cases to the name
     * check.
     */
    private Element[] getAttributeNodes(NodeList nodeList, String tagNamevalue) {
        int length = nodeList.getLength();
        int attribCount = 0;
        
        if(length == 0) {
            return null;
        }
        for (int i = 0 ; i < length ; i++ ) {
            if(nodeList.item(i).getNodeName().equals(tagNamevalue)) {
                attribCount++;
            }
        }
        
        Element[] attribNodeList = new Element[attribCount];
        int k=0;
        for (int i = 0 ; i < length ; i++ ) {
            if(nodeList.item(i).getNodeName().equals(tagNamevalue)) {
                attribNodeList[k++]=(Element)nodeList.item(i);
            }
        }
        return attribNodeList;
    }
    
    /**
     * Returns the first direct child named NODE, or null. Text and comment nodes never match
     * because their names begin with '#'.
     */
    private Element getSubNode(Element curnode) {
        NodeList nodeList = curnode.getChildNodes();
        int length = nodeList.getLength();
        
        if(length == 0) {
            return null;
        }
        for (int i = 0 ; i < length ; i++ ) {
            if(nodeList.item(i).getNodeName().equals("NODE")) {
                return (Element)nodeList.item(i);
            }
        }
        return null;
    }

    /**
     * Uses node's UNIQUE-ATTRIB children as the match keys for the first search level.
     */
    private Element getNode(Element node, NodeList removeList) {
        Element[] attribNodeList = null;
        Element pNodeList = null;
        Element node1 = null;
        pNodeList = node;
        
        node1 = pNodeList;
        attribNodeList = getAttributeNodes(node.getChildNodes(), "UNIQUE-ATTRIB");
        
        return searchAndGetNode(attribNodeList, node1, removeList);
    }
    
    /**
     * Finds the first element in removeList that matches node. If node contains a nested NODE, the
     * search repeats among that match's children, and the match at the deepest level is returned.
     * Example: NODE name=A containing NODE name=B with UNIQUE-ATTRIB name=id value=7, searched
     * from the document's children, matches the root element A and returns A's first child element
     * B whose id is 7. A miss at any level gives null, and only the first match is followed.
     */
    private Element searchAndGetNode(Element[] unique, Element node, NodeList removeList) {
        int removeLength = removeList.getLength();
        boolean flag = false;
        Element rNode1 = null;
        
        for (int i=0 ; i < removeLength ; i++) {
            if(removeList.item(i).getNodeType()==Node.ELEMENT_NODE){
                rNode1 = (Element) removeList.item(i);
                if(compareNode(unique, node, rNode1)) {
                    flag = true;
                    break;
                }
            }
        }
        
        if(flag) {
            Element newNode = getSubNode(node);
            if(newNode!=null) {
                NodeList subRemoveList = rNode1.getChildNodes();
                return searchAndGetNode(getAttributeNodes(newNode.getChildNodes(), "UNIQUE-ATTRIB"), newNode, subRemoveList);
            }
            else {
                return rNode1; //getting the searched node is here
            }
        }
        return null; // so the searched node is not found
    }

    /**
     * Matches when rNode's tag name equals curNode's name attribute and, for every UNIQUE-ATTRIB,
     * rNode has that attribute with exactly the given value. With no keys, only the tag name is
     * compared.
     */
    private boolean compareNode(Element[] attribNodeList, Element curNode, Element rNode) {
        if(attribNodeList == null) {
            if(curNode.getAttribute("name").equals(rNode.getNodeName())) {
                return true; //returned positive
            }
            else {
                return false; //returned negative
            }
        }
        if(!curNode.getAttribute("name").equals(rNode.getNodeName())) {
            return false; //returned negative
        }
        for(int i=0;i<attribNodeList.length;i++) {
            if(!rNode.hasAttribute(attribNodeList[i].getAttribute("name"))) {
                return false; //returned negative
            }
            if(!rNode.getAttribute(attribNodeList[i].getAttribute("name")).equals(attribNodeList[i].getAttribute("value"))) {
                return false; //returned negative
            }
        }
        return true; //returned positive here
    }

    public static void main(String arg[]) {
    }
}
