/*
 * Manages password protection for exported attachments and for file access: it stores a password
 * and an enabled flag per module in the export table, mirrors those flags in static fields, and
 * emails passwords to recipients. One lazily created instance loads both flags and then builds the
 * default recipient list in its constructor. That order matters because the list is only built
 * when a flag is already set. updatePasswordInfo writes each module's row, updates the flags and
 * mails the new passwords. notifyEmailID and setToEmailList send the attachment password to
 * addresses outside the default list. All mail goes through sendEmail, which wraps the content in
 * an HTML template and sends nothing unless a protection flag is on.
 */
package com.calvodex.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AppManagerStartUpUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.OEMUtil;
import com.adventnet.appmanager.util.SmtpEMailer;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;

public class AttachmentSecurityUtil{

	/**
	 * Static set of the addresses treated as already informed, shared by every caller.
	 * getEmailIdForNotification replaces it with the set it builds.
	 */
	private static Set defaultIDList = new HashSet();
	/**
	 * Addresses waiting for the attachment password. notifyadditionalUser empties it after
	 * sending.
	 */
	private static Set toSendIDList  = new HashSet();

	/**
	 * Mirror the ENABLED column of the Attachment and fileAccess rows. They are set by the
	 * is…PasswordInfoEnabled methods and by insertOrUpdatPassword, and checked before any mail is
	 * sent.
	 */
	public static boolean isPdfProtectionEnabled = false;
	public static boolean isAccessProtectionEnabled = false;

	public static final String EXPORT_TABLE = "AM_EXPORTINFO";
	public static final String EXPORT_KEY = "KEYNAME";
	public static final String ATTACHMENT_MODULE = "Attachment";
	public static final String FILE_ACCESS_MODULE = "fileAccess";
	
	/**
	 * Volatile so that a thread passing the unsynchronized null check in getInstance sees a fully
	 * constructed instance.
	 */
	private volatile static AttachmentSecurityUtil secUtil = null;
	
