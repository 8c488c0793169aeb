/*
 * Holds the settings of one add-on product notification and sends it as an email. sendMail fills
 * an HTML error template with placeholders, unless custom HTML mode is on, in which case
 * description is the body. It picks sender and recipient from the admin flag, the email action ID
 * and the fallback mode, and sends through SmtpEMailer. It returns a table whose success key
 * reports the outcome. The stopMail flag is read by AddOnsNotificationThread before each repeated
 * send. sendMail is synchronized because it reassigns description, fromMailId and toMailId on the
 * object.
 */
package com.adventnet.appmanager.server.framework.extprod.notification;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.OEMUtil;
import com.adventnet.appmanager.util.SmtpEMailer;

import java.util.Hashtable;
import java.util.Map;

public class AddOnsNotification {

    int productid = -1;
    String productName = null;
    String defaultMessage = null;
    /**
     * When true, sendMail addresses the mail to the admin address instead of an email action.
     */
    boolean isAdminMail = false;
    /**
     * Extra user text; it is HTML-encoded before it goes into the mail.
     */
    String appendMessage = null;
    String subject = null;
    /**
     * Together with toMailId, resolved by sendMail on every call; the mail is sent only when both
     * are non-null.
     */
    String fromMailId = null;
    String toMailId = null;
    /**
     * ID of an email action whose from and to addresses are used; 0 or less means no action.
     */
    int actionId = -1;
    /**
     * Fills the root cause slot of the template, or is the whole HTML body in custom HTML mode; it
     * takes the subject when it is null at send time.
     */
    String description = null;
    boolean isRepeat = false;
    /**
     * Minutes between repeated sends; AddOnsNotificationThread multiplies it by 60 and 1000 to get
     * a delay in milliseconds.
     */
    int repeatInterval = 5;
    /**
     * Volatile and accessed through synchronized methods, so a stop set on one thread is seen by
     * the scheduler thread's next run.
     */
    private volatile boolean stopMail = false;
    String notificationType = null;
    String productStatus = null;
    boolean successMail = false;
 /**
  * Selects the second address resolution in sendMail, which falls back to the admin or global
  * address when the email action has no details.
  */
 private boolean isFallBackEnabled = false;
    /**
     * Private and set only by useCustomHTML, so once switched on it stays on for this object.
     */
    private boolean customHTML = false;
    public AddOnsNotification(String productName, boolean isAdminMail, String appendMessage, String subject, String description) {
        this.productName = productName;
        this.appendMessage = appendMessage;
        this.isAdminMail = isAdminMail;
        this.subject = subject;
        this.description = description;
    }

    public AddOnsNotification() {
    }

    public AddOnsNotification(String productName, boolean isAdmin, String customMessage) {
        this.productName = productName;
        this.appendMessage = customMessage;
        this.isAdminMail = isAdmin;
    }

    public int getProductid() {
        return productid;
    }

