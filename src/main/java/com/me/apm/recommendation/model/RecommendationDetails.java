/*
 * Carries one finished recommendation from RecommendationManager.buildRecommendationDetails to
 * RecommendationDao.insertRecommendations. Messages are stored as keys rather than resolved text,
 * and their arguments are kept separately as strings.
 */
package com.me.apm.recommendation.model;

public class RecommendationDetails {

    private String title;

    private String impactMessage;

    /**
     * JSON array text of the impact arguments, such as ["2","A, B"], or an empty string when there
     * are none.
     */
    private String impactMessageParams;

    private String recommendationMessage;

    /**
     * Same form as impactMessageParams, holding the recommendation arguments.
     */
    private String recommendationMessageParams;

    /**
     * Set to the forecast result's resource id.
     */
    private Long alertSource;

    /**
     * The resource id and attribute id joined by an underscore, for example 101_2005.
     */
    private String alertEntity;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImpactMessage() {
        return impactMessage;
    }

    public void setImpactMessage(String impactMessage) {
        this.impactMessage = impactMessage;
    }

    public String getImpactMessageParams() {
        return impactMessageParams;
    }

    public void setImpactMessageParams(String impactMessageParams) {
        this.impactMessageParams = impactMessageParams;
    }

    public String getRecommendationMessage() {
        return recommendationMessage;
    }

    public void setRecommendationMessage(String recommendationMessage) {
        this.recommendationMessage = recommendationMessage;
    }

    public String getRecommendationMessageParams() {
        return recommendationMessageParams;
    }

    public void setRecommendationMessageParams(String recommendationMessageParams) {
        this.recommendationMessageParams = recommendationMessageParams;
    }

    public Long getAlertSource() {
        return alertSource;
    }

    public void setAlertSource(Long alertSource) {
        this.alertSource = alertSource;
    }

    public String getAlertEntity() {
        return alertEntity;
    }

    public void setAlertEntity(String alertEntity) {
        this.alertEntity = alertEntity;
    }
}
