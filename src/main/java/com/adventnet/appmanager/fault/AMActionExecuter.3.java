package com.adventnet.appmanager.fault;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.dbcache.AMCacheHandler;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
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
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.lang3.StringEscapeUtils;

public class AMActionExecuter {

    /**
     * Returns whether the action may run now according to its business hour mapping. An action
     * with no mapping always runs. Any error, including a null SELECTEDDAYS, leaves the result
     * false.
     */
    public static boolean checkActionExecutionWithBusinessHour (int actionID ){
		boolean toRet = false;
		
		Date currentDate = new Date();
		// getDay gives 0 for Sunday through 6 for Saturday in local time, which matches the cases
		// below.
		int day = currentDate.getDay();
		
		String startHourColumnName = null;
		String endHourColumnName = null;
		
		String startMinuteColumnName = null;
		String endMinuteColumnName = null;
		
		String selectedDay = null;
		switch(day){
			case 0:
				startHourColumnName = "SUNDAYSTARTTIME";
				endHourColumnName = "SUNDAYENDTIME";
				
				startMinuteColumnName = "SUNDAYSTARTMINUTE";
				endMinuteColumnName = "SUNDAYENDMINUTE";
				
				selectedDay = "Sunday";
				break;
			case 1:
				startHourColumnName = "MONDAYSTARTTIME";
				endHourColumnName = "MONDAYENDTIME";
				
				startMinuteColumnName = "MONDAYSTARTMINUTE";
				endMinuteColumnName = "MONDAYENDMINUTE";
				
				selectedDay = "Monday";
				break;
			case 2:
				startHourColumnName = "TUESDAYSTARTTIME";
				endHourColumnName = "TUESDAYENDTIME";
				
				startMinuteColumnName = "TUESDAYSTARTMINUTE";
				endMinuteColumnName = "TUESDAYENDMINUTE";
				
				selectedDay = "Tuesday";
				break;
			case 3:
				startHourColumnName = "WEDNESDAYSTARTTIME";
				endHourColumnName = "WEDNESDAYENDTIME";
				
				startMinuteColumnName = "WEDNESDAYSTARTMINUTE";
				endMinuteColumnName = "WEDNESDAYENDMINUTE";
				
				selectedDay = "Wednesday";
				break;
			case 4:
				startHourColumnName = "THURSDAYSTARTTIME";
				endHourColumnName = "THURSDAYENDTIME";
				
				startMinuteColumnName = "THURSDAYSTARTMINUTE";
				endMinuteColumnName = "THURSDAYENDMINUTE";
				
				selectedDay = "Thursday";
				break;
			case 5:
				startHourColumnName = "FRIDAYSTARTTIME";
				endHourColumnName = "FRIDAYENDTIME";
				
				startMinuteColumnName = "FRIDAYSTARTMINUTE";
				endMinuteColumnName = "FRIDAYENDMINUTE";
				
				selectedDay = "Friday";
				break;
			case 6:
				startHourColumnName = "SATURDAYSTARTTIME";
				endHourColumnName = "SATURDAYENDTIME";
				
				startMinuteColumnName = "SATURDAYSTARTMINUTE";
				endMinuteColumnName = "SATURDAYENDMINUTE";
				
				selectedDay = "Saturday";
				break;
				
		}
		ResultSet rs = null;
		String query ="SELECT "+startHourColumnName+","+endHourColumnName+","+startMinuteColumnName+","+endMinuteColumnName+",SELECTEDDAYS, AM_ACTION_BUSINESSHOURMAPPER.TYPE FROM AM_BUSINESSHOURSDETAILS,AM_ACTION_BUSINESSHOURMAPPER where AM_BUSINESSHOURSDETAILS.ID=AM_ACTION_BUSINESSHOURMAPPER.BUSINESSHOURID AND AM_ACTION_BUSINESSHOURMAPPER.ACTIONID='"+actionID+"'";
		try{
			AMConnectionPool.getInstance();
			rs = AMConnectionPool.executeQueryStmt(query);
			// Only the first mapping row is considered.
			if(rs.next()) {
				int startHour = rs.getInt(1);
				int endHour = rs.getInt(2);
				int startMinute = rs.getInt(3);
				int endMinute = rs.getInt(4);
				String tempSelectedStr = rs.getString(5);
				boolean executeDuringBH = rs.getBoolean(6);
					
				// The day name is matched as a substring of SELECTEDDAYS.
				if(tempSelectedStr.indexOf(selectedDay) != -1){
					boolean isValidBH = checkTimeWithinBusinessHour(startHour, startMinute, endHour, endMinute);
					// TYPE false means run only outside business hours, and TYPE true means run
					// only inside them.
					if(!executeDuringBH){//Do Not execute during business hour
						toRet = !isValidBH;
					}else{
						toRet = isValidBH;
					}
				}else{//Selected day is not equals to current day
					// On a day that is not selected there are no business hours, so only the
					// "outside hours" type runs.
					if(!executeDuringBH){//Do Not execute during business hour
						toRet = true;
					}else{
						toRet = false;
					}
					
				}
			}
			else{
				//Business hours not added for the actionID.
				toRet = true;
			}
		}
		catch(Exception e){
			AMLog.logActionInfo("Error occured while checking the action to be executed in the business hour.\nError Message:"+e.getMessage());
		}
		finally{
			try{
				if(rs != null){
					rs.close();
				}
			}catch(Exception e){
				AMLog.logActionInfo("Error occured while closing the resultset when checking the action to be executed in the business hour.\nError Message:"+e.getMessage());
			}
		}
		return toRet;
	}
	
    
    /**
     * Returns true when no cached details exist for the ID. A non-numeric cached value throws
     * NumberFormatException to the caller.
     */
    public static boolean checkTimeWithinBusinessHour(long businessHourId) {
        HashMap<String,String> timedetails = AMCacheHandler.getBusinessHourDetails(businessHourId);
        if(timedetails == null) {
            AMLog.debug("No cache data available for BusinessHour details with ID ==> "+businessHourId);
            return true;
        }
        AMLog.logActionInfo("AMActionExecutor: checkTimeWithinBusinessHour :: Business hour details : "+timedetails.toString());
        int startHour = Integer.parseInt(timedetails.get("startHour"));
        int endHour = Integer.parseInt(timedetails.get("endHour"));
        int startMinute = Integer.parseInt(timedetails.get("startMinute"));
        int endMinute = Integer.parseInt(timedetails.get("endMinute"));
        return checkTimeWithinBusinessHour(startHour,startMinute,endHour,endMinute);
    }
	/**
	 * Compares now with today's start and end times in local time. Both bounds are exclusive, e.g.
	 * for 9:00 to 17:30, 12:15 is within but 9:00 exactly is not. If the end is not after the
	 * start, the result is always false.
	 */
	public static boolean checkTimeWithinBusinessHour(int startHour, int startMinute, int endHour, int endMinute){
		Date startDate = new Date();
		startDate.setHours(startHour);
		startDate.setMinutes(startMinute);
		startDate.setSeconds(0);
		Date endDate = new Date();
		endDate.setHours(endHour);
		endDate.setMinutes(endMinute);
		endDate.setSeconds(0);
		
		
		long startTime = startDate.getTime();
		long endTime = endDate.getTime();
		long currentTime = System.currentTimeMillis();
		
		if(currentTime > startTime && currentTime < endTime){
			return true;
		}else{
			return false;
		}
		
	}

