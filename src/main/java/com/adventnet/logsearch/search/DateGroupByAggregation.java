/*
 * Groups matching documents into time buckets by a date field and keeps a document count plus
 * per-bucket measure processors for each bucket. For every segment, setNextReader reads the date
 * from numeric doc values, or from stored fields when the field has none. It also rebinds the
 * measures of every existing bucket to the new segment. collect turns each date into a bucket key,
 * creates the bucket on first use and feeds the document to its measures. merge and getResult
 * combine buckets by key.
 */
package com.adventnet.logsearch.search;

import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

import org.apache.lucene.document.Document;
import org.apache.lucene.index.IndexableField;
import org.apache.lucene.index.LeafReaderContext;
import org.apache.lucene.index.NumericDocValues;
import org.apache.lucene.index.StoredFields;

public class DateGroupByAggregation implements AggregationProcessor {
    
    final String dateField;
    final DateInterval interval;
    final List<GroupByAggregation.MeasureDefinition> measureDefs;
    final Map<String, NumericFieldType> fieldTypes;

    /**
     * Keyed by the formatted bucket label, for example "2024-03-05" for DAY, so two dates with the
     * same label share one bucket.
     */
    private final Map<String, DateBucket> buckets = new HashMap<String, DateBucket>(64);
    private NumericDocValues dateDocValues;
    private StoredFields storedFields;
    private boolean hasDocValues;
    private final String dateFieldLower;
    /**
     * Holds the last floored bucket start and its key for the simple intervals. It is reset per
     * segment and lets consecutive documents in the same bucket skip formatting.
     */
    private long cachedBucketEpoch = Long.MIN_VALUE;
    private String cachedBucketKey = null;
    private final long intervalMillis;
    private final boolean useSimpleInterval;
    private final Calendar calendar;
    private LeafReaderContext currentContext;
    
    public DateGroupByAggregation(String dateField, DateInterval interval,
                                   List<GroupByAggregation.MeasureDefinition> measureDefs,
                                   Map<String, NumericFieldType> fieldTypes) {
        this.dateField = dateField;
        this.interval = interval;
        this.measureDefs = measureDefs != null ? measureDefs : Collections.emptyList();
        this.fieldTypes = fieldTypes != null ? fieldTypes : Collections.emptyMap();

        this.dateFieldLower = dateField != null ? dateField.toLowerCase() : null;

        // MINUTE, HOUR and DAY have fixed lengths and are floored arithmetically. WEEK and MONTH
        // vary in length and are keyed through the calendar instead.
        switch (interval) {
            case MINUTE:
                this.intervalMillis = 60L * 1000L;
                this.useSimpleInterval = true;
                this.calendar = null;
                break;
            case HOUR:
                this.intervalMillis = 60L * 60L * 1000L;
                this.useSimpleInterval = true;
                this.calendar = null;
                break;
            case DAY:
                this.intervalMillis = 24L * 60L * 60L * 1000L;
                this.useSimpleInterval = true;
                this.calendar = null;
                break;
            default: {
                this.intervalMillis = 0;
                this.useSimpleInterval = false;
                // This one instance is reused for every WEEK and MONTH key.
                this.calendar = Calendar.getInstance(TimeZone.getDefault());
                break;
            }
        }
    }
    
    @Override
    public void setNextReader(LeafReaderContext context) throws Exception {
        currentContext = context;
        dateDocValues = context.reader().getNumericDocValues(dateField);
    if (dateDocValues != null) {
        hasDocValues = true;
        storedFields = null;
    } else {
        hasDocValues = false;
        try {
            storedFields = context.reader().storedFields();
            } catch (Exception e) {
            storedFields = null;
            }
        }
        // The cached key is cleared for every segment.
        cachedBucketEpoch = Long.MIN_VALUE;
        cachedBucketKey = null;
        // Measures of existing buckets must follow the reader, because their next collect calls
        // use this segment's document ids.
        for (DateBucket bucket : buckets.values()) {
            AggregationProcessor[] procs = bucket.measureArray;
            for (int i = 0; i < procs.length; i++) {
                procs[i].setNextReader(context);
            }
        }
    }
    
