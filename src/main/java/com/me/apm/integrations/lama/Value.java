package com.me.apm.integrations.lama;

/**
 * min, max, average and median of a metric over the reporting window, as sent to LAMA.
 */
public class Value {

    /**
     * Boxed Doubles, so an aggregate with no data can stay null instead of reading as 0.
     */
    private Double min;
    private Double max;
    private Double avg;
    private Double med;

    public Double getMin() { return min; }
    public void setMin(Double min) { this.min = min; }
    public Double getMax() { return max; }
    public void setMax(Double max) { this.max = max; }
    public Double getAvg() { return avg; }
    public void setAvg(Double avg) { this.avg = avg; }
    public Double getMed() { return med; }
    public void setMed(Double med) { this.med = med; }
}
