/*
 * Reads quick-link XML files and replaces a group's stored links when its version differs from the
 * stored one. parseXML walks the root's QLINKS-GROUP elements and their QUICKLINK children, builds
 * one map per link with DISPLAY_ORDER defaulting to "0", then deletes the group and adds it again.
 * Each valid group's name and version is kept in qLinksCfgGroupXML across calls so the caller can
 * tell which stored groups no file names.
 */
package com.me.apm.server.messages.xmlparser;

import com.adventnet.appmanager.logging.AMLog;
import com.me.apm.server.messages.AMMessageAndQuickLinkConstants;
import com.me.apm.server.messages.util.MessageFrameworkDBUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class AMQuickLinksXMLParserImpl implements AMMessageAndQuickLinksXMLParser {
	
	/**
	 * Static, reassigned by every constructor from getInstance().
	 */
	private static MessageFrameworkDBUtil msgFramewrkDbUtil = null;
	
	/**
	 * Stored name-to-version map from the caller, held by reference and only read.
	 */
	Map<String, Long> qLinksCfgGroupCache = null;
	
	/**
	 * Filled for every group with a valid version, including unchanged ones.
	 */
	Map<String,Long> qLinksCfgGroupXML = new HashMap<String, Long>();
	
	public AMQuickLinksXMLParserImpl(Map<String, Long> quickLinksGroupInfoCache) {
		
		msgFramewrkDbUtil = MessageFrameworkDBUtil.getInstance();
		
		this.qLinksCfgGroupCache = quickLinksGroupInfoCache;
	}

	@Override
	public Map<String, Long> getCfgXmlCache() {
		
		return qLinksCfgGroupXML;
	}
	
	@Override
	public void parseXML(String fileName) {
		
		String xmlFilePath = AMMessageAndQuickLinkConstants.amMsgHome + File.separator + fileName;
		
		Document xmlDoc = msgFramewrkDbUtil.validateXML(xmlFilePath);
		
		// A null document adds nothing and throws nothing.
		if(xmlDoc != null) {
			
			Element rootEle = xmlDoc.getDocumentElement();
			rootEle.normalize();
			
			NodeList qLinksGroupList = rootEle.getChildNodes();
			
			for (int i = 0; i < qLinksGroupList.getLength(); i++) {
				
				Node qLinksGroupNode = qLinksGroupList.item(i);
				
				if (qLinksGroupNode.getNodeType() == Node.ELEMENT_NODE) {
					
					Element qLinksGroup = (Element) qLinksGroupNode;
					
					// Groups whose version fails isNumeric are only logged and not recorded as
					// seen.
					if ("QLINKS-GROUP".equals(qLinksGroupNode.getNodeName()) && msgFramewrkDbUtil.isNumeric(qLinksGroup.getAttribute("groupVersion"))) {
						
						String groupNameXml = qLinksGroup.getAttribute("QLINKS_GROUP_NAME");
						String groupVersionXml = qLinksGroup.getAttribute("groupVersion");
						
						qLinksCfgGroupXML.put(groupNameXml, Long.parseLong(groupVersionXml));
						
						// Stored 2 and XML "5" gives a rewrite; equal versions skip it; a group
						// not stored counts as 0.
						if(checkIfGroupVersionChanged(groupNameXml, groupVersionXml)) {
							
							NodeList qLinksNodeList = qLinksGroup.getChildNodes();
							
							List<HashMap<String, String>> qLinksList = new ArrayList<HashMap<String, String>>();
							
							for(int j=0; j<qLinksNodeList.getLength(); j++) {
								
								Map<String, String> quickLinkInfo = new HashMap<String, String>();
								
								Node qLinkNode = qLinksNodeList.item(j);
								
								if(qLinkNode.getNodeType() == Node.ELEMENT_NODE) {
									
									Element quickLink = (Element) qLinkNode;
									
									// Links whose ARTICLE_ID fails isNumeric are left out of the
									// rewrite.
									if("QUICKLINK".equals(qLinkNode.getNodeName()) && msgFramewrkDbUtil.isNumeric(quickLink.getAttribute("ARTICLE_ID"))) {
										
										
										quickLinkInfo.put("ARTICLE_ID", quickLink.getAttribute("ARTICLE_ID"));
										quickLinkInfo.put("ARTICLE_TYPE", quickLink.getAttribute("ARTICLE_TYPE"));
										quickLinkInfo.put("ARTICLE_NAME", quickLink.getAttribute("ARTICLE_NAME"));
										quickLinkInfo.put("ARTICLE_URL", quickLink.getAttribute("ARTICLE_URL"));
										if(msgFramewrkDbUtil.isNumeric(quickLink.getAttribute("DISPLAY_ORDER"))) {
											
											quickLinkInfo.put("DISPLAY_ORDER", quickLink.getAttribute("DISPLAY_ORDER"));
										}
										else {
											
											// Non-numeric or missing order falls back to "0".
											quickLinkInfo.put("DISPLAY_ORDER", "0");
										}
												
										qLinksList.add((HashMap<String, String>) quickLinkInfo);
									}
								}
							}
							// Delete first so links removed from the XML are gone after the add.
							msgFramewrkDbUtil.deleteGroupDetails(groupNameXml, "QUICK-LINKS-GROUP");
							msgFramewrkDbUtil.addQLinkGroupDetails(groupNameXml, groupVersionXml, qLinksList);
						}
					}
					else {
						
						AMLog.debug("AMQuickLinksXMLParser :: parseXML() :: Invalid group version number assigned for groupName:"+qLinksGroup.getAttribute("QLINKS_GROUP_NAME") +" groupVersion:"+qLinksGroup.getAttribute("groupVersion"));
					}
				}
			}
		}
	}

	@Override
	public boolean checkIfGroupVersionChanged(String groupName, String groupVersion) {
		
		boolean versionChanged = true;
		
		try {
			
			// A group missing from the stored map counts as version 0.
			long grpVersionCache = qLinksCfgGroupCache.get(groupName) == null ? 0 : qLinksCfgGroupCache.get(groupName);
			
			long grpVersionXml = (groupVersion != null && msgFramewrkDbUtil.isNumeric(groupVersion)) ? Long.parseLong(groupVersion) : 0;
			
			if(grpVersionCache != grpVersionXml) {
				
				return versionChanged;
			}
			
			versionChanged = false;
		}
		catch(Exception exp) {
			
			exp.printStackTrace();
		}
		
		return versionChanged;
	}
	
}