    /**
     * Sends with empty execution details and no attachments.
     */
    public static Hashtable sendEMail(int actionID, String message, Hashtable result, String htmlMessage, String shortMessage, HashMap servergraph) throws SQLException, Exception {
        return sendEMail(actionID, message, result, htmlMessage, shortMessage, servergraph, new Properties());
    }

    public static Hashtable sendEMail(int actionID, String message, Hashtable result, String htmlMessage, String shortMessage, HashMap servergraph, Properties actionExecutionDetails) throws SQLException, Exception {
        return sendEMail(actionID, message, result, htmlMessage, shortMessage, servergraph, null, null, actionExecutionDetails);
    }
    
    /**
     * Sends the email configured for actionID and writes "success" and "message" into result,
     * which is returned. Mail errors are reported in result rather than thrown. Per-recipient
     * execution details are always recorded.
     */
    public static Hashtable sendEMail(int actionID, String message, Hashtable result, String htmlMessage, String shortMessage, HashMap servergraph, ArrayList<String> fileList, HashMap<String,String> fileVsName, Properties actionExecution) throws SQLException, Exception {
        // The caller's Properties become defaults of a new object. setProperty calls here do not
        // modify the caller's object, but getProperty still falls back to it.
        Properties actionExecutionDetails = new Properties(actionExecution);
        String fromAddress = null;
	String toAddress = null;
	String subject = null;
	String mess = null;
	String ccAddress = "";
	String query = "select FROMADDRESS frmaddr, TOADDRESS toaddr, SUBJECT subj, MESSAGE mess, MAILFORMAT mailfmt, APPENDMESSAGE appendmsg from AM_EMAILACTION where ID="+actionID;
	ResultSet res1 = null;
	try{
		res1 = AMConnectionPool.executeQueryStmt(query);
                
                // This guarantees a non-null list for the addAll and isEmpty calls and for the
                // finally block.
                if(fileList == null){
                    fileList = new ArrayList<>();
                }
		if(res1.next()){
			fromAddress = res1.getString("frmaddr"); //No I18N
			toAddress = res1.getString("toaddr");//No I18N
			subject = res1.getString("subj");//No I18N
                        int mailformat = res1.getInt("mailfmt");//No I18N
                        boolean appendmessage = res1.getBoolean("appendmsg");//No I18N
                                
                        // For example, subject "Alert" with short message "CPU high" becomes
                        // "Alert - CPU high".
                        if(shortMessage != null) {
                            if(appendmessage){
                            //If appendmessage set, Subject should be appended with the short message
                                subject=subject+" - "+shortMessage;
                            }
                        }
                        mess = res1.getString("mess");//No I18N
                        
			AMLog.logActionInfo("FAULT -->Sending Mail");
					// The HTML body defaults to the stored message. It becomes the caller's
					// htmlMessage only when appendmessage is set and htmlMessage is non-null.
					String htmlMess = res1.getString("mess");//No I18N
					if(appendmessage) {
						if(message != null){
							// The caller's message acts as the template, and the stored message is
							// inserted at ~userinfo~. Without appendmessage the caller's message
							// is not used.
							mess=FormatUtil.findReplace(message,"~userinfo~", mess);
						}
						if(htmlMessage != null){
							htmlMess=FormatUtil.findReplace(htmlMessage,"~userinfo~",res1.getString("mess"));
							// Any ~userinfo~ still present after the first replacement becomes " -
							// Not Provided - ".
							htmlMess=FormatUtil.findReplace(htmlMess,"~userinfo~"," - Not Provided - ");
						}
						
					}
					if(result.get("replacevalues")!= null){
						mess = FaultUtil.replaceAllDollarTags(mess,(HashMap)result.get("replacevalues"));
						htmlMess = FaultUtil.replaceAllDollarTags(htmlMess,(HashMap)result.get("replacevalues"));
						subject = FaultUtil.replaceAllDollarTags(subject,(HashMap)result.get("replacevalues"));
                                                
                                                // Recipient tags are replaced only when this global
                                                // setting is on and replacevalues were given.
                                                if(DBUtil.getGlobalConfigValueAsBooleanFromDB("am.replace.toaddress.emailaction") && toAddress.contains("$CUSTOM_")){
                                                    AMLog.logActionInfo("To be replaced TOADDRESS value -->"+toAddress);
                                                    toAddress = FaultUtil.replaceAllDollarTags(toAddress,(HashMap)result.get("replacevalues"));
                                                    AMLog.logActionInfo("Replaced TOADDRESS value -->"+toAddress);
                                                }                                      
					}
                                        ArrayList<String> dbDebugTempFiles = new ArrayList<>();
                                        // If a $CUSTOM_ tag is still present, either because
                                        // replacement is disabled or because no replacevalues were
                                        // supplied, nothing is sent and the action is reported as
                                        // failed.
                                        if(!toAddress.contains("$CUSTOM_")){
					String debugFileURI = null;
                                                // When mailformat is 1 the text body is flattened.
                                                // Tags are stripped before entities are unescaped,
                                                // so escaped text such as &lt;b&gt; survives as a
                                                // literal "<b>" instead of being stripped.
                                                if(mailformat == 1){
                                                	mess = replaceBr(mess);
                                                	mess = FormatUtil.findAndReplaceHTMLTags(mess);
                                                        mess = StringEscapeUtils.unescapeHtml4(mess);
                                                        
                                                }
                                            if(mess != null)
                                            {
                                               if (mess.contains("/Debug-Info/"))
                                               {
                                                   for (String debugInfoPath : LEGACY_DEBUG_INFO_PATHS) {
                                                       fileList.addAll(getAllDebugFileLink(mess, debugInfoPath, ".html"));
                                                   }
                                               }
                                                if (mess.contains("DebugInfo.do"))
                                                {
                                                    // Files created from DebugInfo.do links are
                                                    // remembered separately because only these are
                                                    // deleted in the finally block below. Debug-Info
                                                    // links added above are left on disk.
                                                    dbDebugTempFiles = getAllDebugFileLinkFromDB(mess);
                                                    fileList.addAll(dbDebugTempFiles);
                                                }
                                            }
                                        
                                        // These are set only on the path that attempts to send.
                                        actionExecutionDetails.setProperty("FROMADDRESS", fromAddress);
                                        actionExecutionDetails.setProperty("TOADDRESS", toAddress);
                                        actionExecutionDetails.setProperty("MESSAGE", mess);
                                        
					String returnVal = null;
                                        SmtpMailer mailer = null;
					try {
						 mailer = new SmtpMailer(fromAddress ,  toAddress,  ccAddress,  subject);
                                                // This reads the caller's original Properties.
                                                // Without a MAPPINGID the mail is labelled as a test
                                                // email action.
                                                if(actionExecution.getProperty("MAPPINGID")== null)
                                                {
                                                    mailer.setModule("Test Email Action");
                                                }
                                                // This is set after the test label, so initiatedBy
                                                // wins when both apply.
                                                if(result.get("initiatedBy") != null)
                                                {
                                                    mailer.setModule((String) result.get("initiatedBy"));
                                                }
                                                
                                                String actionName = (String) result.get("actionName");
                                                if(actionName == null ){
                                                    // Fallback label, e.g. name "CPU Alert" and ID 12
                                                    // give "CPU Alert [ 12 ]".
                                                    actionName = result.get("name") + " [ "+actionID+" ]";
                                                }
                                                mailer.setModuleName(actionName);
						// With a servergraph, the collected fileList and fileVsName are not passed
						// to the mailer.
						if(servergraph != null) {
                                                    returnVal=mailer.sendMessage(mess,null,true,htmlMess,mailformat,null,null,servergraph);
						}else {
                                                   
                                                   if(!fileList.isEmpty()){
                                                        returnVal=mailer.sendMessage(mess,null,true,htmlMess,mailformat,null,fileList,fileVsName,null);
                                                     }else{
                                                      	returnVal=mailer.sendMessage(mess,null,true,htmlMess,mailformat,null);
                                                     }
						}
						
						// A null return from sendMessage means the mail was sent.
						if(returnVal == null) {
							result.put("success","true");//No I18N
                                                        actionExecutionDetails.setProperty("STATUS", "true");
							
							// Success through the secondary server raises a warning notification.
							// Success through the primary clears it.
							if(!mailer.getIsPrimaryServer()){
                                                // Sent through the secondary server, so raise a warning notification
								ActionsUtil.pushWarningMailServerNotification();
							} else {
								ActionsUtil.pushClearMailServerNotification();	
							}
							
						} else if(returnVal.contains("Mail Sent to Valid addresses ignoring Invalid addresses")){
                                                    result.put("success","true");
                                                    actionExecutionDetails.setProperty("STATUS", "true");
                                                    String invalidAddresses = "" ;
                                                    
                                                    int startIdx = returnVal.indexOf("[");
                                                    int endIdx = returnVal.indexOf("]");
                                                    if(startIdx != -1 && endIdx != -1 && endIdx > startIdx){
                                                         invalidAddresses =  returnVal.substring(startIdx + 1, endIdx);
                                                    }
                                                    AMLog.logActionInfo("MAIL : Mail sent to valid addresses. Invalid addresses ignored: "+invalidAddresses);
		
                                                    result.put("message",returnVal);
                                                    actionExecutionDetails.setProperty("STATUSMESSAGE",returnVal);
                                                    actionExecutionDetails.setProperty("invalidAddressList",invalidAddresses);
                                                }else{
                                                    result.put("success","false");
                                                    result.put("message",returnVal);
                                                    actionExecutionDetails.setProperty("STATUS", "false");
                                                    actionExecutionDetails.setProperty("STATUSMESSAGE", returnVal);
                                                }
                                        
					}catch (IOException ioex) {
                                                
						result.put("success","false");								
						result.put("message",ioex.getMessage());
                                                actionExecutionDetails.setProperty("STATUS", "false");
                                                actionExecutionDetails.put("STATUSMESSAGE", ioex.getMessage());
					} catch (MessagingException mex) {
                                           
						result.put("success","false");	
                                                actionExecutionDetails.setProperty("STATUS", "false");
						mex.printStackTrace();
						Exception ex = mex;
						// This checks every exception in the getNextException chain. Each matching
						// case overwrites "message" and STATUSMESSAGE, so the last match in the
						// chain is the one reported.
						do {
							if (ex instanceof SendFailedException) {
								SendFailedException sfex = (SendFailedException)ex;
								Address[] invalid = sfex.getInvalidAddresses();
								if (invalid != null) {
									AMLog.logActionInfo("MAIL : Invalid Addresses ... ");
									if (invalid != null) {
										// Each address overwrites the message, so only the last
										// invalid address is kept.
										for (int i = 0; i < invalid.length; i++) {
											AMLog.logActionInfo("MAIL : Invalid addresses are ... " + invalid[i]);
											result.put("message",FormatUtil.getString("am.webclient.testaction.frommailinvalid"));
                                                                                actionExecutionDetails.setProperty("STATUSMESSAGE",FormatUtil.getString("am.webclient.testaction.frommailinvalid"));
										}
									}
								}
								Address[] validUnsent = sfex.getValidUnsentAddresses();
								if (validUnsent != null) {
									AMLog.logActionInfo("MAIL :  Valid Unsent Addresses");
									if (validUnsent != null) {
										for (int i = 0; i < validUnsent.length; i++) {
											AMLog.logActionInfo("MAIL Unsent Addresses are ..." + validUnsent[i]);
											result.put("message",FormatUtil.getString("am.webclient.testaction.mailunsent")+validUnsent[i]);
                                                                                        actionExecutionDetails.setProperty("STATUSMESSAGE",FormatUtil.getString("am.webclient.testaction.mailunsent")+validUnsent[i]);
										}
									}
								}
								Address[] validSent = sfex.getValidSentAddresses();
								if (validSent != null) {
									AMLog.logActionInfo("MAIL : Valid Sent Addresses");
									if (validSent != null) {
										for (int i = 0; i < validSent.length; i++) {
											AMLog.logActionInfo("MAIL : Valid Sent addresses are..." + validSent[i]);
											result.put("message",FormatUtil.getString("am.webclient.testaction.mailunsent") + validSent[i]);
                                                                                         actionExecutionDetails.setProperty("STATUSMESSAGE",FormatUtil.getString("am.webclient.testaction.mailunsent") + validSent[i]);
										}
									}
								}
							}else if(ex instanceof AuthenticationFailedException){
								AMLog.logActionInfo("MAIL : Authentication failed in SMTP server");
								result.put("message",FormatUtil.getString("am.webclient.testaction.mailauthfailed"));
                                                                actionExecutionDetails.setProperty("STATUSMESSAGE",FormatUtil.getString("am.webclient.testaction.mailauthfailed"));
								ActionsUtil.pushCriticalMailServerNotification();
								
							}else if(ex instanceof UnknownHostException){
								AMLog.logActionInfo("MAIL : SMTP Server specifed in Admin --> Configure Mail Server is not available");
								result.put("message",FormatUtil.getString("am.webclient.testaction.mailsmtpna"));
                                                                actionExecutionDetails.setProperty("STATUSMESSAGE",FormatUtil.getString("am.webclient.testaction.mailsmtpna"));
								ActionsUtil.pushCriticalMailServerNotification();
								
								
							}else if(ex instanceof ConnectException){
								AMLog.logActionInfo("MAIL : Invalid Port specified in Admin --> Configure Mail Server. Please provide the correct port number where your SMTP server is running");
								result.put("message",FormatUtil.getString("am.webclient.testaction.invalidsmtp"));
                                                                 actionExecutionDetails.setProperty("STATUSMESSAGE",FormatUtil.getString("am.webclient.testaction.invalidsmtp"));
								ActionsUtil.pushCriticalMailServerNotification();
								
							}else if(ex instanceof NoRouteToHostException || ex instanceof SocketException){
								AMLog.logActionInfo("MAIL : SMTP Server specifed in Admin --> Configure Mail Server is not reachable");
								result.put("message",FormatUtil.getString("am.webclient.testaction.mailsmtpnotreachable"));
                                                                actionExecutionDetails.setProperty("STATUSMESSAGE",FormatUtil.getString("am.webclient.testaction.mailsmtpnotreachable"));
								ActionsUtil.pushCriticalMailServerNotification();
								
							}
						} while ((ex = ((MessagingException)ex).getNextException()) != null);
					}finally{
                                            // Deletion failures are logged per file, so one
                                            // failure does not stop the remaining deletions.
                                            for(int i=0;i<dbDebugTempFiles.size();i++)
                                            {
                                                String tempFilePath = dbDebugTempFiles.get(i);
                                                try{
                                                    // The path is resolved inside DEBUG_INFO_FOLDER
                                                    // before deleting.
                                                    File debugFile = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.DEBUG_INFO_FOLDER, tempFilePath,true);
                                                    if(!debugFile.delete()){
                                                        AMLog.logActionInfo("FAULT --> Unable to delete the temporary debug file : "+tempFilePath);
                                                    }
                                                }catch(Exception e){
                                                    AMLog.logActionInfo("FAULT --> Unable to delete the temporary debug file : "+tempFilePath+" : "+e.getMessage());
                                                }
                                            }
                                        }

					mailer.close();
				
			}else{
				AMLog.logActionInfo("Action not executed as it has invalid toAddress:"+toAddress);
				result.put("success","false");
				result.put("message","Action not executed as it has invalid toAddress");
			}
		}
		
	}catch(SQLException se){
		// Both exception types are rethrown unchanged. The finally block still closes the result
		// set and records the details.
		throw se;
	}catch(Exception e){
		throw e;
	}
 finally {
            AMConnectionPool.closeResultSet(res1);
        // This runs in finally, so attachment status and recipient rows are recorded even when the
        // query or send throws. If no email action row exists, or the TOADDRESS still holds
        // $CUSTOM_, TOADDRESS was never set and an empty list is passed.
        actionExecutionDetails.setProperty("HASATTACHMENT", String.valueOf(fileList != null && !fileList.isEmpty()));
            String toAddressValue = actionExecutionDetails.getProperty("TOADDRESS");
            String toAddresses[] = toAddressValue != null ? toAddressValue.split(",") : new String[0];
            List<Properties> actionDetails = new ArrayList<>();
            
            String invalidAddressStr = actionExecutionDetails.getProperty("invalidAddressList");
            Set<String> invalidAddressList = new HashSet<>();
            if (invalidAddressStr != null && !invalidAddressStr.isEmpty()) {
                // Trim and strip optional surrounding square brackets
                invalidAddressStr = invalidAddressStr.trim();
                if (invalidAddressStr.startsWith("[") && invalidAddressStr.endsWith("]")) {
                    invalidAddressStr = invalidAddressStr.substring(1, invalidAddressStr.length() - 1);
                }
                for (String invalidAddress : invalidAddressStr.split(",")) {
                    invalidAddressList.add(invalidAddress.trim().toLowerCase());
                }
            }
            for (int i = 0; i < toAddresses.length; i++) {
                // Each recipient row takes actionExecutionDetails as its defaults. Only TOADDRESS,
                // and for ignored addresses STATUS and STATUSMESSAGE, are overridden. Everything
                // else, including the shared STATUS, is inherited.
                actionDetails.add(new Properties(actionExecutionDetails));
                String trimmedAddress = toAddresses[i].trim();
                actionDetails.get(i).setProperty("TOADDRESS", trimmedAddress);
                if (!invalidAddressList.isEmpty() && invalidAddressList.contains(trimmedAddress.toLowerCase())) {
                    actionDetails.get(i).setProperty("STATUS", "false");
                    actionDetails.get(i).setProperty("STATUSMESSAGE", FormatUtil.getString("am.webclient.errormessage.invalidtoaddress"));
                }
            }
            ActionsUtil.addTriggeredActionDetails(actionDetails, ActionsUtil.ACTION_TYPE_MODULE.AM_EMAIL_ACTION_EXECUTION);
}
	return result;
    }
}