    public void setProductid(int productid) {
        this.productid = productid;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public boolean isAdminMail() {
        return isAdminMail;
    }

    public void setAdminMail(boolean isAdminMail) {
        this.isAdminMail = isAdminMail;
    }

    public String getAppendMessage() {
        return appendMessage;
    }

    public void setAppendMessage(String appendMessage) {
        this.appendMessage = appendMessage;
    }

    public String getDefaultMessage() {
        return defaultMessage;
    }

    public String getSubject() {
        return subject;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public boolean isRepeat() {
        return isRepeat;
    }

    public void setRepeat(boolean isRepeat) {
        this.isRepeat = isRepeat;
    }

    public int getRepeatInterval() {
        return repeatInterval;
    }

    public void setRepeatInterval(int repeatInterval) {
        this.repeatInterval = repeatInterval;
    }

    public int getActionId() {
        return actionId;
    }

    public void setActionId(int actionId) {
        this.actionId = actionId;
    }

 public void setFallBackEnabled(boolean isEnabled) {
        this.isFallBackEnabled = isEnabled;
    }
 
    public boolean isFallBackEnabled() {
        return isFallBackEnabled;
    }
 
    /**
     * Makes sendMail send description as the HTML body instead of filling the error template.
     */
    public void useCustomHTML() {
        this.customHTML = true;
    }

    public boolean isCustomHTML() {
        return customHTML;
    }

    /**
     * Builds the body, resolves the addresses and sends the mail. Any exception is logged and
     * reported as success false instead of being thrown.
     */
    public synchronized Hashtable<String, String> sendMail() {
        boolean isSuccess = false;
        String mailId = null;
        Hashtable<String, String> toReturn = new Hashtable<String, String>();
 String htmlTpl = null;
        try {
            String portNumber = System.getProperty("webserver.port");
            String hostName = "localhost";
            String protocol = "http";
            // When webserver.port is 0, the link in the mail switches to https with the ssl.port
            // value.
            if (portNumber.equals("0")) {
                protocol = "https";
                portNumber = System.getProperty("ssl.port");
            }
            try {
                // If the lookup throws, the link keeps the localhost default.
                hostName = Constants.getAppHostName();
            } catch (Exception e) {
                AMLog.fatal("Exception Occured while getting hostname in AddOns "+e.getMessage());
            }
 if(description == null){
                description = subject;
            }
           if(!isCustomHTML()){
               // Each placeholder is replaced on the result of the previous step. ~userinfo~ gets
               // the encoded appendMessage when present, otherwise the description; ~rootcause~
               // always gets the description.
               htmlTpl = FormatUtil.getContentsAsString("./conf/fatalerrmail.html");
                String topheading = FormatUtil.findReplace(htmlTpl, "~topheading~",FormatUtil.getString("am.addons.notifications.mail.topheading.text",new String[]{OEMUtil.getOEMString("product.name")}));
                String rcHead = FormatUtil.findReplace(topheading, "~msg~", FormatUtil.getString("am.webclient.messages"));
                String addInfoHead = FormatUtil.findReplace(rcHead, "~addinfo~", FormatUtil.getString("am.webclient.managermail.additionalinfo.text"));
                String reportHead = FormatUtil.findReplace(addInfoHead, "~reportby~", FormatUtil.getString("am.webclient.managermail.reportby.text"));
                String productname = FormatUtil.findReplace(reportHead, "~product name~", OEMUtil.getOEMString("product.name"));
                String protocolFilled = FormatUtil.findReplace(productname, "~protocol~", protocol);
                String hostFilled = FormatUtil.findReplace(protocolFilled, "~host~", hostName);
                String portFilled = FormatUtil.findReplace(hostFilled, "~port~", portNumber);
                String myTablehead = FormatUtil.findReplace(portFilled, "~mytable~", " ");
                String reason = description;
                String userinfo = description;
                if(appendMessage != null){
                    userinfo = FormatUtil.EncodeSplCharacters(appendMessage);
                }
                String userinforpl = FormatUtil.findReplace(myTablehead, "~userinfo~", userinfo);

                String rootcausefilled = FormatUtil.findReplace(userinforpl, "~rootcause~", reason);
                htmlTpl = rootcausefilled;
                AMLog.audit("AddOnsNotification - htmlTpl:"+htmlTpl);
            }else if(appendMessage != null){
                String additionalMsg = "<p><b>"+FormatUtil.getString("apminsight.informer.mail.additionalinfo.label")+": </b><br>"+FormatUtil.EncodeSplCharacters(appendMessage)+"</p>";
                description +=additionalMsg;
            }
          // Admin mail uses ADMIN_EMAIL_ADDRESS, or EMAIL_ADDRESS when that is null, as both
          // sender and recipient. Otherwise a positive action ID supplies both addresses, and with
          // neither the fields keep their earlier values.
          if(!isFallBackEnabled()){
                if (isAdminMail) {
                   mailId = Constants.ADMIN_EMAIL_ADDRESS != null ? Constants.ADMIN_EMAIL_ADDRESS : Constants.EMAIL_ADDRESS;
                    fromMailId = mailId;
                    toMailId = mailId;
                } else if (actionId > 0) {
                    Map emailActDetails = DBUtil.getEmailActionDetails("" + actionId);
                    fromMailId = (String) emailActDetails.get("fromaddr");
                    toMailId = (String) emailActDetails.get("toaddr");
                }
            }else{
                // In fallback mode the sender starts as the global address, and only an email
                // action with details replaces it.
                fromMailId = Constants.EMAIL_ADDRESS;
                if(isAdminMail){
                    toMailId = Constants.ADMIN_EMAIL_ADDRESS;
                }else if(actionId <=0 ){
                    toMailId =  Constants.EMAIL_ADDRESS;
                }else{
                    Map emailActionsDetails = DBUtil.getEmailActionDetails(String.valueOf(actionId));
                    // When the action has no details, the mail goes to the admin address if set,
                    // else the global one. updateMail is told true when the admin address was
                    // chosen and false otherwise.
                    if(emailActionsDetails.isEmpty()){
                        if(Constants.ADMIN_EMAIL_ADDRESS != null){
                            toMailId = Constants.ADMIN_EMAIL_ADDRESS;
                            AddOnsNotificationUtil.updateMail(productName, notificationType, true, -1);
                        }else{
                            toMailId = Constants.EMAIL_ADDRESS;
                            AddOnsNotificationUtil.updateMail(productName, notificationType, false, -1);
                        }
                    }else{
                         fromMailId = (String) emailActionsDetails.get("fromaddr");
                        toMailId = (String) emailActionsDetails.get("toaddr");
                    }
                }
            }
            if (toMailId != null && fromMailId != null) {
                SmtpEMailer mailer = new SmtpEMailer(fromMailId, toMailId, fromMailId, subject);
                // In custom HTML mode, description takes the argument slot that otherwise holds
                // the filled template, and an empty string takes its usual place.
                if(isCustomHTML()){
                    mailer.sendMessage("", null, true, description, 0, null);
                }else{
                    mailer.sendMessage(description, null, true, htmlTpl, 0, null);
                }
                // Success only means sendMessage returned without throwing.
                isSuccess = true;
            } else {
                AMLog.logActionInfo("AddOnNotification :: sendMail() :: fromMailId or toMailId is null. fromMailId : " + fromMailId + ", toMailId : " + toMailId);
            }
        } catch (Exception e) {
            AMLog.logActionInfo("AddOnNotification : sendMail() |  Error in sending mail for Add On product not reachable : " + e.getMessage());
            e.printStackTrace();
        }
        // The table always holds exactly one key, success, with the value true or false.
        toReturn.put("success", String.valueOf(isSuccess));
        return toReturn;
    }


    /**
     * Setting true makes the next run of an AddOnsNotificationThread on this object skip sending
     * and stop rescheduling.
     */
    public synchronized void setStopMail(boolean stopMail) {
        AMLog.debug("AddOnNotification - setStopMail");
        this.stopMail = stopMail;
    }

    public synchronized boolean getStopMail() {
        return this.stopMail;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("AddOnsNotification object - productName - ");
        sb.append(productName).append("\nactionId : "+actionId);
        sb.append("\nisAdminMail: ").append(isAdminMail).append("\nrepeat until up? - ").append(isRepeat);
        sb.append("\ncustomMessage: ").append(appendMessage);
        sb.append("\nrepeatInterval: ").append(repeatInterval);
        sb.append("\nsubject: ").append(subject).append("\ndescription:").append(description);
        return sb.toString();
    }

    public String getNotificationType() {
        return notificationType;
    }

    public void setNotificationType(String notificationType) {
        this.notificationType = notificationType;
    }

    public String getProductStatus() {
        return productStatus;
    }

    public void setProductStatus(String productStatus) {
        this.productStatus = productStatus;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public boolean isSuccessMail() {
        return successMail;
    }

    public void setSuccessMail(boolean successMail) {
        this.successMail = successMail;
    }

}
