package com.adventnet.appmanager.fault;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.AMAutomaticPortChanger;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.OEMUtil;
import com.adventnet.iam.security.SecurityUtil;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringEscapeUtils;

public class AMActionExecuter {
    private static String getRCATruncatedMessage(String rcaPlainText) {
        /*
         * key - am.rcamessage.truncate.length default value - 150
         */

        int lengthToTruncateMessage = 150;
        try {
            if (DBUtil.hasGlobalConfigValue("am.rcamessage.truncate.length")) {
                lengthToTruncateMessage = Integer.parseInt(DBUtil.getGlobalConfigValue("am.rcamessage.truncate.length"));
            } else {
                // Stores the default so the key exists for later reads and can be edited.
                DBUtil.insertIntoGlobalConfig("am.rcamessage.truncate.length", "150");
            }

            AMLog.info("RCA:SHORT_MESSAGE:BeforeTrim::" + rcaPlainText);

            if (DBUtil.getGlobalConfigValueasBoolean("am.rcamessage.truncate.enabled")) {
                // When truncation is enabled, the length limit is not applied. The text is cut at
                // the first occurrence of the plain-text splitter; if the splitter is absent, it
                // is left whole.
                int id = rcaPlainText.indexOf(getRCAMessagePlainText(FormatUtil.getString(FaultUtil.eventTextSplitterEnd)));
                if(id != -1) {
                    rcaPlainText = rcaPlainText.substring(0, id);
                }
            } else if (rcaPlainText.length() > lengthToTruncateMessage) {
                rcaPlainText = FormatUtil.getTrimmedText(rcaPlainText, lengthToTruncateMessage, true);
            }

            AMLog.info("RCA:SHORT_MESSAGE:AfterTrim::" + rcaPlainText);

        } catch (Exception e) {
            e.printStackTrace();
            AMLog.logActionInfo("AMActionExecuter :: getRCATruncatedMessage() - Error occurred while getting RCA Message truncate length from Global Config table. Error message is : " + e.getMessage());
        }

        return rcaPlainText;
    }

	

	public static void executeAction(long resID, int attributeID, int severity, String message, long alertModTime, List<Integer> selectedActions, int alertID) throws Exception {
		// Delegates with the extra flag set to false.
		executeAction(resID, attributeID, severity, message, alertModTime, selectedActions, alertID, false);
	}
	
	public static void executeAction(long resID, int attributeID, int severity, String message, long alertModTime, List<Integer> selectedActions, int alertID, String valueForValidation, Properties configData) throws Exception {
		executeAction(resID, attributeID, severity, message, alertModTime, selectedActions, alertID, false, valueForValidation, configData);
	}

    public static String getMessage(String template,  String resName, String dispName, String attribute,String message, int indexForMessageTruncationFix) throws Exception{
		return getMessage(template,resName, dispName, attribute,message, indexForMessageTruncationFix, "");
	}
    
