package com.me.apm.forecastalert.util;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.iam.security.SecurityUtil;
import com.me.apm.forecastalert.constants.ForecastAlertConstants;
import com.me.apm.forecastalert.dao.ForecastAlertDao;
import com.me.apm.forecastalert.model.ForecastAlert;
import com.me.apm.forecastalert.model.ForecastAlertRule;
import com.me.apm.forecastalert.model.ForecastResult;
import com.me.apm.recommendation.dao.RecommendationDao;
import com.me.apm.recommendation.util.RecommendationManager;

import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * This class is a scheduler task that evaluates the Forecast Alert rules.
 * 1. Delete the old forecast alert messages and recommendations from DB
 * 2. Get the active Forecast Alert Rules from DB
 * 3. For each Forecast Alert Rule, get the time taken to reach the threshold and its severity.
 * 4. Store the forecast results in DB.
 * 5. Generate recommendations from the forecast results.
 */
public class ForecastAlertTask implements Runnable {

    /**
     * Each run starts from an empty message and recommendation store, so results never accumulate
     * across runs.
     */
    @Override
    public void run() {

        try {

            Instant startTime = Instant.now();
            ForecastAlertManager forecastAlertManager = new ForecastAlertManager();
            RecommendationManager recommendationManager = new RecommendationManager();
            AMLog.logForecastAlert("ForecastAlertTask :: run() :: Starting Forecast Alert Processing Task");

            // 1. Get Forecast Alert from DB
            ForecastAlert forecastalert = ForecastAlertDao.getDefaultForecastAlert();

            // When disabled, old messages and recommendations are left in place because the
            // deletes come after this check.
            if (!SecurityUtil.isValid(forecastalert) || ForecastAlertConstants.FORECAST_ALERT_STATUS_DISABLED.equalsIgnoreCase(forecastalert.getStatus())) {
                // Return if the Forecast Alert itself is disabled
                AMLog.logForecastAlert("ForecastAlertTask :: run() :: Forecast alert is disabled in configuration.");
                return;
            }

            // 2. Delete old records from DB
            ForecastAlertDao.deleteForecastAlertMessages();

            // 3. Delete old recommendation from DB
            RecommendationDao.deleteRecommendations();

            // 4. Get Active Forecast Alert Rules from DB
            List<ForecastAlertRule> activeAlertRules = ForecastAlertDao.getActiveForecastAlertRuleMonitors();

            // With no active rules the tables stay empty after the deletes above.
            if (!SecurityUtil.isValid(activeAlertRules)) {
                AMLog.info("ForecastAlertTask :: run() :: No active forecast alert rules found");
                return;
            }

            List<ForecastResult> forecastResults = new ArrayList<>();
            // LinkedHashMap keeps the rule order; rules are keys by identity unless
            // ForecastAlertRule overrides equals, which it does not here.
            Map<ForecastAlertRule, ForecastResult> forecastRulesVsResults = new LinkedHashMap<>();
            for (ForecastAlertRule rule : activeAlertRules) {
                // Per-rule try keeps one bad rule from aborting the others.
                try {
                    // 5. Get Forecast Result for each Forecast Alert Rule
                    ForecastResult forecastResult = forecastAlertManager.getForecastResult(rule);

                    if (forecastResult == null) {
                        AMLog.logForecastAlert("ForecastAlertTask :: run() :: Forecast result is null for Rule: " + rule.getRuleName() + " (RuleId: " + rule.getRuleId() + ")");
                        continue; // Skip if forecast result is null
                    }

                    forecastResults.add(forecastResult);
                    forecastRulesVsResults.put(rule, forecastResult); // Store rule and corresponding result for later processing

                } catch (Exception ex) {
                    AMLog.logForecastAlert("ForecastAlertTask :: run() :: Error processing Forecast Alert Rule. Rule: " + rule.getRuleName() + " (RuleId: " + rule.getRuleId() + ") Error Message: " + ex.getMessage());
                    ex.printStackTrace();
                }
            }

            if(!forecastResults.isEmpty()){
                // 6. Store the Forecast Result in DB
                boolean status = ForecastAlertDao.insertForecastAlertMessages(forecastResults);
                // Recommendations are generated only when the insert succeeds, so they never refer
                // to unstored results.
                if (status) {
                    AMLog.logForecastAlert("ForecastAlertTask :: run() :: Successfully inserted forecast alert messages in DB. Total Messages: "+forecastResults.size());
                    // 7. Generate Recommendations for each Forecast Alert Rule using the Forecast Result
                    recommendationManager.generateRecommendations(forecastRulesVsResults);
                } else {
                    AMLog.logForecastAlert("ForecastAlertTask :: run() :: Error while inserting forecast alert messages in DB.");
                }
            }
            
            Duration timeElapsed = Duration.between(startTime, Instant.now());
            AMLog.logForecastAlert("ForecastAlertTask :: run() :: Forecast Alert Processing Task Completed :: " + timeElapsed.toMillis() + "ms");
        } catch (Exception ex) {

            AMLog.logForecastAlert("ForecastAlertTask :: run() :: Error processing Forecast Alert Task. Error Message: " + ex.getMessage());
            ex.printStackTrace();
        } finally {

            // 8. Schedule the next run
            ForecastAlertUtil.startForecastAlertTaskScheduler();
        }
    }
}
