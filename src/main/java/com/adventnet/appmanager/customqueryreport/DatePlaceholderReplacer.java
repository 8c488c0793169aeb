/*
 * Turns fixed date-range tokens in a query string into epoch-millisecond bounds, using the current
 * date and the JVM's default time zone. A static map, filled once at class load, pairs each token
 * with a supplier that is only evaluated when a call finds that token, so values reflect the
 * moment of the call. replacePlaceholders swaps each token found for its number, while
 * getTimePeriodFromQuery evaluates the same suppliers and reports only the smallest and largest
 * values through a caller's array. Both walk the map in HashMap order.
 */
package com.adventnet.appmanager.customqueryreport;

import com.adventnet.appmanager.logging.AMLog;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.TemporalAdjusters;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import org.apache.commons.lang3.StringUtils;

/**
 * Utility class for replacing dynamic date placeholders in queries
 * with their corresponding timestamp values in milliseconds.
 */
public class DatePlaceholderReplacer {
    
    // Map of placeholder patterns to their corresponding timestamp generators
    private static final Map<String, Supplier<Long>> PLACEHOLDERS = new HashMap<>();
    
    static {
        // Initialize the placeholder mappings with date time range functions
        PLACEHOLDERS.put("<from_today>", () -> getStartOfDay(LocalDate.now()));
        // Each "to" value is the last millisecond of its period, so a range check can use
        // inclusive bounds on both ends.
        PLACEHOLDERS.put("<to_today>", () -> getEndOfDay(LocalDate.now()));
        
        PLACEHOLDERS.put("<from_yesterday>", () -> getStartOfDay(LocalDate.now().minusDays(1)));
        PLACEHOLDERS.put("<to_yesterday>", () -> getEndOfDay(LocalDate.now().minusDays(1)));
        
        PLACEHOLDERS.put("<from_thisweek>", () -> getStartOfWeek(LocalDate.now()));
        PLACEHOLDERS.put("<to_thisweek>", () -> getEndOfWeek(LocalDate.now()));
        
        // This span starts at midnight seven days back and runs through the end of today.
        PLACEHOLDERS.put("<from_last7days>", () -> getStartOfDay(LocalDate.now().minusDays(7)));
        PLACEHOLDERS.put("<to_last7days>", () -> getEndOfDay(LocalDate.now()));
        
        // Stepping back one week first and then snapping to Monday and Sunday gives the whole
        // previous calendar week.
        PLACEHOLDERS.put("<from_lastweek>", () -> getStartOfWeek(LocalDate.now().minusWeeks(1)));
        PLACEHOLDERS.put("<to_lastweek>", () -> getEndOfWeek(LocalDate.now().minusWeeks(1)));
        
        PLACEHOLDERS.put("<from_thismonth>", () -> getStartOfMonth(LocalDate.now()));
        PLACEHOLDERS.put("<to_thismonth>", () -> getEndOfMonth(LocalDate.now()));
        
        PLACEHOLDERS.put("<from_last30days>", () -> getStartOfDay(LocalDate.now().minusDays(30)));
        PLACEHOLDERS.put("<to_last30days>", () -> getEndOfDay(LocalDate.now()));
        
        PLACEHOLDERS.put("<from_lastmonth>", () -> getStartOfMonth(LocalDate.now().minusMonths(1)));
        PLACEHOLDERS.put("<to_lastmonth>", () -> getEndOfMonth(LocalDate.now().minusMonths(1)));
        
        PLACEHOLDERS.put("<from_thisquarter>", () -> getStartOfQuarter(LocalDate.now()));
        PLACEHOLDERS.put("<to_thisquarter>", () -> getEndOfQuarter(LocalDate.now()));

        // Stepping back three months lands inside the previous quarter before snapping. In
        // February this lands in November of the prior year, giving October through December of
        // that year.
        PLACEHOLDERS.put("<from_lastquarter>", () -> getStartOfQuarter(LocalDate.now().minusMonths(3)));
        PLACEHOLDERS.put("<to_lastquarter>", () -> getEndOfQuarter(LocalDate.now().minusMonths(3)));

        
        PLACEHOLDERS.put("<from_thisyear>", () -> getStartOfYear(LocalDate.now()));
        PLACEHOLDERS.put("<to_thisyear>", () -> getEndOfYear(LocalDate.now()));

        // This span starts on the same calendar day one year earlier and runs through the end of
        // today.
        PLACEHOLDERS.put("<from_last1year>", () -> getStartOfDay(LocalDate.now().minusYears(1)));
        PLACEHOLDERS.put("<to_last1year>", () -> getEndOfDay(LocalDate.now()));
    }
    