	/**
	 * Flags are loaded before the recipient list because getEmailIdForNotification reads them. Any
	 * exception is printed and the instance is still created.
	 */
	private AttachmentSecurityUtil(){
		try {
			isAttachmentPasswordInfoEnabled();
			isAccessPasswordInfoEnabled();
			getEmailIdForNotification() ;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    public static AttachmentSecurityUtil getInstance(){
    	if(secUtil == null){
			synchronized (AttachmentSecurityUtil.class) {
				// The second null check inside the lock stops a second construction when two
				// threads both passed the outer check.
				secUtil = secUtil == null ? new AttachmentSecurityUtil() : secUtil;
			}
		}
		return AttachmentSecurityUtil.secUtil;
    }


	public Set getDefaultIDList() {
		return defaultIDList;
	}

	/**
	 * Replaces the static set for every caller, not only this instance.
	 */
	public void setDefaultIDList(Set defaultIDList) {
		AttachmentSecurityUtil.defaultIDList = defaultIDList;
	}

	// Notifies only the addresses that are not already in the default list
	public void setToEmailList(Set toSendIDList) {
		// subtract returns a new collection holding the given addresses minus the default ones,
		// e.g. {a, b} minus default {b} leaves {a}, which is then mailed at once.
		AttachmentSecurityUtil.toSendIDList = new HashSet(CollectionUtils.subtract(toSendIDList,AttachmentSecurityUtil.defaultIDList));
		notifyadditionalUser();
	}

	// Get DefaultIDList FromEMail,ToEMail - COnfig from Notification profile and Global Configuration  and Admin user EMailID
	private Set getEmailIdForNotification(){
		Set result = new HashSet();
		try {
			// With both protections off, no query runs, an empty set is returned and defaultIDList
			// is left as it was.
			if(isPdfProtectionEnabled || isAccessProtectionEnabled){ // Check for protection status
				getAllAPMMailId(result);
				// getAdminEmailID adds to and returns the same set, so defaultIDList and the
				// returned result are one object.
				defaultIDList = getAdminEmailID(result);
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Adds the from and to address of every email action mapped to a schedule into the caller's
	 * set, which removes duplicates, and returns that set.
	 */
	public Set getAllAPMMailId(Set result){
		ResultSet rs = null;
		try{
			String query = "SELECT FROMADDRESS,TOADDRESS FROM AM_SCHEDULE_ACTION_MAPPING, AM_EMAILACTION WHERE AM_EMAILACTION.ID=AM_SCHEDULE_ACTION_MAPPING.ACTIONID";
			rs = AMConnectionPool.getInstance().executeQueryStmt(query);
			while(rs.next()) {
				String fromAddress = rs.getString("FROMADDRESS");
				String toAddress = rs.getString("TOADDRESS");
				result.add(fromAddress);
				result.add(toAddress);
			}
			// The global address is added only when a mail server is configured and the value is
			// non-empty.
			if(DBUtil.getGlobalConfigValueasBoolean("mailserverconfigured") && !"".equals(DBUtil.getGlobalConfigValue("GlobalEMailAddress"))){
				result.add(""+DBUtil.getGlobalConfigValue("GlobalEMailAddress"));
			}
		}catch(Exception e){
			AMLog.debug("AttachmentSecurityUtil ::: exception occurred on getAllAPMMailId, Cause::"+e.getMessage());
			e.printStackTrace();
		}finally{
			AMConnectionPool.closeResultSet(rs);
		}
		return result;
	}

	/**
	 * Collects addresses of restricted admin users in the ADMIN group into the given set, skipping
	 * null, blank and literal "null" values.
	 */
	public Set getAdminEmailID(Set result){
		ResultSet rs = null;
		try{
			String query = "SELECT EMAILID FROM AM_UserPasswordTable, AM_UserGroupTable WHERE AM_UserPasswordTable.USERNAME=AM_UserGroupTable.USERNAME AND AM_UserGroupTable.GROUPNAME='ADMIN' and AM_UserPasswordTable.RESTRICTEDADMIN=1";
			rs = AMConnectionPool.getInstance().executeQueryStmt(query);
			while(rs.next()) {
				String toAddress = rs.getString("EMAILID");
				if((toAddress != null) && (!"null".equals(toAddress)) && toAddress.trim().length() > 0){
					result.add(toAddress);
				}
			}
		}catch(Exception e){
			AMLog.debug("AttachmentSecurityUtil ::: exception occurred on getAdminEmailID, Cause::"+e.getMessage());
			e.printStackTrace();
		}finally{
				AMConnectionPool.closeResultSet(rs);
		}
		return result;
	}

	public void notifyadditionalUser(){
		try{
			// Nothing is sent unless addresses are pending and attachment protection is on. After
			// sending, the pending set is cleared and the default list is rebuilt from the
			// database.
			if(!toSendIDList.isEmpty() && isPdfProtectionEnabled ){
				String password = getPassword(ATTACHMENT_MODULE);
				sendPasswordAsEmail(password, (String[])toSendIDList.toArray(new String[(toSendIDList).size()]));
				toSendIDList.clear();
				this.resetEmailsID();
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}


	/**
	 * The key column is decoded inside the SQL via DBQueryUtil.decodeToString. Only the first row
	 * is read, and null is returned when no row exists or the query fails.
	 */
	public String getPassword(String module){
		ResultSet rs=null;
		PreparedStatement ps=null;
		String password = null;
		try{
			String query = "SELECT "+DBQueryUtil.decodeToString(EXPORT_KEY)+" as password FROM "+EXPORT_TABLE+" WHERE MODULENAME=?";
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setString(1, module);
			rs = AMConnectionPool.executeQuery(ps);
			if(rs.next()) {
				password = rs.getString("password");
			}
		} catch (Exception e) {
			AMLog.debug("AttachmentSecurityUtil ::: exception occurred on getPassword, Cause::"+e.getMessage());
			e.printStackTrace();
		}finally{
				AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return password;
	}
	
	/**
	 * moduleDetails maps a module name to a map holding a Boolean "status" and a String
	 * "password". sendemail picks the recipients of the notice: "all", "admin" or "none". Returns
	 * a localized message for the user.
	 */
	public String updatePasswordInfo(Map moduleDetails, String sendemail) {	
		ResultSet rs=null;
		PreparedStatement ps=null;
		String message = "";
		Map<String,Boolean> updationStatusMap = new HashMap();
		boolean flag = false;
		try {
			Iterator it = moduleDetails.keySet().iterator();
			while(it.hasNext()){
				String module = (String)it.next();
				Map dataMap = (HashMap)moduleDetails.get(module);
				// A missing "status" entry throws during unboxing. That is caught below, and the
				// message built so far is returned.
				boolean status = (boolean)dataMap.get("status");
				String password = (String)dataMap.get("password");
				// Enabling with an empty password skips the module and leaves its row unchanged,
				// while disabling still writes the row.
				if(status && "".equals(password)){
					continue;
				}
				// flag becomes true once any written module is being enabled, and only then is
				// mail attempted.
				flag = flag || status;
				// Stores true only when the write succeeded and the module was enabled.
				// sendPasswordUpdationMail uses this to pick which passwords to mail.
				updationStatusMap.put(module, insertOrUpdatPassword(module,password,status));
			}
			message = FormatUtil.getString("am.webclient.schedulereport.pii.attachment.password.updated");
			if(flag){
				if(DBUtil.getGlobalConfigValueasBoolean("mailserverconfigured")){	
					message += " "+sendPasswordUpdationMail(sendemail, updationStatusMap, moduleDetails);
				}else{
					message += " "+FormatUtil.getString("am.webclient.Error")+FormatUtil.getString("am.webclient.schedulereport.showwschedule.smtpmailmessage.text");
				}
			}else{
				// When no module was enabled, the updated message is replaced by the disabled
				// text.
				message = FormatUtil.getString("am.webclient.schedulereport.pii.attachment.password.disabled");
			}
		} catch (Exception e) {
			AMLog.debug("AttachmentSecurityUtil ::: exception occurred on updatePasswordInfo, Cause::"+e.getMessage());
			e.printStackTrace();
		}finally{
				AMConnectionPool.closeResultSet(rs);
				AMConnectionPool.closePreparedStatement(ps);
		}
		return message;
	}

    private String sendPasswordUpdationMail(String sendemail, Map<String,Boolean> updationStatusMap, Map moduleDetails){
	   String message = "";
	   // getEmailIDList rebuilds the default list when it is empty. If it is still empty, only the
	   // not-configured error is returned, and only when sendemail is not "none".
	   if(!getEmailIDList().isEmpty()){
		  Set adminIDList = getAdminEmailID(new HashSet());
		  Set defaultList = getEmailIdForNotification();
		  // "all" mails the freshly rebuilt default list. Any other value uses the restricted
		  // admin addresses only.
		  String[] emailsList = "all".equalsIgnoreCase(sendemail) ? (String[]) defaultList.toArray(new String[(defaultList).size()]) : (String[]) adminIDList.toArray(new String[(adminIDList).size()]);
		  if(!"none".equalsIgnoreCase(sendemail)){
			String mailContent = "";
			String e2nKey = "";
			// Adds one line per module that was enabled: the attachment template for Attachment
			// and the access template for every other module.
			for(String module: updationStatusMap.keySet()){
				if(updationStatusMap.get(module)){
					if(ATTACHMENT_MODULE.equals(module)){
						e2nKey = "am.webclient.schedulereport.pii.attachment.password.email";
					}else{
						e2nKey = "am.webclient.schedulereport.access.password.email";
					}
				  	mailContent += FormatUtil.getString(e2nKey,new String[]{(String)((HashMap)moduleDetails.get(module)).get("password")})+ "<br>";
				}
			}
			 String retMsg = sendPasswordAsEmail(null, emailsList, mailContent);	
			 // Any sendemail value other than "all" or "admin" yields an empty suffix.
			 String appendMsg = "all".equalsIgnoreCase(sendemail) ? FormatUtil.getString("am.webclient.schedulereport.pii.attachment.password.sendmail.all"): "admin".equalsIgnoreCase(sendemail) ? FormatUtil.getString("am.webclient.schedulereport.pii.attachment.password.sendmail.admin") : "";
			 if(retMsg != null && !"".equals(retMsg)){
				  // For a rejected sender, strips exception class names, colons and angle
				  // brackets, then cuts at the first "\n;" so that only a short reason stays in
				  // the message.
				  if(retMsg.contains("SendFailedException") && retMsg.contains("SMTPAddressFailedException") && retMsg.contains("Sender address rejected")){
					retMsg = retMsg.replaceAll("jakarta.mail.SendFailedException", "").replaceAll("nested exception is", "").replaceAll("com.sun.mail.smtp.SMTPAddressFailedException: 553 5.7.1", "").replaceAll(":", "").replaceAll("<", "").replaceAll(">", "");
					retMsg = retMsg.contains("\n;")? retMsg.substring(0, retMsg.indexOf("\n;")):retMsg;
					retMsg = FormatUtil.getString("am.webclient.schedulereport.pii.attachment.password.sendmail.unable")+" "+retMsg;
				  }
				  message += " "+FormatUtil.getString("am.webclient.Error")+retMsg;
			 }else{
				 message += " "+appendMsg;
			 }                 
		  }
	 }else if(!"none".equalsIgnoreCase(sendemail)){
		 message += " "+FormatUtil.getString("am.webclient.Error")+FormatUtil.getString("am.webclient.schedulereport.pii.adminemail.notconfigured");
	 }
	 return message;
  }
  
	/**
	 * The existence check decides between UPDATE and INSERT. Both statements list the key,
	 * ENABLED, MODIFIEDTIME and MODULENAME parameters in the same order, so one binding serves
	 * both.
	 */
	private boolean insertOrUpdatPassword(String module, String password,boolean status){	
		ResultSet rs=null;
		PreparedStatement ps=null, ps1=null;
		boolean updateStatus = false;
		try {
			ps1 = AMConnectionPool.getPreparedStatement("SELECT * FROM "+EXPORT_TABLE+" WHERE MODULENAME =?");
			ps1.setString(1, module);
			rs = AMConnectionPool.executeQuery(ps1);
			if(rs.next()){
				// The key placeholder is wrapped by DBQueryUtil.encode, so the password is stored
				// encoded.
				ps = AMConnectionPool.getPreparedStatement("UPDATE "+EXPORT_TABLE+" SET "+EXPORT_KEY+"="+DBQueryUtil.encode("?")+",ENABLED=?,MODIFIEDTIME=? WHERE MODULENAME=?");
			}else{
				ps = AMConnectionPool.getPreparedStatement("INSERT INTO "+EXPORT_TABLE+" ("+EXPORT_KEY+",ENABLED,MODIFIEDTIME,MODULENAME) VALUES("+DBQueryUtil.encode("?")+",?,?,?)");
			}
			if(DBQueryUtil.isMssql()){
				// On MSSQL the password is bound as bytes in the platform default charset;
				// elsewhere it is bound as a string.
				ps.setBytes(1, password.getBytes());
			}else{
				ps.setString(1, password);
			}
			ps.setBoolean(2,status);
			// MODIFIEDTIME is stored as epoch milliseconds.
			ps.setLong(3, System.currentTimeMillis());
			ps.setString(4, module);
			ps.executeUpdate();
			updateStatus = true;
			// Every module other than Attachment updates the access flag. The flags change only
			// after a successful write.
			if(module.equals(ATTACHMENT_MODULE)){
				 	isPdfProtectionEnabled = status;
			}else{
				isAccessProtectionEnabled = status;
			}	
		} catch (Exception e) {
			AMLog.debug("AttachmentSecurityUtil ::: exception occurred on updatePasswordInfo, Cause::"+e.getMessage());
			e.printStackTrace();
		}finally{
				AMConnectionPool.closeResultSet(rs);
				AMConnectionPool.closePreparedStatement(ps);
				AMConnectionPool.closePreparedStatement(ps1);
		}
		// True only for a successful write that enables the module, e.g. disabling yields false
		// even when the write succeeded.
		return updateStatus && status;
	}

	private Set getEmailIDList(){
		// The list is rebuilt only when empty, so an existing list is reused as is.
		if(defaultIDList.isEmpty()) getEmailIdForNotification();
		return defaultIDList;
	}

	public String sendPasswordAsEmail(String password, String[] emailId){		
		return sendPasswordAsEmail(password, emailId, null);
	}
	/**
	 * Senders are tried in this order: the global address, the initial admin address, then the
	 * restricted admin addresses. The list may hold duplicates.
	 */
	public String sendPasswordAsEmail(String password, String[] emailId, String message){
		String retMsg = "";
		try{
			String fromEmailID = "";
			ArrayList fromIdList = new ArrayList();
			if(!"".equals(DBUtil.getGlobalConfigValue("GlobalEMailAddress"))){
				fromIdList.add(""+DBUtil.getGlobalConfigValue("GlobalEMailAddress"));
			}
			if(!"".equals(Constants.initAdminEmailID())){
				fromIdList.add(""+Constants.initAdminEmailID());	
			}
			Set adminIDList = getAdminEmailID(new HashSet());
			Iterator adminIdItr = adminIDList.iterator();
			while(adminIdItr.hasNext()){	
				fromIdList.add(""+adminIdItr.next());
			}
			AMLog.info("AttachmentSecurityUtil ::: fromIdList::"+fromIdList);
			String title = FormatUtil.getString("am.webclient.schedulereport.pii.attachment.header.password.title");
			// A null message means the default template filled with the given password.
			message = message == null ? FormatUtil.getString("am.webclient.schedulereport.pii.attachment.password.email", new String[]{password}) : message;		
			// With no candidate senders, the not-configured text is returned and nothing is sent.
			retMsg = fromIdList.isEmpty() ? FormatUtil.getString("am.webclient.schedulereport.pii.adminemail.notconfigured") : "";
			for(int i=0; i< fromIdList.size(); i++){
				fromEmailID = ""+fromIdList.get(i);
				if(fromEmailID == null || "".equals(fromEmailID.trim()) || "null".equals(fromEmailID.trim())){
					continue;
				}
				// Recipients are joined by stripping brackets from Arrays.toString, e.g. ["a@x",
				// "b@y"] becomes "a@x, b@y". With an empty array or a null first entry, the mail
				// goes to the sender itself.
				String toEmailID = ((emailId.length > 0) && emailId[0] != null) ? Arrays.toString(emailId).replaceAll("[\\[\\]]", "") : fromEmailID;
				retMsg = sendEmail(fromEmailID,toEmailID,title,message);	
				AMLog.info("AttachmentSecurityUtil ::: fromEmailID::"+fromEmailID+" retMsg::"+retMsg);
				// A rejected sender address moves on to the next configured from-address
				if(retMsg != null && retMsg.contains("SendFailedException") && retMsg.contains("SMTPAddressFailedException") && retMsg.contains("Sender address rejected")){
					// When the last sender is also rejected, its raw error is returned unchanged.
					if(i == fromIdList.size()-1){
						break;
					}else{
						continue;
					}
				}else{
					// Any result other than a rejected sender ends the loop, so only the first
					// usable sender is used.
					retMsg = retMsg != null ? FormatUtil.getString("am.webclient.schedulereport.pii.attachment.password.sendmail.unable")+" "+retMsg : retMsg;
					break;
				}
			}
		}catch(Exception e){
			AMLog.debug("AttachmentSecurityUtil ::: exception occurred on sendPasswordAsEmail, Cause::"+e.getMessage());
			e.printStackTrace();
			retMsg = FormatUtil.getString("am.webclient.schedulereport.pii.emailexec.failed");
		}
		return retMsg;
	}

	
	/**
	 * Refreshes isPdfProtectionEnabled from the Attachment row. If the lookup fails, the map has
	 * no isEnabled entry and the unboxing throws to the caller.
	 */
	public static Map isAttachmentPasswordInfoEnabled(){
		Map pwdmap = isPasswordInfoEnabled(ATTACHMENT_MODULE);
		isPdfProtectionEnabled = (boolean) pwdmap.get("isEnabled");
		return pwdmap;
	}

	/**
	 * Returns a map whose "isEnabled" is false when no row exists. "LastModifiedTime" is present
	 * only when a row exists.
	 */
	public static Map isPasswordInfoEnabled(String module){
		Map pwdmap = new HashMap();
		ResultSet rs = null;
		PreparedStatement ps=null;
		try {
			ps = AMConnectionPool.getPreparedStatement("SELECT * FROM "+EXPORT_TABLE+" WHERE MODULENAME = ?");
			ps.setString(1, module);
			rs = AMConnectionPool.executeQuery(ps);
			if(rs.next()) {
				pwdmap.put("isEnabled",rs.getBoolean("ENABLED"));
				pwdmap.put("LastModifiedTime",rs.getString("MODIFIEDTIME"));
			}else{
				pwdmap.put("isEnabled", false);
			}
		}catch (Exception e){
			AMLog.debug("AttachmentSecurityUtil ::: exception occurred on isPasswordInfoEnabled, Cause::"+e.getMessage());
			e.printStackTrace();
		}finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return pwdmap;
	}

	/**
	 * Wraps one address as a pending set; nothing happens while attachment protection is off.
	 */
	public void notifyEmailID(String eID){
		try {
			if(isPdfProtectionEnabled){
				Set<String> emailID = new HashSet<String>();
				emailID.add(eID);
				this.setToEmailList(emailID);
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	public void resetEmailsID(){
		try {
			// Only attachment protection triggers the rebuild, so with access protection alone the
			// old list is kept.
			if(isPdfProtectionEnabled){
				defaultIDList.clear();
				getEmailIdForNotification();
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}


	public synchronized void notifyPasswordForSchedule(String fromEmailID,String toEmailIDs,String scheduleName){
		// Defaults to mailing only the attachment password, not the access password.
		notifyPasswordForSchedule(fromEmailID, toEmailIDs, scheduleName, true, false);
    }

    /**
     * Synchronized on the instance, as sendEmail is, so schedule notifications from several
     * threads are sent one at a time.
     */
    public synchronized void notifyPasswordForSchedule(String fromEmailID,String toEmailIDs,String scheduleName,boolean isPdf, boolean isAttachment){
		try {
		    String title = FormatUtil.getString("am.webclient.schedulereport.pii.attachment.scheduleheader.title",new String[]{scheduleName});
		    String message = "";
            if(isPdf && isPdfProtectionEnabled){
				message = FormatUtil.getString("am.webclient.schedulereport.pii.attachment.schedulepassword.email",new String[]{scheduleName,getPassword(ATTACHMENT_MODULE)});
			}
            if(isAccessProtectionEnabled && isAttachment){
            	// The access text is appended after a break even when the attachment part is
            	// empty.
            	message = message + "<br \\>" + FormatUtil.getString("am.webclient.schedulereport.pii.access.schedulepassword.email",new String[]{scheduleName,getPassword(FILE_ACCESS_MODULE)});
            }
            // No mail is sent when neither password applies.
            if(!"".equals(message)){
            	sendEmail(fromEmailID,toEmailIDs,title,message);
            }
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	
	public synchronized String sendEmail(String fromEmailID,String toEmailIDs, String title, String message){
		String retMsg = "";
		try {
			// With both protections off, "" is returned and nothing is sent.
			if(isPdfProtectionEnabled || isAccessProtectionEnabled){
				String msg =AppManagerStartUpUtil.getInstance().getHTMLMailTemplate();
				msg = FormatUtil.findReplace(msg, "~title~", title);
				msg = FormatUtil.findReplace(msg , "~message~", message);
				msg = appendReportBy(msg);
				// The sender must be non-blank and not "null", and the recipient string must not
				// be empty; otherwise the not-configured text is returned.
				if(fromEmailID != null && !fromEmailID.trim().equals("") && !"null".equalsIgnoreCase(fromEmailID) && !"".equals(toEmailIDs)){
					SmtpEMailer secMailer = new SmtpEMailer(fromEmailID,toEmailIDs,"",title);
					secMailer.setModule("Attachment Security Notification");
					retMsg = secMailer.sendMessage(msg,null,true,msg);
				}else{
					retMsg = FormatUtil.getString("am.webclient.schedulereport.pii.adminemail.notconfigured");
				}
			}
		}catch (Exception e){
			AMLog.debug("AttachmentSecurityUtil ::: exception occurred on sendEmail, Cause::"+e.getMessage());
			e.printStackTrace();
			retMsg = FormatUtil.getString("am.webclient.schedulereport.pii.emailexec.failed");
		}
		return retMsg;
	}
	

	/**
	 * Appends a "report by" footer linking to this server. On an exception, whatever was appended
	 * so far, at least the original msg, is returned.
	 */
	public String appendReportBy(String msg){
		StringBuffer appendMess= new StringBuffer() ;
		try{
			appendMess.append(msg);
			String host=Constants.getAppHostName();
			String port=("0".equals(System.getProperty("webserver.port")))?System.getProperty("ssl.port"):System.getProperty("webserver.port");
			String protocol = ("0".equals(System.getProperty("webserver.port"))) ? "https" : "http";
			// A rebranded install shows the rebranded product name in the link text.
			String productName=(OEMUtil.getOEMString("isRebranded") != null && OEMUtil.getOEMString("isRebranded").equals("true"))?OEMUtil.getOEMString("rebrand.product.name"):OEMUtil.getOEMString("product.name");
			appendMess.append("<html>").append("<body bgcolor=\"#ffffff\" text=\"#000000\" link=\"#0000ff\" vlink=\"#0000ff\" alink=\"#0000ff\">");
			appendMess.append("<table border=\"0\" cellpadding=\"5\" cellspacing=\"1\" width=\"100%\">").append("<tr>").append("<td>");
			appendMess.append("<p align=\"right\"><font face=\"verdana, helvetica, arial\" size=\"2\" color=\"#999999\"><b>");
			appendMess.append(FormatUtil.getString("am.webclient.managermail.reportby.text")).append(" : <a href=\"").append(protocol).append("://").append(host).append(":").append(port).append("\" >");
			appendMess.append(productName).append("</a></b></font>").append("</td>").append("</tr>").append("</table>").append("</body>").append("</html>");
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return appendMess.toString();
	}
	
	/**
	 * Same as isAttachmentPasswordInfoEnabled, but for the fileAccess row and
	 * isAccessProtectionEnabled.
	 */
	public static Map isAccessPasswordInfoEnabled(){
		Map pwdmap = isPasswordInfoEnabled(FILE_ACCESS_MODULE);
		isAccessProtectionEnabled = (boolean) pwdmap.get("isEnabled");
		return pwdmap;
	}

}
