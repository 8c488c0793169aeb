package com.adventnet.appmanager.reportbook.util;

import com.adventnet.appmanager.advancedreports.ReportsPeriodUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.me.apm.notification.server.bean.InAppNotification;
import com.me.apm.notification.server.bean.InAppNotificationCode;
import com.me.apm.notification.server.bean.InAppNotificationDetails;
import com.me.apm.notification.server.bean.InAppNotificationUserMappings;
import com.me.apm.notification.server.util.InAppNotificationService;
import com.me.apm.notification.server.util.InAppNotificationUtil;

/**
 * Handles notification lifecycle for report generation
 */
public class ReportBookNotificationHandler {
    
    /**
     * Fixed at construction, so a handler built with notifications off stays silent for its whole
     * life; every public method returns before touching the service.
     */
    private final boolean isNotificationEnabled;
    private final InAppNotificationUserMappings inAppNotificationUserMappings;
    /**
     * Holds the notification pushed by notifyInitiated so later calls update that same entry
     * instead of adding a second one. If the service returns null here, the completed and error
     * notices are skipped.
     */
    private InAppNotification inAppNotification = new InAppNotification();
    
    private static final String HOURGLASS_ICON_PATH = "/images/hourglass_loading.svg";
    private static final String REPORT_CHART_ICON_PATH = "/images/report_chart.svg";
    private static final String ERROR_ICON_PATH = "/images/report_error.svg";
    
    public ReportBookNotificationHandler(boolean isNotificationEnabled,
                                        InAppNotificationUserMappings inAppNotificationUserMappings) {
        this.isNotificationEnabled = isNotificationEnabled;
        this.inAppNotificationUserMappings = inAppNotificationUserMappings;
    }
    
    /**
     * Notifies that report generation has been initiated
     * 
     * @param reportName The name of the report being generated
     */
    public void notifyInitiated(String reportName) {
        if (!isNotificationEnabled) {
            return;
        }
        
        InAppNotificationDetails notificationDetails = createNotificationDetails(
            FormatUtil.getString("am.webclient.report.builder.notification.generation.initiated.title.text"),
            FormatUtil.getString("am.webclient.report.builder.notification.generation.initiated.message.text", 
                                 new String[]{reportName}),
            HOURGLASS_ICON_PATH,
            null
        );
        
        // Must run before notifyGenerationCompleted or notifyError on this instance, since both
        // update the notification stored here.
        inAppNotification = InAppNotificationService.notifyAPMContinuously(
            InAppNotificationCode.REPORT_GENERATION_NOTIFICATION,
            InAppNotificationUtil.InAppNotificationTemplate.REPORT_GENERATION_STATUS,
            InAppNotificationUtil.InAppNotificationCategory.REPORTS,
            notificationDetails,
            inAppNotificationUserMappings
        );
    }
    
    /**
     * Notifies that report generation has completed successfully
     * 
     * @param reportName The name of the generated report
     * @param filePath The path where the report file is stored
     * @param timeTakenInMillis Time taken to generate the report in milliseconds
     */
    public void notifyGenerationCompleted(String reportName, String filePath, long timeTakenInMillis) {
        // A null stored notification means there is nothing to update, so no success notice is
        // sent.
        if (!isNotificationEnabled || inAppNotification == null) {
            return;
        }
        
        // The elapsed time is turned into readable text, with days included, for the success
        // message.
        String timeTaken = ReportsPeriodUtil.formatWithDays(timeTakenInMillis);
        
        InAppNotificationDetails notificationDetails = createNotificationDetails(
            FormatUtil.getString("am.webclient.report.builder.notification.generation.success.title.text"),
            FormatUtil.getString("am.webclient.report.builder.notification.generation.success.message.text",
                                 new String[]{reportName, timeTaken}),
            REPORT_CHART_ICON_PATH,
            ReportBuilderUtils.constructReportDownloadUrl(filePath)
        );
        
        // Swaps the hourglass template for the download template on the same notification code, so
        // the user sees one entry move from pending to done.
        InAppNotificationService.updateExistingOrPushNewNotification(
            inAppNotification,
            InAppNotificationCode.REPORT_GENERATION_NOTIFICATION,
            InAppNotificationUtil.InAppNotificationTemplate.REPORT_SUCCESS_DOWNLOAD,
            InAppNotificationUtil.InAppNotificationCategory.REPORTS,
            notificationDetails,
            inAppNotificationUserMappings
        );
    }
    
    /**
     * Notifies that report generation has failed
     * 
     * @param reportname The name of the report that failed
     * @param message The error message explaining the failure
     */
    public void notifyError(String reportname, String message) {
        // As with success, a failure notice is only sent once an initiated notification exists.
        if (!isNotificationEnabled || inAppNotification == null) {
            return;
        }
        
        InAppNotificationDetails notificationDetails = createNotificationDetails(
            FormatUtil.getString("am.webclient.report.builder.notification.generation.failure.title.text"),
            FormatUtil.getString("am.webclient.report.builder.notification.generation.failure.message.text",
                                 new String[]{reportname, message}),
            ERROR_ICON_PATH,
            null
        );
        
        // Keeps the status template, unlike success, and passes no URL, so a failed run offers no
        // download link.
        InAppNotificationService.updateExistingOrPushNewNotification(
            inAppNotification,
            InAppNotificationCode.REPORT_GENERATION_NOTIFICATION,
            InAppNotificationUtil.InAppNotificationTemplate.REPORT_GENERATION_STATUS,
            InAppNotificationUtil.InAppNotificationCategory.REPORTS,
            notificationDetails,
            inAppNotificationUserMappings
        );
    }
    
    /**
     * Creates notification details object
     * 
     * @param title The title of the notification
     * @param content The content/message of the notification
     * @param imagePath The path to the notification image icon
     * @param url The optional URL for the notification
     * @return InAppNotificationDetails object
     */
    private InAppNotificationDetails createNotificationDetails(String title, String content, String imagePath, String url) {
        InAppNotificationDetails details = new InAppNotificationDetails();
        details.setTitle(title);
        details.setContent(content);
        details.setImagePath(imagePath);
        
        // The URL is set only when one is given, which leaves the details object's own default in
        // place for initiated and error notices.
        if (url != null) {
            details.setUrl(url);
        }
        
        return details;
    }
}
