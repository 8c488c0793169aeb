/*
 * Edits DOM trees for configuration changes: it adds, inserts, replaces and removes child nodes,
 * adds, changes and removes attributes, and parses and saves XML files. Every node edit first
 * calls isNodeExist, which finds children of the parent that match a given node by name and
 * attributes or by text. isNodeExist leaves its results in static fields: the last match, the
 * match count and the array of attribute matches. The editing methods then read those fields, so
 * no other lookup may run between a lookup and the read that depends on it. Failures are reported
 * on the console; DOMException is printed and then rethrown. saveFile reuses the encoding declared
 * in the file it overwrites and writes the doctype system identifier as a relative path.
 */
package com.adventnet.nms.tools.confchanges;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Attr;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Helper methods for adding, removing and changing nodes and attributes of XML documents.
 */
public class XMLUtil {
   
  /**
   * Last child matched by the most recent isNodeExist call. It is set only on a match, so it can
   * still hold a node from an earlier call when a later call found nothing; callers read it only
   * after a true result.
   */
  private static Node actualChild=null;
  /**
   * Element children that matched by attributes in the most recent isNodeExist call, in document
   * order; removeExactNode indexes into it by nodeindex. Text matches are not added to it.
   */
  public static Element[] eArr=null;
 
 /**
  * Appends the child node to the parent, unless a matching node already exists there exactly once.
  */
 public static Node addChild(Node parent, Node child) throws Exception{
    boolean nodeExist = false;
    try{
       nodeExist=isNodeExist(parent,child);
       // The node is appended when no match exists, and also when two or more matches exist; with
       // two equal children already present, a third copy is added. Only exactly one match blocks
       // the append.
       if(nodeExist &&(numberOfOccurences<=1)){
             System.out.println("This node already exists in the parent node");
       }
       else{
            parent.appendChild(child);
       }
    }
    catch(DOMException e){
          // Each known DOM code gets its own message, and the exception is then rethrown so the
          // caller still sees the failure.
          if(e.code==DOMException.HIERARCHY_REQUEST_ERR)
            System.out.println("This node can not be added in the Parent node. The child node to be added can either be the parent node's ancestor or the child node is not allowed to be part of the parent at this hirarchical level ");
        if(e.code==DOMException.WRONG_DOCUMENT_ERR)
           System.out.println(" The child node to be added belongs to some other Document. So Import the child node from that document and add it ");
        if(e.code==DOMException.NO_MODIFICATION_ALLOWED_ERR)
          System.out.println("Modification in this context is not allowed ");
         throw e;
     }
    return parent;
 }
 /**
  * This will remove the child element which is given as the argument to this function. Two different cases are handled:
  * if the node to be deleted contains the nodeindex attribute and if it does not contain it.
  */
 public static Node removeChild(Node parent, Node child) throws Exception{
    try{
       if (isNodeExist(parent,child)){
           // A child with a usable nodeindex attribute selects one of several equal siblings;
           // without one, the last match found is removed.
           boolean containsNodeId=checkForNodeId(child);
           if(containsNodeId){
            // With a single match the index is not needed, so that match is removed whatever its
            // nodeindex says.
            if(numberOfOccurences<=1){
              Node nodeToBeDeleted = getActualChild();
              parent.removeChild(nodeToBeDeleted);
             }
            else{
               // For example, three siblings <port name="a"/> and a child <port name="a"
               // nodeindex="1"/> remove the second sibling, since the array holds attribute
               // matches in document order.
               Element[] similarNodeElements = getSimilarNodes();
               removeExactNode(parent,similarNodeElements,child);
            }
          }
          else{
             Node nodeToBeDeleted = getActualChild();
             parent.removeChild(nodeToBeDeleted);
         }
       }
       else{
            System.out.println(new StringBuffer().append("The node to be deleted is not the child node of the given parent node").append(child).toString());
       }
    }
   catch(DOMException e){
         if(e.code== DOMException.NOT_FOUND_ERR)
            System.out.println("The Node to be deleted does not exists in the Context ");
        if(e.code== DOMException.NO_MODIFICATION_ALLOWED_ERR)
          System.out.println("Modification in this context is not allowed ");
       throw e;
   }
      return parent;
  }
  /**
   * Number of matches counted by the most recent isNodeExist call, attribute matches and text
   * matches together; addChild and removeChild branch on it.
   */
  private static int numberOfOccurences=0;
  
