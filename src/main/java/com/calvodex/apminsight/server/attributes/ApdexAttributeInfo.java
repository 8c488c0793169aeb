/*
 * Holds an Apdex score with its satisfied, tolerating and frustrated sample counts, and derives
 * each group's percentage share of all samples. Both constructors end in processApdex, which
 * rounds the score and fills the percentages from the counts. The setters overwrite these derived
 * values directly, and nothing recomputes them.
 */
package com.calvodex.apminsight.server.attributes;

import com.calvodex.apminsight.common.logging.APMInsightLogger;
import com.calvodex.apminsight.common.util.StringUtils;
import com.calvodex.apminsight.server.dao.JSONConverter;

import java.util.logging.Level;

public class ApdexAttributeInfo extends JSONConverter {

    private Double apdex;
    private double satisfied;
    private double satisfied_count;
    private double tolerating;
    private double tolerating_count;
    private double frustrated;
    private double frustrated_count;

    public ApdexAttributeInfo(Double apdex, double satisfied_count, double tolerating_count, double frustrated_count) {
        this.apdex = apdex;
        // A negative count keeps the field's default of 0 instead of the value passed in.
        this.satisfied_count = (satisfied_count < 0) ? this.satisfied_count : satisfied_count;
        this.tolerating_count = (tolerating_count < 0) ? this.tolerating_count : tolerating_count;
        this.frustrated_count = (frustrated_count < 0) ? this.frustrated_count : frustrated_count;
        processApdex();
    }

    /**
     * Expects at least four values, in the order score, satisfied, tolerating, frustrated, each
     * converted to a double.
     */
    public ApdexAttributeInfo(Object[] apdexValues) {
        this(StringUtils.getAsDouble(apdexValues[0]), StringUtils.getAsDouble(apdexValues[1]) , StringUtils.getAsDouble(apdexValues[2]) , StringUtils.getAsDouble(apdexValues[3]));
    }

    public Double getApdex() {
        return this.apdex;
    }

    public double getSatisfied() {
        return this.satisfied;
    }

    public double getTolerating() {
        return this.tolerating;
    }

    public double getFrustrated() {
        return this.frustrated;
    }

    public double getSatisfiedCount() {
        return this.satisfied_count;
    }

    public double getToleratingCount() {
        return this.tolerating_count;
    }

    public double getFrustratedCount() {
        return this.frustrated_count;
    }

    public void setApdex(double apdex) {
        this.apdex = apdex;
    }

    public void setSatisfied(double satisfied) {
        this.satisfied = satisfied;
    }

    public void setTolerating(double tolerating) {
        this.tolerating = tolerating;
    }

    public void setFrustrated(double frustrated) {
        this.frustrated = frustrated;
    }

    private void processApdex() {
        // Values are derived only when the summed count, truncated to an int, is above 0;
        // otherwise the percentages stay 0 and the score stays unrounded. E.g. counts 3, 1 and 2
        // give count 6: a score of 0.83333 becomes 0.833, satisfied = round(3000/6)/10 = 50.0,
        // tolerating = round(166.67)/10 = 16.7, frustrated = round(333.33)/10 = 33.3.
        int count = (int)(this.satisfied_count + this.tolerating_count + this.frustrated_count);
        if(count > 0) {
            try {
                this.apdex = Math.round(this.apdex * 1000.0) / 1000.0;
                // Multiplying by 1000 before rounding and dividing by 10.0 afterwards keeps one
                // decimal place of the percentage.
                this.satisfied = Math.round((this.satisfied_count * 100 * 10) / count) / 10.0;
                this.tolerating = Math.round((this.tolerating_count * 100 * 10) / count) / 10.0;
                this.frustrated = Math.round((this.frustrated_count * 100 * 10) / count) / 10.0;
            } catch(Exception exp) {
                APMInsightLogger.getClientLogger().log(Level.WARNING, "Unable to process Apdex Values");
            }
        }
    }

}