    private static String getMessage(String template,  String resName, String dispName, String attribute,String message, int indexForMessageTruncationFix, String type) throws Exception{
        return getMessage(template,resName,dispName,attribute,message,indexForMessageTruncationFix,type,-1L);
    }
    /**
     * resID -1 and amcType -1 are the defaults when the caller has none.
     */
    private static String getMessage(String template,  String resName, String dispName, String attribute,String message, int indexForMessageTruncationFix, String type, long resID) throws Exception{
        return getMessage(template, resName, dispName, attribute, message, indexForMessageTruncationFix, type, resID, -1);
    }
    // amcType selects which action-result placeholders are kept in the template
    private static String getMessage(String template,  String resName, String dispName, String attribute, String message, int indexForMessageTruncationFix, String type, long resID, int amcType) throws Exception{
        String host = Constants.getAppHostName();
        String port = System.getProperty("webserver.port");
        String sslPort = System.getProperty("ssl.port");
        String resourceDetails= dispName;
        String displayName= "";
        String resType = "";
        if(!resName.equals(dispName))
    	{
        	    AMLog.logActionInfo("the type:"+type);
                if(!resName.trim().equals(""))
                {
                        resourceDetails += " ["+resName+"]";
                }
        }
        ArrayList<String> list=DBUtil.getDisplayNameAndType(resID);
        // Index 0 is the display name and index 1 the resource type.
        if(SecurityUtil.isValidList(list)) {
        	displayName= list.get(0);
        	resType = list.get(1);
		}
        
        // HAI resources do not get their display name appended to the source.
        if(!resType.equals("HAI")){
         if(!displayName.trim().equals(""))
         {
                 dispName += " ["+displayName+"]";
         }
        }
        // Each replacement works on the previous result, so text inserted earlier passes through
        // the later substitutions.
        String sourceFilled = FormatUtil.findReplace(template,"~source~",dispName);
        String fline = FormatUtil.findReplace(sourceFilled,"~topheading~",FormatUtil.getString("am.webclient.managermail.heading.text"));
        String moni = FormatUtil.findReplace(fline,"~monitor~",FormatUtil.getString("jmxnotification.monitor"));
        String atti = FormatUtil.findReplace(moni,"~attri~",FormatUtil.getString("am.webclient.rca.attribute"));
        String attrFilled = FormatUtil.findReplace(atti,"~attribute~",FormatUtil.getString(attribute));
        String addinfo = FormatUtil.findReplace(attrFilled,"~addinfo~",FormatUtil.getString("am.webclient.managermail.additionalinfo.text"));
        String rc = FormatUtil.findReplace(addinfo,"~rc~",FormatUtil.getString("am.webclient.managermail.rootcause.text"));
        String repby = FormatUtil.findReplace(rc,"~reportby~",FormatUtil.getString("am.webclient.managermail.reportby.text"));
        String reas = FormatUtil.findReplace(repby,"~reason~",FormatUtil.getString("webclient.fault.customview.reason"));
        String hostFilled = FormatUtil.findReplace(reas,"~host~",host);
        String threadinfo = hostFilled;
        // Each action-result placeholder is blanked unless amcType matches its action. For
        // example, 7 keeps ~threaddumpinfo~, which stays in the returned text. With the default
        // amcType of -1, all of them are blanked.
        if (amcType != 7) {
            threadinfo = FormatUtil.findReplace (hostFilled, "~threaddumpinfo~","");
        }
    	if (amcType != 101) {//vmDetails
            threadinfo = FormatUtil.findReplace(threadinfo, "~VM_ACTION_RESULTS~", "");
        }
    	if (amcType != 850 && amcType != 852 && amcType != 851) {//For Container.
            threadinfo = FormatUtil.findReplace(threadinfo, "~CONTAINER_ACTION_RESULTS~", "");
        }
        if (amcType != 301) {
            threadinfo = FormatUtil.findReplace(threadinfo, "~WINSERVICE_ACTION_RESULTS~", "");// No I18N
        }
        
        if (amcType != 401) {
            threadinfo = FormatUtil.findReplace(threadinfo, "~SQLJOB_ACTION_RESULTS~", "");// No I18N
        }
        if (amcType != 501) {
            threadinfo = FormatUtil.findReplace(threadinfo, "~RESTAPI_ACTION_RESULTS~", "");// No I18N
        }
        if (amcType != 3) {
            threadinfo = FormatUtil.findReplace(threadinfo, "~EXECUTE_PROGRAM_ACTION_RESULT~", "");// No I18N
        }
        String nameFilled= null;
        // Rebranded installs show the rebrand name; only the exact string "true" counts.
        if (OEMUtil.getOEMString("isRebranded") != null && OEMUtil.getOEMString("isRebranded").equals("true"))
         nameFilled = FormatUtil.findReplace(threadinfo,"~product name~",OEMUtil.getOEMString("rebrand.product.name"));
        else
         nameFilled = FormatUtil.findReplace(threadinfo,"~product name~",OEMUtil.getOEMString("product.name"));
        //host and port is used for server link
       
        
        String portFilled = FormatUtil.findReplace(nameFilled,"~port~",port);

       String halfmessage=null;
       String dot = ". ";
       String lang=EnterpriseUtil.getAMServerProperties().getProperty("am.server.language");
       // Sentence separator: Japanese always uses the ideographic full stop. Chinese uses it only
       // if the message contains one, else "." with no space. Other languages use ". ".
       if(lang.equalsIgnoreCase("ja")) 
       {
          dot ="\u3002";
       }
       else if(lang.equalsIgnoreCase("zh") && message.indexOf("\u3002") !=-1) 
       {
          dot ="\u3002";
       }
       else if(lang.equalsIgnoreCase("zh")) 
       {
          dot =".";
       }
       // The short message runs up to the first separator. OpManager types keep the whole message,
       // and anything else is cut at 80.
       if(message.indexOf(dot)!=-1)
       {
       halfmessage = FormatUtil.getTruncatedAlertMessage(message,message.indexOf(dot));
       }
       else if (type.startsWith("OpManager")) {
          halfmessage = message;
      }
       else
       {
       halfmessage = FormatUtil.getTruncatedAlertMessage(message,80);
       }
       //halfmessage is Message
       String messageFilled = FormatUtil.findReplace(portFilled,"~message~",halfmessage);
       String linkFilled = "";	  
       // Links use https with the SSL port when http is disabled.
       if((!AMAutomaticPortChanger.getEnableHttp()))
      {
        linkFilled = FormatUtil.findReplace(messageFilled,"~serverlink~","https://" + host + ":" + sslPort);
      }
      else
      {
          linkFilled = FormatUtil.findReplace(messageFilled,"~serverlink~","http://" + host + ":" + port);
      }
      
       // Search for the root-cause part starts one character past the short message. If
       // halfmessage has 8 characters, the search starts at index 9. With flag 0, a "<br>" at
       // index 10 moves startIndex to 14, just past the tag.
       int startAfterDot = halfmessage.length()+1;
       int startIndex = startAfterDot;
        // Flag 0 skips past the next "<br>" and flag 1 past the next newline. Any other value
        // leaves startIndex just after the short message.
        if(indexForMessageTruncationFix==0)
        {
            if(message.indexOf("<br>",startIndex) != -1)
            {
                //rootcause message
                startIndex = message.indexOf("<br>",startIndex)+4;
            }
        }
        else if(indexForMessageTruncationFix==1)
        {
            if(message.indexOf("\n",startIndex) != -1)
            {
                //rootcause message
                startIndex = message.indexOf("\n",startIndex)+1;
            }
        }
    String rcaFilled=null;
        message = parseRootCauseMsg(message);  
       String setAsClearMsg = FormatUtil.getString("am.fault.alertcleared.message");
            // Only the fixed text before the first "{" placeholder is matched, so a cleared
            // message is recognised whatever values were filled in.
            if (setAsClearMsg.indexOf("{") != -1) {
                setAsClearMsg = setAsClearMsg.substring(0, setAsClearMsg.indexOf("{"));
            }
      if (message.contains(setAsClearMsg) || message.contains(FormatUtil.getString("am.webclient.mssql.jobs.clear.alert.message"))) {
        rcaFilled = FormatUtil.findReplace(linkFilled,"~rootcause~",message);
      } else {
     String remMessage = "";
     if (type != null && type.startsWith("OpManager")) {
        remMessage = message;
      } else if (Constants.sqlManager) {
         remMessage = message;
      } else {
        try {
         // Substring is taken only when startIndex lies within the message; otherwise the whole
         // message is used.
         remMessage = (message != null && message.trim().length() > 0 && startIndex <= message.length()) ? message.substring(startIndex, message.length()) : message;
         // Error and Server Restart alerts keep the full message as root cause.
         if ("Error".equalsIgnoreCase(attribute) || "Server Restart".equalsIgnoreCase(attribute)) { // NO I18N
            remMessage = message;
          }
        } catch (Exception e) {
                // Any failure falls back to the full message.
                AMLog.logActionInfo("Exception occured in AMActionExecuter.getMessage : startIndex : "+startIndex+" message.length "+message.length());
        remMessage = message;
        }
      }
            // For amcType 5, a clear short message stands in for the root cause.
            if(amcType == 5 && halfmessage.indexOf(" is clear")!= -1) {
          AMLog.logActionInfo("halfmessage : "+halfmessage);
          rcaFilled = FormatUtil.findReplace(linkFilled,"~rootcause~",halfmessage);
         } else {
          AMLog.logActionInfo("Remmessage : "+StringEscapeUtils.unescapeHtml4(remMessage));
          rcaFilled = FormatUtil.findReplace(linkFilled,"~rootcause~",remMessage);
        }
    }
        return rcaFilled;
    }


