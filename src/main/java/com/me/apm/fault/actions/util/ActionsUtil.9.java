package com.me.apm.fault.actions.util;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.extprod.notification.AddOnsNotification;
import com.adventnet.appmanager.server.framework.extprod.notification.AddOnsNotificationUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.OEMUtil;
import com.adventnet.appmanager.util.UserUtil;
import com.adventnet.iam.security.SecurityUtil;
import com.calvodex.appmanager.plugin.PluginUtil;
import com.me.apm.notification.server.bean.InAppNotificationCode;
import com.me.apm.notification.server.bean.InAppNotificationDetails;
import com.me.apm.notification.server.bean.InAppNotificationUserMappings;
import com.me.apm.notification.server.util.InAppNotificationService;
import com.me.apm.notification.server.util.InAppNotificationUtil;
import java.sql.ResultSet;
import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Pushes in-app notifications for mail and SMS gateway servers and for help desk
 * products, sends SMS gateway status mails, and checks the action audit tables.
 */
public class ActionsUtil {

    private static final Map<ServerType, String> SERVER_TYPE_URLS;

    private static final InAppNotificationUtil.InAppNotificationTemplate NOTIFICATION_TEMPLATE;

    private static final InAppNotificationUtil.InAppNotificationCategory NOTIFICATION_CATEGORY;

    private static final InAppNotificationUserMappings NOTIFICATION_USER_MAPPINGS;
    /**
     * Per type, the time in milliseconds since the epoch at which a down mail may repeat. -1 means
     * no repeat is scheduled.
     */
    private static final Map<ServerType, AtomicLong> NEXT_NOTIFICATION_TIME_MAP;
    /**
     * Per type, whether the last connectivity mail recorded for it was a down mail.
     */
    private static final Map<ServerType, AtomicBoolean> IS_GATEWAY_DOWN_MAIL_SENT;

    /**
     * Severity shown on a notification, and used to pick its icon.
     */
    public enum Status {
        CRITICAL, WARNING, CLEAR
    }

    /**
     * One entry per source with its own cached status, mail flag and repeat time. The SMS gateway
     * entries come from provider names.
     */
    public enum ServerType {
        MAIL_SERVER,
        CLICKATELL_SMS_GATEWAY,
        SINCH_SMS_GATEWAY,
        SMSEAGLE_SMS_GATEWAY,
        TWILIO_SMS_GATEWAY,
        CUSTOM_SMS_GATEWAY,
        HELP_DESK
    }

