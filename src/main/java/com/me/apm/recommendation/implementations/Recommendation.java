/*
 * Strategy contract through which RecommendationManager gets the title, impact and recommendation
 * from a template's recommendation object.
 */
package com.me.apm.recommendation.implementations;

import com.me.apm.forecastalert.model.ForecastAlertRule;
import com.me.apm.forecastalert.model.ForecastResult;
import com.me.apm.recommendation.model.ImpactResult;
import com.me.apm.recommendation.model.RecommendationResult;
import com.me.apm.recommendation.model.RecommendationTemplate;

public interface Recommendation {

    /**
     * A null template yields a null title, which makes the manager drop the recommendation.
     */
    default public String getTitle(RecommendationTemplate template) {
        return template != null ? template.getTitle() : null;
    }

    /**
     * Implementations may return null; the manager then substitutes the template's own message.
     */
    public ImpactResult getImpactMessage(ForecastAlertRule rule, ForecastResult forecastResult, RecommendationTemplate template);

    public RecommendationResult getRecommendationMessage(ForecastAlertRule rule, ForecastResult forecastResult, RecommendationTemplate template);

}