    public static String parseRootCauseMsg(String msg){
        // Parsing runs only when both an opening and a closing anchor tag are present; otherwise
        // msg is returned unchanged.
        if (msg.indexOf("<a") != -1 && msg.indexOf("</a>") != -1) {
            // The non-greedy group takes one anchor at a time. Without DOTALL, an anchor that
            // spans a line break does not match.
            Pattern pattern = Pattern.compile("<\\s*a[^>]*>(.*?)<\\s*/\\s*a>");
            Matcher matcher = pattern.matcher(msg);
            String viewmsg;
            String hreftag;
            String url;
            String searchstr;
            int searchstrindex;
            int endindex;
            // The matcher keeps scanning the original text while msg is rewritten, so each
            // replacement applies to the latest msg.
            while (matcher.find()) {
                url = matcher.group();
                searchstr = "target=_blank>";
                if(!url.contains(searchstr)){
                    // An anchor without "target=_blank>" is dropped only when ". " directly
                    // follows it; otherwise msg is left unchanged for that anchor.
                    msg = msg.replace(url+". ", "");
                    continue;
                }
                searchstrindex = url.indexOf(searchstr) + searchstr.length();
                endindex = url.indexOf("</a>");
                viewmsg = url.substring(searchstrindex, endindex);

                hreftag = url.substring(url.indexOf("<a"), searchstrindex);
                // Only these exact class/href prefixes are stripped. Example: <a
                // class='resourcename' href='/x y'target=_blank>View</a> becomes "View at /x%20y".
                hreftag = FormatUtil.findAndReplaceAll(hreftag, "<a class=\"resourcename\" href='", "");
                hreftag = FormatUtil.findAndReplaceAll(hreftag, "<a class='resourcename' href='", "");
                hreftag = FormatUtil.findAndReplaceAll(hreftag, "<a class='staticlinks-red' href='", "");
                hreftag = FormatUtil.findAndReplaceAll(hreftag, "<a class='staticlinks' class=\"resourcename\" href='", "");
                hreftag = FormatUtil.findAndReplaceAll(hreftag, "<a class='staticlinks' class='resourcename' href='", "");
                hreftag = FormatUtil.findAndReplaceAll(hreftag, "'target=_blank>", "");
                hreftag = FormatUtil.findAndReplaceAll(hreftag, "' target=_blank>", "");
                hreftag = hreftag.replace(" ","%20");
                msg = FormatUtil.findAndReplaceAll(msg, url, viewmsg + " at " + hreftag);
                // This cleanup runs only inside the loop, so it applies only after an anchor with
                // "target=_blank>" has been rewritten.
                msg = FormatUtil.findAndReplaceAll(msg, "<span></span>", "");
                msg = FormatUtil.findAndReplaceAll(msg, "<font color=red>", "");
                msg = FormatUtil.findAndReplaceAll(msg, "</font>", "");
                msg = FormatUtil.findAndReplaceAll(msg, "&nbsp;", " ");
                msg = FormatUtil.findAndReplaceAll(msg, "<span>", "");
                msg = FormatUtil.findAndReplaceAll(msg, "</a></span>", "");
            }
        }
        return msg;
     }