    /**
     * Pushes a new notification to the In-App Notification system.
     *
     * <p><b>Internal Use Only:</b> This method is private and intended for internal use within this class.
     * Consider using {@link #checkAndPushNotification} which properly handles severity change validation.</p>
     *
     * @param code      The {@link InAppNotificationCode} type (cannot be null)
     * @param status    The {@link Status} (CRITICAL, WARNING, or CLEAR) (cannot be null)
     * @param title     The notification title
     * @param content   The notification content/message (cannot be null or empty)
     * @param url       The URL to navigate when notification is clicked (can be null)
     * @return true if notification was successfully pushed, false otherwise
     * @throws IllegalArgumentException if code is null, status is null, or content is null/empty
     */
    private static boolean pushNewNotification(InAppNotificationCode code, Status status, String title, String content, String url) {
        if (code == null) {
            throw new IllegalArgumentException("InAppNotificationCode cannot be null");
        }
        if (status == null) {
            throw new IllegalArgumentException("Status cannot be null");
        }
        if (content == null || content.trim().isEmpty()) {
            throw new IllegalArgumentException("Content cannot be null or empty");
        }
        try {
            InAppNotificationDetails details = new InAppNotificationDetails();
            details.setTitle(title);
            details.setContent(content);
            details.setUrl(url);
            String iconPath = getIconPathForStatus(status);
            details.setImagePath(iconPath);

            // Any exception from here is caught below and turned into a false return, so callers
            // never see it and skip the cache update.
            InAppNotificationService.notifyAPMContinuously(code, NOTIFICATION_TEMPLATE, NOTIFICATION_CATEGORY, details, NOTIFICATION_USER_MAPPINGS);
            return true;
        } catch (Exception e) {
            AMLog.debug("ActionsUtil :: pushNewNotification() :: Something went wrong while generating notification ID :: " + e.getMessage());
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Any status other than CRITICAL or WARNING, that is CLEAR, gets the up icon.
     */
    private static String getIconPathForStatus(Status status) {
        switch (status) {
            case CRITICAL:
                return "/images/widget/icon_down.gif";
            case WARNING:
                return "/images/widget/icon_warning.gif";
            default:
                return "/images/widget/icon_up.gif";
        }
    }

    /**
     * Checks and pushes a notification only if the severity has changed.
     * Also checks if fault in-app notifications feature is enabled.
     *
     * @param serverType      Fault Server Type (MAIL_SERVER, HELP_DESK, or any SMS gateway provider, cannot be null)
     * @param newStatusCode   The InAppNotificationCode (determines status internally, cannot be null)
     * @param title           The notification title
     * @param content         The notification content (cannot be null or empty)
     * @throws IllegalArgumentException if serverType is null, newStatusCode is null, or content is null/empty
     */
    public static void checkAndPushNotification(ServerType serverType, InAppNotificationCode newStatusCode, String title, String content) {
        // Plugin mode or a disabled feature returns before the argument checks, so null arguments
        // only throw when notifications are active.
        if (PluginUtil.isPlugin() || !isFaultInAppNotificationsEnabled()) {
            return;
        }
        if (serverType == null) {
            throw new IllegalArgumentException("ServerType cannot be null");
        }
        if (newStatusCode == null) {
            throw new IllegalArgumentException("InAppNotificationCode cannot be null");
        }
        if (content == null || content.trim().isEmpty()) {
            throw new IllegalArgumentException("Content cannot be null or empty");
        }
        long newStatus = newStatusCode.getCode();
        if (!isSeverityChanged(serverType, newStatus)) {
            return;
        }
        Status status = mapStatusCodeByServerType(serverType, newStatus);
        // The cached status is updated only after a successful push. A failed push leaves the
        // stored code unchanged.
        if (pushNewNotification(newStatusCode, status, title, content, SERVER_TYPE_URLS.get(serverType))) {
            AtomicLong cachedStatus = getCachedStatus(serverType);
            cachedStatus.set(newStatus);
        }
    }

    /**
     * Only the mail server has a warning code. The other types pass -1 in its place. Every current
     * enum value has a case, so the default branch is not reached by them.
     */
    private static Status mapStatusCodeByServerType(ServerType serverType, long newStatusCode) {
        switch (serverType) {
            case MAIL_SERVER: {
                return mapStatusCode(newStatusCode, InAppNotificationCode.MAIL_SERVER_STATUS_NOTIFICATION_CRITICAL.getCode(), InAppNotificationCode.MAIL_SERVER_STATUS_NOTIFICATION_WARNING.getCode());
            }
            case CLICKATELL_SMS_GATEWAY: {
                return mapStatusCode(newStatusCode, InAppNotificationCode.CLICKATELL_SMS_GATEWAY_STATUS_NOTIFICATION_CRITICAL.getCode(), -1);
            }
            case SINCH_SMS_GATEWAY: {
                return mapStatusCode(newStatusCode, InAppNotificationCode.SINCH_SMS_GATEWAY_STATUS_NOTIFICATION_CRITICAL.getCode(), -1);
            }
            case SMSEAGLE_SMS_GATEWAY: {
                return mapStatusCode(newStatusCode, InAppNotificationCode.SMSEAGLE_SMS_GATEWAY_STATUS_NOTIFICATION_CRITICAL.getCode(), -1);
            }
            case TWILIO_SMS_GATEWAY: {
                return mapStatusCode(newStatusCode, InAppNotificationCode.TWILIO_SMS_GATEWAY_STATUS_NOTIFICATION_CRITICAL.getCode(), -1);
            }
            case CUSTOM_SMS_GATEWAY: {
                return mapStatusCode(newStatusCode, InAppNotificationCode.CUSTOM_SMS_GATEWAY_STATUS_NOTIFICATION_CRITICAL.getCode(), -1);
            }
            case HELP_DESK: {
                return mapStatusCode(newStatusCode, InAppNotificationCode.HELP_DESK_STATUS_NOTIFICATION_CRITICAL.getCode(), -1);
            }
            default: {
                return Status.CLEAR;
            }
        }
    }

    /**
     * The provider name is upper-cased but not trimmed, so surrounding spaces give
     * IllegalArgumentException, and a null name throws NullPointerException.
     */
    public static ServerType getServerTypeForSMSGateway(String smsGatewayProvider) {
        switch (smsGatewayProvider.toUpperCase()) {
            case "CLICKATELL": {
                return ServerType.CLICKATELL_SMS_GATEWAY;
            }
            case "SINCH": {
                return ServerType.SINCH_SMS_GATEWAY;
            }
            case "SMSEAGLE": {
                return ServerType.SMSEAGLE_SMS_GATEWAY;
            }
            case "TWILIO": {
                return ServerType.TWILIO_SMS_GATEWAY;
            }
            case "CUSTOM": {
                return ServerType.CUSTOM_SMS_GATEWAY;
            }
            default: {
                throw new IllegalArgumentException("Unsupported SMS Gateway Type: " + smsGatewayProvider);
            }
        }
    }

    /**
     * Accepts the same provider names as getServerTypeForSMSGateway, and rejects the rest the same
     * way.
     */
    public static InAppNotificationCode getCriticalInAppNotificationCodeForSMSGateway(String smsGatewayProvider) {
        switch (smsGatewayProvider.toUpperCase()) {
            case "CLICKATELL": {
                return InAppNotificationCode.CLICKATELL_SMS_GATEWAY_STATUS_NOTIFICATION_CRITICAL;
            }
            case "SINCH": {
                return InAppNotificationCode.SINCH_SMS_GATEWAY_STATUS_NOTIFICATION_CRITICAL;
            }
            case "SMSEAGLE": {
                return InAppNotificationCode.SMSEAGLE_SMS_GATEWAY_STATUS_NOTIFICATION_CRITICAL;
            }
            case "TWILIO": {
                return InAppNotificationCode.TWILIO_SMS_GATEWAY_STATUS_NOTIFICATION_CRITICAL;
            }
            case "CUSTOM": {
                return InAppNotificationCode.CUSTOM_SMS_GATEWAY_STATUS_NOTIFICATION_CRITICAL;
            }
            default: {
                throw new IllegalArgumentException("Unsupported SMS Gateway Type: " + smsGatewayProvider);
            }
        }
    }

    /**
     * Accepts the same provider names as getServerTypeForSMSGateway, and rejects the rest the same
     * way.
     */
    public static InAppNotificationCode getClearInAppNotificationCodeForSMSGateway(String smsGatewayProvider) {
        switch (smsGatewayProvider.toUpperCase()) {
            case "CLICKATELL": {
                return InAppNotificationCode.CLICKATELL_SMS_GATEWAY_STATUS_NOTIFICATION_CLEAR;
            }
            case "SINCH": {
                return InAppNotificationCode.SINCH_SMS_GATEWAY_STATUS_NOTIFICATION_CLEAR;
            }
            case "SMSEAGLE": {
                return InAppNotificationCode.SMSEAGLE_SMS_GATEWAY_STATUS_NOTIFICATION_CLEAR;
            }
            case "TWILIO": {
                return InAppNotificationCode.TWILIO_SMS_GATEWAY_STATUS_NOTIFICATION_CLEAR;
            }
            case "CUSTOM": {
                return InAppNotificationCode.CUSTOM_SMS_GATEWAY_STATUS_NOTIFICATION_CLEAR;
            }
            default: {
                throw new IllegalArgumentException("Unsupported SMS Gateway Type: " + smsGatewayProvider);
            }
        }
    }

    /**
     * Pushes critical notification for mail server configuration failure.
     */
    public static void pushCriticalMailServerNotification() {
        checkAndPushNotification(
            ServerType.MAIL_SERVER,
            InAppNotificationCode.MAIL_SERVER_STATUS_NOTIFICATION_CRITICAL,
            FormatUtil.getString("am.webclient.inapp.notification.mail.critical.title"),
            FormatUtil.getString("am.webclient.inapp.notification.mail.critical.content")
        );
    }

    /**
     * Pushes warning notification for mail server configuration warning state.
     */
    public static void pushWarningMailServerNotification() {
        checkAndPushNotification(
            ServerType.MAIL_SERVER,
            InAppNotificationCode.MAIL_SERVER_STATUS_NOTIFICATION_WARNING,
            FormatUtil.getString("am.webclient.inapp.notification.mail.warning.title"),
            FormatUtil.getString("am.webclient.inapp.notification.mail.warning.content")
        );
    }

    /**
     * Pushes clear notification for mail server when issue is resolved.
     */
    public static void pushClearMailServerNotification() {
        checkAndPushNotification(
            ServerType.MAIL_SERVER,
            InAppNotificationCode.MAIL_SERVER_STATUS_NOTIFICATION_CLEAR,
            FormatUtil.getString("am.webclient.inapp.notification.mail.clear.title"),
            FormatUtil.getString("am.webclient.inapp.notification.mail.clear.content")
        );
    }

    /**
     * Pushes critical notification when SMS gateway is down.
     *
     * <p><b>Input Contract:</b> null is silently ignored. Provider names are normalized
     * to uppercase and trimmed before use.
     *
     */
    public static void pushCriticalSMSGatewayNotification(String smsGatewayName) {
        if (smsGatewayName == null) {
            return;
        }
        // The normalized name is also the one inserted into the title and content, so messages
        // show it in upper case.
        smsGatewayName = smsGatewayName.trim().toUpperCase();
        checkAndPushNotification(
            getServerTypeForSMSGateway(smsGatewayName),
            getCriticalInAppNotificationCodeForSMSGateway(smsGatewayName),
            FormatUtil.getString("am.webclient.inapp.notification.sms.critical.title", new String[]{smsGatewayName}),
            FormatUtil.getString("am.webclient.inapp.notification.sms.critical.content", new String[]{smsGatewayName})
        );
    }

    /**
     * Pushes clear notification when SMS gateway issue is resolved.
     *
     * <p><b>Input Contract:</b> null is silently ignored. Provider names are normalized
     * to uppercase and trimmed before use.
     *
     */
    public static void pushClearSMSGatewayNotification(String smsGatewayName) {
        if (smsGatewayName == null) {
            return;
        }
        smsGatewayName = smsGatewayName.trim().toUpperCase();
        checkAndPushNotification(
            getServerTypeForSMSGateway(smsGatewayName),
            getClearInAppNotificationCodeForSMSGateway(smsGatewayName),
            FormatUtil.getString("am.webclient.inapp.notification.sms.clear.title", new String[]{smsGatewayName}),
            FormatUtil.getString("am.webclient.inapp.notification.sms.clear.content", new String[]{smsGatewayName})
        );
    }

    /**
     * Pushes notification when SMS gateway configuration is deleted successfully.
     * Always bypasses severity checking.
     *
     * <p><b>Input Contract:</b> null is silently ignored. Provider names are normalized
     * to uppercase and trimmed before use.
     *
     */
    public static void pushDeleteSuccessSMSGatewayNotification(String smsGatewayName) {
        // Delete notifications skip both the feature check and the severity-change check. On
        // success, the cached status is set to the clear code, as a clear push would set it.
        if (PluginUtil.isPlugin() || smsGatewayName == null) {
            return;
        }
        smsGatewayName = smsGatewayName.trim().toUpperCase();
        InAppNotificationCode clearStatusCode = getClearInAppNotificationCodeForSMSGateway(smsGatewayName);
        ServerType serverType = getServerTypeForSMSGateway(smsGatewayName);
        String title = FormatUtil.getString("am.webclient.inapp.notification.sms.delete.title", new String[]{smsGatewayName});
        String content = FormatUtil.getString("am.webclient.inapp.notification.sms.delete.content", new String[]{smsGatewayName});

        if (pushNewNotification(clearStatusCode, Status.CLEAR, title, content, SERVER_TYPE_URLS.get(serverType))) {
            getCachedStatus(serverType).set(clearStatusCode.getCode());
        }
    }

    private static String getHelpDeskNotificationUrl(String hdProductName) {
        // Only this product name, trimmed and compared ignoring case, gets its own page. Every
        // other name falls back to the help desk URL.
        if (hdProductName != null && "ServiceDesk Plus MSP Cloud".equalsIgnoreCase(hdProductName.trim())) {
            return "/apm/settings/third-party-integration/config/itsm/SDP_MSP_CLOUD";
        }
        return SERVER_TYPE_URLS.get(ServerType.HELP_DESK);
    }

    /**
     * Pushes critical notification when help desk integration fails.
     *
     * <p><b>Input Contract:</b> null is silently ignored.
     *
     */
    public static void pushCriticalHelpDeskNotification(String hdProductName) {
        if (hdProductName == null) {
            return;
        }
        String notificationUrl = getHelpDeskNotificationUrl(hdProductName);
        // The URL is chosen from the raw name above. The upper-cased name is only used for the
        // message text.
        hdProductName = hdProductName.trim().toUpperCase();
        checkAndPushHelpDeskNotification(
            InAppNotificationCode.HELP_DESK_STATUS_NOTIFICATION_CRITICAL,
            FormatUtil.getString("am.webclient.inapp.notification.hd.critical.title", new String[]{hdProductName}),
            FormatUtil.getString("am.webclient.inapp.notification.hd.critical.content", new String[]{hdProductName}),
            notificationUrl
        );
    }

    /**
     * Pushes clear notification when help desk integration is restored.
     *
     * <p><b>Input Contract:</b> null is silently ignored.
     *
     */
    public static void pushClearHelpDeskNotification(String hdProductName) {
        if (hdProductName == null) {
            return;
        }
        String notificationUrl = getHelpDeskNotificationUrl(hdProductName);
        hdProductName = hdProductName.trim().toUpperCase();
        checkAndPushHelpDeskNotification(
            InAppNotificationCode.HELP_DESK_STATUS_NOTIFICATION_CLEAR,
            FormatUtil.getString("am.webclient.inapp.notification.hd.clear.title", new String[]{hdProductName}),
            FormatUtil.getString("am.webclient.inapp.notification.hd.clear.content", new String[]{hdProductName}),
            notificationUrl
        );
    }

    /**
     * Pushes notification when help desk integration configuration is deleted successfully.
     * Always bypasses severity checking.
     *
     * <p><b>Input Contract:</b> null is silently ignored.
     *
     */
    public static void pushDeleteSuccessHelpDeskNotification(String hdProductName) {
        if (PluginUtil.isPlugin() || hdProductName == null) {
            return;
        }
        String notificationUrl = getHelpDeskNotificationUrl(hdProductName);
        hdProductName = hdProductName.trim().toUpperCase();
        String title = FormatUtil.getString("am.webclient.inapp.notification.hd.delete.title", new String[]{hdProductName});
        String content = FormatUtil.getString("am.webclient.inapp.notification.hd.delete.content", new String[]{hdProductName});
        // Uses the clear code and CLEAR status for a delete, and records that code as the help
        // desk's cached status on success.
        if (pushNewNotification(InAppNotificationCode.HELP_DESK_STATUS_NOTIFICATION_CLEAR, Status.CLEAR, title, content, notificationUrl)) {
            getCachedStatus(ServerType.HELP_DESK).set(InAppNotificationCode.HELP_DESK_STATUS_NOTIFICATION_CLEAR.getCode());
        }
    }

    /**
     * Same flow as checkAndPushNotification, fixed to HELP_DESK and with a URL chosen by the
     * caller instead of looked up by type.
     */
    private static void checkAndPushHelpDeskNotification(InAppNotificationCode newStatusCode, String title, String content, String url) {
        if (PluginUtil.isPlugin() || !isFaultInAppNotificationsEnabled()) {
            return;
        }
        if (newStatusCode == null) {
            throw new IllegalArgumentException("InAppNotificationCode cannot be null");
        }
        if (content == null || content.trim().isEmpty()) {
            throw new IllegalArgumentException("Content cannot be null or empty");
        }
        long newStatus = newStatusCode.getCode();
        if (!isSeverityChanged(ServerType.HELP_DESK, newStatus)) {
            return;
        }
        Status status = mapStatusCodeByServerType(ServerType.HELP_DESK, newStatus);
        if (pushNewNotification(newStatusCode, status, title, content, url)) {
            getCachedStatus(ServerType.HELP_DESK).set(newStatus);
        }
    }

    public static long getNextNotificationTime(ServerType serverType) {
        // Throws NullPointerException if the map has no entry for the type. The same holds for the
        // other three accessors.
        return NEXT_NOTIFICATION_TIME_MAP.get(serverType).get();
    }

    public static void setNextNotificationTime(ServerType serverType, long nextTime) {
        NEXT_NOTIFICATION_TIME_MAP.get(serverType).set(nextTime);
    }

    public static boolean isGatewayDownMailSent(ServerType serverType) {
        return IS_GATEWAY_DOWN_MAIL_SENT.get(serverType).get();
    }

    public static void setGatewayDownMailSent(ServerType serverType, boolean isDown) {
        IS_GATEWAY_DOWN_MAIL_SENT.get(serverType).set(isDown);
    }

    public static void resetMailNotificationStatus(String smsGatewayName) {
        if (smsGatewayName == null) {
            return;
        }
        smsGatewayName = smsGatewayName.trim().toUpperCase();
        ServerType serverType = getServerTypeForSMSGateway(smsGatewayName);
        // Clearing the flag and setting the time to -1 lets the next down report mail at once.
        setGatewayDownMailSent(serverType, false);
        setNextNotificationTime(serverType, -1);
    }

    public static void sendMailForSMSGatewayUp(String providerName) {
        if (providerName == null) {
            return;
        }
        // The name is passed without trimming, so it must match a provider apart from case.
        ServerType serverType = getServerTypeForSMSGateway(providerName);
        // An up mail is only attempted after a down mail has been recorded for this type.
        if (isGatewayDownMailSent(serverType)) {
            sendMailForSMSGatewayConnectivity(providerName, serverType, false);
        }
    }

    public static void sendMailForSMSGatewayDown(String providerName) {
        if (providerName == null) {
            return;
        }
        ServerType serverType = getServerTypeForSMSGateway(providerName);
        // A down mail goes out when none has been recorded for this type, or when a repeat time is
        // scheduled (not -1) and has arrived. For example, a down mail at t = 1,000,000 ms with a
        // 15 minute repeat sets the next time to 1,900,000, so a check at 1,900,000 or later sends
        // again.
        if (!isGatewayDownMailSent(serverType) || (getNextNotificationTime(serverType) != -1 && getNextNotificationTime(serverType) <= System.currentTimeMillis()) ) {
            sendMailForSMSGatewayConnectivity(providerName, serverType, true);
        }
    }

    public static void sendMailForSMSGatewayConnectivity(String providerName, ServerType serverType, boolean isServerDown) {
        try {
            if (serverType == null) {
                return;
            }
            // A null notification object means nothing is sent, and neither the sent flag nor the
            // repeat time changes.
            AddOnsNotification mailNotification = AddOnsNotificationUtil.getAddOnsNotificationObject(serverType.toString(),  AddOnsNotificationUtil.NotificationType.SMS_GATEWAY_STATUS.toString());
            if(mailNotification != null) {
                long currentTime = System.currentTimeMillis();
                mailNotification.setNotificationType(AddOnsNotificationUtil.NotificationType.SMS_GATEWAY_STATUS.toString());
                mailNotification.setFallBackEnabled(true);
                mailNotification.useCustomHTML();
                String subject;
                if (!isServerDown) {
                    // An up mail is skipped when no product status is stored or the stored status
                    // is already UP, so an up mail only follows a recorded non-UP state.
                    if(mailNotification.getProductStatus() == null || AddOnsNotificationUtil.ProductStatus.UP.toString().equalsIgnoreCase(mailNotification.getProductStatus())) {
                        return;
                    }
                    mailNotification.setProductStatus(AddOnsNotificationUtil.ProductStatus.UP.toString());
                    subject = FormatUtil.getString("am.addons.notifications.mail.sms.up.subject");
                    // Recovery cancels any pending repeat of the down mail.
                    setNextNotificationTime(serverType, -1);
                } else {
                    mailNotification.setProductStatus(AddOnsNotificationUtil.ProductStatus.DOWN.toString());
                    subject = FormatUtil.getString("am.addons.notifications.mail.sms.down.subject");
                    if (mailNotification.isRepeat()) {
                        // Minutes are converted to milliseconds with long factors, so the product
                        // stays in long arithmetic. For example, 30 minutes adds 30 * 60 * 1000 =
                        // 1,800,000 ms. Without repeat, the stored time stays as it was.
                        setNextNotificationTime(serverType, currentTime + mailNotification.getRepeatInterval() * 60L * 1000L);
                    }
                }
                mailNotification.setSubject(subject);
                mailNotification.setDescription(getMailDescription(providerName, isServerDown));
                Hashtable<String, String> response = mailNotification.sendMail();
                // This uses the product status set above, so the stored status is the one just
                // mailed.
                AddOnsNotificationUtil.updateMailAndProductStatus("true".equals(response.get("success")) ? AddOnsNotificationUtil.MailStatus.SUCCESS.toString() : AddOnsNotificationUtil.MailStatus.FAILED.toString(), mailNotification.getProductName(), mailNotification.getNotificationType(),  mailNotification.getProductStatus(), currentTime);
                // The sent flag follows the status just mailed, whether the mail reported success
                // or failure. The outcome itself is stored as SUCCESS or FAILED on the line above.
                setGatewayDownMailSent(serverType, isServerDown);
            }
        } catch(Exception e) {
            AMLog.debug("ActionsUtil :: checkAndSendMailForSMSGatewayDown :: Error occurred while sending mail notification for SMS Gateway down :" + e.getMessage());
            e.printStackTrace();
        }
    }

    private static String getMailDescription(String providerName, boolean isDown) {
        StringBuilder description = new StringBuilder();
        if (!SecurityUtil.isValid(Constants.apmUrlToSendRequest)) {
            // Only the side effect of this call matters. Its return value is dropped and the
            // static field is read again below.
            Constants.getApmUrl();
        }
        String productURL = Constants.apmUrlToSendRequest;
        String productName= OEMUtil.getOEMString("product.name");

        if (isDown) {
            description.append(FormatUtil.getString("am.addons.notifications.mail.sms.down.message", new String[]{providerName, productURL, productName}));
        } else {
            description.append(FormatUtil.getString("am.addons.notifications.mail.sms.up.message", new String[]{providerName, productURL, productName}));
        }

        // Append contact details
        StringBuilder contactDetails = new StringBuilder();
        String supportMailId = UserUtil.getSupportMailID();
        String contactNumber = OEMUtil.getOEMString("product.tollfree.number");

        // The contact block is HTML: a heading, then a list with the support mail link and the
        // phone link.
        contactDetails.append("<b>").append(FormatUtil.getString("am.webclient.support.contact.details.heading")).append(" </b>").append("<br>").append("<ul>").append("<li>");
        contactDetails.append(FormatUtil.getString("am.webclient.support.contact.details.support.text")).append(" ").append("<a href=\"mailto:").append(supportMailId).append("\" target=\"_top\">").append(supportMailId).append("</a>").append("</li>").append("<li>");
        contactDetails.append(FormatUtil.getString("am.webclient.support.contact.details.tollfree.text")).append(" ").append("<a href=\"tel:").append(contactNumber).append("\" target=\"_top\">").append(contactNumber).append("</a>");
        // China installations add the IVR options after the phone number.
        if (FormatUtil.isChinaInstallation()) {
            contactDetails.append(" - ").append(UserUtil.getIVROptions());
        }
        contactDetails.append("</li>").append("</ul>");
        description.append(contactDetails);
        // Append mailnote
        description.append(FormatUtil.getString("am.addons.notifications.mail.sms.mailnote", new String[]{productURL, productName}));
        return description.toString();
    }

    public static boolean isActionAuditPresent() {
        ResultSet rs = null;
        try {
            // The query yields a row only when either audit table holds at least one row.
            String query = DBQueryUtil.getTopNValues("SELECT 1 WHERE EXISTS (SELECT 1 FROM AM_ACTION_EXECUTION_AUDIT) OR EXISTS (SELECT 1 FROM AM_EMAIL_AUDIT)", "1");
            rs = AMConnectionPool.executeQueryStmt(query);
            if (rs.next()) {
                return true;
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.logActionInfo("ActionsUtil : isActionAuditPresent :: Exception occurred while checking for action audit records: " + e.getMessage());
        } finally {
            // The result set is closed on every path, including the early returns and the
            // exception path.
            AMConnectionPool.closeResultSet(rs);
        }
        return false;
    }

}
