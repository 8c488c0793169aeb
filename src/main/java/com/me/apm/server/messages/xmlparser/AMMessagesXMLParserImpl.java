/*
 * Reads message-group XML files and replaces a group's stored contents and URLs when its version
 * differs from the stored one. parseXML walks the root's UI-MESSAGEGROUP elements, their
 * MSG-CONTENT children and those children's MSG-URL elements. It builds one map per content and
 * one per URL, filling in defaults, then deletes the group and adds it again with the new version.
 * Names and versions of groups seen build up across parseXML calls in msgCfgGroupXML, which the
 * caller reads through getCfgXmlCache.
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

public class AMMessagesXMLParserImpl implements AMMessageAndQuickLinksXMLParser {
	
	/**
	 * Static, reassigned by every constructor from getInstance().
	 */
	private static MessageFrameworkDBUtil msgFramewrkDbUtil = null;
	
	/**
	 * Stored name-to-version map from the caller, held by reference and only read here.
	 */
	Map<String, Long> msgCfgGroupCache = null;
	
	/**
	 * Holds every group whose version passed isNumeric, changed or not; a later file naming the
	 * same group overwrites its version.
	 */
	Map<String,Long> msgCfgGroupXML = new HashMap<String, Long>();
	
	@Override
	public Map<String, Long> getCfgXmlCache() {
		
		return msgCfgGroupXML;
	}
	
	
	public AMMessagesXMLParserImpl(Map<String, Long> msgGroupInfoCache) {
		
		msgFramewrkDbUtil = MessageFrameworkDBUtil.getInstance();
		
		this.msgCfgGroupCache = msgGroupInfoCache;
	}

	@Override
	public void parseXML(String fileName) {
		
		String xmlFilePath = AMMessageAndQuickLinkConstants.amMsgHome + File.separator + fileName;
		
		Document xmlDoc = msgFramewrkDbUtil.validateXML(xmlFilePath);
		
		// On a null document the method returns without recording any group or throwing, so the
		// caller's failure flag stays unset.
		if(xmlDoc != null) {
			
			Element rootEle = xmlDoc.getDocumentElement();
			rootEle.normalize();
			
			NodeList msgGroupList = rootEle.getChildNodes();
			
			for (int i = 0; i < msgGroupList.getLength(); i++) {
				
				Node msgGroupNode = msgGroupList.item(i);
				
				// Child lists include whitespace text nodes, so only element nodes are looked at.
				if (msgGroupNode.getNodeType() == Node.ELEMENT_NODE) {
					
					Element msgGroup = (Element) msgGroupNode;
					
					// A group whose version fails isNumeric goes to the else branch, is only
					// logged, and is not recorded as seen.
					if ("UI-MESSAGEGROUP".equals(msgGroupNode.getNodeName()) && msgFramewrkDbUtil.isNumeric(msgGroup.getAttribute("groupVersion"))) {
												
						String groupNameXml = msgGroup.getAttribute("MSG_GROUP_NAME");
						String groupVersionXml = msgGroup.getAttribute("groupVersion");		
						
						// Recorded before the version check so that unchanged groups also count as
						// still present.
						msgCfgGroupXML.put(groupNameXml, Long.parseLong(groupVersionXml));
						
						// Stored 3 and XML "4" gives a rewrite; stored 4 and XML "4" skips the
						// group; a group missing from the stored map counts as version 0, so any
						// other version inserts it.
						if(checkIfGroupVersionChanged(groupNameXml, groupVersionXml)) {
												
	    					NodeList msgContentsNodeList = msgGroup.getChildNodes();
							
							List<HashMap<String, String>> msgContentsList = new ArrayList<HashMap<String, String>>();	
							List<HashMap<String, String>> msgUrlsList = new ArrayList<HashMap<String, String>>();
							
							for(int j=0; j<msgContentsNodeList.getLength(); j++) {
								
								Map<String, String> msgContentInfo = new HashMap<String, String>();
								
								Node msgContentNode = msgContentsNodeList.item(j);
								
								if(msgContentNode.getNodeType() == Node.ELEMENT_NODE) {
									
									Element msgContent = (Element) msgContentNode;
									
									// A content whose MSG_CONTENT_ID fails isNumeric is dropped
									// together with all its URLs.
									if("MSG-CONTENT".equals(msgContentNode.getNodeName()) && msgFramewrkDbUtil.isNumeric(msgContent.getAttribute("MSG_CONTENT_ID"))) {
										
										String msgContentId = msgContent.getAttribute("MSG_CONTENT_ID");
										
										msgContentInfo.put("MSG_CONTENT_ID", msgContentId);
										msgContentInfo.put("MSG_NAME", msgContent.getAttribute("MSG_NAME"));
										msgContentInfo.put("MSG_GROUP_NAME", groupNameXml);
										msgContentInfo.put("MSG_CONTENT_DESC", msgContent.getAttribute("MSG_CONTENT_DESC"));
										msgContentInfo.put("MSG_TITLE", msgContent.getAttribute("MSG_TITLE"));
										msgContentInfo.put("MSG_TYPE", msgContent.getAttribute("MSG_TYPE"));
										// A missing attribute reads as empty in DOM, so absent or
										// empty user groups become "ALL".
										msgContentInfo.put("MSG_TO_USERGROUP", (msgContent.getAttribute("MSG_TO_USERGROUP") != null && !msgContent.getAttribute("MSG_TO_USERGROUP").isEmpty() ) ? msgContent.getAttribute("MSG_TO_USERGROUP") : "ALL");
										
										// Status is stored only as "1" or "0"; any other value,
										// such as "true", becomes "0".
										if("1".equalsIgnoreCase(msgContent.getAttribute("MSG_STATUS"))) {
											
											msgContentInfo.put("MSG_STATUS", msgContent.getAttribute("MSG_STATUS"));
										}
										else {
											
											msgContentInfo.put("MSG_STATUS", "0");
										}
										
										if(msgFramewrkDbUtil.isNumeric(msgContent.getAttribute("MSG_ORDER"))) {
											
											msgContentInfo.put("MSG_ORDER", msgContent.getAttribute("MSG_ORDER"));
										}
										else {
											
											msgContentInfo.put("MSG_ORDER", "0");
										}
										
										// Only "NO", in any case, turns closing off; a missing or
										// other value stores "1".
										if("NO".equalsIgnoreCase(msgContent.getAttribute("ENABLE_USER_CLOSE"))) {
											
											msgContentInfo.put("ENABLE_USER_CLOSE", "0");
										}
										else {
											
											msgContentInfo.put("ENABLE_USER_CLOSE", "1");
										}
												
										msgContentsList.add((HashMap<String, String>) msgContentInfo);
										
										NodeList msgUrlsNodeList = msgContent.getChildNodes();
										
										for(int k=0; k<msgUrlsNodeList.getLength(); k++) {
											
											Map<String, String> msgUrlInfo = new HashMap<String, String>();
											
											Node msgUrlNode = msgUrlsNodeList.item(k);
											
											if(msgUrlNode.getNodeType() == Node.ELEMENT_NODE) {
												
												Element msgUrl = (Element) msgUrlNode;
												
												if("MSG-URL".equals(msgUrlNode.getNodeName())) {
													
													// Each URL carries its parent's content id, since
													// URLs from all contents go into one flat list.
													msgUrlInfo.put("MSG_CONTENT_ID", msgContentId);
													msgUrlInfo.put("MSG_URL_KEY", msgUrl.getAttribute("MSG_URL_KEY"));
													msgUrlInfo.put("MSG_URL", msgUrl.getAttribute("MSG_URL"));
													msgUrlInfo.put("URL_TARGET", msgUrl.getAttribute("URL_TARGET"));
													if(msgFramewrkDbUtil.isNumeric(msgUrl.getAttribute("URL_ORDER"))) {
														
														msgUrlInfo.put("URL_ORDER", msgUrl.getAttribute("URL_ORDER"));
													}
													else {
														
														msgUrlInfo.put("URL_ORDER", "0");
													}
													
													msgUrlsList.add((HashMap<String, String>) msgUrlInfo);
												}
											}
										}
									}
								}
							}
	    					// Deleting before adding replaces the group as a whole, so contents
	    					// removed from the XML vanish; in the reverse order the delete would
	    					// wipe the new rows.
	    					msgFramewrkDbUtil.deleteGroupDetails(groupNameXml, "MESSAGE-GROUP");
							msgFramewrkDbUtil.addMessageGroupDetails(groupNameXml, groupVersionXml, msgContentsList, msgUrlsList);
						}
					}
					else {
						
						AMLog.debug("AMMessagesXMLParser :: parseXML() :: Invalid group version number assigned for groupName:"+msgGroup.getAttribute("MSG_GROUP_NAME") +" groupVersion:"+msgGroup.getAttribute("groupVersion"));
					}
				}
			}
		}
	}

	@Override
	public boolean checkIfGroupVersionChanged(String groupName, String groupVersion) {
		
		boolean versionChanged = true;
		
		try {
			
			long grpVersionCache = msgCfgGroupCache.get(groupName) == null ? 0 : msgCfgGroupCache.get(groupName);
			
			// A null or non-numeric version counts as 0 here.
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
