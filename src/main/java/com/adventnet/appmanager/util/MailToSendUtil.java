/*
 * Formats and sends action emails through SmtpEMailer. additionalInfoToGet fills the template
 * chosen by getHTMLMailTpl with managed-server details and localized headings. There are three
 * send paths. One works from an action id and loads addresses and text from the action tables. One
 * takes a Hashtable whose texts first pass through the fault module's dollar-tag replacement. The
 * last takes a Properties object and only logs its outcome. The first two report back in a map
 * whose "success" entry is "true" only when sendMessage returns null.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;

import org.joor.Reflect;

public class MailToSendUtil {

	/**
	 * Each findReplace step feeds its output to the next, so later placeholders are searched in
	 * already-filled text; e.g. host "db1" and port "9090" give the source "Managed server :
	 * db1_9090".
	 */
	public static String additionalInfoToGet(String host, String port,
			String reason, String rootcause) {
		String htmlmess = MailToSendUtil.getHTMLMailTpl();
		Hashtable sockinfo = new Hashtable();

		String monitorName = "", attributeName = "Status of the Managed Server";

		monitorName = "Managed server : " + host + "_" + port;
		String mesag = "";
		// hostName stays "localhost" when the local host lookup fails; portNumber is whatever the
		// webserver.port system property holds, possibly null.
		String hostName = "localhost", portNumber = "";
		try {
			hostName = InetAddress.getLocalHost().getHostName();
		} catch (Exception e) {
			e.printStackTrace();
		}
		portNumber = System.getProperty("webserver.port");
		String resource = FormatUtil.findReplace(htmlmess, "~source~",
				monitorName);
		String attr = FormatUtil.findReplace(resource, "~attribute~",
				attributeName);
		String messa = FormatUtil.findReplace(attr, "~message~", reason);
		String root = FormatUtil.findReplace(messa, "~rootcause~", rootcause);
		String user = FormatUtil.findReplace(root, "~message~", mesag);
		String hostFilled = FormatUtil.findReplace(user, "~host~", hostName);
		String portFilled = FormatUtil
				.findReplace(hostFilled, "~port~", portNumber);
		String topHeading = FormatUtil
				.findReplace(
						portFilled,
						"~topheading~",
						FormatUtil
								.getString("am.webclient.managermail.heading.text"));
		String monitorHead = FormatUtil.findReplace(topHeading, "~monitor~",
				FormatUtil.getString("jmxnotification.monitor"));
		String attriHead = FormatUtil
				.findReplace(monitorHead, "~attri~", FormatUtil
						.getString("am.webclient.rca.attribute"));
		String reasonHead = FormatUtil
				.findReplace(attriHead, "~reason~", FormatUtil
						.getString("webclient.fault.customview.reason"));
		String rcHead = FormatUtil.findReplace(reasonHead, "~rc~", FormatUtil
				.getString("am.webclient.managermail.rootcause.text"));
		String addInfoHead = FormatUtil.findReplace(rcHead, "~addinfo~",
				FormatUtil
						.getString("am.webclient.managermail.additionalinfo.text"));
		String reportHead = FormatUtil.findReplace(addInfoHead, "~reportby~",
				FormatUtil
						.getString("am.webclient.managermail.reportby.text"));
		// The ~mytable~ placeholder is blanked to a single space.
		String myTablehead = FormatUtil.findReplace(reportHead, "~mytable~",
				" ");

		String productname = null;
		// Uses the rebranded product name only when the OEM flag isRebranded is exactly "true";
		// any other value, or null, falls back to product.name.
		if (OEMUtil.getOEMString("isRebranded") != null
				&& OEMUtil.getOEMString("isRebranded").equals("true")) {
			productname = FormatUtil.findReplace(myTablehead,
					"~product name~", OEMUtil.getOEMString("rebrand.product.name"));
		}

		else {
			productname = FormatUtil.findReplace(myTablehead, "~product name~",
					OEMUtil.getOEMString("product.name"));
		}

		return productname;
	}

	/**
	 * This method return HTML E-Mail template from file
	 */
	public static String getHTMLMailTpl() {
		try {
			// Paths are relative to the working directory; conf/custom_mail.html takes priority
			// over conf/mail.html whenever it exists.
			String filePath = "." + File.separator + "conf" + File.separator
					+ "custom_mail.html";
			File file = new File(filePath);
			if (!file.exists()) {
				filePath = "." + File.separator + "conf" + File.separator
						+ "mail.html";
			}
			return FormatUtil.getContentsAsString(filePath);
		} catch (IOException io) {
			// A failure reading the chosen file falls back to the built-in plain-text template
			// instead of throwing.
			AMLog.fatal("FAULT : Problem encountered when trying to form "
					+ "the HTML Mail template");

			return getDefaultMailTpl();
		}
	}

	/**
	 * This method return default template from code
	 */
	private static String getDefaultMailTpl() {
		// Uses the placeholders ~host~, ~port~, ~source~, ~attribute~, ~message~, ~rootcause~ and
		// ~userinfo~, but none of the heading placeholders found in the HTML template.
		String defaultInfo = "\n *************************************************\n ";
		defaultInfo += "This alert is generated from Applications Manager running at http://~host~:~port~";
		defaultInfo += "\n   Details of entities that invoked the action \n\n";
		String sourc = "     Monitor of interest   : ~source~ \n";
		String attrib = "     Attribute of interest : ~attribute~ \n";
		defaultInfo += sourc;
		defaultInfo += attrib;
		defaultInfo += "     Message               : ~message~ \n";
		defaultInfo += "     Root Cause            : ~rootcause~ \n";
		defaultInfo += "     Additional information: ~userinfo~ \n";
		return defaultInfo;
	}

	public static HashMap<String, String> sendEMail(int actionId, String htmlMessage)
	{
	// Same send, with no initiating module recorded on the mailer.
	return sendEMail(actionId, htmlMessage, null);
	}


	public static HashMap<String, String> sendEMail(int actionId, String htmlMessage , String initiatedBy) {
		String query, fromAddress = null, toAddress = null, subject = null, mess = null;
		int mailformat = 1;
		boolean isEnable=true;
		String eMailActionID = null;
		String eMailActionName = null;
		String actionName = null;
		
		ResultSet rs = null;
		HashMap<String, String> result = new HashMap<>();
		try {
			
			// Reads the action's profile name, the linked email action's fields and that email
			// action's own profile row (name, id and ENABLE flag); only the first row is used.
			query = "select AP.NAME,EA.FROMADDRESS frmaddr, EA.TOADDRESS toaddr, EA.SUBJECT subj, EA.MESSAGE mess, EA.MAILFORMAT mailfmt, EA.APPENDMESSAGE appendmsg, "
					+ "APO.ID EMAILID, APO.NAME EMAILNAME, APO.ENABLE from AM_EMAILACTION EA,AM_ACTIONPROFILE AP,AM_JREACTIONS TA "
					+ "INNER JOIN AM_ACTIONPROFILE APO on APO.ID=TA.EMAIL_ACTION_ID where "
					+ "TA.EMAIL_ACTION_ID=EA.ID and AP.ID=TA.ID and TA.ID="
					+ actionId;
			rs = AMConnectionPool.executeQueryStmt(query);
			if (rs.next()) {
				fromAddress = rs.getString("frmaddr");
				toAddress = rs.getString("toaddr");
				// The subject is prefixed with the action name, e.g. action "CPU Alert" with
				// subject "High usage" gives "CPU Alert-High usage".
				subject = rs.getString("NAME") + "-" + rs.getString("subj");
				actionName = rs.getString("NAME");
				mess = rs.getString("mess");
				mailformat = rs.getInt("mailfmt");
				result.put("name", rs.getString("NAME"));
				isEnable = rs.getBoolean("ENABLE");
				eMailActionID = String.valueOf(rs.getLong("EMAILID"));
				eMailActionName = rs.getString("EMAILNAME");
			}
			// When no row matched, isEnable keeps its default true and the send is attempted with
			// the still-null fields; only a row whose ENABLE is false stops here.
			if(!isEnable){
			AMLog.logActionInfo("MailToSendUtil: FAULT --> ACTION DISABLED --> NOTIFICATION ACTION CAN NOT BE EXECUTED AS THE ACTION IS DISABLED --> ACTION NAME : "+eMailActionName+" ("+eMailActionID+")");
			result.put("success", "false");
			return result;
			}
			// The caller's HTML gets the localized heading in place of ~MAIN_HEADING~ and is
			// placed before the action's stored message. The combined text is sent as both the
			// plain and the HTML body, in the stored mail format.
			htmlMessage = FormatUtil.findReplace(htmlMessage, "~MAIN_HEADING~", FormatUtil.getString("am.webclient.managermail.testing.heading.text")+"<br/><br/>");
			mess = htmlMessage+"<br/>"+mess;
			String returnVal = null;
			SmtpEMailer mailer = null ; 
			try {
				mailer = new SmtpEMailer(fromAddress, toAddress, "", subject);
				mailer.setModule(initiatedBy);
				mailer.setModuleName(actionName +" [ "+ actionId + " ]");
				returnVal = mailer.sendMessage(mess, null, true, mess, mailformat, null);
				// A null return from sendMessage means success; any other value counts as failure.
				if (returnVal == null) {
					System.out.println("(*) Test action mail sent successfully to " + toAddress + ", (actionId=" + actionId + ").");
					result.put("success", "true");
				} else {
					System.out.println("(*) Err. Test " + "action mail sending to " + toAddress + ", (actionId=" + actionId + ").");
					result.put("success", "false");
				}
			} catch (IOException ioex) {
				ioex.printStackTrace();
				result.put("success", "false");
			}finally{
				try{
					// Closing errors are ignored, so they cannot change the result already
					// recorded.
					mailer.close();
				}catch(Exception e){}
			}
		} catch (Exception e) {
			// An error outside the send, such as in the query, is only printed and leaves the map
			// without a "success" entry.
			e.printStackTrace();
		} finally {
			// Runs in every case, so the result set's statement is released even when sending
			// failed.
			AMConnectionPool.closeStatement(rs);
		}
		return result;
	}

	
	/**
	 * This method used to send the mail using the Mail Formation Logic present in the Fault Module.
	 * @param additionalInfo - Contains all the details about the action and details like entity id
	 * @return the send result, with "success" set to "true" or "false"
	 */
	public static HashMap<String, String> sendEMail(Hashtable additionalInfo) {
		HashMap<String, String> result = new HashMap<>();
		// A null or empty table reports failure without contacting the mail server.
		if(additionalInfo==null || additionalInfo.size() == 0){
			result.put("success", "false");
			return result;
		}
		// replacevalues is optional: it supplies actionID and entityId for the log lines and the
		// values used for dollar-tag replacement.
		HashMap replacevalues = (HashMap)additionalInfo.get("replacevalues");
		Object actionID = replacevalues != null ? replacevalues.get("actionID") : null;
		String referenceID = replacevalues != null ? (String)replacevalues.get("entityId") : null;
		
		String fromAddress = (String)additionalInfo.get("fromAddress");
		String toAddress = (String)additionalInfo.get("toAddress");
		String ccAddress = (String)additionalInfo.get("ccAddress");
		String subject = (String)additionalInfo.get("subject");
		String mess = (String)additionalInfo.get ("mess");
		// mailformat must be present as an Integer; it is unboxed before the try block, so a
		// missing entry throws to the caller.
		int mailformat = (Integer) additionalInfo.get("mailformat");
		SmtpEMailer mailer = null ; 
		try {
			String returnVal = "";
			String htmlMessage = (String) additionalInfo.get("htmlMess");
			
			// Replaces the dollar tags in the action contents through the fault module
			Reflect faultUtil = Reflect.on("com.adventnet.appmanager.fault.FaultUtil");
			// FaultUtil is loaded by name at run time. Each non-null text is passed with
			// replacevalues to its replaceAllDollarTags, and the result is converted with
			// String.valueOf. Without replacevalues the texts are sent unchanged.
			if(replacevalues != null){
				if(mess != null){
				mess = String.valueOf(faultUtil.call("replaceAllDollarTags", new Object[]{mess,replacevalues}));
				}
				if(htmlMessage != null) {
					htmlMessage = String.valueOf(faultUtil.call("replaceAllDollarTags", new Object[]{htmlMessage, replacevalues}));
				}
				if(subject != null){
				subject = String.valueOf(faultUtil.call("replaceAllDollarTags", new Object[]{subject,replacevalues}));
				}
			}
			mailer = new SmtpEMailer(fromAddress, toAddress, ccAddress, subject);
			// The action name is recorded only when an initiatedBy entry is also present.
			if(additionalInfo.containsKey("initiatedBy")) {
				mailer.setModule((String)additionalInfo.get("initiatedBy"));
				if(additionalInfo.containsKey("actionName")) {
					mailer.setModuleName((String)additionalInfo.get("actionName"));
				}
			}
			returnVal = mailer.sendMessage(mess, null, true, htmlMessage,mailformat,null);
			if(returnVal == null){
				AMLog.debug("Action Mail Successfully triggered for the Reference ID:"+referenceID+" @ :"+System.currentTimeMillis()+" Action ID"+actionID);
				result.put("success", "true");
			}else{
				AMLog.debug("Error Triggering Action Mail for the Reference ID:"+referenceID+" @ :"+System.currentTimeMillis()+" Action ID"+actionID);
				result.put("success", "false");
			}
			
		} catch (Exception ioex) {
			// Any failure, including one in the reflective call, is only printed and leaves the
			// result without a "success" entry.
			ioex.printStackTrace();
		}finally{
			try{
	        	mailer.close();
	        }catch(Exception e){}
		}
		return result;
	}
	
	/**
	 * Sends email message based on the details available in the properties object passed
	 * @param prop - an object containing all details about the mail to be sent.
	 */
	public static void sendEmailMessage(Properties prop) {
			// Both guards only log and return, so the caller is never told the mail was skipped.
			if(prop == null ){
				AMLog.debug("No details available in the properties object passsed.Unable to send the mail.");
				return;	
			}if(!prop.containsKey("fromAddress") && !prop.containsKey("toAddress") && !prop.containsKey("message") && !prop.containsKey("subject")){
				AMLog.debug("No details available in the properties object passsed.Unable to send the mail.");
				return;	
			}
			
			String fromAddress = prop.getProperty("fromAddress");
			String toAddress = prop.getProperty("toAddress");
			String ccAddress = prop.getProperty("ccAddress");
			String message = prop.getProperty("message");
			String subject = prop.getProperty("subject");
			String htmlMessage = prop.getProperty("htmlMessage");
			String successMsg = prop.getProperty("successMsg");
			// successMsg and htmlMessage default to the plain message, and a missing cc address
			// becomes an empty string.
			successMsg = successMsg == null ? message : successMsg;
			htmlMessage = htmlMessage == null ? message : htmlMessage;
			SmtpEMailer mailer = null;
			String toRet = null;
			try{
				ccAddress = ccAddress == null ? "" : ccAddress;
				mailer = new SmtpEMailer(fromAddress, toAddress, ccAddress, subject);
				// Uses the four-argument sendMessage, so no mail format is passed, and the outcome
				// is only logged.
				toRet = mailer.sendMessage(message, successMsg, true,htmlMessage);
				if(toRet == null){
					AMLog.debug("Action Mail Successfully triggered at :"+System.currentTimeMillis());
				}else{
					AMLog.debug("Error Triggering Action Mail at :"+System.currentTimeMillis());
				}
			}catch(Exception ioex){
				AMLog.debug("Error while sending the mail", ioex);
			}finally{
				try {
					// mailer is still null when its constructor threw, so the close is skipped in
					// that case.
					if(mailer != null){
					mailer.close();
					}
				} catch (IOException ioe) {
					AMLog.debug("Error while closing the SmtpEmailer", ioe);
				}
			}
		}
	
}
