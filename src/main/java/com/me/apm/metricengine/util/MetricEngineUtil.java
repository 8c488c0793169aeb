package com.me.apm.metricengine.util;

import com.me.apm.metricengine.constants.MetricEngineConstants;
import com.me.apm.metricengine.dto.series.MetricSeriesRequest;
import com.me.apm.metricengine.enums.FetchMode;

/**
 * Utility class for Metric Engine operations.
 * <p>
 * Provides reusable helpers for bucket interval computation,
 * snapping to clean intervals, and archive duration resolution.
 */
public final class MetricEngineUtil
{
    private MetricEngineUtil()
    {
    }

    /**
     * Snaps a computed bucket interval to the smallest clean interval
     * that is greater than or equal to the given value.
     * <p>
     * If the value exceeds all defined intervals, returns the largest one.
     *
     * @param intervalMillis the computed interval in milliseconds
     * @return the nearest clean bucket interval in milliseconds
     */
    public static long snapToCleanInterval(long intervalMillis)
    {
        long[] clean = MetricEngineConstants.CLEAN_BUCKET_INTERVALS_MILLIS;

        for (long cleanInterval : clean)
        {
            if (intervalMillis <= cleanInterval)
            {
                return cleanInterval;
            }
        }

        // Exceeds all defined intervals — return the largest
        return clean[clean.length - 1];
    }

    /**
     * Computes the bucketInterval for a TIME_SERIES request.
     * <p>
     * If the caller provided an explicit bucketInterval, snaps it to the
     * nearest supported interval. Otherwise auto-computes from the time range
     * targeting 150 buckets, applies snapping and keeps it at least minPoll.
     *
     * @param startTime        request start time (epoch millis)
     * @param endTime          request end time (epoch millis)
     * @param minPoll          minimum archive poll interval for the resource type
     * @param callerBucketHint caller-provided bucketInterval (may be null)
     *
     * @return the clean bucket interval in millis
     */
    public static long computeBucket(long startTime, long endTime, long minPoll, Long callerBucketHint)
    {
        // A caller hint bypasses the minPoll floor and is only snapped, so it may come out finer
        // than the archive poll interval.
        if (callerBucketHint != null)
        {
            return snapToCleanInterval(callerBucketHint);
        }

        long range = endTime - startTime;
        // An empty or inverted range falls back to the smallest clean interval instead of dividing
        // to zero or a negative value.
        if (range <= 0)
        {
            return MetricEngineConstants.CLEAN_BUCKET_INTERVALS_MILLIS[0];
        }

        // Targets about 150 buckets; a 1-day range of 86400000 ms gives 576000 ms before snapping
        // up to the next clean interval.
        long rawBucket = range / 150L;
        long snapped = snapToCleanInterval(rawBucket);
        // Applied after snapping, so the result can be minPoll itself even when minPoll is not one
        // of the clean intervals.
        return Math.max(snapped, minPoll);
    }

    /**
     * Computes the aligned bucketInterval if the request is TIME_SERIES,
     * otherwise returns 0L.
     *
     * @param request     the metric series request
     * @param pollInterval the minimum archive poll interval for the resource type
     * @return the computed bucket interval in milliseconds, or 0L for aggregate mode
     */
    public static long computeBucketIfTimeSeries(MetricSeriesRequest request, long pollInterval)
    {
        if (request.getFetchMode() == FetchMode.TIME_SERIES)
        {
            return computeBucket(
                request.getStartTime(),
                request.getEndTime(),
                pollInterval,
                request.getBucketInterval()
            );
        }
        return 0L;
    }

    /**
     * Resolves the archive duration based on mode and bucket.
     * <ul>
     *   <li>TIME_SERIES mode with a positive bucket: bucket >= 1 day → 2, else 1</li>
     *   <li>Otherwise: time range >= 30 days → 2, else 1</li>
     * </ul>
     *
     * @param request  the metric series request
     * @param bucket   the aligned bucket interval (0 for aggregate, clean interval for time series)
     * @return the resolved archiveDuration
     */
    public static int resolveArchiveDuration(MetricSeriesRequest request, long bucket)
    {
        // A TIME_SERIES request with bucket 0 falls through to the range rule, the same as
        // aggregate mode.
        if (request.getFetchMode() == FetchMode.TIME_SERIES && bucket > 0)
        {
            // 86400000 ms is one day; a bucket of exactly one day already selects duration 2.
            if (bucket >= 86400000L)
            {
                return 2;
            }
            return 1;
        }

        // Aggregate: choose based on time range (>= 30 days → 2)
        long range = request.getEndTime() - request.getStartTime();
        // 2592000000 ms is 30 days; a range of exactly 30 days selects duration 2.
        if (range >= 2592000000L)
        {
            return 2;
        }
        return 1;
    }
}
