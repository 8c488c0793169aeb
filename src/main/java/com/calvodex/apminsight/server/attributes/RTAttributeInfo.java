/*
 * Holds response-time statistics for one set of requests. The constructors derive a total request
 * count, an error percentage and success figures from raw counts, while byte-traffic, CPU and
 * total response-time values come later through setters. The Object[] constructor converts a
 * six-element row and delegates to the typed one.
 */
package com.calvodex.apminsight.server.attributes;

import com.calvodex.apminsight.common.util.StringUtils;
import com.calvodex.apminsight.server.dao.JSONConverter;

public class RTAttributeInfo extends JSONConverter {
    private Double responseTime;
    private double minResponseTime;
    private double maxResponseTime;
    private double totalResponseTime;
    private double requestCount;
    private double errorCount;
    private double throughput;
    private double cpuTime;
    private double avgHttpBytesIn;
    private double totalHttpBytesIn;
    private double avgHttpBytesOut;
    private double totalHttpBytesOut;
    private double minBytesIn;
    private double maxBytesIn;
    private double minBytesOut;
    private double maxBytesOut;
    private double errCount;
    private double succCount;
    private double succPerc;

    /**
     * A negative minRT or maxRT leaves the field at its default 0.0; the stored request count is
     * the sum of both counts.
     */
    public RTAttributeInfo(Double responseTime, long minRT, long maxRT, double throughPut, long requestCount, long errorCount){
        this.responseTime = responseTime;
        minResponseTime = minRT < 0 ? minResponseTime : minRT;
        maxResponseTime = maxRT < 0 ? maxResponseTime : maxRT;
        throughput = throughPut;
        this.requestCount = requestCount + errorCount;
        // Error percentage rounded to one decimal place: the percentage is scaled
        // by 10, rounded to the nearest integer and divided by 10 again.
        this.errorCount = errorCount <= 0 ? this.errorCount : (((double)Math.round(errorCount * 100 * 10 / (double)(errorCount + requestCount)))/ 10.0d );
        // At this point errorCount holds the rounded percentage, not a count: for requestCount 7
        // and errorCount 3 it is 3*1000/10 = 300, rounded to 300, giving 30.0; for 2 and 1 it is
        // 1000/3 = 333.33, rounded to 333, giving 33.3; with no errors it stays 0.0. The raw count
        // goes to errCount instead.
        setErrCount(errorCount);
        // The stored total minus the errors gives back the requestCount argument.
        setSuccCount(this.requestCount - errorCount);
        // Complement of the rounded error percentage, so 100.0 when there were no errors.
        setSuccPerc(100 - this.errorCount);
    }
    public RTAttributeInfo(Object[] rtValues){
        // Index 5 may be null and then counts as zero errors; indexes 0 to 4 get no null check
        // here, and fewer than six elements throws ArrayIndexOutOfBoundsException.
        this(StringUtils.getAsDouble(rtValues[0]), StringUtils.getAsLong(rtValues[1]), StringUtils.getAsLong(rtValues[2]), StringUtils.getAsDouble(rtValues[3]), StringUtils.getAsLong(rtValues[4]), rtValues[5] != null ? StringUtils.getAsLong(rtValues[5]) : 0);
    }

    public Double getResponseTime() {
        return responseTime;
    }

    public double getMinRT(){
        return minResponseTime;
    }

    public double getMaxRT(){
        return maxResponseTime;
    }

    public double getRequestCount(){
        return requestCount;
    }

    /**
     * Returns the error percentage computed by the constructor; getErrCount returns the raw error
     * count.
     */
    public double getErrorCount(){
        return errorCount;
    }

    public double getThroughPut(){
        return throughput;
    }

    /**
     * The long total is widened to double on storage.
     */
    public void setTotalRT(long totalRT) {
        this.totalResponseTime = totalRT;
    }
    
    public double getTotalRT() {
        return totalResponseTime;
    }

    /**
     * The constructors never set the byte-traffic and CPU fields, so they read 0.0 until their
     * setters run.
     */
    public void setAvgHttpBytesIn(double avg) {
        this.avgHttpBytesIn = avg;
    }

    public double getAvgHttpBytesIn() {
        return this.avgHttpBytesIn;
    }

    public void setTotalHttpBytesIn(double total) {
        this.totalHttpBytesIn = total;
    }

    public double getTotalHttpBytesIn() {
        return this.totalHttpBytesIn;
    }

    public void setAvgHttpBytesOut(double avg) {
        this.avgHttpBytesOut = avg;
    }

    public double getAvgHttpBytesOut() {
        return this.avgHttpBytesOut;
    }

    public void setTotalHttpBytesOut(double total) {
        this.totalHttpBytesOut = total;
    }

    public double getTotalHttpBytesOut() {
        return this.totalHttpBytesOut;
    }

    public void setMinBytesIn(double minBytesIn) {
        this.minBytesIn = minBytesIn;
    }

    public double getMinBytesIn() {
        return this.minBytesIn;
    }

    public void setMinBytesOut(double minBytesOut) {
        this.minBytesOut = minBytesOut;
    }

    public double getMinBytesOut() {
        return this.minBytesOut;
    }

    public void setMaxBytesIn(double maxBytesIn) {
        this.maxBytesIn = maxBytesIn;
    }

    public double getMaxBytesIn() {
        return this.maxBytesIn;
    }

    public void setMaxBytesOut(double maxBytesOut) {
        this.maxBytesOut = maxBytesOut;
    }

    public double getMaxBytesOut() {
        return this.maxBytesOut;
    }

    public void setCpu(double cpuTime) {
        this.cpuTime = cpuTime;
    }

    public double getCpu() {
        return this.cpuTime;
    }

    public double getErrCount() {
        return errCount;
    }

    public void setErrCount(double errCount) {
        this.errCount = errCount;
    }

    /**
     * Stores its argument as the success percentage; the constructor passes 100 minus the error
     * percentage.
     */
    public void setSuccPerc(double errPerc) {
        this.succPerc = errPerc;
    }

    public void setSuccCount(double succCount) {
        this.succCount = succCount;
    }
}
