package com.adventnet.logsearch.search;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.lucene.index.Term;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.TermQuery;

/**
 * The time buckets of time faceting. Every document carries its time cut to the minute, hour,
 * day and month (MI_TIME, H_TIME, D_TIME, MON_TIME, see TimeFieldsGenerator); a range is split
 * into buckets of the finest of these that keeps it to a few dozen, one TermQuery a bucket. The
 * details of a range are kept for reuse; a timer drops them every hour.
 */
public class FacetTimeQueryManager {

    private static final long HOUR = 60L * 60 * 1000;
    private static final long DAY = 24 * HOUR;
    private static final int MAX_STORED = 100;

    private static FacetTimeQueryManager instance = null;

    /**
     * Access order together with removeEldestEntry keeps the 100 most recently used ranges. Each
     * call is synchronized, but get-then-put is not atomic, so two threads may both build one
     * range, and the second put replaces the first.
     */
    private final Map<String, List<Object>> storedDetails = Collections.synchronizedMap(new LinkedHashMap<String, List<Object>>(16, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, List<Object>> eldest) {
            return size() > MAX_STORED;
        }
    });

    /**
     * A daemon timer, so it does not keep the JVM running.
     */
    private Timer timer = new Timer("FacetTimeQueryManager", true);

    private FacetTimeQueryManager() {
        // The first clear comes one hour after creation, then one every hour. A range cleared this
        // way is rebuilt on its next use.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                storedDetails.clear();
            }
        }, HOUR, HOUR);
    }

    public static synchronized FacetTimeQueryManager getInstance() {
        if (instance == null) {
            instance = new FacetTimeQueryManager();
        }
        return instance;
    }

    /**
     * For the range start..end (milliseconds): [0] the bucket queries (Query[]), [1] the
     * pattern of the bucket terms, [2] the time field, [3] the pattern to show a bucket with.
     */
    public List getStoredTimeDetails(long startDate, long endDate) {
        // The key is the exact millisecond pair, so ranges that differ by even 1 ms are built and
        // stored separately.
        String key = startDate + "-" + endDate;
        List<Object> details = storedDetails.get(key);
        if (details == null) {
            details = buildTimeDetails(startDate, endDate);
            storedDetails.put(key, details);
        }
        return details;
    }

    /**
     * After this, stored details are no longer cleared each hour; they are only capped at
     * MAX_STORED.
     */
    public synchronized void shutdownTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        storedDetails.clear();
    }

    private static List<Object> buildTimeDetails(long startDate, long endDate) {
        // A reversed range counts as 0 and gets minute buckets. The loop then yields none, or one
        // when both ends fall in the same minute.
        long range = Math.max(0L, endDate - startDate);
        String field;
        String pattern;
        String displayPattern;
        int calendarField;
        // The most buckets a range can get are 61 minutes, 49 hours or 63 days; for example, 10:00
        // to 11:00 gives the 61 minute buckets 10:00 through 11:00.
        if (range <= HOUR) {
            field = "MI_TIME";
            pattern = "yyyyMMddHHmm";
            displayPattern = "HH:mm";
            calendarField = Calendar.MINUTE;
        } else if (range <= 2 * DAY) {
            field = "H_TIME";
            pattern = "yyyyMMddHH";
            displayPattern = "MMM dd HH:00";
            calendarField = Calendar.HOUR_OF_DAY;
        } else if (range <= 62 * DAY) {
            field = "D_TIME";
            pattern = "yyyyMMdd";
            displayPattern = "MMM dd";
            calendarField = Calendar.DATE;
        } else {
            field = "MON_TIME";
            pattern = "yyyyMM";
            displayPattern = "MMM yyyy";
            calendarField = Calendar.MONTH;
        }
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        List<Query> queries = new ArrayList<>();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(startDate));
        // Buckets are compared as formatted strings, and these fixed-width digit patterns sort
        // like the times they stand for.
        String last = format.format(new Date(endDate));
        String bucket = format.format(calendar.getTime());
        while (bucket.compareTo(last) <= 0) {
            queries.add(new TermQuery(new Term(field, bucket)));
            // Calendar.add carries over into larger units; for example, one minute past 23:59
            // moves to the next day.
            calendar.add(calendarField, 1);
            bucket = format.format(calendar.getTime());
        }
        List<Object> details = new ArrayList<>();
        // This order must match the indexes [0]..[3] documented on getStoredTimeDetails.
        details.add(queries.toArray(new Query[0]));
        details.add(pattern);
        details.add(field);
        details.add(displayPattern);
        return details;
    }
}
