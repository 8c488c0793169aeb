/*
 * Holds one leak-suspect finding: a title and description, the suspect class, an estimated heap
 * size with its share in percent, stack and reference traces, the largest instances, an instance
 * count and the accumulation paths. Values are set once through a constructor and only read back
 * through getters. The two list fields are never null, because the constructor replaces a null
 * list with a new empty one.
 */
package com.adventnet.appmanager.serverframework.hprofanalyzer;

import java.util.ArrayList;
import java.util.List;

/**
 * Leak suspect structure.
 */
class LeakSuspectInfo {
    private final String title;
    private final String description;
    private final String className;
    private String logicalOwnerClass;
    private final long estimatedHeapBytes;
    private final double percentage;
    private final String stackTrace;
    private String referenceTrace;
    private final List<ObjectInstanceInfo> biggestInstances;
    private final int instanceCount;
    private final double dominantInstancePercentage;
    private final List<AccumulationPath> accumulationPaths;

    public LeakSuspectInfo(String title,
                           String description,
                           String className,
                           String logicalOwnerClass,
                           long estimatedHeapBytes,
                           double percentage,
                           String stackTrace,
                           String referenceTrace,
                           List<ObjectInstanceInfo> biggestInstances,
                           int instanceCount,
                           double dominantInstancePercentage) {
        // Delegates to the full constructor with null accumulation paths, which that constructor
        // turns into an empty list.
        this(title, description, className, logicalOwnerClass, estimatedHeapBytes, percentage,
                stackTrace, referenceTrace, biggestInstances, instanceCount, dominantInstancePercentage, null);
    }

    public LeakSuspectInfo(String title,
                           String description,
                           String className,
                           String logicalOwnerClass,
                           long estimatedHeapBytes,
                           double percentage,
                           String stackTrace,
                           String referenceTrace,
                           List<ObjectInstanceInfo> biggestInstances,
                           int instanceCount,
                           double dominantInstancePercentage,
                           List<AccumulationPath> accumulationPaths) {
        this.title = title;
        this.description = description;
        this.className = className;
        this.logicalOwnerClass = logicalOwnerClass;
        this.estimatedHeapBytes = estimatedHeapBytes;
        this.percentage = percentage;
        this.stackTrace = stackTrace;
        this.referenceTrace = referenceTrace;
        // A null list becomes a fresh empty ArrayList, so getBiggestInstances never returns null.
        // A non-null list is stored by reference, so later changes the caller makes to it show
        // through this object.
        this.biggestInstances = biggestInstances == null
                ? new ArrayList<ObjectInstanceInfo>()
                : biggestInstances;
        this.instanceCount = instanceCount;
        this.dominantInstancePercentage = dominantInstancePercentage;
        // Same null-to-empty rule as for biggestInstances, so getAccumulationPaths can be iterated
        // without a null check.
        this.accumulationPaths = accumulationPaths == null
                ? new ArrayList<AccumulationPath>()
                : accumulationPaths;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getClassName() {
        return className;
    }

    public String getLogicalOwnerClass() {
        return logicalOwnerClass;
    }

    public long getEstimatedHeapBytes() {
        return estimatedHeapBytes;
    }

    public double getPercentage() {
        return percentage;
    }

    public String getStackTrace() {
        return stackTrace;
    }

    public String getReferenceTrace() {
        return referenceTrace;
    }

    /**
     * Returns the stored list itself, so callers that modify it change this suspect's data.
     */
    public List<ObjectInstanceInfo> getBiggestInstances() {
        return biggestInstances;
    }

    public int getInstanceCount() {
        return instanceCount;
    }

    public double getDominantInstancePercentage() {
        return dominantInstancePercentage;
    }

    public List<AccumulationPath> getAccumulationPaths() {
        return accumulationPaths;
    }
}
