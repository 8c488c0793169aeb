package com.me.apm.recommendation.model;

import com.me.apm.recommendation.implementations.Recommendation;

/**
 * A recommendation template: title, messages and the class that implements it.
 */
public class RecommendationTemplate {

    private long id;
    private String title;
    private String className;
    private String impactMessage;
    private String recommendationMessage;
    /**
     * Both messages are held side by side; the template does not choose between
     * recommendationMessage and forecastRecommendationMessage.
     */
    private String forecastRecommendationMessage;
    /**
     * Setting recommendationObject does not set or check className, and the reverse; the caller
     * keeps the two matching.
     */
    private Recommendation recommendationObject;

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getClassName() { return className; }
    public void setClassName(String className) { this.className = className; }
    public String getImpactMessage() { return impactMessage; }
    public void setImpactMessage(String impactMessage) { this.impactMessage = impactMessage; }
    public String getRecommendationMessage() { return recommendationMessage; }
    public void setRecommendationMessage(String recommendationMessage) { this.recommendationMessage = recommendationMessage; }
    public String getForecastRecommendationMessage() { return forecastRecommendationMessage; }
    public void setForecastRecommendationMessage(String forecastRecommendationMessage) { this.forecastRecommendationMessage = forecastRecommendationMessage; }
    public Recommendation getRecommendationObject() { return recommendationObject; }
    public void setRecommendationObject(Recommendation recommendationObject) { this.recommendationObject = recommendationObject; }
}
