/*
 * Loads forecast alert rules from a conf XML file into the database once per XML version, and runs
 * a named scheduler that queues the forecast task and the alert-raising task.
 * loadForecastAlertDetails copies business hours, the scheduler time and two flags from the
 * default forecast alert record into static fields. The scheduling methods and the business-hours
 * check read those fields, so their values are only meaningful after a successful load. Until a
 * load succeeds, each scheduling call creates and starts the scheduler again and retries the load.
 */
package com.me.apm.forecastalert.util;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.management.scheduler.Scheduler;
import com.me.apm.forecastalert.dao.ForecastAlertDao;
import com.me.apm.forecastalert.model.ForecastAlert;
import com.me.apm.forecastalert.model.ForecastAlertRule;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The {@code ForecastAlertUtil} class contains utility methods related to
 * forecast alerting. It includes functionality for parsing forecast alert rule
 * XML configuration, and scheduling alert-related tasks.
 */

public class ForecastAlertUtil {
    /**
     * Becomes true only when a load succeeds after the scheduler is created; while it is false, no
     * task is scheduled.
     */
    private static boolean initializedScheduler = false;
    /**
     * The time fields hold -1 until loadForecastAlertDetails parses the configured "HH:mm" strings
     * into them.
     */
    private static int scheduledHour = -1;
    private static int scheduledMinute = -1;
    private static int businessHoursStartHour = -1;
    private static int businessHoursStartMinute = -1;
    private static int businessHoursEndHour = -1;
    private static int businessHoursEndMinute = -1;
    /**
     * The flags are volatile because the getters read them without a lock, while the synchronized
     * load writes them.
     */
    private static volatile boolean isOverrideThresholdEnabled = false;
    private static volatile boolean isHealthEscalationEnabled = false;

    public static boolean isOverrideThresholdEnabled() {
        return isOverrideThresholdEnabled;
    }

    public static boolean isHealthEscalationEnabled() {
        return isHealthEscalationEnabled;
    }

