package com.calvodex.apminsight.server.metric.core;

import java.util.Locale;

/**
 * Young / old generation split for JVM garbage collectors. Classification is
 * substring-based on the upper-cased <code>gcname</code>.
 *
 * A collector that matches neither list is skipped (counted in neither young
 * nor old).
 */
public final class GcGenerations {

    /**
     * Matching is a plain substring test against an upper-cased name, so for example "PS SCAVENGE"
     * is young and "PS MARKSWEEP" is old.
     */
    public static final String[] YOUNG = {"YOUNG", "SCAVENGE", "PARNEW", "COPY", "EDEN", "MINOR"};
    public static final String[] OLD = {"OLD", "MARKSWEEP", "TENURED", "CMS", "MAJOR", "GLOBAL"};

    // Names counted in neither generation, even when they also match one of the lists above.
    public static final String[] EXCLUDED = {"CYCLES", "G1 CONCURRENT"};

    private GcGenerations() {
    }

    public static boolean isExcluded(String upperName) {
        return matches(upperName, EXCLUDED);
    }

    public static boolean isYoung(String upperName) {
        return !isExcluded(upperName) && matches(upperName, YOUNG);
    }

    public static boolean isOld(String upperName) {
        // A name that hits both lists is young, never old, because the young check comes first
        // here and in the fetcher.
        return !isExcluded(upperName) && !matches(upperName, YOUNG) && matches(upperName, OLD);
    }

    public static String upper(String name) {
        // A null name becomes "", which matches no needle, so it falls into neither generation.
        // The fixed English locale keeps the upper-casing independent of the server's default
        // locale.
        return name == null ? "" : name.toUpperCase(Locale.ENGLISH);
    }

    private static boolean matches(String upperName, String[] needles) {
        if (upperName == null) {
            return false;
        }
        for (String needle : needles) {
            if (upperName.contains(needle)) {
                return true;
            }
        }
        return false;
    }
}
