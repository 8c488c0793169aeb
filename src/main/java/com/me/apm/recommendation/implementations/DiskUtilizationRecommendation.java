/*
 * Builds disk-utilization impact and recommendation messages for one forecast result. The impact
 * asks AppManagerInetAddress for the other monitors on the same server and for the resource's
 * service and process counts. It then picks one of four message keys depending on which of those
 * exist. The recommendation uses the same extra-capacity computation as DefaultRecommendation, but
 * always with its own fixed message key rather than template text.
 */
package com.me.apm.recommendation.implementations;

import com.adventnet.appmanager.util.AppManagerInetAddress;
import com.me.apm.forecastalert.model.ForecastAlertRule;
import com.me.apm.forecastalert.model.ForecastResult;
import com.me.apm.recommendation.model.ImpactResult;
import com.me.apm.recommendation.model.RecommendationResult;
import com.me.apm.recommendation.model.RecommendationTemplate;
import com.me.apm.recommendation.util.RecommendationUtil;

import java.text.DecimalFormat;
import java.util.List;

public class DiskUtilizationRecommendation implements Recommendation {

    private static DiskUtilizationRecommendation object = null;

    private DiskUtilizationRecommendation() {
    }

    public static DiskUtilizationRecommendation getInstance() {
        if (object == null) {
            object = new DiskUtilizationRecommendation();
        }
        return object;
    }

    @Override
    public ImpactResult getImpactMessage(ForecastAlertRule rule, ForecastResult forecastResult, RecommendationTemplate template) {
        // A missing or non-positive resource id gives null, after which RecommendationManager
        // falls back to the template's impact message.
        if (template == null || forecastResult == null || forecastResult.getResourceId() == null || forecastResult.getResourceId() <= 0) {
            return null;
        }
        ImpactResult impactResult = new ImpactResult();
        long resourceId = forecastResult.getResourceId();
        List<String> otherMonitors = AppManagerInetAddress.getMonitorsOnSameServer(resourceId);
        // Index 0 holds the service count and index 1 the process count.
        int[] serviceAndProcessCounts = AppManagerInetAddress.getServiceAndProcessCounts(resourceId);
        int serviceCount = serviceAndProcessCounts[0];
        int processCount = serviceAndProcessCounts[1];
        long otherMonitorsCount = otherMonitors.size();
        boolean hasServiceOrProcess = serviceCount > 0 || processCount > 0;
        // Four cases. When nothing shares the server, the template's generic impact is used. With
        // only services or processes, the props are [services, processes]. With only other
        // monitors, they are [count, names joined by ", "]. With both, they are [count, names,
        // services, processes]. For example, monitors A and B with no services or processes give
        // ["2", "A, B"].
        if (otherMonitors.isEmpty() && !hasServiceOrProcess) {
            impactResult.setMessage(template.getImpactMessage());
        } else if (otherMonitors.isEmpty()) {
            impactResult.setMessage("am.webclient.zia.recommendation.diskutilization.impact.serviceprocessonly");
            impactResult.setMessageProps(new String[] {String.valueOf(serviceCount), String.valueOf(processCount)});
        } else if (!hasServiceOrProcess) {
            impactResult.setMessage("am.webclient.zia.recommendation.diskutilization.impact.othersonly");
            impactResult.setMessageProps(new String[] {String.valueOf(otherMonitorsCount), String.join(", ", otherMonitors)});
        } else {
            impactResult.setMessage("am.webclient.zia.recommendation.diskutilization.impact");
            impactResult.setMessageProps(new String[] {String.valueOf(otherMonitorsCount), String.join(", ", otherMonitors), String.valueOf(serviceCount), String.valueOf(processCount)});
        }
        return impactResult;
    }

    @Override
    public RecommendationResult getRecommendationMessage(ForecastAlertRule rule, ForecastResult forecastResult, RecommendationTemplate template) {
        RecommendationResult recommendationResult = new RecommendationResult();
        // The template is not consulted here; incomplete forecast data gives null, and the manager
        // then uses the template's recommendation message instead.
        if (rule == null || forecastResult == null || forecastResult.getCurrentUsage() == null || forecastResult.getTimeTaken() == null || forecastResult.getTimeTaken().intValue() <= 0) {
            return null;
        }
        double extraCapacityRequiredPercentage = RecommendationUtil.computeExtraCapacityRequiredPercentage(rule, forecastResult);
        recommendationResult.setMessage("am.webclient.zia.recommendation.diskutilization.message");
        // Props are the extra capacity percentage formatted to at most two decimals and the rule's
        // clear-threshold days.
        recommendationResult.setMessageProps(new String[] {new DecimalFormat("##.##").format(extraCapacityRequiredPercentage), String.valueOf(rule.getClearThresholdDays())});
        return recommendationResult;
    }
}
