/*
 * Keeps the stored message groups and quick-link groups in step with the XML files listed in
 * AMMessageAndQuickLinkConstants, handling messages first and then quick links in one run() call.
 * For each kind it loads the stored map of group name to version and hands that same map to a
 * parser, which rewrites changed groups file by file. It then drops from the map every name the
 * parser saw, leaving stored groups that no file lists. Those are deleted only if every file
 * parsed without throwing.
 */
package com.me.apm.server.messages.framework;

import com.adventnet.appmanager.logging.AMLog;
import com.me.apm.server.messages.AMMessageAndQuickLinkConstants;
import com.me.apm.server.messages.AMMessagesProvider;
import com.me.apm.server.messages.util.MessageFrameworkDBUtil;
import com.me.apm.server.messages.xmlparser.AMMessageAndQuickLinksXMLParser;
import com.me.apm.server.messages.xmlparser.AMMessagesXMLParserImpl;
import com.me.apm.server.messages.xmlparser.AMQuickLinksXMLParserImpl;

import java.util.ArrayList;
import java.util.Map;

public class AMMessageFramework implements Runnable {
	
	/**
	 * Static, so each new instance reassigns it from getInstance() before run() can use it.
	 */
	private static MessageFrameworkDBUtil msgFramewrkDbUtil = null;
	
	private Map<String, Long> msgGroupInfoCache = null;
	
	private Map<String, Long> quickLinksGroupInfoCache = null;
	
	public AMMessageFramework() {
		
		msgFramewrkDbUtil = MessageFrameworkDBUtil.getInstance();
	}
	
	@Override
	public void run() {
		
		// loading messages information set to db
		loadMessagesInfo();
		
		// loading quick links information set to db
		loadQuickLinksInfo();
	}

	private void loadMessagesInfo() {
		
		msgGroupInfoCache = msgFramewrkDbUtil.getMsgQlinkGroupDetailsByType("MESSAGE-GROUP");
		
		AMMessageAndQuickLinksXMLParser msgXmlParser = new AMMessagesXMLParserImpl(msgGroupInfoCache);
		
		// A file that throws may not have recorded its groups, which would then look absent and be
		// deleted; this flag holds back the deletion.
		boolean msgParseFailed = false;
		for(String fileName : AMMessageAndQuickLinkConstants.MSGFILES_LIST) {
			
			try {
				msgXmlParser.parseXML(fileName);
			}
			catch(Exception exp) {
				exp.printStackTrace();
				AMLog.debug("AMMessageFramework :: loadMessagesInfo() :: Error loading messages information from XML file:"+fileName+", due to error:"+exp.getMessage());
				msgParseFailed = true;
			}
		}
		
		//To delete customized data.
		msgGroupInfoCache.keySet().removeAll(msgXmlParser.getCfgXmlCache().keySet());
		
		//To delete already existing invalid data
		if(!msgParseFailed) {
			msgFramewrkDbUtil.deleteMsgGroupConfigDetails(new ArrayList<String>(msgGroupInfoCache.keySet()));
		}
		
		msgGroupInfoCache.clear();
		
		// Runs after the message tables change; the quick-link path makes no such reset.
		AMMessagesProvider.resetDisabledMsgCache();
		//To update the user specific disabled messages
	}

	private void loadQuickLinksInfo() {
		
		quickLinksGroupInfoCache = msgFramewrkDbUtil.getMsgQlinkGroupDetailsByType("QUICK-LINKS-GROUP");
		
		AMMessageAndQuickLinksXMLParser quickLinkXmlParser = new AMQuickLinksXMLParserImpl(quickLinksGroupInfoCache);
		
		boolean qlinkParseFailed = false;
		for(String fileName : AMMessageAndQuickLinkConstants.QUICKLINKFILES_LIST) {
			
			try {
				quickLinkXmlParser.parseXML(fileName);
			}
			catch(Exception exp) {
				exp.printStackTrace();
				AMLog.debug("AMMessageFramework :: loadQuickLinksInfo() :: Error loading quick links information from XML file:"+fileName+", due to error:"+exp.getMessage());
				qlinkParseFailed = true;
			}
		}
		
		//To delete customized data.
		quickLinksGroupInfoCache.keySet().removeAll(quickLinkXmlParser.getCfgXmlCache().keySet());
		
		//To delete already existing invalid data
		if(!qlinkParseFailed) {
			msgFramewrkDbUtil.deleteQLinksConfigDetails(new ArrayList<String>(quickLinksGroupInfoCache.keySet()));
		}
		
		quickLinksGroupInfoCache.clear();
	}
}