    @Override
    public void collect(int doc) throws Exception {
    long epochMillis;
    if (hasDocValues) {
        // Documents with no value for the date field are skipped entirely, including in the bucket
        // count.
        if (!dateDocValues.advanceExact(doc)) {
            return;
        }
        epochMillis = dateDocValues.longValue();
    } else {
        epochMillis = getDateFromStoredFields(doc);
    }
    // Non-positive times count as missing. This covers the -1 returned by every stored-field
    // failure, as well as epoch 0 and earlier.
    if (epochMillis <= 0) return;

        String bucketKey = computeBucketKey(epochMillis);
        
        DateBucket bucket = buckets.get(bucketKey);
        if (bucket == null) {
            // Measures are created only here, when a bucket key is first seen. Buckets that
            // existed before this segment were rebound in setNextReader instead.
            Map<String, AggregationProcessor> measureMap = createMeasureMap();
            bucket = new DateBucket(bucketKey, measureMap);
            buckets.put(bucketKey, bucket);
            // Measures of a new bucket must be bound to the current segment before collecting
            if (currentContext != null) {
                for (AggregationProcessor proc : bucket.measureArray) {
                    proc.setNextReader(currentContext);
                }
            }
        }
        bucket.count++;
        
        AggregationProcessor[] procs = bucket.measureArray;
        for (int i = 0; i < procs.length; i++) {
            procs[i].collect(doc);
        }
    }
    /**
     * A numeric field value is tried first, then the string value parsed as a long. Any missing
     * document, missing field, empty string, parse error or exception gives -1.
     */
    private long getDateFromStoredFields(int doc) {
        if (storedFields == null) return -1;
        try {
            Document document = storedFields.document(doc);
            if (document == null) return -1;
            IndexableField f = document.getField(dateField);
            if (f == null && dateFieldLower != null) {
                f = document.getField(dateFieldLower);
            }
            if (f == null) {
                return -1;
            }
            Number num = f.numericValue();
            if (num != null) return num.longValue();
            String strVal = f.stringValue();
            if (strVal == null || strVal.isEmpty()) return -1;
            try {
                return Long.parseLong(strVal.trim());
            } catch (NumberFormatException e) {
                return -1;
            }
        } catch (Exception e) {
            return -1;
        }
    }
    private String computeBucketKey(long epochMillis) {
        if (useSimpleInterval) {
            // Floors to the interval in local-zone millis, so day buckets start at local midnight
            // and hour buckets follow the local hour. The key is formatted from the document's own
            // time, which shares its bucket's local fields.
            long localMillis = epochMillis + TimeZone.getDefault().getOffset(epochMillis);
            // Example: at an offset of +2h, epoch 10,000,000 ms becomes local 17,200,000. For
            // HOUR, floorDiv by 3,600,000 gives 4, so the bucket start is 14,400,000.
            long bucketEpoch = Math.floorDiv(localMillis, intervalMillis) * intervalMillis;
        // A cache hit depends on documents arriving in time order within a segment. Otherwise the
        // key is formatted again, which gives the same result more slowly.
        if (bucketEpoch == cachedBucketEpoch) return cachedBucketKey;
        cachedBucketEpoch = bucketEpoch;
        cachedBucketKey = formatEpoch(epochMillis);
        return cachedBucketKey;
    }
        return computeCalendarBucketKey(epochMillis);
    }
    private String formatEpoch(long epochMillis) {
        // A fresh Calendar in the default zone gives the same local fields that the offset-based
        // flooring used.
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(epochMillis);
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH) + 1;
        int day = c.get(Calendar.DAY_OF_MONTH);
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);

        StringBuilder sb = new StringBuilder(19);
        sb.append(year).append('-');
        if (month < 10) sb.append('0');
        sb.append(month).append('-');
        if (day < 10) sb.append('0');
        sb.append(day);

        // DAY falls through to the default branch and keeps only the date. WEEK and MONTH never
        // reach this method.
        switch (interval) {
        case MINUTE:
                sb.append(' ');
                if (hour < 10) sb.append('0');
                sb.append(hour).append(':');
                if (minute < 10) sb.append('0');
                sb.append(minute);
                break;
        case HOUR:
                sb.append(' ');
                if (hour < 10) sb.append('0');
                sb.append(hour).append(":00");
                break;
            default:
                break;
        }
        return sb.toString();
    }
    private String computeCalendarBucketKey(long epochMillis) {
        calendar.setTimeInMillis(epochMillis);
        int year = calendar.get(Calendar.YEAR);
        if (interval == DateInterval.MONTH) {
            int month = calendar.get(Calendar.MONTH) + 1;
            // Example: March 2024 gives "2024-03".
            return year + "-" + (month < 10 ? "0" : "") + month;
        } else {
            // WEEK_OF_YEAR follows the default locale's first day of week and minimum days in the
            // first week.
            int week = calendar.get(Calendar.WEEK_OF_YEAR);
            // Week keys use the week's own year, which differs from YEAR around new year
            int weekYear = calendar.isWeekDateSupported() ? calendar.getWeekYear() : year;
            return weekYear + "-W" + (week < 10 ? "0" : "") + week;
        }
    }
    private Map<String, AggregationProcessor> createMeasureMap() {
        Map<String, AggregationProcessor> map = new LinkedHashMap<String, AggregationProcessor>();
        for (GroupByAggregation.MeasureDefinition def : measureDefs) {
            AggregationProcessor proc = def.createProcessor(fieldTypes);
            // Processors are keyed by getName, so a null processor is dropped and two definitions
            // with the same name keep only the later one.
            if (proc != null) map.put(proc.getName(), proc);
        }
        return map;
    }
    @Override
    public void merge(AggregationProcessor other) {
        DateGroupByAggregation o = (DateGroupByAggregation) other;
        for (Map.Entry<String, DateBucket> entry : o.buckets.entrySet()) {
            String key = entry.getKey();
            DateBucket otherBucket = entry.getValue();
            DateBucket myBucket = buckets.get(key);
            if (myBucket == null) {
                // A bucket missing here takes over the other side's bucket object itself, measures
                // included.
                buckets.put(key, otherBucket);
                continue;
            }
            myBucket.count += otherBucket.count;
            for (Map.Entry<String, AggregationProcessor> mEntry : otherBucket.measures.entrySet()) {
                AggregationProcessor myProc = myBucket.measures.get(mEntry.getKey());
                // Measures that exist only in the other bucket are not carried over.
                if (myProc != null) myProc.merge(mEntry.getValue());
            }
        }
    }
    @Override
    public Object getResult() {
        // The TreeMap orders keys as strings, and zero-padding keeps keys in time order for years
        // of the same width.
        Map<String, Map<String, Object>> result = new TreeMap<String, Map<String, Object>>();
        for (Map.Entry<String, DateBucket> entry : buckets.entrySet()) {
            DateBucket bucket = entry.getValue();
            Map<String, Object> bucketResult = new LinkedHashMap<String, Object>();
            bucketResult.put("count", bucket.count);
            for (Map.Entry<String, AggregationProcessor> mEntry : bucket.measures.entrySet()) {
                bucketResult.put(mEntry.getKey(), mEntry.getValue().getResult());
            }
            result.put(entry.getKey(), bucketResult);
        }
        return result;
    }
    @Override
    public String getName() {
        // The name includes the interval, so the same field grouped by DAY and by HOUR gets
        // different names.
        return "DATE_GROUPBY_" + dateField + "_" + interval.name();
    }
    public enum DateInterval {
        MINUTE, HOUR, DAY, WEEK, MONTH;
        public static DateInterval parse(String s) {
            if (s == null) return DAY;
            s = s.trim();
            // The upper-case "1M" is checked before lower-casing, because "1m" means MINUTE. Null
            // and unknown strings default to DAY.
            if ("1M".equals(s)) return MONTH;
            String lower = s.toLowerCase();
            switch (lower) {
                case "1m": case "minute": return MINUTE;
                case "1h": case "hour": return HOUR;
                case "1d": case "day": return DAY;
                case "1w": case "week": return WEEK;
                case "month": return MONTH;
                default: return DAY;
            }
        }
    }
    static class DateBucket {
        final String key;
        long count;
        final Map<String, AggregationProcessor> measures;
        final AggregationProcessor[] measureArray;
        DateBucket(String key, Map<String, AggregationProcessor> measuresMap) {
            this.key = key;
            this.count = 0;
            this.measures = measuresMap;
            // The array holds the same processor objects as the map, so collect can loop without
            // an iterator.
            this.measureArray = measuresMap.values().toArray(new AggregationProcessor[0]);
        }
    }
}
