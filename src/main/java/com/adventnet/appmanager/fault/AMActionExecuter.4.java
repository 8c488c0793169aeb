package com.adventnet.appmanager.fault;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.debug.DebugStorageFramework;
import com.me.apm.fault.actions.util.ActionsUtil;

import jakarta.mail.Address;
import jakarta.mail.AuthenticationFailedException;
import jakarta.mail.MessagingException;
import jakarta.mail.SendFailedException;

import java.io.File;
import java.io.IOException;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringEscapeUtils;

public class AMActionExecuter
{

    /**
     * Sends one mail for every AM_EMAILACTION id in actionID, a comma-separated list placed inside
     * the IN clause. Sender, subject, body, format and append flag come from the first row; later
     * rows only add recipients. The same result table is returned with "success" set and, on
     * failure, "message".
     */
    public static Hashtable sendConsolidatedEMail(String actionID, String message, Hashtable result, String htmlMessage, String shortMessage, HashMap servergraph) throws SQLException,Exception
    {
        String query = "select FROMADDRESS frmaddr, TOADDRESS toaddr, SUBJECT subj, MESSAGE mess, MAILFORMAT mailfmt, APPENDMESSAGE appendmsg from AM_EMAILACTION where ID in ("+actionID+")";
        //query for a resultset.   
        ResultSet res1 = AMConnectionPool.executeQueryStmt(query);
        String fromAddress="";
        String toAddress="";
        String subject="";
        int mailformat = 0;
        boolean appendmessage = false;
        String mess = "";
        String htmlMess = ""; 
        String ccAddress = "";
        if (res1.next()) {
            fromAddress = res1.getString("frmaddr");
            toAddress = res1.getString("toaddr");
            subject = res1.getString("subj");
            mailformat = res1.getInt("mailfmt");
            appendmessage = res1.getBoolean("appendmsg");
            mess = res1.getString("mess");
            htmlMess = res1.getString("mess");
        }
        // The query has no ORDER BY, so the row that supplies sender and subject is whichever the
        // database returns first.
        while (res1.next()) {
            toAddress = toAddress+","+res1.getString("toaddr");
        }
        // The short message is added to the subject only when the action's append flag is set.
        if (shortMessage!=null) {
            if (appendmessage) {
                subject = subject+" - "+shortMessage;
            }
        }
        AMLog.logActionInfo("FAULT -->Sending Consolidated Mail");
        if(appendmessage)
        {
            if (htmlMessage != null) {
                // The configured text replaces ~userinfo~ in the caller's HTML template. The
                // second pass writes " - Not Provided - " over any ~userinfo~ still left after the
                // first.
                htmlMess = FormatUtil.findReplace(htmlMessage,"~userinfo~",mess);
                htmlMess = FormatUtil.findReplace(htmlMess,"~userinfo~"," - Not Provided - ");
            }
            if (message != null) {
                // The plain-text body gets no " - Not Provided - " pass, unlike the HTML body.
                mess = FormatUtil.findReplace(message,"~userinfo~",mess);
            }
        }
        // Dollar tags are expanded after the ~userinfo~ step, so tags inside the configured
        // message text are expanded too.
        if ( result.get("replacevalues") != null)
        {
            mess = FaultUtil.replaceAllDollarTags(mess, (HashMap)result.get("replacevalues"));
            htmlMess = FaultUtil.replaceAllDollarTags(htmlMess, (HashMap)result.get("replacevalues"));
            subject = FaultUtil.replaceAllDollarTags(subject, (HashMap)result.get("replacevalues"));
        }
        String returnVal               = null;
        SmtpMailer mailer       = null;
        try{
                mailer = new SmtpMailer(fromAddress, toAddress, ccAddress, subject);
                if(servergraph != null)
                {
                    // The overload taking servergraph is used only when a graph map is given.
                    returnVal = mailer.sendMessage(mess,null,true,htmlMess,mailformat,null,null,servergraph); 
                }
                else
                {
                    returnVal = mailer.sendMessage(mess,null,true,htmlMess,mailformat,null);
                }
                // A null return from the mailer means the mail was sent; any other value is the
                // error text shown to the user.
                if (returnVal==null) {
                    result.put("success","true");
                }
                else {
                    result.put("success","false");
                    result.put("message",returnVal);
                }
            }
            catch (IOException ioex) {
                result.put("success","false");
                result.put("message",ioex.getMessage());
            }
            catch (MessagingException mex) {
                result.put("success","false");
                mex.printStackTrace();
                Exception ex = mex;
                // Walks the getNextException chain. Each matching link overwrites "message", so
                // the last match in the chain decides the text.
                do {
                    if(ex instanceof SendFailedException) { 
                        SendFailedException  sfex   = (SendFailedException)ex; 
                        Address[]            invalid = sfex.getInvalidAddresses(); 
                        if (invalid != null) { 
                            AMLog.logActionInfo("MAIL : Invalid Addresses ... ");
                            if (invalid != null) { 
                                for (int i=0; i < invalid.length; i++) {  
                                    AMLog.logActionInfo("MAIL : Invalid addresses are ... "+invalid[i]);
                                    result.put("message",FormatUtil.getString("am.webclient.testaction.frommailinvalid"));//NO I18N
                                }
                            } 
                        } 
                        Address[]  validUnsent  = sfex.getValidUnsentAddresses(); 
                        if (validUnsent != null) { 
                            AMLog.logActionInfo("MAIL :  Valid Unsent Addresses");
                            if (validUnsent != null) { 
                                for (int i=0; i < validUnsent.length; i++) { 
                                    AMLog.logActionInfo("MAIL Unsent Addresses are ..."+validUnsent[i]);
                                    result.put("message",FormatUtil.getString("am.webclient.testaction.mailunsent")+validUnsent[i]);//NO I18N         
                                } 
                            } 
                        } 
                        Address[]  validSent    = sfex.getValidSentAddresses(); 
                        if (validSent != null) { 
                            AMLog.logActionInfo("MAIL : Valid Sent Addresses");
                            if (validSent != null) { 
                                for (int i=0; i < validSent.length; i++) {
                                    AMLog.logActionInfo("MAIL : Valid Sent addresses are..."+validSent[i]);
                                    result.put("message",FormatUtil.getString("am.webclient.testaction.mailunsent")+validUnsent[i]);//NO I18N         
                                } 
                            } 
                        } 
                    } 
                    else if (ex instanceof AuthenticationFailedException) {
                        AMLog.logActionInfo("MAIL : Authentication failed in SMTP server");
                        result.put("message",FormatUtil.getString("am.webclient.testaction.mailauthfailed"));        
                    }
                    else if (ex instanceof UnknownHostException) {
                        AMLog.logActionInfo("MAIL : SMTP Server specifed in Admin --> Configure Mail Server is not available");
                        result.put("message",FormatUtil.getString("am.webclient.testaction.mailsmtpna"));   
                    }
                    else if (ex instanceof ConnectException) {
                        AMLog.logActionInfo("MAIL : Invalid Port specified in Admin --> Configure Mail Server. Please provide the correct port number where your SMTP server is running");
                        result.put("message",FormatUtil.getString("am.webclient.testaction.invalidsmtp"));                 
                    }
                    else if (ex instanceof NoRouteToHostException || ex instanceof SocketException) {
                        AMLog.logActionInfo("MAIL : SMTP Server specifed in Admin --> Configure Mail Server is not reachable");
                        result.put("message",FormatUtil.getString("am.webclient.testaction.mailsmtpnotreachable"));   //NO I18N       
                    }
                } while ((ex = ((MessagingException) ex).getNextException( )) != null);  
            }
            finally{
                // Runs on every path. A failure while closing the mailer is only printed, so it
                // never changes the result.
                AMConnectionPool.closeResultSet(res1);
               try{
                  if(mailer!=null)
                     mailer.close();
               }
               catch(Exception e){
                  e.printStackTrace();
               }
            }       
        return result;
    }
    
