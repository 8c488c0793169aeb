/*
 * Mutable result object that collects everything one analysis run produces, from file facts and
 * heap totals to the ranked lists of consumers, dominator roots, threads, GC root summaries and
 * leak suspects. HprofAnalyzer creates it and fills the file fields, passes it to HprofParser to
 * fill in the rest, and then hands it to the text and HTML report writers, so it carries the
 * parsed state through to report output. Every field has a plain getter and setter without checks,
 * and each setter stores the reference it is given.
 */
package com.adventnet.appmanager.serverframework.hprofanalyzer;

import java.util.ArrayList;
import java.util.List;

class HeapSummary {

    /**
     * Free-text labels describing how the analysis was done; HprofAnalyzer sets both before
     * parsing starts.
     */
    private String analysisMode;
    private String retainedHeapAccuracy;
    private String fileName;
    private String sourceFilePath;
    /**
     * Size of the input file on disk as read by HprofAnalyzer through File.length, not a measure
     * of heap content.
     */
    private long fileSizeBytes;
    private String hprofVersion;
    private int identifierSize;
    private long totalObjects;
    private long totalShallowHeapBytes;
    private long unreachableObjects;
    private long unreachableMemoryBytes;
    private int threadCount;
    /**
     * Placeholder text returned until setPrimaryHotspot is called, so a report built from a
     * summary that was never updated shows this string rather than null.
     */
    private String primaryHotspot = "Not calculated yet";
    private long estimatedRetainedHeapBytes;
    private double estimatedRetainedHeapPercentage;
    /**
     * Starts at LOW, so a summary has a risk level even when nothing sets another one.
     */
    private String riskLevel = "LOW";
    /**
     * The collection fields start as empty lists, so readers can iterate them before any setter
     * runs; gcRootSummaries is the exception.
     */
    private List<MemoryConsumer> topMemoryConsumers = new ArrayList<>();
    private List<DominatorTreeNode> dominatorTreeRoots = new ArrayList<>();
    /**
     * Both stay null until set; HprofAnalyzer passes a dominator manifest path to the parser but
     * does not set these names itself.
     */
    private String dominatorManifestFileName;
    private String dominatorStringsFileName;
    /**
     * This list has no initial value, so getGcRootSummaries returns null until setGcRootSummaries
     * supplies a list.
     */
    private List<GcRootSummary> gcRootSummaries;
    private List<ThreadInfo> topThreads = new ArrayList<>();
    private List<ThreadInfo> allThreads = new ArrayList<>();
    private List<ThreadStateSummary> threadStateSummaries = new ArrayList<>();
    private List<LeakSuspectInfo> leakSuspects = new ArrayList<>();

    public List<GcRootSummary> getGcRootSummaries() {
        return gcRootSummaries;
    }

    /**
     * Stores the caller's list itself, so later changes to that list show through this summary,
     * and passing null makes the getter return null.
     */
    public void setGcRootSummaries(List<GcRootSummary> gcRootSummaries) {
        this.gcRootSummaries = gcRootSummaries;
    }

    public List<ThreadInfo> getTopThreads() {
        return topThreads;
    }

    /**
     * Replaces the empty default list; this field and allThreads hold separate references, so
     * setting one leaves the other unchanged.
     */
    public void setTopThreads(List<ThreadInfo> topThreads) {
        this.topThreads = topThreads;
    }

    public List<ThreadInfo> getAllThreads() {
        return allThreads;
    }

    public void setAllThreads(List<ThreadInfo> allThreads) {
        this.allThreads = allThreads;
    }

    public List<ThreadStateSummary> getThreadStateSummaries() {
        return threadStateSummaries;
    }

    public void setThreadStateSummaries(List<ThreadStateSummary> threadStateSummaries) {
        this.threadStateSummaries = threadStateSummaries;
    }

    public List<LeakSuspectInfo> getLeakSuspects() {
        return leakSuspects;
    }

    /**
     * After a null argument the getter returns null instead of the empty default list.
     */
    public void setLeakSuspects(List<LeakSuspectInfo> leakSuspects) {
        this.leakSuspects = leakSuspects;
    }

    public String getAnalysisMode() {
        return analysisMode;
    }