  /**
   * Compares child against each element child of parent. A match needs the same
   * element name and equal values for every attribute the candidate has, with nodeindex left out
   * of the child's count. When the candidate's first attribute differs, or it has no attributes,
   * the text content is compared instead, ignoring case.
   */
  public static boolean isNodeExist(Node parent, Node child){
      NodeList childNodes=parent.getChildNodes();
      int len = childNodes.getLength();
      // Reset on every call, so the count describes only this parent and child.
      numberOfOccurences=0;
      boolean nodeExist = false;
      Vector similarNodeVector = new Vector();
      int refNodeAttrCount = 0;
      //Count the attributes of the given node, ignoring nodeindex
      NamedNodeMap NodeMap = child.getAttributes();
      // For example, <port name="a" nodeindex="2"/> gives a count of 1, so it can match a sibling
      // <port name="a"/> that has no nodeindex.
      for(int m=0; m< NodeMap.getLength();m++){
           if(!(NodeMap.item(m).getNodeName()).equals("nodeindex")){
             refNodeAttrCount++;
           }
       }
      for(int j=0; j< len; j++){   //Start iterating over the list of nodes under the parent
         Node node = childNodes.item(j);
          // Only element nodes are compared; other node kinds, such as processing instructions,
          // return null from getAttributes.
          if(node.getNodeType()==Node.ELEMENT_NODE){
            int matchCount=0;
            NamedNodeMap attrMap = node.getAttributes();
            int attrCount = attrMap.getLength();
            // Walks the candidate's attributes in NamedNodeMap order and stops at the first
            // mismatch, so matchCount counts the matching attributes before it. getAttribute
            // returns the empty string for a missing attribute, so a candidate attribute with an
            // empty value matches a child that lacks it.
            for(int k=0; k< attrCount; k++){
                       Node attr = attrMap.item(k);
                       String attrName = attr.getNodeName();
                       String attrValue = attr.getNodeValue();
                       String oldAttrValue = ((Element)child).getAttribute(attrName);
                       if(oldAttrValue.equals(attrValue)){
                             matchCount++;
                       }
                       else
                         break;
            }
            //All attributes match and the attribute counts agree
            if(matchCount!=0 && matchCount==attrCount && refNodeAttrCount==attrCount){
                  // The name check comes after the attribute check, and only these matches go into
                  // the vector that becomes eArr.
                  if (node.getNodeName().equals(child.getNodeName())){
                      actualChild=node; 
                      nodeExist=true;
                      similarNodeVector.addElement(actualChild);
                      numberOfOccurences++;
                  }
            }
            else if(matchCount==0){ //No attribute matched; compare the text content instead
                // Every text child of the candidate is compared with every text child of the given
                // node. Whitespace-only text on either side is skipped, and non-blank values are
                // compared untrimmed and ignoring case. Element names are not compared in this
                // branch.
                NodeList childList= node.getChildNodes();
                int refChildlen = childList.getLength();
                for(int m=0; m< refChildlen; m++){
                    Node refChild = childList.item(m);
                    if(refChild.getNodeType()==Node.TEXT_NODE){
                       NodeList childrenList = child.getChildNodes();
                       int childrenlen = childrenList.getLength();
                       for(int f=0; f< childrenlen; f++){
                           Node refchildren = childrenList.item(f);
                           if(refchildren.getNodeType()==refchildren.TEXT_NODE){
                               String refValue = refchildren.getNodeValue();
                               String oldValue = refChild.getNodeValue();
                               if(refValue.trim().equals("")|| oldValue.trim().equals("")){
                                    continue;
                               }
                               if(refValue.equalsIgnoreCase(oldValue)){
                                       actualChild=node;
                                       numberOfOccurences++;
                                       nodeExist=true;
                               }
                      }}
               }}
            }
          }
       }
       // Rebuilds eArr from this call's attribute matches, so it is replaced even when nothing
       // matched.
       setSimilarNodes(similarNodeVector);
       return nodeExist;
}
 /**
  * Inserts the new node before the child matching the reference node, unless the new node already exists in the parent.
  */
 public static Node insertNode(Node parent, Node referenceNode, Node newNode) throws Exception{
     try{
        // Two lookups run in order and the second overwrites the shared state, so the node used
        // below is the last child matching referenceNode in document order.
        boolean nodeExists = isNodeExist(parent,newNode);
        if(nodeExists){
           System.out.println("The node to be inserted, already exists in the parent node ");
           return parent;
        }
        else{
        boolean refNodeExist = isNodeExist(parent,referenceNode);
        if(refNodeExist){
           Node actualChild = getActualChild();
           // The local variable hides the static field of the same name but holds the same node.
           parent.insertBefore(newNode,actualChild);
        }
        else{
           System.out.println("The reference node, before which the new node to be inserted does not exist in the given parent node");
        }
       }
     }
     catch(DOMException exception){
          if(exception.code== DOMException.HIERARCHY_REQUEST_ERR)
            System.out.println("This node can not be inserted in the Parent node. The child node to be inserted can either be the parent node's ancestor or the child node is not allowed to be part of the parent at this hirarchical level ");
        if(exception.code== DOMException.WRONG_DOCUMENT_ERR)
           System.out.println(" The child node to be inserted belongs to some other Document. So Import the child node from that document and insert it ");
        if(exception.code== DOMException.NO_MODIFICATION_ALLOWED_ERR)
          System.out.println("Modification in this context is not allowed, i.e the parent Node is readonly ");
        if(exception.code== DOMException.NOT_FOUND_ERR)
          System.out.println("The reference(previous) Node before which the the new node to be inserted does not exists in the Context(parent Node) ");
        throw exception;
    }
    return parent;
   }
 /**
  * Replaces the child matching oldChild with newChild, unless newChild already exists in the parent.
  * The nodes should not be comment nodes.
  */
public static Node replaceNode(Node parent, Node oldChild, Node newChild) throws Exception{
        try{
        // As in insertNode, the second lookup sets the match that gets replaced; if several
        // children match oldChild, the last one in document order is replaced.
        boolean isNewAddNodeExist = isNodeExist(parent, newChild);
        if(isNewAddNodeExist){
           System.out.println("The replacing node already exists in the parent node ");
           return parent;
        }
        else{
        boolean nodeExists=isNodeExist(parent, oldChild);
        if(nodeExists){
           Node actualnode = getActualChild();
           parent.replaceChild(newChild,actualnode);
        }
        else{
           System.out.println("The node too be replaced does not exist in the given parent node");}
        }
      }
      catch(DOMException e){
          if(e.code== DOMException.HIERARCHY_REQUEST_ERR)
            System.out.println("This node can not be replaced in the Parent node. The child node replacing the existing child node can either be the parent node's ancestor or it is not allowed to be part of the parent at this hirarchical level ");
        if(e.code== DOMException.WRONG_DOCUMENT_ERR)
           System.out.println(" The new child node replacing the old child node belongs to some other Document. So Import the new child node from that document and replace the old child node ");
        if(e.code== DOMException.NO_MODIFICATION_ALLOWED_ERR)
          System.out.println("Modification in this context is not allowed, i.e the parent Node is readonly ");
       if(e.code==DOMException.NOT_FOUND_ERR)
          System.out.println("The old child Node which has to replaced does not exists in the Context(parent Node) ");
       throw e;
   }
      return parent;
   }
 /**
  * Adds the attribute only when the element has none of that name; an existing value is left
  * unchanged, and the same node is returned either way. The node must be an Element, since a
  * failed cast throws ClassCastException, which is not caught here.
  */
 public static Node addAttribute(Node node, String name, String value) throws Exception{
    try{
      Attr attrexists = ((Element)node).getAttributeNode(name);
      if(attrexists != null){
          System.out.println("Attribute mentioned for addition already exists in this node ");
          return node;
      }
      else{
           ((Element)node).setAttribute(name, value);
      }
     }
   catch(DOMException e){
       if(e.code==DOMException.INVALID_CHARACTER_ERR)
          System.out.println("The attribute name contains illegal charecters ");
       if(e.code==DOMException.NO_MODIFICATION_ALLOWED_ERR)
          System.out.println("Modification in this context is not allowed, i.e the parent Node is readonly ");
     throw e;
  }
     return node;
  }
 /**
  * Pairs names and values by position; with arrays of different lengths nothing is added. A
  * DOMException on one pair stops the loop, and the earlier pairs stay set.
  */
 public static Node addAttributes(Node node, String[] name, String[] value)throws Exception{
     int len1 = name.length;
     int len2 = value.length;
     if(len1!=len2){
        System.out.println("The name array and the values array of the attribute are not equal in size ");
        return node;
     }
     for(int i=0; i<len1; i++){
        node = addAttribute(node, name[i], value[i]);
     }
     return node;
  }
 /**
  * Counterpart of addAttribute: sets a new value only for an attribute that already exists, so it
  * never creates one.
  */
 public static Node modifyAttribute(Node node, String name, String value) throws Exception{
     try{
        Attr attrexists = ((Element)node).getAttributeNode(name);
        if(attrexists == null){
          System.out.println("No such attribute exists for modification ");
          return node;
        }
        else{
           ((Element)node).setAttribute(name, value);
       }
     }
  catch(DOMException e){
       if(e.code==DOMException.INVALID_CHARACTER_ERR)
          System.out.println("The attribute name contains illegal charecters ");
       if(e.code==DOMException.NO_MODIFICATION_ALLOWED_ERR)
          System.out.println("Modification in this context is not allowed, i.e the parent Node is readonly ");
     throw e;
  }
     return node;
}
 /**
  * Same pairing and stopping rules as addAttributes, applied through modifyAttribute.
  */
 public static Node modifyAttributes(Node node, String[] name,String[] value) throws Exception{
    int len1 = name.length;
    int len2 = value.length;
    if(len1 != len2){
       System.out.println("The name array and the values array of the attribute are not equal in size ");
       return node;
    }
    for(int i=0;i<len1;i++){
       node = modifyAttribute(node,name[i],value[i]);
    }
    return node;
 }
 /**
  * Removes the named attribute only if the element has it; a missing name is reported and the node
  * is returned unchanged.
  */
 public static Node removeAttribute(Node node,String name) throws Exception{
   try{
      Attr attrexists = ((Element)node).getAttributeNode(name);
      if(attrexists == null){ //not exists
         System.out.println("No such attribute exists for deletion ");
         return node;
      }
      else{
         ((Element)node).removeAttribute(name);
      }
   }
   catch(DOMException e){
       if(e.code==DOMException.NO_MODIFICATION_ALLOWED_ERR)
          System.out.println("Modification in this context is not allowed, i.e the parent Node is readonly ");
       throw e;
    }
     return node;
 }
 /**
  * Removes each named attribute in array order; absent names are only reported, so the loop goes
  * on.
  */
 public static Node removeAttributes(Node node,String[] argArray)throws Exception {
    int len = argArray.length;
    for (int i = 0; i < len; i++) {
       node = removeAttribute(node,argArray[i]);
    }
    return node;
 }
 /**
  * Returns the match left by the last isNodeExist call; call it right after a lookup that returned
  * true.
  */
 private static Node getActualChild(){
       return actualChild;
 }
 /**
  * Copies only the element children into a Vector, so text, comment and other nodes are left out,
  * and later edits to the tree do not change the returned enumeration.
  */
 public static Enumeration getChildren(Node node){
    NodeList childList = node.getChildNodes();
    Vector list = new Vector();
    for(int i=0;i<childList.getLength(); i++){
        Node child = childList.item(i);
        if(child.getNodeType()==Node.ELEMENT_NODE){
           list.addElement(child);}
    }
    return list.elements();
  }
 /**
  * Parses the file with a default DocumentBuilderFactory and returns the Document, or null when
  * parsing fails; the failure is only printed and never reaches the caller.
  */
 public static Document parse(File uri){
  DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
  Document d= null;
  try {
       DocumentBuilder builder = factory.newDocumentBuilder();
       d = builder.parse(uri);
     } catch (SAXParseException ex) {
         StringBuffer buf = new StringBuffer();
             buf.append("Error occurred while parsing the uri ");
             buf.append(ex.getSystemId());
             buf.append(new StringBuffer().append(", at line ").append(ex.getLineNumber()).toString());
          buf.append(new StringBuffer().append("\n   ").append(ex.getMessage()).toString());
            throwParseException(buf.toString());
       } 
       catch (SAXException ex) {
           Throwable ths = ex.getException();
           // Reports the wrapped exception's message when there is one, otherwise the
           // SAXException's own message.
           if (ths == null) ths = ex;
           throwParseException(ths.getMessage());
       } 
       catch (ParserConfigurationException exc) {
           System.out.println(new StringBuffer().append(" Exception occured while parsing the ").append(uri).append(" file").toString());
       }catch (java.io.IOException exc) {
           System.out.println("IO Exception ");
       } 
        catch (Throwable ex) {
                 throwParseException(ex.getMessage());
       }
  return d;
 }
 /**
  * Prints the message to standard error and returns without throwing, so parse goes on and returns
  * null.
  */
 private static void throwParseException(String msg){
    System.err.println(msg);
 }
 public static Hashtable getAttributeList(Node node){//This method gets the attributes of a node and returns a Hashtable which holds the name and value pairs of the attributes
   Hashtable attrHash = new Hashtable();
   NamedNodeMap attributes = node.getAttributes();
   // The node should be an Element, since DOM returns null from getAttributes for most other node
   // types; the Hashtable keeps no attribute order.
   int attrCount = attributes.getLength();
   for (int i = 0;i < attrCount;i++){
      Node attribute = attributes.item(i);
      String name = attribute.getNodeName();
      String value = attribute.getNodeValue();
      attrHash.put(name, value);
   }
   return attrHash;
 }
  /**
   * The output file encoding is obtained from the target output file and then written back in the 
   * output file
   */
 public static void saveFile(String uri, Document doc) throws Exception{
     TransformerFactory transFact = TransformerFactory.newInstance();
     Transformer transformer = transFact.newTransformer();
      DocumentType docType = doc.getDoctype();
      String systemID= null;
      String systemPath = null;
      // The encoding is read from the existing file before the FileOutputStream below truncates
      // it; if the file is missing or declares no encoding, UTF-8 is used.
      String encoding = XMLUtil.getEncoding(new File(uri));
     
      if(docType != null){
          systemID = docType.getSystemId();
          if(systemID!=null){
                // The saved file then names its DTD relative to the directories that the DTD path
                // shares with the output path.
                systemPath = XMLUtil.determineRelativePath(uri,systemID);
          }
     }
     if(encoding == null){
       encoding = "UTF-8";
     }
      transformer.setOutputProperty(OutputKeys.INDENT,"yes");
     
     if(systemPath != null){
           transformer.setOutputProperty(OutputKeys.DOCTYPE_SYSTEM, systemPath);
     }
     transformer.setOutputProperty(OutputKeys.ENCODING,encoding);
     // The writer and the transformer's ENCODING property use the same value, so the declared
     // encoding matches the bytes written.
     Writer wr = new OutputStreamWriter(new FileOutputStream(uri),encoding);
     // Only the document element is passed, so nodes outside it, such as top-level comments or
     // processing instructions, are not written.
     transformer.transform(new DOMSource(doc.getDocumentElement()),new StreamResult(wr));
     try{
          if(wr!=null){
            wr.flush();
            wr.close();
     }}
     catch(IOException io){
        System.err.println(new StringBuffer().append("Exception while writing file ").append(io).toString());
        io.printStackTrace();
     }
}
 //Returns the path of the system identifier relative to the directories it shares with outFile.
 //Any prefix of the system identifier up to the first ":" is dropped.
  public static String determineRelativePath(String outFile,String systmID){
      String finalPath = null;
      String refPath = null;
      String relativePath = "";
      File ref = null;
      String separator = System.getProperty("file.separator");
      String outPath = new File(outFile).getAbsolutePath();
      // Drops everything up to and including the first colon, so "file:/opt/app/dtd/a.dtd" becomes
      // "/opt/app/dtd/a.dtd"; with no colon, indexOf gives -1 and the whole string is kept. A
      // relative result is resolved against the working directory by getAbsolutePath.
      refPath=systmID.substring(systmID.indexOf(":")+1);
      ref = new File(refPath);
      String file1 = ref.getAbsolutePath();
      /*Find the directories common to both paths*/
      Vector tokens1=getTokens(outPath,separator);
      Vector tokens2 = getTokens(file1,separator);
      int file1Size = tokens1.size();
      int file2Size = tokens2.size();
      String temp1="";
      int len = 0;
      String temp2 = null;
      String token = null;
      if(file1Size<file2Size){
          len = file1Size;
      }
      else{
          len =file2Size;
      }
      // Builds the shared leading directories as a string that starts with a separator. With "/"
      // as separator, output /opt/app/conf/a.xml and DTD /opt/app/dtd/a.dtd give "/opt/app".
      for(int i=0;i<len;i++){
           temp1 = (String)tokens1.elementAt(i);
           temp2 = (String)tokens2.elementAt(i);
           if(temp1.equals(temp2)){
                     token = (String)tokens2.elementAt(i);
                     relativePath = new StringBuffer().append(relativePath).append(separator).append(token).toString();
           }
           else{
                break;
           }
      }//end of for loop
     int relPathSize = relativePath.trim().length();
     int rfsysId = file1.indexOf(relativePath);
     // Cuts the common part and the separator after it from the DTD path: indexOf("/opt/app") is 0
     // and its length is 8, so substring(9) gives "dtd/a.dtd". Backslashes become forward slashes
     // for the doctype.
     finalPath = file1.substring(rfsysId+relPathSize+1).replace('\\','/');
     return finalPath;
   }
     public static Vector getTokens(String line,String toDeli){
         Vector vector = new Vector();
          // StringTokenizer treats each character of toDeli as a delimiter and yields no empty
          // tokens, so a leading separator adds nothing.
          StringTokenizer token = new StringTokenizer(line,toDeli);
          int count = token.countTokens();
          for(int i=0;i<count;i++){
             vector.add(token.nextToken());
          }
         return vector;
     }
 /**
   * This method is used to find out the encoding, as specified in the XML file
   */
 public static String getEncoding(File xmlfile){
    BufferedReader br = null;
    String encoding = null;
    try{
     br = new BufferedReader(new FileReader(xmlfile));
     String line1 = null;
     // Stops at the first line that is not blank; only that line is searched, so the encoding
     // declaration must be on it.
     while((line1=br.readLine())!=null){
         if(line1.trim().equals("")){
            continue;
         }
         break;
     }
     // An empty file leaves line1 null; the exception this raises is caught below, and null is
     // returned.
     int encPos = line1.lastIndexOf("encoding");
     if(encPos == -1){
        return null;
     }
     else{
       //The value may be enclosed in double or single quotes
       int pos1 = line1.indexOf('"',encPos);
       int apos = line1.indexOf('\'',encPos);
       // Uses whichever quote comes first after the keyword. For <?xml version="1.0"
       // encoding='ISO-8859-1'?> no double quote follows, so the single quote opens the value, the
       // next single quote closes it, and the result is ISO-8859-1.
       if(apos != -1 && (pos1 == -1 || apos < pos1)){
          pos1 = apos;
       }
       // If neither quote follows the keyword, pos1 is -1, charAt throws, and the general catch
       // leaves the result null.
       int pos2 = line1.indexOf(line1.charAt(pos1),pos1+1);
       encoding = line1.substring(pos1+1,pos2);
     }
   }
   catch(IOException ie){
      System.err.println(new StringBuffer().append("Error when reading from file ").append(ie).toString());
   }
   catch(Exception ie){
       System.err.println(new StringBuffer().append("Error while setting the Encoding ").append(ie).toString());
   }
    finally{
      try{
         if(br!=null)
             br.close();
      }catch(IOException io){
         System.err.println(new StringBuffer().append("Error while closing the stream ").append(io).toString());
     }
   }
   return encoding;
 }
    
public static void removeExactNode(Node parent, Element[] elements, Node child){
       // The nodeindex is a zero-based position in elements and must be a decimal integer; it is
       // parsed outside the try, so a non-numeric value throws NumberFormatException to the
       // caller.
       int index =Integer.parseInt(((Element)child).getAttribute("nodeindex"));
       int len = elements.length;
       try{
           // An index outside 0 to length-1 only prints a message and removes nothing; with three
           // similar nodes, 0, 1 and 2 are valid.
           if(index>=len || index < 0){
              System.out.println(new StringBuffer().append("Such a Node ").append(child).append("with a nodeindex ").append(index).append( " does not exist").toString());
           	}
          else{
              Node nodeToBeDeleted = elements[index];
              parent.removeChild(nodeToBeDeleted);
           }
       }
       catch(DOMException exception){
         if(exception.code==DOMException.NOT_FOUND_ERR)
            System.out.println("The Node to be deleted does not exists in the Context ");
         if(exception.code==DOMException.NO_MODIFICATION_ALLOWED_ERR)
               System.out.println("Modification in this context is not allowed ");
          throw exception;
        }
     }
   public static void setSimilarNodes(Vector similarNodeVector){
          int size = similarNodeVector.size();
          // A fresh array replaces eArr on each call, so an array obtained earlier from
          // getSimilarNodes keeps the old matches. Every vector entry must be an Element;
          // isNodeExist adds only element nodes.
          Element[] elements = new Element[size];
         XMLUtil.eArr =elements;
         for(int i =0;i<size;i++){
               XMLUtil.eArr[i] = (Element)similarNodeVector.elementAt(i);
        }
   }
    public static Element[] getSimilarNodes(){
          return XMLUtil.eArr;
    }
   public static boolean checkForNodeId(Node nd){
        boolean containsNodeId= true;
        // getAttribute returns the empty string when the attribute is absent; an empty value, or
        // the text null in any letter case, also counts as no nodeindex.
        String nodeIdStr = ((Element)nd).getAttribute("nodeindex");
        if(nodeIdStr== null ||nodeIdStr.equalsIgnoreCase("null")||nodeIdStr.equals("")){
           containsNodeId = false;
        }//end of if
        return containsNodeId;
    }
    public static void main(String[] args){
     }

}
