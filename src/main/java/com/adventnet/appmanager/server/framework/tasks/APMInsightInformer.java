/*
 * A weekly job that emails the admin about outdated APM Insight agents and about remaining WTA
 * monitors. Each run first books the next run for the coming Monday at 10:00 on the shared
 * "APMInsightInformer" scheduler. If the "am.apminsight.agent.upgrade.alert" global config is
 * true, it then runs the WTA check and the version check. Each check fills one MailParams
 * constant, renders the shared HTML template through formHTMLMailPage and hands the result to
 * sendE_Mail.
 */
package com.adventnet.appmanager.server.framework.tasks;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.OEMUtil;
import com.adventnet.appmanager.util.SmtpEMailer;
import com.adventnet.management.scheduler.Scheduler;
import com.calvodex.apminsight.common.util.StringUtils;
import com.calvodex.apminsight.server.I18NHandlerApi;
import com.calvodex.apminsight.server.dao.InstanceInfo;
import com.calvodex.apminsight.server.dao.InstanceType;
import com.calvodex.apminsight.server.util.APMInsightUtil;
import com.calvodex.apminsight.server.util.InsightUtilApi;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class APMInsightInformer implements Runnable {
    public static final String CLASS_NAME = "[" + APMInsightInformer.class.getSimpleName() + "] ";

    private Scheduler agentUpgradeScheduler = null;

    public APMInsightInformer() {
        this.agentUpgradeScheduler = Scheduler.getScheduler("APMInsightInformer");
    }

    @Override
    public void run() {
        int days = 0;
        long nextMondayTime = 0l;
        Calendar calendar = Calendar.getInstance();
        int weekday = calendar.get(Calendar.DAY_OF_WEEK);
        // DAY_OF_WEEK runs from Sunday=1 to Saturday=7, so 9 - weekday always lands on a Monday 2
        // to 8 days ahead. Wednesday (4) gives 5 days, Monday (2) gives 7, and Sunday (1) gives 8,
        // which skips the very next day.
        days = (7 - weekday) + 2;
        calendar.add(Calendar.DAY_OF_YEAR, days);
        // start of that day plus 10 hours
        nextMondayTime = calendar.getTimeInMillis() - (((((calendar.get(Calendar.HOUR_OF_DAY) * 60) + calendar.get(Calendar.MINUTE)) * 60) + calendar.get(Calendar.SECOND)) * 1000) + 10 * 3600 * 1000;
        AMLog.debug("[APMInsightInformer] will start at "+I18NHandlerApi.getDateAndTimeString(nextMondayTime));

        // The next run is booked before the alert flag is read and before either check can throw.
        // This keeps the weekly chain alive when alerts are off or a check fails.
        agentUpgradeScheduler.scheduleTask(new APMInsightInformer(), nextMondayTime);
        if(Boolean.parseBoolean(DBUtil.getGlobalConfigValue("am.apminsight.agent.upgrade.alert"))) {
            try {
                // Both checks share one try block, so an exception in the WTA check also skips the
                // version-upgrade mail for this run.
                checkAndInformWTADepreciation();
                checkAndInformAPMInsightVersionUpgrade();
            } catch (Exception e) {
                AMLog.fatal(CLASS_NAME + "Exception occured while initiating WTADepreciation and APM Insight version upgrade informer", e);
                e.printStackTrace();
            }
        }
    }

    private void checkAndInformAPMInsightVersionUpgrade() throws Exception {
        // The keys must be InstanceType constant names, because the row builder passes each key to
        // InstanceType.valueOf.
        Map<String, List<InstanceInfo>> instancesTobeUpgraded = APMInsightUtil.getInstanceNameToUpgrade();

        if (instancesTobeUpgraded.isEmpty()) {
            AMLog.info(CLASS_NAME + "All APMInsight instance(s) are using updated Agent(s)");
            return;
        }

        // The map size here is the number of instance types with outdated instances, not the
        // number of instances.
        AMLog.info(CLASS_NAME + "no. of instances to be upgraded are :: " + instancesTobeUpgraded.size());

        String additionalInfo = "";
        String upgradeInfo = "";
        String contentsInfo = "";

        String exporterInfo = "";
        String agentVersion = "";
        for (Map.Entry<String, List<InstanceInfo>> eachType : instancesTobeUpgraded.entrySet()) {
            for (InstanceInfo iInfo : eachType.getValue()) {
                upgradeInfo = "";
                // These defaults fill the two service-version columns when the instance is not
                // PHP, Python or .NET, or when no newer service version exists.
                exporterInfo = "<td>-</td><td>-</td>";
                agentVersion = "<td>" + iInfo.getAgentVersion() + "</td>";
                // The reported version is bolded, and the type-specific upgrade steps are added,
                // only when it is strictly below the type's current version. An instance at the
                // current version still gets a row with empty steps.
                if(iInfo.getAgentVersion() < iInfo.getiType().getCurrentAgentVersion()) {
                    upgradeInfo = FormatUtil.getString("apminsight.informer.mail.agentupgrade.steps." + eachType.getKey().toLowerCase() + "agent");
                    agentVersion = "<td><b>" + iInfo.getAgentVersion() + "</b></td>";
                }

                boolean isDESupportedAgents = iInfo.getiType().isPhp() || iInfo.getiType().isPython() || iInfo.getiType().isDotnet();
                // A blank or "0.0" service version is treated as unknown, and the update lookup is
                // never called for it.
                boolean isDEUpgradeAvailable = !StringUtils.isEmptyString(iInfo.getServiceVersion()) && !iInfo.getServiceVersion().equals("0.0") && APMInsightUtil.isServiceUpdateAvilable(iInfo);
                if(isDESupportedAgents && isDEUpgradeAvailable) {
                    exporterInfo = "<td><b>" + iInfo.getServiceVersion() + "</b></td><td>" + InsightUtilApi.getServiceCurrentVersion() + "</td>";
                    upgradeInfo = upgradeInfo + FormatUtil.getString("apminsight.informer.mail.serviceupgrade.steps");
                }
                // Each row has seven cells: name, type, installed agent version, current agent
                // version, installed service version, current service version, and the upgrade
                // steps.
                contentsInfo = contentsInfo + "<tr><td>" + iInfo.getInstanceName() + "</td><td>" + eachType.getKey() + "</td>" + agentVersion + "<td>" + InstanceType.valueOf(eachType.getKey()).getCurrentAgentVersion() + "</td>" + exporterInfo + "<td>" + upgradeInfo + "</td></tr>";
            }
        }
        additionalInfo = FormatUtil.getString("apminsight.informer.mail.agentupgrade.additionalinfo.table.template", new Object[]{contentsInfo});
        // The reason text always quotes the Java agent's current version, whatever types appear in
        // the table.
        MailParams.VersionUpgrade.setReason_val(new Object[]{""+InstanceType.JAVA.getCurrentAgentVersion()});
        // With null arguments the solution text is the localized message formatted with no values.
        MailParams.VersionUpgrade.setSolution_val(null);
        MailParams.VersionUpgrade.setAddInfo_val(additionalInfo);
        String contentAsHTML = formHTMLMailPage(MailParams.VersionUpgrade);
        sendE_Mail(contentAsHTML, MailParams.VersionUpgrade.mailSubject);
    }

    private void checkAndInformWTADepreciation() throws Exception {
        // A missing config value is not "false", so the check still runs until the flag is stored.
        if (!"false".equals(DBUtil.getGlobalConfigValue("WTA_MO_EXISTS"))) {
            List<HashMap> allWTA = DBUtil.getAllMOs("WTA");
            if (allWTA.size() > 0) {
                AMLog.info(CLASS_NAME + "no. of j2ee to be upgraded to apminsight are :: " + allWTA.size());
                // The link is wrapped in single quotes so it can be dropped into an HTML attribute
                // in the localized solution text.
                String deleteHelpLink = "'"+MailParams.WTADepreciation.serverLink+"/showresource.do?method=showResourceTypes&detailspage=true&network=WTA&viewmontype=WTA'";
                MailParams.WTADepreciation.setReason_val(new Object[]{allWTA.size()});
                MailParams.WTADepreciation.setSolution_val(new Object[]{deleteHelpLink});
                String contentAsHTML = formHTMLMailPage(MailParams.WTADepreciation);
                sendE_Mail(contentAsHTML, MailParams.WTADepreciation.mailSubject);
            } else {
                // Once no WTA monitors are found, the flag is set to "false" and this check is
                // skipped on every later run.
                DBUtil.insertIntoGlobalConfig("WTA_MO_EXISTS", "false");
            }
        }
    }

    private void sendE_Mail(String contentAsHTML, String subject) throws Exception {
        String fromAddress = DBUtil.getGlobalConfigValue("GlobalEMailAddress");
        if (!Constants.isAdminEmailIDInitilized()) {
            Constants.initAdminEmailID();
        }
        // Mail goes to the admin address when it can be initialised. Otherwise it goes to
        // GlobalEMailAddress, which is then both sender and recipient.
        String toAddress = Constants.isAdminEmailIDInitilized() ? Constants.ADMIN_EMAIL_ADDRESS : DBUtil.getGlobalConfigValue("GlobalEMailAddress");
        String successMessage = "";
        String message = "";
        String ccAddress = "";
        SmtpEMailer smtpEmailer = new SmtpEMailer(fromAddress, toAddress, ccAddress, subject);
        smtpEmailer.sendMessage(message, successMessage, contentAsHTML);
    }

    private String formHTMLMailPage(MailParams mailParams) throws Exception {
        // Both mail kinds use this one template. The relative path resolves against the process
        // working directory.
        String templateFilePath = "./conf/WTA_depcrecation_informer_mail_template.html";
        // Each ~NAME~ placeholder is replaced in turn. The label placeholders take localized
        // strings, and the value placeholders take the fields of the given constant.
        String mailAsHTML = FormatUtil.findReplace(FormatUtil.getContentsAsString(templateFilePath), "~MAIN_HEADING~", mailParams.mainHeading);
        mailAsHTML = FormatUtil.findReplace(mailAsHTML, "~REASON~", FormatUtil.getString("apminsight.informer.mail.reason.label"));
        mailAsHTML = FormatUtil.findReplace(mailAsHTML, "~REASON_VALUE~", mailParams.reason_val);
        mailAsHTML = FormatUtil.findReplace(mailAsHTML, "~SOLUTION~",FormatUtil.getString("apminsight.informer.mail.solution.label"));
        mailAsHTML = FormatUtil.findReplace(mailAsHTML, "~SOLUTION_VALUE~", mailParams.solution_val);
        mailAsHTML = FormatUtil.findReplace(mailAsHTML, "~ADDITIONAL_INFORMATION~",FormatUtil.getString("apminsight.informer.mail.additionalinfo.label"));
        mailAsHTML = FormatUtil.findReplace(mailAsHTML, "~ADDITIONAL_INFORMATION_VALUE~", mailParams.addInfo_val);
        mailAsHTML = FormatUtil.findReplace(mailAsHTML, "~REPORT_BY~",FormatUtil.getString("am.webclient.managermail.reportby.text"));
        mailAsHTML = FormatUtil.findReplace(mailAsHTML, "~PRODUCT_NAME~", mailParams.productName);
        mailAsHTML = FormatUtil.findReplace(mailAsHTML, "~SERVER_LINK~", mailParams.serverLink);
        return mailAsHTML;
    }

    /**
     * Each constant builds its i18n keys as prefix plus suffix, for example
     * "wta.deprecated.inform.mail." + "subject". The reason, solution and additional-info fields
     * start as unformatted messages, and the setters overwrite them with formatted ones. Because
     * enum constants are single shared instances, these values persist between runs until the next
     * setter call.
     */
    public enum MailParams {
        VersionUpgrade("apminsight.informer.mail.agentupgrade.", "subject", "header", "reason.value", "solution.value", "additionalinfo.value"),
        WTADepreciation("wta.deprecated.inform.mail.", "subject", "header", "reason.value", "solution.value", "additionalinfo.value");
        String mailSubject;
        String mainHeading;
        String reason_val;
        String solution_val;
        String addInfo_val;

        /**
         * These three fields are computed once, when the enum is first initialised, so later
         * changes to the product name or URL properties are not picked up.
         */
        String productName = OEMUtil.getOEMString("product.name");
        Map<String, String> urlProps = Constants.getAPMUrlProps();
        String serverLink = urlProps.get("protocol")+"://" + urlProps.get("hostName") + ":" + urlProps.get("portNumber");
        private String reason_val_key;
        private String solution_val_key;
        private String addInfo_val_key;

        MailParams(String i18nKeyprefix, String mailSubjectKey, String mainHeading_key, String reason_val_key, String solution_val_key, String addInfo_val_key) {
            this.mailSubject = FormatUtil.getString(i18nKeyprefix + mailSubjectKey);
            this.mainHeading = FormatUtil.getString(i18nKeyprefix + mainHeading_key);
            this.reason_val = FormatUtil.getString(i18nKeyprefix + reason_val_key);
            this.solution_val = FormatUtil.getString(i18nKeyprefix + solution_val_key);
            this.addInfo_val = FormatUtil.getString(i18nKeyprefix + addInfo_val_key);
            this.reason_val_key = i18nKeyprefix + reason_val_key;
            this.solution_val_key = i18nKeyprefix + solution_val_key;
            this.addInfo_val_key = i18nKeyprefix + addInfo_val_key;
        }

        public void setReason_val(Object[] reasonValArgs) {
            this.reason_val = FormatUtil.getString(reason_val_key, reasonValArgs);
        }

        public void setSolution_val(Object[] solutionValueArgs) {
            this.solution_val = FormatUtil.getString(solution_val_key, solutionValueArgs);
        }

        public void setAddInfo_val(Object[] addInfoValueArgs) {
            this.addInfo_val = FormatUtil.getString(addInfo_val_key, addInfoValueArgs);
        }

        public void setAddInfo_val(String addInfoValue) {
            // This overload appends the given HTML unformatted after the localized prefix, unlike
            // the Object[] overload, which formats the message with arguments.
            this.addInfo_val = FormatUtil.getString(addInfo_val_key) + addInfoValue;
        }
    }
}