    public void setAnalysisMode(String analysisMode) {
        this.analysisMode = analysisMode;
    }

    public String getRetainedHeapAccuracy() {
        return retainedHeapAccuracy;
    }

    public void setRetainedHeapAccuracy(String retainedHeapAccuracy) {
        this.retainedHeapAccuracy = retainedHeapAccuracy;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getSourceFilePath() {
        return sourceFilePath;
    }

    public void setSourceFilePath(String sourceFilePath) {
        this.sourceFilePath = sourceFilePath;
    }

    public long getFileSizeBytes() {
        return fileSizeBytes;
    }

    public void setFileSizeBytes(long fileSizeBytes) {
        this.fileSizeBytes = fileSizeBytes;
    }

    public String getHprofVersion() {
        return hprofVersion;
    }

    public void setHprofVersion(String hprofVersion) {
        this.hprofVersion = hprofVersion;
    }

    public int getIdentifierSize() {
        return identifierSize;
    }

    public void setIdentifierSize(int identifierSize) {
        this.identifierSize = identifierSize;
    }

    public long getTotalObjects() {
        return totalObjects;
    }

    public void setTotalObjects(long totalObjects) {
        this.totalObjects = totalObjects;
    }

    public long getTotalShallowHeapBytes() {
        return totalShallowHeapBytes;
    }

    public void setTotalShallowHeapBytes(long totalShallowHeapBytes) {
        this.totalShallowHeapBytes = totalShallowHeapBytes;
    }

    public long getUnreachableObjects() {
        return unreachableObjects;
    }

    public void setUnreachableObjects(long unreachableObjects) {
        this.unreachableObjects = unreachableObjects;
    }

    public long getUnreachableMemoryBytes() {
        return unreachableMemoryBytes;
    }

    public void setUnreachableMemoryBytes(long unreachableMemoryBytes) {
        this.unreachableMemoryBytes = unreachableMemoryBytes;
    }

    public int getThreadCount() {
        return threadCount;
    }

    public void setThreadCount(int threadCount) {
        this.threadCount = threadCount;
    }

    public String getPrimaryHotspot() {
        return primaryHotspot;
    }

    public void setPrimaryHotspot(String primaryHotspot) {
        this.primaryHotspot = primaryHotspot;
    }

    public long getEstimatedRetainedHeapBytes() {
        return estimatedRetainedHeapBytes;
    }

    public void setEstimatedRetainedHeapBytes(long estimatedRetainedHeapBytes) {
        this.estimatedRetainedHeapBytes = estimatedRetainedHeapBytes;
    }

    public double getEstimatedRetainedHeapPercentage() {
        return estimatedRetainedHeapPercentage;
    }

    public void setEstimatedRetainedHeapPercentage(double estimatedRetainedHeapPercentage) {
        this.estimatedRetainedHeapPercentage = estimatedRetainedHeapPercentage;
    }

    public String getRiskLevel() {
        return riskLevel;
    }

    public void setRiskLevel(String riskLevel) {
        this.riskLevel = riskLevel;
    }

    public List<MemoryConsumer> getTopMemoryConsumers() {
        return topMemoryConsumers;
    }

    /**
     * Replaces the empty default list with the caller's list; after a null argument the getter
     * returns null.
     */
    public void setTopMemoryConsumers(List<MemoryConsumer> topMemoryConsumers) {
        this.topMemoryConsumers = topMemoryConsumers;
    }

    public List<DominatorTreeNode> getDominatorTreeRoots() {
        return dominatorTreeRoots;
    }

    /**
     * The roots given here are the top-level nodes; their descendants are reached through each
     * node's own child list.
     */
    public void setDominatorTreeRoots(List<DominatorTreeNode> dominatorTreeRoots) {
        this.dominatorTreeRoots = dominatorTreeRoots;
    }

    public String getDominatorManifestFileName() {
        return dominatorManifestFileName;
    }

    public void setDominatorManifestFileName(String dominatorManifestFileName) {
        this.dominatorManifestFileName = dominatorManifestFileName;
    }

    public String getDominatorStringsFileName() {
        return dominatorStringsFileName;
    }

    public void setDominatorStringsFileName(String dominatorStringsFileName) {
        this.dominatorStringsFileName = dominatorStringsFileName;
    }
}
