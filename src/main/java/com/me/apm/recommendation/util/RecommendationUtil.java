/*
 * Static helpers for recommendations: the capacity maths behind the recommendation arguments,
 * conversion between severity names and the codes 1, 4 and 5, and turning a stored message key
 * plus JSON argument text back into a message.
 */
package com.me.apm.recommendation.util;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.iam.security.SecurityUtil;
import com.me.apm.forecastalert.model.ForecastAlertRule;
import com.me.apm.forecastalert.model.ForecastResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class RecommendationUtil {

    private RecommendationUtil() {
    }

    /**
     * Spreads the remaining capacity evenly over the forecast's time taken and multiplies by the
     * clear-threshold days. Usage 80, time taken 12 and 7 days give 20 / 12 * 7 = 11.67 to two
     * places. A null day count gives 0. Both callers here check the usage, the time taken and a
     * positive time before calling.
     */
    public static double computeExtraCapacityRequiredPercentage(ForecastAlertRule rule, ForecastResult forecastResult) {
        long clearThresholdDays = rule.getClearThresholdDays() != null ? rule.getClearThresholdDays() : 0L;
        double remainingCapacityPercentage = 100 - forecastResult.getCurrentUsage();
        double perDayConsumptionPercentage = remainingCapacityPercentage / forecastResult.getTimeTaken().intValue();
        return perDayConsumptionPercentage * clearThresholdDays;
    }

    /**
     * Accepts either a name, case-insensitively, or the numeric code as text. Unknown or null
     * entries are dropped and duplicates are kept; a null list throws NullPointerException from
     * the loop.
     */
    public static List<Integer> getSeverityValues(List<String> severityNames) {
        List<Integer> severityValues = new ArrayList<>();
        for (String severityName : severityNames) {
            if ("Critical".equalsIgnoreCase(severityName) || String.valueOf(1).equals(severityName)) {
                severityValues.add(1);
            } else if ("Warning".equalsIgnoreCase(severityName) || String.valueOf(4).equals(severityName)) {
                severityValues.add(4);
            } else if ("Clear".equalsIgnoreCase(severityName) || String.valueOf(5).equals(severityName)) {
                severityValues.add(5);
            }
        }
        return severityValues;
    }

    public static String getSeverityText(int severity) {
        // Any code other than 1, 4 or 5 reads as Unknown.
        return switch (severity) {
            case 1  -> "Critical";
            case 4  -> "Warning";
            case 5  -> "Clear";
            default -> "Unknown";
        };
    }

    /**
     * Parses messageParams as a JSON array and passes each element as a string argument. Any
     * failure, malformed JSON included, is logged and the key is resolved without arguments.
     */
    public static String getFormattedMessage(String message, String messageParams) {
        try {
            if (!SecurityUtil.isValid(messageParams)) {
                return FormatUtil.getString(message);
            }
            JSONArray params = new JSONArray(messageParams);
            String[] messageProps = new String[params.length()];
            for (int i = 0; i < params.length(); i++) {
                messageProps[i] = String.valueOf(params.get(i));
            }
            return FormatUtil.getString(message, messageProps);
        } catch (Exception e) {
            AMLog.logForecastAlert("RecommendationUtil :: getFormattedMessage() :: Failed to parse messageParams as JSON. Falling back to message without params. Error message: " + e.getMessage());
            return FormatUtil.getString(message);
        }
    }
}
