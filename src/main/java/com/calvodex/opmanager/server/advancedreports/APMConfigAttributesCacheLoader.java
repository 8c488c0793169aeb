/*
 * Reads an XML file under the webnms.rootdir conf/reports folder into three static caches: a map
 * from each attribute group name to its display name and attribute ids, a flat list of every id
 * read, and a list of unsupported ids. parseConfig fills them, and the getters hand out the live
 * static objects, so callers see whatever the last parse left. AdvancedReportsConfigParser calls
 * parseConfig at the end of its own parsing.
 */
package com.calvodex.opmanager.server.advancedreports;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.iam.security.SecurityUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class APMConfigAttributesCacheLoader {
  
    /**
     * Resolved once when the class loads, so a later change to webnms.rootdir does not move the
     * file.
     */
    static final String CONFIG_ATTRIBUTES_CACHE_XML_FILE = System.getProperty("webnms.rootdir") + File.separator + "conf"+File.separator+"reports" + File.separator + "APMAdvancedReportsConfigAttributes.xml";
    
    private static Map<String, Map> attributeVsID = new HashMap<String, Map>();
    
    /**
     * Returns the map itself, not a copy; because parseConfig assigns a fresh map, a reference
     * taken before a reparse keeps pointing at the old data.
     */
    public static  Map<String, Map>  getGeneralConfigAttributeDetails() {
        return attributeVsID;
    }
    
    private static List<String> attIDS = new ArrayList<String> ();
    
    public static  List<String>  getAttIDS() {
        return attIDS;
    }
    
    public static List<String> unSupportedAttids = new ArrayList();
    
    public static  List<String> getUnSupportedAttids() {
        return unSupportedAttids;
    }
    
    /**
     * 
     * <p>
     * This method will load the file from the path and parses the module , display name and attributeid details.
     * The data will be stored in 'attributeVsID' map. 
     * </p>
     *
     */
    public static void parseConfig()  {
        // Only this map is replaced on each call; attIDS and unSupportedAttids are not cleared
        // here, so each parse appends to what they already hold.
        attributeVsID = new HashMap<String, Map>();       
        try {
        	DocumentBuilder safeDocumentBuilder = SecurityUtil.getDocumentBuilder();
            Document document = safeDocumentBuilder.parse(CONFIG_ATTRIBUTES_CACHE_XML_FILE);
            // Only the first attributes element is read, and each of its element children becomes
            // one entry; text and comment nodes between them are skipped below.
            Element attributesData = (Element) document.getElementsByTagName("attributes").item(0);
            NodeList childNodes = attributesData.getChildNodes();
            
            for (int i = 0; i < childNodes.getLength(); i++) {
                Map innerMap = new HashMap();
                Node nodetag = childNodes.item(i);
                
                if (nodetag.getNodeType() == Node.ELEMENT_NODE) {
                     Element moduleData = (Element) nodetag;
                     // For a child with name X and displayname Y holding an attributeids element
                     // with two element children, the result is X mapped to displayName Y and an
                     // attIDS list of those two ids; a later child with the same name replaces it.
                     String attributename = moduleData.getAttribute("name") ;
                     String displayName = moduleData.getAttribute("displayname") ;
                     NodeList attIds  = moduleData.getChildNodes();
                     List <String> attList = new ArrayList<String>(); 
                     for(int j=0;j<attIds.getLength();j++) {
                        Node attributeid = attIds.item(j);
                        
                        if (attributeid.getNodeType() == Node.ELEMENT_NODE && attributeid.getNodeName().equals("attributeids")) {
                                Element att = (Element) attributeid;
                                NodeList temp = att.getChildNodes();
                                
                                for (int k = 0; k < temp.getLength(); k++) {
                                    // Errors are caught per id, so a bad value is logged and
                                    // skipped while the rest of the group still loads.
                                    try {
                                        Node tempid = temp.item(k);
          
                                        if (tempid.getNodeType() == Node.ELEMENT_NODE) {
                                             String attid = AMSecurityUtil.parseLongtoStr(((Element) tempid).getTextContent().trim());
                                             attList.add(attid) ;
                                             attIDS.add(attid);
                                        }
                                    }
                                    catch (Exception e){
                                        e.printStackTrace();
                                        AMLog.debug("APMConfigAttributesCacheLoader : issue in loading attribute : " +e.getMessage() );  
                                    }
                          }
                     }
                     }
                     innerMap.put("displayName",displayName);
                     innerMap.put("attIDS",attList);                     
                     attributeVsID.put(attributename,innerMap);    
                }
            }
            
            //unsupported attribute ids
            Element unSupportedAttributesData = (Element) document.getElementsByTagName("unsupported-attributids").item(0);
            NodeList unSupportedChildNodes = unSupportedAttributesData.getChildNodes();
            
            for (int i = 0; i < unSupportedChildNodes.getLength(); i++) {
                Node nodetag = unSupportedChildNodes.item(i);
                if (nodetag.getNodeType() == Node.ELEMENT_NODE) {
                    if (nodetag.getNodeType() == Node.ELEMENT_NODE) {
                        String attid = AMSecurityUtil.parseLongtoStr(((Element) nodetag).getTextContent().trim());
                        unSupportedAttids.add(attid);
                    }
                }
            }
        }catch (Exception e) {
    		e.printStackTrace();
        }
                
        // Logs the number of attribute groups, even when parsing stopped early.
        AMLog.info("Advanced Reports : Attribute Cache : " + attributeVsID.size());
    }
    
}
