package com.calvodex.apminsight.framework.applogs;

import com.calvodex.apminsight.framework.db.SQLQueryAPI;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Queries over the exception records agents send as application logs. The query yields rows of
 * (time in ms, count); the counts are summed per render interval of the time window.
 */
public class ApplogsQueryAPI {
  private ApplogsQueryAPI() {
  }

  /**
   * Rows {interval start, exception count} for each interval of timePair (empty intervals give 0).
   */
  public static List<Object[]> getTimeVsExceptionCount(String query, Long[] timePair, long renderInterval) throws Exception {
    List<Object[]> result = new ArrayList<Object[]>();
    // Bad arguments return an empty list without running the query.
    if (query == null || timePair == null || timePair.length < 2 || renderInterval <= 0) {
      return result;
    }
    long start = timePair[0];
    long end = timePair[1];
    Map<Long, Long> buckets = new TreeMap<Long, Long>();
    // Buckets start at start, start + interval, and so on below end; the last one may be shorter
    // than an interval.
    for (long t = start; t < end; t += renderInterval) {
      buckets.put(t, 0L);
    }
    for (Object[] row : SQLQueryAPI.getAsListOfArray(query, SQLQueryAPI.getQueryEnvironment().getRawDataDBAdapter())) {
      if (row.length < 2 || row[0] == null || row[1] == null) {
        continue;
      }
      // A time or count that is not a Number throws ClassCastException to the caller.
      long time = ((Number) row[0]).longValue();
      // Rows outside [start, end) are dropped rather than put in a new bucket.
      if (time < start || time >= end) {
        continue;
      }
      // Floors to the bucket start: start 1000, interval 300, time 1750 gives 1000 + 2 x 300 =
      // 1600.
      long bucket = start + ((time - start) / renderInterval) * renderInterval;
      // Rows in the same bucket are summed; the TreeMap keeps the buckets in ascending time order.
      buckets.merge(bucket, ((Number) row[1]).longValue(), Long::sum);
    }
    for (Map.Entry<Long, Long> e : buckets.entrySet()) {
      result.add(new Object[] {e.getKey(), e.getValue()});
    }
    return result;
  }
}