    /**
     *
     * @param resourceName name of the resource which the alert will be raised for
     * @param attributeName  name of the attribute which the alert will be raised for
     * @param attributeType type of the attribute, which the alert will be raised for
     * @param severity the severity of the alert which has to be raised
     * @return short message for alert raised
     */
    public static String getShortMessage(String resourceName,String attributeName,int attributeType,int severity) {
        // The attribute name is localised before it is placed in the text.
        attributeName=FormatUtil.getString(attributeName);
        String toReturn="";
        // Type 1 handles only severities 1 and 5. Any other type/severity pair returns an empty
        // string.
        if (attributeType==1) {
            if (severity==1) {
                toReturn = FaultUtil.getString("am.fault.action.shortmessage.monitordown", new Object[]{resourceName});
            }else if (severity == 5) {
                toReturn = FaultUtil.getString("am.fault.action.shortmessage.monitorup", new Object[]{resourceName});
            }
        }else if (attributeType==2) {
            if (severity==1) {
                toReturn = FaultUtil.getString("am.fault.action.shortmessage.healthcritical", new Object[]{resourceName});
            }else if (severity==4) {
                toReturn = FaultUtil.getString("am.fault.action.shortmessage.healthwarning", new Object[]{resourceName});
            }
            else if (severity==5) {
                toReturn = FaultUtil.getString("am.fault.action.shortmessage.healthclear", new Object[]{resourceName});
            }
        }else{
         if (severity==1)
            toReturn = FaultUtil.getString("am.fault.action.shortmessage.attributecritical",  new Object[]{attributeName,resourceName});
        else if (severity==4)
            toReturn = FaultUtil.getString("am.fault.action.shortmessage.attributewarning",  new Object[]{attributeName,resourceName});
        else if (severity==5)
            toReturn = FaultUtil.getString("am.fault.action.shortmessage.attributeclear",  new Object[]{attributeName,resourceName});

       }
        return toReturn;
    }
    /*Utility Method for Replacing <br> with \n*/
    public static String replaceBr(String withBr){
    		// List tags are removed before every "<br>" becomes a newline.
    		withBr=FormatUtil.removeListTags(withBr);
    		withBr=FormatUtil.replaceStringBySpecifiedString(withBr, "<br>","\n", 0);
    		return withBr;
    }
    
