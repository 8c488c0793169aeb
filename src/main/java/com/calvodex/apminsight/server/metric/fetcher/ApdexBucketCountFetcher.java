/*
 * Turns one result array into Apdex satisfied, tolerating and frustrated counts, read from slots
 * 1, 2 and 3, and passes the chosen count to the threshold pattern matcher for the given resource
 * and attribute id. Slot 0 is not read here.
 */
package com.calvodex.apminsight.server.metric.fetcher;

import com.calvodex.apminsight.common.logging.APMInsightLogger;
import com.calvodex.apminsight.server.attributes.Attribute;
import com.calvodex.apminsight.server.attributes.AttributeAndThresholdAPI;

import java.util.logging.Level;

public class ApdexBucketCountFetcher implements ThresholdFetcher {

    private static final int IDX_SATISFIED = 1;
    private static final int IDX_TOLERATING = 2;
    private static final int IDX_FRUSTRATED = 3;

    /**
     * Parses the slot's text as a double and rounds it, so "12.6" gives 13; a missing, null or
     * unparsable slot gives 0, which is still dispatched rather than skipped.
     */
    private static long at(Object[] result, int idx) {
        if (result.length > idx && result[idx] != null) {
            try {
                return Math.round(Double.parseDouble(result[idx].toString()));
            } catch (NumberFormatException nfe) {
                return 0L;
            }
        }
        return 0L;
    }

    @Override
    public String getFetchKey() {
        return "instanceResult";
    }

    @Override
    public Object[] fetch(Long resId, Long applicationId, String queryType, long startTime, long endTime) {
        return null;
    }

    @Override
    public boolean handles(Attribute attribute) {
        return Attribute.SATISFIED_COUNT.equals(attribute)
                || Attribute.TOLERATING_COUNT.equals(attribute)
                || Attribute.FRUSTRATED_COUNT.equals(attribute);
    }

    @Override
    public void dispatch(Object[] result, Attribute attribute, Long resId, long attrId, long endTime, String textToAppend) {
        // Arrays with fewer than four slots are ignored whole, so a missing frustrated slot also
        // stops the satisfied and tolerating values.
        if (result == null || result.length <= IDX_FRUSTRATED) {
            return;
        }
        // Any failure is logged at WARNING and swallowed, so one attribute's error does not reach
        // the caller.
        try {
            Long value = resolveValue(result, attribute);
            if (value == null) {
                return;
            }
            APMInsightLogger.getLogger().log(Level.FINE, "MetricFramework dispatch attribute={0} value={1}",
                    new Object[]{attribute, value});
            AttributeAndThresholdAPI.applyPatternMatcher(resId, attrId, String.valueOf(value), endTime, textToAppend);
        } catch (Exception e) {
            APMInsightLogger.getLogger().log(Level.WARNING,
                    "ApdexBucketCountFetcher dispatch error attribute=" + attribute, e);
        }
    }

    private Long resolveValue(Object[] result, Attribute attribute) {
        if (Attribute.SATISFIED_COUNT.equals(attribute)) {
            return at(result, IDX_SATISFIED);
        }
        else if (Attribute.TOLERATING_COUNT.equals(attribute)) {
            return at(result, IDX_TOLERATING);
        }
        else if (Attribute.FRUSTRATED_COUNT.equals(attribute)) {
            return at(result, IDX_FRUSTRATED);
        }
        // Reached only for an attribute that handles() rejects; the null makes dispatch return
        // without a write.
        return null;
    }
}
