/*
 * Defines the fixed set of monitored attributes, each carrying a lookup name, an integer type
 * code, a display text or message key, and a units label. Two static builders assemble the
 * attributes that health depends on. Each starts from a fixed base list and appends the attributes
 * whose names match metrics returned by MetricRegistry: primary metrics for general health,
 * secondary metrics for transaction health. The match uses a name-to-constant map built once at
 * class initialization, and registry names with no matching constant are logged as warnings and
 * skipped.
 */
package com.calvodex.apminsight.server.attributes;

import com.calvodex.apminsight.common.logging.APMInsightLogger;
import com.calvodex.apminsight.server.metric.core.MetricDefinition;
import com.calvodex.apminsight.server.metric.core.MetricRegistry;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

public enum Attribute {
	/**
	 * Arguments are, in order: the lookup name matched against registry metric names, the type
	 * code, the display text or message key, and the units label, where an empty string means the
	 * value has no unit.
	 */
	AVAILABILITY("Availability", 1,"Availability",""),
    HEALTH("Health", 2,"Health",""),
    RESPONSE_TIME("ResponseTime", 0,"ResponseTime","ms"),
    
    APDEX("Apdex", 7,"Apdex","T"),
    THROUGHPUT("Throughput", 7,"Throughput","rpm"),
    
    SATISFIED("SATISFIED", 7,"apminsight.apdex.status.satisfied","%"),
    TOLERATING("TOLERATING", 7,"apminsight.apdex.status.tolerating","%"),
    FRUSTRATED("FRUSTRATED", 7,"apminsight.apdex.status.frustrated","%"),
    COUNT("COUNT", 7,"apminsight.reqcount",""),
    ERRORCOUNT("ERRORCOUNT", 7,"apminsight.error.count",""),
    WARNINGCOUNT("WARNINGCOUNT", 7,"apminsight.warning.count",""),
    FATALCOUNT("FATALCOUNT", 7,"apminsight.fatal.count",""),
    CPUUTIL("CPUUTIL", 7,"apminsight.jvm.tableview.attribute.cpuutil","%"),
    RUNTIMETOTALMEMORY("RUNTIMETOTALMEMORY", 7,"apminsight.attribute.runtimetotalmemory","MB"),
    RUNTIMEFREEMEMORY("RUNTIMEFREEMEMORY", 7,"apminsight.attribute.runtimefreememory","MB"),
	JITTIME("JITTIME", 7,"apminsight.jvm.tableview.attribute.jittime","ms"),
    MONITORERROR("Error", 0,"ERROR",""),
    HEAPMEMORYUSAGE("HEAPMEMORYUSAGE", 7,"apminsight.attribute.heapmemoryusage","%"),
    GCCOUNT("GCCOUNT", 7,"apminsight.attribute.gccount",""),
    GCTIME("GCTIME", 7,"apminsight.attribute.gctime","ms"),
    LIVETHREADCOUNT("LIVETHREADCOUNT", 7,"apminsight.attribute.livethreadcount",""),
    ERROR_COUNT_4xx("4XXERRORCOUNT", 7,"apminsight.attribute.errorcount4xx",""),
    ERROR_COUNT_5xx("5XXERRORCOUNT", 7,"apminsight.attribute.errorcount5xx",""),
    RUNTIMEMEMORYUSAGE("RUNTIMEMEMORYUSAGE", 7,"apminsight.attribute.runtimememoryusage","%"),
    
    ERRORCOUNTVALUE("ERRORCOUNTVALUE", 7,"apminsight.error.count",""),
    EXCEPTIONCOUNT("EXCEPTIONCOUNT", 7,"apminsight.attribute.exceptioncount",""),
    ERRORRATE("ERRORRATE", 7,"apminsight.error.count","%"),
    SATISFIED_COUNT("SATISFIEDCOUNT", 7,"apminsight.attribute.satisfiedcount",""),
    TOLERATING_COUNT("TOLERATINGCOUNT", 7,"apminsight.attribute.toleratingcount",""),
    FRUSTRATED_COUNT("FRUSTRATEDCOUNT", 7,"apminsight.attribute.frustratedcount",""),
    
    // JVM attributes
    DAEMON_THREAD_COUNT("DAEMONTHREADCOUNT", 7,"apminsight.attribute.daemonthreadcount",""),
    PEAK_THREAD_COUNT("PEAKTHREADCOUNT", 7,"apminsight.attribute.peakthreadcount",""),
    SLEEPING_THREAD_COUNT("SLEEPINGTHREADCOUNT", 7,"apminsight.attribute.sleepingthreadcount",""),
    YOUNG_GC_COUNT("YOUNGGCCOUNT", 7,"apminsight.attribute.younggccount",""),
    YOUNG_GC_TIME("YOUNGGCTIME", 7,"apminsight.attribute.younggctime","ms"),
    OLD_GC_COUNT("OLDGCCOUNT", 7,"apminsight.attribute.oldgccount",""),
    OLD_GC_TIME("OLDGCTIME", 7,"apminsight.attribute.oldgctime","ms"),
    
