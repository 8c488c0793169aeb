package com.adventnet.logsearch.search;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Search of the indexes a batch at a time.
 */
public class BatchSearch {

    /**
     * The day (yyyy-MM-dd) of a time in seconds, as the per-day indexes are named.
     */
    public static String getDateValue(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(seconds * 1000L));
    }
}