    /**
     * Sending SMS
     */
    
    private static Hashtable sendSMS(int actionID, String message, Hashtable result, Properties actionExecutionDetails) throws SQLException,Exception
    {
        // Only the first AM_SMSACTION row for the id is used, and APPENDMESSAGE counts as set only
        // when it equals 1.
        String query = "select FROMADDRESS frmaddr, TOADDRESS toaddr, MESSAGE mess, APPENDMESSAGE appendmsg from AM_SMSACTION where ID="+actionID;
        //query for a resultset.   
        ResultSet res2 = null;
        try{
            res2 = AMConnectionPool.executeQueryStmt(query);
            if(res2.next())
            {
                String fromAddress = res2.getString("frmaddr");
                String toAddress = res2.getString("toaddr");
                String msg = res2.getString("mess");
                boolean appendmessage = res2.getInt("appendmsg")==1?true:false;
                if(message!=null)
                {
                    if (appendmessage) {
                        // The alert text is added after a newline, below the configured SMS text.
                        msg = msg+"\n"+message;
                    }
                }
                AMLog.logActionInfo("FAULT -->Sending SMS");
                String smsMailServerId =  DBUtil.getGlobalConfigValue("SMSMailServer");

            // Fall back to mail server id 1 when no SMS mail server is configured.
            if("".equals(smsMailServerId))
            {
                smsMailServerId = "1";
            }

            SmtpMailer mailer = new SmtpMailer(fromAddress, toAddress, "", "", Integer.parseInt(smsMailServerId), false);
                String returnVal = null;
                if ( result.get("replacevalues") != null)
                {
                    msg = FaultUtil.replaceAllDollarTags(msg, (HashMap)result.get("replacevalues"));
                }
                // Entities are decoded after dollar-tag replacement, so entities in the
                // substituted values are also turned into plain characters for the SMS.
                msg = StringEscapeUtils.unescapeHtml4(msg);
                // These details are stored before sending so the execution record has sender,
                // recipients and text even when sending fails.
                actionExecutionDetails.setProperty("FROMADDRESS", fromAddress);
                actionExecutionDetails.setProperty("TOADDRESS", toAddress);
                actionExecutionDetails.setProperty("MESSAGE", msg);
                try {
                    returnVal = mailer.sendSMSMessage(msg,null,null);
                    if (returnVal==null) {
                        result.put("success","true");
                        actionExecutionDetails.setProperty("STATUS", "true");
                    } else {
                        result.put("success","false");
                        result.put("message",returnVal);
                        actionExecutionDetails.setProperty("STATUS", "false");
                        actionExecutionDetails.setProperty("STATUSMESSAGE", returnVal);
                    }
                } catch (IOException ioex) {
                    result.put("success","false");
                    result.put("message",ioex.getMessage());
                    actionExecutionDetails.setProperty("STATUS", "false");
                    actionExecutionDetails.setProperty("STATUSMESSAGE", ioex.getMessage());
                } catch (MessagingException mex) {
                    result.put("success","false");
                    actionExecutionDetails.setProperty("STATUS", "false");
                    mex.printStackTrace();
                    Exception ex = mex;
                    do {
                        if(ex instanceof SendFailedException) { 
                            SendFailedException  sfex   = (SendFailedException)ex; 
                            Address[]            invalid = sfex.getInvalidAddresses(); 
                            if (invalid != null) { 
                                AMLog.logActionInfo("MAIL : Invalid Addresses ... ");
                                if (invalid != null) { 
                                    for (int i=0; i < invalid.length; i++) {  
                                        AMLog.logActionInfo("MAIL : Invalid addresses are ... "+invalid[i]);
                                        result.put("message",FormatUtil.getString("am.webclient.testaction.mailinvalid")+invalid[i]);   
                                        actionExecutionDetails.setProperty("STATUSMESSAGE",FormatUtil.getString("am.webclient.testaction.mailinvalid")+invalid[i]);
                                    }
                                } 
                            } 
                            Address[]  validUnsent  = sfex.getValidUnsentAddresses(); 
                            if (validUnsent != null) { 
                                AMLog.logActionInfo("MAIL :  Valid Unsent Addresses");
                                if (validUnsent != null) { 
                                    for (int i=0; i < validUnsent.length; i++) { 
                                        AMLog.logActionInfo("MAIL Unsent Addresses are ..."+validUnsent[i]);
                                        result.put("message",FormatUtil.getString("am.webclient.testaction.mailunsent")+validUnsent[i]);   
                                        actionExecutionDetails.setProperty("STATUSMESSAGE",FormatUtil.getString("am.webclient.testaction.mailunsent")+validUnsent[i]);
                                    } 
                                } 
                            } 
                            Address[]  validSent    = sfex.getValidSentAddresses(); 
                            if (validSent != null) { 
                                AMLog.logActionInfo("MAIL : Valid Sent Addresses");
                                if (validSent != null) { 
                                    for (int i=0; i < validSent.length; i++) {
                                        AMLog.logActionInfo("MAIL : Valid Sent addresses are..."+validSent[i]);
                                        result.put("message",FormatUtil.getString("am.webclient.testaction.mailunsent")+validUnsent[i]);   
                                        actionExecutionDetails.setProperty("STATUSMESSAGE",FormatUtil.getString("am.webclient.testaction.mailunsent")+validUnsent[i]);
                                    } 
                                } 
                            } 
                        } 
                        else if(ex instanceof AuthenticationFailedException) {
                            AMLog.logActionInfo("MAIL : Authentication failed in SMTP server");
                            result.put("message",FormatUtil.getString("am.webclient.testaction.mailauthfailed")); 
                            actionExecutionDetails.setProperty("STATUSMESSAGE",FormatUtil.getString("am.webclient.testaction.mailauthfailed"));
                        }
                        else if (ex instanceof UnknownHostException) {
                            AMLog.logActionInfo("MAIL : SMTP Server specifed in Admin --> Configure Mail Server is not available");
                            result.put("message",FormatUtil.getString("am.webclient.testaction.mailsmtpna"));  
                            actionExecutionDetails.setProperty("STATUSMESSAGE",FormatUtil.getString("am.webclient.testaction.mailsmtpna"));
                        }
                        else if(ex instanceof ConnectException) {
                            AMLog.logActionInfo("MAIL : Invalid Port specified in Admin --> Configure Mail Server. Please provide the correct port number where your SMTP server is running");
                            result.put("message",FormatUtil.getString("am.webclient.testaction.invalidsmtp")); 
                            actionExecutionDetails.setProperty("STATUSMESSAGE",FormatUtil.getString("am.webclient.testaction.invalidsmtp"));
                        }
                        else if (ex instanceof NoRouteToHostException || ex instanceof SocketException) {
                            AMLog.logActionInfo("MAIL : SMTP Server specifed in Admin --> Configure Mail Server is not reachable");
                            result.put("message",FormatUtil.getString("am.webclient.testaction.mailsmtpnotreachable"));
                            actionExecutionDetails.setProperty("STATUSMESSAGE",FormatUtil.getString("am.webclient.testaction.mailsmtpnotreachable"));
                        }
                    }while ((ex = ((MessagingException) ex).getNextException()) != null);
                }
                mailer.close();
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        finally{
            AMConnectionPool.closeResultSet(res2);
            // One record is written per comma-separated recipient. Each record uses
            // actionExecutionDetails as its defaults and overrides only TOADDRESS.
            String tomailAddrs [] = actionExecutionDetails.getProperty("TOADDRESS").split(",");
            List<Properties> actionDetails = new ArrayList<Properties>();
            for(int i = 0 ; i < tomailAddrs.length; i++){
                actionDetails.add(new Properties(actionExecutionDetails));
                actionDetails.get(i).setProperty("TOADDRESS", tomailAddrs[i]);
            }
            ActionsUtil.addTriggeredActionDetails(actionDetails, ActionsUtil.ACTION_TYPE_MODULE.AM_EMAIL_ACTION_EXECUTION);
        }
    return result;
    }
    
    /**
     * Collects existing debug files linked from a message. fileType is both the split pattern and
     * the suffix added back, and String.split treats it as a regular expression, so a dot in it
     * matches any character.
     */
    private static ArrayList<String> getAllDebugFileLink(String message, String debugInfoPath, String fileType) {
		ArrayList<String> filesList = new ArrayList<String>();
		try {
			String[] messageArr = message.split(fileType);
			for (String eachItem : messageArr) {
				try {
					if (eachItem.contains(debugInfoPath)) {
						// Keeps the text from the debug info path to the end of the piece. For
						// example, a piece ending in "/debug/a%20b" becomes "/debug/a b" after
						// decoding, and then rootdir + "/debug/a b" + fileType.
						String path = eachItem.substring(eachItem.indexOf(debugInfoPath));
						if (path != null) {
							if(System.getProperty("os.name").toLowerCase().contains("windows")){
	        					 path = path.replace("/","\\");
	        				}
							// Decoding happens before the canonical-path check, so the folder test
							// sees the decoded name.
							path = java.net.URLDecoder.decode(path, "UTF-8");
							File htmlFile = new File(System.getProperty("webnms.rootdir") + path + fileType);
							// A file is kept only if its canonical path is under the debug info
							// folder, it exists, and it is not already listed.
							if ((htmlFile.getCanonicalPath().startsWith(AMSecurityUtil.AMFolders.DEBUG_INFO_FOLDER.getCanonicalPath())) && htmlFile.exists() && (!filesList.contains(htmlFile.getAbsolutePath()))) {
								filesList.add(htmlFile.getAbsolutePath());
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return filesList;
	}
    
    /**
     * Writes each debug page referenced by key in the message to a new HTML file under the debug
     * info folder and returns the absolute paths. A key that does not fit in an int throws in the
     * scan loop, and the outer catch then returns an empty list.
     */
    private static ArrayList<String> getAllDebugFileLinkFromDB(String message) {
        ArrayList<String> filesList = new ArrayList<String>();
        try {
            java.util.regex.Matcher matcher = DB_DEBUG_LINK_PATTERN.matcher(message);
            // The set keeps each key once, even when a link appears several times in the message.
            java.util.Set<Integer> debugKeys = new java.util.HashSet<>();
            while (matcher.find()) {
                debugKeys.add(Integer.parseInt(matcher.group(1)));
            }
            // The timestamp has an unpadded day, hyphen separators and milliseconds, so names from
            // the same run differ only when the calls are a millisecond apart.
            java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat("d-MM-yyyy-HH-mm-ss-SSS", java.util.Locale.getDefault());
            for (int debugKey : debugKeys) {
                try {
                    String[] contentWithType = DebugStorageFramework.getRenderedContentWithType(debugKey);
                    // The content must be at index 0 and the module type at index 1; anything
                    // shorter or without content is skipped.
                    if (contentWithType == null || contentWithType.length < 2 || contentWithType[0] == null) {
                        AMLog.logActionInfo("FAULT --> No debug info found in the database for the key : " + debugKey);
                        continue;
                    }
                    // Characters other than letters, digits, "_" and "-" become "_", because the
                    // type is used as both the subfolder and part of the name. For example, "MS
                    // SQL" becomes "MS_SQL". A missing or empty type becomes "Server".
                    String moduleType = contentWithType[1] != null && !contentWithType[1].isEmpty() ? contentWithType[1].replaceAll("[^a-zA-Z0-9_-]", "_") : "Server";
                    String baseName = "DebugInfo_"+moduleType+"_" + sdf.format(new Date());
                    File htmlFile = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.DEBUG_INFO_FOLDER, moduleType + File.separator + baseName + ".html");
                    int sequence = 1;
                    // Appends -1, -2 and so on while the name exists on disk or was already chosen
                    // in this call. Two keys handled within the same millisecond would otherwise
                    // get the same name.
                    while (filesList.contains(htmlFile.getAbsolutePath()) || htmlFile.exists()) {
                        htmlFile = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.DEBUG_INFO_FOLDER, moduleType + File.separator + baseName + "-" + sequence++ + ".html");
                    }
                    if (htmlFile.getParentFile() != null && !htmlFile.getParentFile().exists()) {
                        htmlFile.getParentFile().mkdirs();
                    }
                    // The page is written as UTF-8 to a name chosen so that it did not exist yet.
                    java.nio.file.Files.write(htmlFile.toPath(), contentWithType[0].getBytes(java.nio.charset.StandardCharsets.UTF_8));
                    filesList.add(htmlFile.getAbsolutePath());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return filesList;
    }
    /**
     * Matches both a raw "&key=" and the HTML-escaped "&amp;key=", and captures the numeric key.
     */
    private static final java.util.regex.Pattern DB_DEBUG_LINK_PATTERN = Pattern.compile("DebugInfo\\.do\\?method=viewResponse&(?:amp;)?key=(\\d+)");
    
    /**
     * Delegates with null for the two extra arguments of the four-argument overload.
     */
    private static Hashtable executeProgram(int actionID, Hashtable result) throws SQLException,Exception {
       return executeProgram(actionID, null, result, null);
	
    }
    
}
