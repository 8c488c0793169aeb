/*
 * Reads one XML file per monitor type and fills two static maps with request definitions keyed by
 * monitor type: HOST sections go into the Google API map and STACKDRIVER sections into the
 * Stackdriver map. Callers run loadFromXML for a type first, then read the results with the
 * getters. The maps are plain HashMaps shared by all callers, and each load replaces the whole
 * entry for that type.
 */
package com.adventnet.appmanager.dbcache;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;

import java.io.File;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class GoogleCloudPlatformCache {

	/**
	 * Monitor type to URL ID to that URL's details; the "Property" entry holds a map of property
	 * NAME to MAPPINGNAME.
	 */
	private static HashMap<String, HashMap<String, HashMap<String, Object>>> googleapis = new HashMap<String, HashMap<String, HashMap<String, Object>>>();
	/**
	 * Monitor type to URL ID to a map whose keys are property mapping names plus the URL ID
	 * itself, each pointing to a string property map.
	 */
	private static HashMap<String, HashMap<String, HashMap<String, HashMap<String, String>>>> stackdriver = new HashMap<String, HashMap<String, HashMap<String, HashMap<String, String>>>>();
	
	/**
	 * Returns null when no load has stored anything for the type, for example when its file was
	 * missing.
	 */
	public static HashMap<String, HashMap<String, Object>> getGoogleApis(String resourceType) {
		return googleapis.get(resourceType);
	}

	public static void setGoogleApis(String key, HashMap<String, HashMap<String, Object>> value) {
		googleapis.put(key, value);
	}

	public static HashMap<String, HashMap<String, HashMap<String, String>>> getStackDriver(String resourceType) {
		return stackdriver.get(resourceType);
	}

	public static void setStackDriver(String key, HashMap<String, HashMap<String, HashMap<String, String>>> value) {
		stackdriver.put(key, value);
	}
	
	public static void loadFromXML(String monType) {
		//<urlID, <mappingName or urlID, properties>>
		HashMap<String, HashMap<String, HashMap<String, String>>> stackdriverDetailsToReturn = new HashMap<>();		
		HashMap<String, HashMap<String, Object>> googleAPIDetailsToReturn = new HashMap<>();		
		
		// Relative to the working directory; monType "X" gives ./conf/GCPConfigurations/X.xml on a
		// Unix-style separator.
		String fileName = "."+File.separator+"conf"+File.separator+"GCPConfigurations"+File.separator+monType+".xml";
		try {
            DocumentBuilder db = AMSecurityUtil.getDocumentBuilder(false, false, false, false);
            File file = new File(fileName);
		// When the file is absent nothing is stored, so any maps loaded earlier for this type stay
		// in place.
		if(file.exists()) {
			Document doc = db.parse(file);
			
			Element rootElement = doc.getDocumentElement();
			
			// getElementsByTagName matches HOST elements at any depth, not only direct children of
			// the root.
			NodeList hostList = rootElement.getElementsByTagName("HOST");		
			int hostListLength = hostList.getLength();
			
			for(int i=0; i<hostListLength; i++) {				
				//HOST Node
				Element currentHost = (Element) hostList.item(i);
				// DOM getAttribute returns an empty string, not null, for a missing attribute, so
				// every detail value below is non-null.
				String address = currentHost.getAttribute("ADDRESS");
				String method = currentHost.getAttribute("METHOD");
				
				NodeList urlpathNode = currentHost.getElementsByTagName("URLPATH");
				for(int j=0; j<urlpathNode.getLength(); j++) {
					//URLPATH Node
					Element urlpath = (Element) urlpathNode.item(j);
					
					String path = urlpath.getAttribute("PATH");
					String groupID = urlpath.getAttribute("ID");
					String group = urlpath.getAttribute("GROUP");
					String replacetags = urlpath.getAttribute("REPLACETAGS");
					
					HashMap<String, Object> urlDetails = new HashMap<>();
					urlDetails.put("HostAddress", address);
					urlDetails.put("MethodType", method);
					urlDetails.put("UrlPath", path);
					urlDetails.put("ID", groupID);
					urlDetails.put("Group", group);
					urlDetails.put("ReplaceTags", replacetags);
					
					// Table keys are added only for GROUP "TABULAR", compared case-insensitively.
					if("TABULAR".equalsIgnoreCase(group)) {
						urlDetails.put("TableType", urlpath.getAttribute("TABLETYPE"));
						urlDetails.put("TableTag", urlpath.getAttribute("TABLETAG"));
						urlDetails.put("PrimaryKey", urlpath.getAttribute("PRIMARYKEY"));
						urlDetails.put("PrimaryKeyMapping", urlpath.getAttribute("PKMAPPINGNAME"));
					}
					
					HashMap<String, String> urlProperty = new HashMap<>();
					NodeList urlPropertyNode = urlpath.getElementsByTagName("PROPERTY");
					for(int k=0; k<urlPropertyNode.getLength(); k++) {
						//PROPERTY Node
						Element property = (Element) urlPropertyNode.item(k);
						
						String name = property.getAttribute("NAME");
						String mappingName = property.getAttribute("MAPPINGNAME");
						
						// If two PROPERTY elements share a NAME, the later one's mapping replaces
						// the earlier one.
						urlProperty.put(name, mappingName);
					}
					
					urlDetails.put("Property", urlProperty);					
					// URL IDs share one map across all hosts, so a repeated ID keeps only the last
					// URLPATH read.
					googleAPIDetailsToReturn.put(groupID, urlDetails);
				}
			}
			// Stored before the STACKDRIVER pass, so a failure there still leaves the Google API
			// map updated.
			setGoogleApis(monType, googleAPIDetailsToReturn);
			
			NodeList stackdriverList = rootElement.getElementsByTagName("STACKDRIVER");		
			int stackdriverListLength = stackdriverList.getLength();
			
			for(int i=0; i<stackdriverListLength; i++) {				
				//STACKDRIVER Node
				Element currentHost = (Element) stackdriverList.item(i);
				String address = currentHost.getAttribute("ADDRESS");
				String method = currentHost.getAttribute("METHOD");
				
				NodeList urlpathNode = currentHost.getElementsByTagName("URLPATH");
				for(int j=0; j<urlpathNode.getLength(); j++) {
					//URLPATH Node
					Element urlpath = (Element) urlpathNode.item(j);
					
					String path = urlpath.getAttribute("PATH");
					String groupID = urlpath.getAttribute("ID");
					String group = urlpath.getAttribute("GROUP");
					String replacetags = urlpath.getAttribute("REPLACETAGS");
					
					// Mixes per-property entries keyed by MAPPINGNAME with the URL's own details
					// keyed by its ID.
					HashMap<String, HashMap<String, String>> hostDetails = new HashMap<>();
					HashMap<String, String> urlDetails = new HashMap<>();
					urlDetails.put("HostAddress", address);
					urlDetails.put("MethodType", method);
					urlDetails.put("UrlPath", path);
					urlDetails.put("ID", groupID);
					urlDetails.put("Group", group);
					urlDetails.put("ReplaceTags", replacetags);
					
					if("TABULAR".equalsIgnoreCase(group)) {
						urlDetails.put("TableType", urlpath.getAttribute("TABLETYPE"));
						urlDetails.put("TableTag", urlpath.getAttribute("TABLETAG"));
						urlDetails.put("PrimaryKey", urlpath.getAttribute("PRIMARYKEY"));
						urlDetails.put("PrimaryKeyMapping", urlpath.getAttribute("PKMAPPINGNAME"));
					}
					
					NodeList urlPropertyNode = urlpath.getElementsByTagName("PROPERTY");
					for(int k=0; k<urlPropertyNode.getLength(); k++) {
						//PROPERTY Node
						Element property = (Element) urlPropertyNode.item(k);
						
						String varType = property.getAttribute("VARTYPE");
						String mappingName = property.getAttribute("MAPPINGNAME");
						String filter = property.getAttribute("FILTER");
						String queryParams = property.getAttribute("QUERYPARAMS"); 
						
						HashMap<String, String> urlProperty = new HashMap<>();							
						urlProperty.put("VariableType", varType);
						urlProperty.put("MappingName", mappingName);
						urlProperty.put("Filter", filter);
						// getAttribute gives "" when QUERYPARAMS is absent, so the key appears
						// only when the attribute has text.
						if(queryParams != null && !queryParams.isEmpty()) {
							urlProperty.put("QueryParams", queryParams);
						}
						
						hostDetails.put(mappingName, urlProperty);
					}	
					
					// Put after the property loop, so if a property's MAPPINGNAME equals the URL
					// ID, the URL details win.
					hostDetails.put(groupID, urlDetails);
					stackdriverDetailsToReturn.put(groupID, hostDetails);
				}
			}
			
			setStackDriver(monType, stackdriverDetailsToReturn);
		}
		} catch (Exception e) {
			// Errors are logged and swallowed; the caller gets no signal, and maps stored before
			// the failure remain.
			AMLog.debug("GCP :: GoogleCloudPlatformCache.loadFromXML() :: Error in loading XML file : "+monType+".xml");
			e.printStackTrace();
		}
	
	}
}