    private static String getRCAMessage(String message){
        String halfmessage = FormatUtil.getTruncatedAlertMessage(message);
        String setAsClearMsg = FormatUtil.getString(  "am.fault.alertcleared.message");
            if(setAsClearMsg.indexOf("{")!=-1)
                setAsClearMsg = setAsClearMsg.substring(0,setAsClearMsg.indexOf("{"));

        // A cleared alert's short message is its whole RCA text.
        if(halfmessage.startsWith(setAsClearMsg))
        {
            return halfmessage;
        }

        int startAfterDot = halfmessage.length()+1;
        String rcaMessage = message;
        // Root cause is the text after the first "<br>" found past the short message.
        if(message.indexOf("<br>") != -1)
        {
            //rootcause message
            int startIndex = message.indexOf("<br>",startAfterDot)+4;
            rcaMessage = message.substring(startIndex,message.length());
        }
        return rcaMessage;
    }
    
    private static String getRCAMessagePlainText(String message){
    	// Plain text of the RCA part of a message, with HTML tags removed
    	String rcaMessagePlainText=null;
    	// Japanese installs parse the whole message; others parse only the RCA part. Tags are
    	// stripped afterwards in both cases.
    	if (FormatUtil.isJapanInstallation()) {
        	rcaMessagePlainText = parseRootCauseMsg(message);
    	} else {
        	rcaMessagePlainText = parseRootCauseMsg(getRCAMessage(message));
    	}
    	
    	rcaMessagePlainText = FormatUtil.findAndReplaceHTMLTags(rcaMessagePlainText);
    	return rcaMessagePlainText;
    }

    public static Hashtable sendGateWaySMS(int actionID, String message) {
        Hashtable result = new Hashtable();

		// Starts with an empty result and no execution details.
		return  sendGateWaySMS(actionID, message, result, new Properties());
    }
    
    private static Hashtable<String, String> sendGateWaySMS(int actionID, String shortmsg, Hashtable result, Properties actionExecutionDetails) {
		// -1 is passed as the default for the extra argument.
		return sendGateWaySMS(actionID, shortmsg, result, -1, actionExecutionDetails);
	}
}