    /**
     * Reads conf/ForecastAlertRule.xml under the webnms.rootdir property and returns early if the
     * file is absent, its VERSION matches the stored version, or it has no FORECAST_RULE elements.
     * Otherwise it inserts each rule whose ID is not already in the database, then records the
     * file's version.
     */
    public static void parseAlertRuleXML() {
        try {
            File xmlFile = new File(System.getProperty("webnms.rootdir") + File.separator + "conf" + File.separator + "ForecastAlertRule.xml");

            if (!xmlFile.exists()) {
                AMLog.debug(
                        "ForecastAlertUtil :: parseAlertRuleXML() :: Forecast Alert Rule XML file is not present.");
                return;
            }

            DocumentBuilder builder = AMSecurityUtil.getDocumentBuilder(false, false, false, false);
            Document doc = builder.parse(xmlFile);
            doc.getDocumentElement().normalize();
            String xmlVersion = doc.getDocumentElement().getAttribute("VERSION");
            boolean isXMLParsingNeeded = isAlertRuleXMLParsingNeeded(xmlVersion);

            if (!isXMLParsingNeeded) {
                AMLog.logForecastAlert(
                        "ForecastAlertUtil :: parseAlertRuleXML() :: XML parsing is not needed, since there is no difference in XML Version.");
                return;
            }

            NodeList forecastRule = doc.getElementsByTagName("FORECAST_RULE");
            int forecastRuleLength = forecastRule.getLength();

            if (forecastRuleLength == 0) {
                AMLog.logForecastAlert(
                        "ForecastAlertUtil :: parseAlertRuleXML() :: No Forecast Alert Rule found");
                return;
            }

            // Holds the rule IDs already in the database, so existing rules are logged and skipped
            // rather than inserted again.
            Set<Long> alertRuleIds = new HashSet<>(ForecastAlertDao.getAvailableAlertRuleIds());
            List<ForecastAlertRule> alertRulesToInsert = new ArrayList<>();

            for (int i = 0; i < forecastRuleLength; i++) {
                // A rule with a non-numeric ID, threshold or day count throws inside this
                // per-element try, so only that rule is skipped. The rest are still inserted, and
                // the version is still recorded, so the skipped rule is not read again until
                // VERSION changes.
                try {
                    Element forecastRuleElement = (Element) forecastRule.item(i);
                    long ruleId = Long.parseLong(forecastRuleElement.getAttribute("ID"));

                    if (alertRuleIds.contains(ruleId)) {
                        AMLog.logForecastAlert("ForecastAlertUtil :: parseAlertRuleXML() :: Alert Rule Id: " + ruleId + " is already exist.");
                    }else {
                        ForecastAlertRule alertRule = new ForecastAlertRule();
                        alertRule.setRuleId(ruleId);
                        alertRule.setRuleName(forecastRuleElement.getAttribute("RULE_NAME"));
                        alertRule.setStatus(forecastRuleElement.getAttribute("STATUS"));
                        alertRule.setMonitorType(forecastRuleElement.getAttribute("MONITOR_TYPE"));
                        alertRule.setAttributeId(Long.valueOf(forecastRuleElement.getAttribute("ATTRIBUTE_ID")));
                        alertRule.setAlgorithm(forecastRuleElement.getAttribute("ALGORITHM"));
                        alertRule.setAggregationType(forecastRuleElement.getAttribute("AGGREGATION_TYPE"));
                        alertRule.setThresholdValue(Long.valueOf(forecastRuleElement.getAttribute("THRESHOLD_VALUE")));
                        alertRule.setMinimumDataPoints(Long.valueOf(forecastRuleElement.getAttribute("MINIMUM_DATAPOINTS")));
                        alertRule.setMaximumDataPoints(Long.valueOf(forecastRuleElement.getAttribute("MAXIMUM_DATAPOINTS")));
                        alertRule.setCriticalThresholdDays(Long.valueOf(forecastRuleElement.getAttribute("CRITICAL")));
                        alertRule.setWarningThresholdDays(Long.valueOf(forecastRuleElement.getAttribute("WARNING")));
                        alertRule.setClearThresholdDays(Long.valueOf(forecastRuleElement.getAttribute("CLEAR")));
                        String archivedDataDuration = forecastRuleElement.getAttribute("ARCHIVED_DATA_DURATION");
                        // When the ARCHIVED_DATA_DURATION attribute fails SecurityUtil.isValid,
                        // the rule is stored with "Daily".
                        alertRule.setArchivedDataDuration(SecurityUtil.isValid(archivedDataDuration) ? archivedDataDuration : "Daily");                        
                        alertRulesToInsert.add(alertRule);
                    }
                }
                catch (Exception ex) {
                    AMLog.logForecastAlert(
                            "ForecastAlertUtil :: parseAlertRuleXML() :: Exception occurred while Parsing the individual Forecast Alert Rule XML file. Error message: " + ex.getMessage());
                    ex.printStackTrace();
                }
            }

            // The version is stored only after the insert succeeds. If the insert fails, the
            // version stays unchanged and the next call tries the whole file again.
            if (!alertRulesToInsert.isEmpty() && !ForecastAlertDao.insertForecastAlertRule(alertRulesToInsert)) {
                return;
            }
            // This line is also reached when the insert list is empty, so a file whose rules all
            // exist still records its version and is skipped on later calls.
            DBUtil.insertOrUpdateGlobalConfigValue("am.forecast.alert.rule.xml.version", xmlVersion);
        }
        catch (Exception e) {
            AMLog.logForecastAlert(
                    "ForecastAlertUtil :: parseAlertRuleXML() :: Exception occurred while Parsing the Forecast Alert Rule XML file. Error message: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Returns true when no version is stored yet, or when the stored version differs from the
     * file's. For example, stored "2" and file "3" give true, while stored "3" and file "3" give
     * false.
     */
    private static boolean isAlertRuleXMLParsingNeeded(String xmlVersion) {
        boolean isXMLParsingNeeded = true;
        if (DBUtil.hasGlobalConfigValue("am.forecast.alert.rule.xml.version")) {
            String xmlDBVersion = DBUtil.getGlobalConfigValue("am.forecast.alert.rule.xml.version");
            isXMLParsingNeeded = !xmlDBVersion.equals(xmlVersion);
        }
        return isXMLParsingNeeded;
    }

    /**
     * Queues a ForecastAlertTask at the next occurrence of the configured scheduler time.
     */
    public static void startForecastAlertTaskScheduler() {
        startForecastAlertScheduler(false  ,false);
    }

    /**
     * Queues a ForecastAlertRaisingTask. At product startup inside business hours it runs 30
     * minutes later; otherwise it runs at the next business-hours start.
     */
    public static void startForecastAlertRiseScheduler(boolean isProductStartup) {
        startForecastAlertScheduler(true , isProductStartup);
    }

    /**
     * This method is synchronized so that two callers cannot both see initializedScheduler as
     * false and each create the scheduler.
     */
    private static synchronized void startForecastAlertScheduler(boolean isForecastAlertRaisingTask  ,boolean isProductStartup ) {
        try {
            if (!initializedScheduler) {
                Scheduler forecastScheduler = Scheduler.createScheduler("ForecastAlertScheduler");
                forecastScheduler.start();
                // If the load fails, nothing is scheduled on this call. The next call creates and
                // starts "ForecastAlertScheduler" again and retries the load.
                initializedScheduler = loadForecastAlertDetails();
            }

            if (initializedScheduler) {
                long nextScheduleTime;

                if (isForecastAlertRaisingTask) {
                    // With business hours 09:00–18:00, a startup at 10:15 schedules raising for
                    // 10:45. A startup at 20:00 falls to the else branch and schedules it for the
                    // next day at 09:00.
                    if (isProductStartup && isCurrentTimeWithinBusinessHours()) {
                        nextScheduleTime = System.currentTimeMillis() + (30 * 60 * 1000L); //30 minutes
                        Scheduler.getScheduler("ForecastAlertScheduler").scheduleTask(new ForecastAlertRaisingTask(), nextScheduleTime);
                    } else {
                        nextScheduleTime = getNextSchedulerTime(true);
                        Scheduler.getScheduler("ForecastAlertScheduler").scheduleTask(new ForecastAlertRaisingTask(), nextScheduleTime);
                    }
                } else {
                    nextScheduleTime = getNextSchedulerTime(false);
                    Scheduler.getScheduler("ForecastAlertScheduler").scheduleTask(new ForecastAlertTask(), nextScheduleTime);
                }

                AMLog.logForecastAlert("ForecastAlertUtil :: startForecastAlertScheduler() :: Forecast Alert Scheduler :: isForecastAlertRaisingTask: " + isForecastAlertRaisingTask + " ::  Next Schedule Time: " + nextScheduleTime);
            }
        } catch (Exception e) {
            AMLog.logForecastAlert(
                    "ForecastAlertUtil :: startForecastAlertScheduler() :: Exception occurred while scheduling the Forecast Alert Scheduler :: Error Message: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Returns true only if the default record exists, its three time strings pass
     * SecurityUtil.isValid, each splits into at least two parts, and every part parses as an
     * integer. Fields are assigned in order, so a parse failure part way through leaves the fields
     * before it updated and the ones after it unchanged.
     */
    public static synchronized boolean loadForecastAlertDetails() {
        boolean isLoaded = false;
        try {
            ForecastAlert forecastAlert = ForecastAlertDao.getDefaultForecastAlert();

            if (!SecurityUtil.isValid(forecastAlert) || !SecurityUtil.isValid(forecastAlert.getBusinessHoursStartTime()) || !SecurityUtil.isValid(forecastAlert.getBusinessHoursEndTime()) || !SecurityUtil.isValid(forecastAlert.getSchedulerTime())) {
                AMLog.logForecastAlert("ForecastAlertUtil :: loadForecastAlertDetails() :: Business hours are not configured properly.");
                return isLoaded;
            }

            // "09:30" splits into hour 9 and minute 30. Any further parts, such as the seconds in
            // "09:30:00", are ignored.
            String[] startTimeParts = forecastAlert.getBusinessHoursStartTime().split(":");
            String[] endTimeParts = forecastAlert.getBusinessHoursEndTime().split(":");
            String[] scheduledTimeParts = forecastAlert.getSchedulerTime().split(":");

            if (startTimeParts.length < 2 || endTimeParts.length < 2 || scheduledTimeParts.length < 2) {
                AMLog.logForecastAlert("ForecastAlertUtil :: loadForecastAlertDetails() :: Invalid time format for business hours.");
                return isLoaded;
            }

            businessHoursStartHour = Integer.parseInt(startTimeParts[0].trim());
            businessHoursStartMinute = Integer.parseInt(startTimeParts[1].trim());
            businessHoursEndHour = Integer.parseInt(endTimeParts[0].trim());
            businessHoursEndMinute = Integer.parseInt(endTimeParts[1].trim());
            scheduledHour = Integer.parseInt(scheduledTimeParts[0].trim());
            scheduledMinute = Integer.parseInt(scheduledTimeParts[1].trim());
            // Boolean.TRUE.equals treats a null flag from the record as false.
            isOverrideThresholdEnabled = Boolean.TRUE.equals(forecastAlert.getOverRideThreshold());
            isHealthEscalationEnabled = Boolean.TRUE.equals(forecastAlert.getEscalateHealth());
            isLoaded = true;
        } catch (Exception e) {
            AMLog.logForecastAlert(
                    "ForecastAlertUtil :: loadForecastAlertDetails() :: Exception occurred while loading business hours & Scheduler Hours from DB. Error Message: " + e.getMessage());
            e.printStackTrace();
        }
        return isLoaded;
    }

    /**
     * Compares minutes since midnight in the JVM default time zone. The start is inclusive and the
     * end is exclusive. Before a successful load the fields are -1, so both bounds become -61.
     */
    private static boolean isCurrentTimeWithinBusinessHours() {
        boolean toReturn = false;
        int startTimeInMinutes;
        int endTimeInMinutes;
        try {
            Calendar currentTime = Calendar.getInstance();
            int currentTimeInMinutes = currentTime.get(Calendar.HOUR_OF_DAY) * 60 + currentTime.get(Calendar.MINUTE);
            startTimeInMinutes = businessHoursStartHour * 60 + businessHoursStartMinute;
            endTimeInMinutes = businessHoursEndHour * 60 + businessHoursEndMinute;

            // If end time is less than start time, it means business hours span across midnight
            if (endTimeInMinutes < startTimeInMinutes) {
                toReturn = (currentTimeInMinutes >= startTimeInMinutes) || (currentTimeInMinutes < endTimeInMinutes);
            } else {
                toReturn = (currentTimeInMinutes >= startTimeInMinutes) && (currentTimeInMinutes < endTimeInMinutes);
            }
        } catch (Exception e) {
            AMLog.logForecastAlert(
                    "ForecastAlertUtil :: isCurrentTimeWithinBusinessHours() :: Exception occurred while checking business hours. Error Message: " + e.getMessage());
            e.printStackTrace();
        }
        return toReturn;
    }

    /**
     * Returns the epoch milliseconds of the next occurrence of the scheduler time, or of the
     * business-hours start for the raising task. It returns 0 if an exception occurs.
     */
    private static long getNextSchedulerTime(boolean isForecastAlertRaisingTask) {
        long nextScheduleTime = 0l;
        try {
            int hours = scheduledHour;
            int minutes = scheduledMinute;

            if (isForecastAlertRaisingTask) {
                hours = businessHoursStartHour;
                minutes = businessHoursStartMinute;
            }

            Calendar cal = Calendar.getInstance();
            // The >= on minutes moves the run to tomorrow once the target minute has begun. For
            // example, with 02:00 scheduled and the clock at 02:00:30, the result is tomorrow at
            // 02:00 and not a time already past.
            if (cal.get(Calendar.HOUR_OF_DAY) > hours || (cal.get(Calendar.HOUR_OF_DAY) == hours && cal.get(Calendar.MINUTE) >= minutes)) {
                // The day is added before the hour and minute are set, so Calendar rolls over
                // month and year ends, for example from the 31st to the 1st.
                cal.add(Calendar.DAY_OF_MONTH, 1);
            }
            cal.set(Calendar.HOUR_OF_DAY, hours);
            cal.set(Calendar.MINUTE, minutes);
            // Seconds and milliseconds are cleared so the task fires exactly on the minute rather
            // than at the current second offset.
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            nextScheduleTime = cal.getTimeInMillis();
        } catch (Exception ex) {
            AMLog.logForecastAlert("ForecastAlertUtil :: getNextSchedulerTime() :: Exception occurred while getting Next Scheduler Time. Error Message: " + ex.getMessage());
            ex.printStackTrace();
        }
        return nextScheduleTime;
    }
}
