/*
 * Supplies recommendation text straight from a RecommendationTemplate, for templates whose
 * recommendation object is this shared instance. The impact text is always the template's own
 * impact message. The recommendation switches to the template's forecast message, filled with the
 * extra capacity percentage and the rule's clear-threshold days, whenever the forecast data is
 * complete enough to compute them.
 */
package com.me.apm.recommendation.implementations;

import com.adventnet.iam.security.SecurityUtil;
import com.me.apm.forecastalert.model.ForecastAlertRule;
import com.me.apm.forecastalert.model.ForecastResult;
import com.me.apm.recommendation.model.ImpactResult;
import com.me.apm.recommendation.model.RecommendationResult;
import com.me.apm.recommendation.model.RecommendationTemplate;
import com.me.apm.recommendation.util.RecommendationUtil;

import java.text.DecimalFormat;

public class DefaultRecommendation implements Recommendation {

    private static DefaultRecommendation object = null;

    private DefaultRecommendation() {
    }

    /**
     * Creates the single instance lazily on the first call; the private constructor keeps other
     * code from making more.
     */
    public static DefaultRecommendation getInstance() {
        if (object == null) {
            object = new DefaultRecommendation();
        }
        return object;
    }

    @Override
    public ImpactResult getImpactMessage(ForecastAlertRule rule, ForecastResult forecastResult, RecommendationTemplate template) {
        if (template == null) {
            return null;
        }
        ImpactResult impactResult = new ImpactResult();
        impactResult.setMessage(template.getImpactMessage());
        return impactResult;
    }

    @Override
    public RecommendationResult getRecommendationMessage(ForecastAlertRule rule, ForecastResult forecastResult, RecommendationTemplate template) {
        if (template == null) {
            return null;
        }
        RecommendationResult recommendationResult = new RecommendationResult();
        // Without a rule, a current usage or a positive time taken the capacity maths cannot run,
        // so the plain template message is used with no props.
        if (rule == null || forecastResult == null || forecastResult.getCurrentUsage() == null || forecastResult.getTimeTaken() == null || forecastResult.getTimeTaken().intValue() <= 0) {
            recommendationResult.setMessage(template.getRecommendationMessage());
        } else {
            double extraCapacityRequiredPercentage = RecommendationUtil.computeExtraCapacityRequiredPercentage(rule, forecastResult);
            // Falls back to the plain recommendation message when the forecast variant fails
            // SecurityUtil.isValid; the props are attached either way.
            String recommendationMessage = SecurityUtil.isValid(template.getForecastRecommendationMessage()) ? template.getForecastRecommendationMessage() : template.getRecommendationMessage();
            recommendationResult.setMessage(recommendationMessage);
            // Props are, in order, the percentage with at most two decimals (11.6667 becomes
            // "11.67") and the clear-threshold days.
            recommendationResult.setMessageProps(new String[] {new DecimalFormat("##.##").format(extraCapacityRequiredPercentage), String.valueOf(rule.getClearThresholdDays())});
        }
        return recommendationResult;
    }
}
