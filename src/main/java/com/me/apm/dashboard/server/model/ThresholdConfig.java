/*
 * Critical and warning thresholds, each an operator string paired with a nullable Double value.
 */
package com.me.apm.dashboard.server.model;

public class ThresholdConfig {

    private String criticalOperator;
    private Double criticalValue;
    private String warningOperator;
    private Double warningValue;

    /**
     * True when either operator is non-null and non-empty. Values are never checked, so
     * warningOperator ">" with warningValue null yields true, while both operators null or ""
     * yield false.
     */
    public boolean hasThresholdConfig() {
        return (criticalOperator != null && !criticalOperator.isEmpty())
                || (warningOperator != null && !warningOperator.isEmpty());
    }

    public String getCriticalOperator() { return criticalOperator; }
    public void setCriticalOperator(String criticalOperator) { this.criticalOperator = criticalOperator; }

    public Double getCriticalValue() { return criticalValue; }
    public void setCriticalValue(Double criticalValue) { this.criticalValue = criticalValue; }

    public String getWarningOperator() { return warningOperator; }
    public void setWarningOperator(String warningOperator) { this.warningOperator = warningOperator; }

    public Double getWarningValue() { return warningValue; }
    public void setWarningValue(Double warningValue) { this.warningValue = warningValue; }
}
