/*
 * Reads the Language and Country properties from conf/launcher_conf.txt under the given server
 * directory and publishes them as the system properties LOCALE_LANGUAGE and LOCALE_COUNTRY,
 * falling back to en and US. The file is parsed as XML once for each value. Only property elements
 * directly under the root, and their name and value attributes, are looked at.
 */
package com.adventnet.nms.tools.confchanges;

import java.io.File;
import java.io.FileInputStream;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class SetLanguageAndCountry extends AbstractConfChanges {

    public boolean updateChanges(ConfNode node,File serverDirConf,File backupLoc,File serverDirNoConf) throws ConfUpgradeException{

        // Both lookups receive serverDirConf, and the language is set first; the method returns
        // true whatever the lookups found.
        System.setProperty("LOCALE_LANGUAGE", getLanguageFromLauncher(serverDirConf));
	System.setProperty("LOCALE_COUNTRY", getCountryFromLauncher(serverDirConf));
	return true;
    }

    /**
     * Always reports the node as updated.
     */
    public boolean isNodeUpdated(){
	return true;
    }

    private String getCountryFromLauncher(File serverDirNoConf){
	try{
	    // A missing file returns the default without parsing; any read or parse error is printed
	    // and also falls back to US.
	    if (!(new File(serverDirNoConf+File.separator+"conf"+File.separator+"launcher_conf.txt").exists())) {
		return "US";//Default value
	    }
	    FileInputStream fis = new FileInputStream(serverDirNoConf+File.separator+"conf"+File.separator+"launcher_conf.txt");
        InputSource iSource = new InputSource(fis);
        
	    DocumentBuilderFactory dbfact = DocumentBuilderFactory.newInstance();
	    // External general and parameter entities are switched off, so the parser does not load
	    // outside content referenced by the file.
	    dbfact.setFeature("http://xml.org/sax/features/external-general-entities", false);
	    dbfact.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	    DocumentBuilder docBuilder = dbfact.newDocumentBuilder();
	    // Only direct children of the root element are checked, and the first property named
	    // Country wins.
	    NodeList nodesList = (docBuilder.parse(iSource)).getDocumentElement().getChildNodes();
                    
	    int len = nodesList.getLength();
	    Node node;
	    for(int i=0;i<len;i++){
		node = nodesList.item(i);
		if(node.getNodeName().equals("property")){
		    Hashtable property = getAttributeList(node);
		    String key = (String)property.get("name");
		    String value = (String)property.get("value");
		    if(key.equals("Country"))
			return value;
		}
	    }
	}catch(Exception e){
	    e.printStackTrace();
	}
	return "US";
    }

    private String getLanguageFromLauncher(File serverDirNoConf){
	try{
	    // Same lookup as getCountryFromLauncher, for the Language property with default en.
	    if (!(new File(serverDirNoConf+File.separator+"conf"+File.separator+"launcher_conf.txt").exists())) {
		return "en";//Default value
	    }
	    FileInputStream fis = new FileInputStream(serverDirNoConf+File.separator+"conf"+File.separator+"launcher_conf.txt");
        InputSource iSource = new InputSource(fis);
        
	    DocumentBuilderFactory dbfact = DocumentBuilderFactory.newInstance();
	    dbfact.setFeature("http://xml.org/sax/features/external-general-entities", false);
	    dbfact.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	    DocumentBuilder docBuilder = dbfact.newDocumentBuilder();
	    NodeList nodesList = (docBuilder.parse(iSource)).getDocumentElement().getChildNodes();
                    
	    int len = nodesList.getLength();
	    Node node;
	    for(int i=0;i<len;i++){
		node = nodesList.item(i);
		if(node.getNodeName().equals("property")){
		    Hashtable property = getAttributeList(node);
		    String key = (String)property.get("name");
		    String value = (String)property.get("value");
		    if(key.equals("Language"))
			return value;
		}
	    }
	}catch(Exception e){
	    e.printStackTrace();
	}
	return "en";
    }

    /**
     * Maps each attribute name of the element to its text value.
     */
    private Hashtable getAttributeList(Node currNode){

        NamedNodeMap attrList = currNode.getAttributes();
        int len = attrList.getLength();
        Hashtable attributeList = new Hashtable();
        Node currAttr;
        String key,value;
        for(int i=0;i< len;i++){
            currAttr = attrList.item(i);
            key = currAttr.getNodeName();
            value = currAttr.getNodeValue();
            attributeList.put(key,value);
        }

        return attributeList;
    }

}