    /**
     * Replaces all supported date placeholders in the query with their corresponding
     * timestamp values in milliseconds.
     * 
     * @param query The original query with date placeholders
     * @return The query with placeholders replaced by timestamp values
     */
    public static String replacePlaceholders(String query) {
        // A null or blank query is returned as is, with no map lookups.
        if (StringUtils.isBlank(query)) {
            return query;
        }
        try {
            for (Map.Entry<String, Supplier<Long>> entry : PLACEHOLDERS.entrySet()) {
                String placeholder = entry.getKey();
                // The contains check means a supplier runs only for tokens that are present, and
                // replace swaps every occurrence of the token.
                if (query.contains(placeholder)) {
                    long timestamp = entry.getValue().get();
                    query = query.replace(placeholder, String.valueOf(timestamp));
                }
            }   
        } catch (Exception e) {
            // After a failure, the query keeps whatever replacements were already made before the
            // exception.
            AMLog.debug("DatePlaceholderReplacer::replacePlaceholders()::Exception occurred during timestamp placeholder replacement::" + e.getMessage());
        }
        
        return query;
    }


    /**
     * Collects the timestamps of all supported date placeholders found in the query
     * and stores the earliest and latest of them in the given array.
     * 
     * @param query The original query with date placeholders
     * @param startEndTimeInMs Receives the earliest timestamp at index 0 and the latest at index 1;
     *                         left unchanged if no placeholder is found
     */
    public static void getTimePeriodFromQuery(String query, long[] startEndTimeInMs) {
        // The array needs at least two slots. A shorter array raises an exception when written,
        // which the outer catch logs.
        if (StringUtils.isBlank(query)) {
            return;
        }
        // These sentinels guarantee that the first real timestamp replaces both of them.
        long minTimestamp = Long.MAX_VALUE;
        long maxTimestamp = Long.MIN_VALUE;
        boolean foundAnyTimestamp = false;
        try {
            for (Map.Entry<String, Supplier<Long>> entry : PLACEHOLDERS.entrySet()) {
                String placeholder = entry.getKey();
                if (query.contains(placeholder)) {
                    // A failing supplier is logged and skipped, so the other tokens still count
                    // toward the range.
                    try {
                        long timestamp = entry.getValue().get();
                        minTimestamp = Math.min(minTimestamp, timestamp);
                        maxTimestamp = Math.max(maxTimestamp, timestamp);
                        foundAnyTimestamp = true;
                    } catch (Exception e) {
                        AMLog.debug("DatePlaceholderReplacer::getPlaceHolderTimeStamps()::Error getting timestamp for " + placeholder + "::" + e.getMessage());
                    }
                }
            }   
            // The array is written only when some token was found, so the caller's preset values
            // survive a query with no tokens.
            if (foundAnyTimestamp) {
                startEndTimeInMs[0] = minTimestamp;
                startEndTimeInMs[1] = maxTimestamp;            
            }
        } catch (Exception e) {
            AMLog.debug("DatePlaceholderReplacer::getPlaceHolderTimeStamps()::Exception occurred on collecting timestamps placeholder values::" + e.getMessage());
        }
    }
    
    // Helper methods for calculating timestamps for different periods
    
    private static long getStartOfDay(LocalDate date) {
        return date.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }
    
    private static long getEndOfDay(LocalDate date) {
        // Taking the next day's zoned midnight minus one millisecond gives the right end even on
        // 23- or 25-hour daylight-saving days.
        return date.plusDays(1).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli() - 1;
    }
    
    private static long getStartOfWeek(LocalDate date) {
        // Weeks run Monday to Sunday. A Monday input maps to itself.
        return date.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY))
                .atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }
    
    private static long getEndOfWeek(LocalDate date) {
        // A Sunday input stays on that Sunday, whose next midnight minus one millisecond ends the
        // week.
        return date.with(TemporalAdjusters.nextOrSame(DayOfWeek.SUNDAY))
                .plusDays(1).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli() - 1;
    }
    
    private static long getStartOfMonth(LocalDate date) {
        return date.with(TemporalAdjusters.firstDayOfMonth())
                .atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }
    
    private static long getEndOfMonth(LocalDate date) {
        return date.with(TemporalAdjusters.lastDayOfMonth())
                .plusDays(1).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli() - 1;
    }
    
    private static long getStartOfQuarter(LocalDate date) {
        int currentMonth = date.getMonthValue();
        // Integer division groups months in threes. For example, month 8 gives (7/3)*3+1 = 7, so
        // July.
        int startMonth = ((currentMonth - 1) / 3) * 3 + 1;
        return LocalDate.of(date.getYear(), startMonth, 1)
                .atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }
    
    private static long getEndOfQuarter(LocalDate date) {
        int currentMonth = date.getMonthValue();
        // Month 8 gives 2*3+3 = 9. September's length of 30 then gives the 30th, and the next
        // midnight minus one millisecond closes the quarter.
        int endMonth = ((currentMonth - 1) / 3) * 3 + 3;
        return LocalDate.of(date.getYear(), endMonth, 
                LocalDate.of(date.getYear(), endMonth, 1).lengthOfMonth())
                .plusDays(1).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli() - 1;
    }
    
    private static long getStartOfYear(LocalDate date) {
        return LocalDate.of(date.getYear(), 1, 1)
                .atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }
    
    private static long getEndOfYear(LocalDate date) {
        // December 31 plus one day rolls over to January 1 of the next year, whose midnight minus
        // one millisecond ends the year.
        return LocalDate.of(date.getYear(), 12, 31)
                .plusDays(1).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli() - 1;
    }
}
