package com.calvodex.apminsight.server.metric.fetcher;

import com.calvodex.apminsight.common.logging.APMInsightLogger;
import com.calvodex.apminsight.server.attributes.Attribute;
import com.calvodex.apminsight.server.attributes.AttributeAndThresholdAPI;

import java.util.logging.Level;

/**
 * Fetcher for the daemon, peak and sleeping thread-count attributes, read from the
 * {@code jvmResult} row.
 *
 * <p>The daemon, peak and sleeping thread counts sit at positions 5, 6 and 7 of that row.
 * This fetcher queries nothing itself: {@link #fetch(Long, Long, String, long, long)} returns
 * {@code null}, and {@link #dispatch} applies the value for {@link Attribute#DAEMON_THREAD_COUNT},
 * {@link Attribute#PEAK_THREAD_COUNT} or {@link Attribute#SLEEPING_THREAD_COUNT}.
 */
public class JvmThreadCountFetcher implements ThresholdFetcher {

    /**
     * Row positions shared with whatever builds the jvmResult row; a shorter row or a null at a
     * position yields no dispatch for that attribute.
     */
    private static final int IDX_DAEMON_THREADS = 5;
    private static final int IDX_PEAK_THREADS = 6;
    private static final int IDX_SLEEPING_THREADS = 7;

    @Override
    public String getFetchKey() {
        return "jvmResult";
    }

    // Fetches no row of its own.
    @Override
    public Object[] fetch(Long resId, Long applicationId, String queryType, long startTime,
            long endTime) {
        // Returning null means this fetcher contributes no row; dispatch only acts on a row
        // supplied for the jvmResult key.
        return null;
    }

    @Override
    public boolean handles(Attribute attribute) {
        return Attribute.DAEMON_THREAD_COUNT.equals(attribute)
                || Attribute.PEAK_THREAD_COUNT.equals(attribute)
                || Attribute.SLEEPING_THREAD_COUNT.equals(attribute);
    }

    @Override
    public void dispatch(Object[] result, Attribute attribute, Long resId, long attrId, long endTime, String textToAppend) {
        // A missing row is a silent no-op, not an error.
        if (result == null) {
            return;
        }
        // Any failure in resolving or applying the value is logged and swallowed, so one bad
        // attribute does not stop dispatch of others.
        try {
            String value = resolveValue(result, attribute);
            // Null means the attribute is not handled here or its position is absent or null in
            // the row.
            if (value == null) {
                return;
            }
            APMInsightLogger.getLogger().log(Level.FINE,
                    "MetricFramework dispatch attribute={0} value={1}", new Object[]{attribute, value});
            AttributeAndThresholdAPI.applyPatternMatcher(resId, attrId, value, endTime, textToAppend);
        } catch (Exception e) {
            APMInsightLogger.getLogger().log(Level.WARNING,
                    "JvmThreadCountFetcher dispatch error attribute=" + attribute, e);
        }
    }

    private String resolveValue(Object[] result, Attribute attribute) {
        if (Attribute.DAEMON_THREAD_COUNT.equals(attribute)) {
            return at(result, IDX_DAEMON_THREADS);
        }
        if (Attribute.PEAK_THREAD_COUNT.equals(attribute)) {
            return at(result, IDX_PEAK_THREADS);
        }
        if (Attribute.SLEEPING_THREAD_COUNT.equals(attribute)) {
            return at(result, IDX_SLEEPING_THREADS);
        }
        return null;
    }

    private String at(Object[] result, int idx) {
        // Bounds and null check together make short or sparse rows safe; the value is passed on as
        // its string form.
        return result.length > idx && result[idx] != null ? String.valueOf(result[idx]) : null;
    }
}
