/*
 * Turns the forecast results stored by ForecastAlertTask into alerts: it checks that forecast
 * alerting is enabled, loads the stored results and hands each one to FaultUtil.raiseForecastAlert
 * through a reflective call. Whatever happens, the finally block deletes the stored results and
 * schedules the next run.
 */
package com.me.apm.forecastalert.util;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.iam.security.SecurityUtil;
import com.me.apm.forecastalert.constants.ForecastAlertConstants;
import com.me.apm.forecastalert.dao.ForecastAlertDao;
import com.me.apm.forecastalert.model.ForecastAlert;
import com.me.apm.forecastalert.model.ForecastResult;

import java.time.Duration;
import java.time.Instant;
import java.util.List;

import org.joor.Reflect;

public class ForecastAlertRaisingTask implements Runnable {

    @Override
    public void run() {

        try {

            Instant startTime = Instant.now();
            AMLog.logForecastAlert("ForecastAlertRaisingTask :: run() :: Starting Forecast Alert Processing Task");

            // 1. Get Forecast Alert from DB
            ForecastAlert forecastalert = ForecastAlertDao.getDefaultForecastAlert();

            // A missing alert configuration counts as disabled; the early return still runs the
            // finally block, so stored results are cleared and the task is rescheduled.
            if (!SecurityUtil.isValid(forecastalert) || ForecastAlertConstants.FORECAST_ALERT_STATUS_DISABLED.equalsIgnoreCase(forecastalert.getStatus())) {
                // Return if the Forecast Alert itself is disabled
                AMLog.logForecastAlert("ForecastAlertRaisingTask :: run() :: Forecast alert is disabled in configuration.");
                return;
            }

            // 2. Get Forecast Alert Messages from DB
            List<ForecastResult> forecastResults = ForecastAlertDao.getForecastAlertMessages();

            // A null or empty list skips raising but not the cleanup.
            if (SecurityUtil.isValid(forecastResults)) {

                // 3. Call FaultUtil.raiseForecastAlert for each forecast alert message
                Reflect faultUtil = Reflect.on("com.adventnet.appmanager.fault.FaultUtil");
                for (ForecastResult forecastResult : forecastResults) {
                    // Each result gets its own try so one failing alert does not stop the rest of
                    // the batch.
                    try {
                        // The method is looked up by name at run time, so a missing or renamed
                        // method fails here for each result rather than at compile time.
                        faultUtil.call("raiseForecastAlert", forecastResult);
                    } catch (Exception e) {
                        AMLog.logForecastAlert("ForecastAlertRaisingTask :: run() :: Error raising forecast alert for ResourceID: " + forecastResult.getResourceId()
                                + " :: AttributeID: " + forecastResult.getAttributeId() + " :: Error Message: " + e.getMessage());
                        e.printStackTrace();
                    }
                }
            }

            Duration timeElapsed = Duration.between(startTime, Instant.now());
            AMLog.logForecastAlert("ForecastAlertRaisingTask :: run() :: Forecast Alert Raising Task Completed :: " + timeElapsed.toMillis() + "ms");
        } catch (Exception ex) {
            AMLog.logForecastAlert("ForecastAlertRaisingTask :: run() :: Error processing Forecast Alert. Error Message: " + ex.getMessage());
            ex.printStackTrace();
        } finally {

            // 4. Delete the entries from DB
            ForecastAlertDao.deleteForecastAlertMessages();

            // 5. Schedule the next run
            ForecastAlertUtil.startForecastAlertRiseScheduler(false);
        }
    }
}