    // Background task attributes
    BGT_RESPONSE_TIME("BGTRESPONSETIME", 7,"apminsight.attribute.bgtresponsetime","ms"),
    BGT_MAX_RESPONSE_TIME("BGTMAXRESPONSETIME", 7,"apminsight.attribute.bgtmaxresponsetime","ms"),
    BGT_COUNT("BGTCOUNT", 7,"apminsight.attribute.bgtcount",""),
    BGT_ERROR_COUNT("BGTERRORCOUNT", 7,"apminsight.attribute.bgterrorcount","");
	        
    /**
     * Key for BY_ATTRIBUTE_NAME; a registry metric is matched only when its name equals this
     * exactly, case included, so MONITORERROR matches "Error" but not "ERROR".
     */
    private final String name;
	private final int type;
	private final String displayName;
	private final String units;
    
    Attribute(String name, int type, String displayName, String units){
    	this.name = name;
    	this.type = type;
    	this.displayName = displayName;
    	this.units = units;
    }
    
    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getUnits() {
        return units;
    }
    
    /**
     * A new array is built on every call, so a caller that writes into it leaves other callers'
     * results unchanged.
     */
    public static Attribute[] getBaseAttributes() {
        return new Attribute[]{AVAILABILITY, HEALTH};
    }
    
    /**
     * Health-dependent attributes: the base set plus the attributes matching
     * the primary metrics registered in {@link MetricRegistry}. Registered
     * metrics without a matching Attribute are logged and skipped.
     */
    public static Attribute[] getHealthDependentAttributes() {
        // A LinkedHashSet keeps the base list's order, appends registry matches after it and drops
        // repeats; for example a primary metric named "GCCOUNT" stays at its base position instead
        // of being added again, while "YOUNGGCCOUNT" is appended after EXCEPTIONCOUNT.
        Set<Attribute> attributes = new LinkedHashSet<>(HEALTH_DEPENDENT_BASE);
        for (MetricDefinition def : MetricRegistry.getPrimaryMetrics()) {
            Attribute a = BY_ATTRIBUTE_NAME.get(def.getName());
            // A null lookup means no constant has that name, so the metric is left out of the
            // result rather than failing the whole call.
            if(a == null) {
                APMInsightLogger.getLogger().log(Level.WARNING, "MetricFramework: registered metric [{0}] has no matching Attribute enum entry", new Object[] {def.getName()});
                continue;
            }
            attributes.add(a);
        }
        // Returns a fresh array on each call, sized to the set, so the caller owns it.
        return attributes.toArray(new Attribute[0]);
    }
    
    /**
     * Referenced by the method above but filled during class initialization after all constants
     * exist, so it is ready before any outside call to the builder.
     */
    private static final List<Attribute> HEALTH_DEPENDENT_BASE = Collections.unmodifiableList(Arrays.asList(
        APDEX, SATISFIED, TOLERATING, FRUSTRATED, RESPONSE_TIME, THROUGHPUT,
        COUNT, ERRORCOUNT, WARNINGCOUNT, FATALCOUNT, CPUUTIL,
        RUNTIMETOTALMEMORY, RUNTIMEFREEMEMORY, JITTIME, MONITORERROR,
        HEAPMEMORYUSAGE, GCCOUNT, GCTIME, LIVETHREADCOUNT,
        ERROR_COUNT_4xx, ERROR_COUNT_5xx, RUNTIMEMEMORYUSAGE,
        ERRORCOUNTVALUE, EXCEPTIONCOUNT));
    
    /** Fast name -> Attribute lookup for registry-contributed entries. */
    private static final Map<String, Attribute> BY_ATTRIBUTE_NAME;
    static {
        // Built from values(), so every constant is reachable by its name; if two constants shared
        // a name, put would keep the later-declared one.
        Map<String, Attribute> byName = new HashMap<>();
        for (Attribute a : Attribute.values()) {
            byName.put(a.getName(), a);
        }
        // Wrapped read-only so the shared lookup can't be altered after initialization.
        BY_ATTRIBUTE_NAME = Collections.unmodifiableMap(byName);
    }
    
    /** Base set of attributes that transaction health depends on. */
    private static final List<Attribute> TXN_HEALTH_DEPENDENT_BASE = Collections.unmodifiableList(
            Arrays.asList(APDEX, SATISFIED, TOLERATING, FRUSTRATED, RESPONSE_TIME,
                          THROUGHPUT, COUNT, ERRORRATE, ERRORCOUNT, EXCEPTIONCOUNT));
    
    /**
     * Transaction health-dependent attributes: the transaction base set plus
     * the attributes matching the secondary metrics registered in
     * {@link MetricRegistry}. Registered metrics without a matching Attribute
     * are logged and skipped.
     */
    public static Attribute[] getTxnHealthDependentAttributes() {
        // Same merge as the general builder, but it starts from the transaction base list, which
        // includes ERRORRATE and omits JVM entries such as CPUUTIL, and it reads the secondary
        // rather than the primary registry metrics.
        Set<Attribute> attributes = new LinkedHashSet<>(TXN_HEALTH_DEPENDENT_BASE);
        for (MetricDefinition def : MetricRegistry.getSecondaryMetrics()) {
            Attribute a = BY_ATTRIBUTE_NAME.get(def.getName());
            if(a == null) {
                APMInsightLogger.getLogger().log(Level.WARNING, "MetricFramework: registered SECONDARY metric [{0}] has no matching Attribute enum entry", new Object[] {def.getName()});
                continue;
            }
            attributes.add(a);
        }
        return attributes.toArray(new Attribute[0]);
    }

}
