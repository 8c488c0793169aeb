/*
 * Defines four faceting modes as enum constants, each supplying how counts are gathered, merged,
 * sorted, formatted and ordered in a Lucene search. doFacting hands the gathering to
 * NewFacetingImpl, and mergeSubreaderMap folds one sub-reader's counts into a running map.
 * getSortedResultMap then orders the merged map, formatData turns a key into its output form, and
 * getSortObjForSearch gives the Lucene Sort. The stacked and multiple-field modes keep a second
 * level of per-value counts under each key, while the time and single-field modes keep one flat
 * map of counts.
 */
package com.adventnet.logsearch.facet;

import com.adventnet.logsearch.index.util.MapUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.lucene.index.IndexReader;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.Sort;
import org.apache.lucene.search.SortField;
import org.apache.lucene.util.FixedBitSet;

/**
 * Enum representing different types of faceting operations.
 * Each type specifies how faceting should be performed, how results should be returned,
 * how data should be formatted, and how sub-readers should be merged and sorted.
 */
public enum FacetingType {

    /**
     * Performs faceting based on time intervals.
     * Results are grouped and counted for each time interval.
     */
    TIME_FACETING {
        // Ignores searchTerms and passes the query array on to the time faceting.
        @Override
        public void doFacting(IndexReader reader, FixedBitSet searchTermBits, Query[] qarr,
                          MEFacetResult resultObj, String... searchTerms) {
            NewFacetingImpl.doTimeFaceting(reader, searchTermBits, qarr, resultObj);
        }

        // Parses the key with plainTimeFormat. With reqFormat it returns the reformatted string,
        // otherwise the epoch milliseconds as a Long. A key that fails to parse is logged and
        // returned unchanged.
        @Override
        public Object formatData(String timeKey, SimpleDateFormat plainTimeFormat, SimpleDateFormat reqFormat) {
            try {
                // Parse and format the time key as required
                Date date = plainTimeFormat.parse(timeKey);
                if(reqFormat != null) {
                    return reqFormat.format(date);
                } else {
                    return date.getTime();
                }
            } catch (ParseException ex) {
                Logger.getLogger(FacetingType.class.getName()).log(Level.SEVERE, null, ex);
            }
            return timeKey;
        }

        @Override
        public void mergeSubreaderMap(Map mainMap, Map subReaderMap) {
            mergeMapByKeys(mainMap, subReaderMap);
        }

        // Orders by key only. searchLimit and reverseOrder have no effect, so every time bucket is
        // kept in ascending key order.
        @Override
        public Map getSortedResultMap(Map resultMap, int searchLimit, boolean reverseOrder) {
            TreeMap sortedMap = new TreeMap(resultMap); // Sort by keys
            return sortedMap;
        }

        @Override
        public Sort getSortObjForSearch(boolean reverseOrder) {
            // Always ascending by TIME; reverseOrder is ignored here.
            return new Sort(new SortField[]{new SortField("TIME", SortField.Type.LONG, false)});
        }
    },

    /**
     * Performs time-based faceting across multiple fields, creating a stacked time facet.
     */
    STACKED_TIME_FACETING {
        @Override
        public void doFacting(IndexReader reader, FixedBitSet searchTermBits, Query[] qarr,
                          MEFacetResult resultObj, String... facetBy) {
            NewFacetingImpl.doStackedTimeFaceting(reader, searchTermBits, qarr, resultObj, facetBy);
        }

        // Same parsing as TIME_FACETING. For example, with reqFormat null a parsable key becomes
        // its epoch milliseconds, while an unparsable key comes back as the same string.
        @Override
        public Object formatData(String timeKey, SimpleDateFormat plainTimeFormat, SimpleDateFormat reqFormat) {
            try {
                // Parse and format the time key as required
                Date date = plainTimeFormat.parse(timeKey);
                if(reqFormat != null) {
                    return reqFormat.format(date);
                } else {
                    return date.getTime();
                }
            } catch (ParseException ex) {
                Logger.getLogger(FacetingType.class.getName()).log(Level.SEVERE, null, ex);
            }
            return timeKey;
        }

        // Two-level merge. For an outer key already present, the inner counts are summed through
        // mergeMapByKeys. Otherwise the sub-reader's inner map object itself is stored, so later
        // merges add into that object.
        @Override
        public void mergeSubreaderMap(Map mainMap, Map subReaderMap) {
            Iterator<Map.Entry<String, Map<String, AtomicLong>>> itr = subReaderMap.entrySet().iterator();
            while(itr.hasNext()) {
                Map.Entry<String, Map<String, AtomicLong>> entry = itr.next();
                Map<String, AtomicLong> valMap = (Map<String, AtomicLong>) mainMap.get(entry.getKey()); // Time
                if(valMap != null) {
                    mergeMapByKeys(valMap, entry.getValue());
                } else {
                    mainMap.put(entry.getKey(), entry.getValue());
                }
            }
        }

        @Override
        public Map getSortedResultMap(Map resultMap, int searchLimit, boolean reverseOrder) {
            // Outer keys are sorted in natural order, then each inner map is replaced by one
            // sorted by count. searchLimit is not applied.
            TreeMap sortedMap = new TreeMap(resultMap); // Sort by keys
            Iterator itr = sortedMap.entrySet().iterator();
            while(itr.hasNext()) {
                Map.Entry entry = (Map.Entry) itr.next();
                String key = (String) entry.getKey();
                Map<String, AtomicLong> valueMap = ((Map<String, AtomicLong>) entry.getValue());
                Map<String, AtomicLong> res = reverseOrder ?
                                 (MapUtils.sortDescByAtomicLongValues(valueMap)) :
                                 (MapUtils.sortAscByAtomicLongValues(valueMap));
                // Putting an existing key only replaces its value, so the TreeMap is not
                // structurally changed and the iterator stays valid.
                sortedMap.put(key,res);
            }
            return sortedMap;
        }

        @Override
        public Sort getSortObjForSearch(boolean reverseOrder) {
            SortField sf = new SortField("TIME", SortField.Type.LONG, false);
            // Secondary key: within equal TIME values, count runs descending when reverseOrder is
            // true.
            SortField ss = new SortField("count", SortField.Type.LONG, reverseOrder);
            return new Sort(new SortField[]{sf, ss});
        }
    },

    /**
     * Performs faceting on a single field.
     */
    SINGLE_FIELD_FACETING {
        @Override
        public void doFacting(IndexReader reader, FixedBitSet searchTermBits, Query[] qarr,
                          MEFacetResult resultObj, String... facetBy) {
            // Passes null in place of the query array.
            NewFacetingImpl.doAdvTermFaceting(reader, searchTermBits, null, resultObj, facetBy);
        }

        @Override
        public Map getSortedResultMap(Map output, int searchLimit, boolean reverseOrder) {
            // Orders by count, descending when reverseOrder is true, then hands the result and
            // searchLimit to MapUtils.getTop.
            Map<String, AtomicLong> uniqTime = (reverseOrder) ?
                    (MapUtils.sortDescByAtomicLongValues(output)) :
                    (MapUtils.sortAscByAtomicLongValues(output));
            output = MapUtils.getTop(uniqTime, searchLimit);
            return output;
        }

        @Override
        public Object formatData(String timeKey, SimpleDateFormat plainTimeFormat, SimpleDateFormat reqFormat) {
            // Field values are returned as they are, with no date parsing.
            return timeKey;
        }

        @Override
        public void mergeSubreaderMap(Map mainMap, Map subReaderMap) {
            mergeMapByKeys(mainMap, subReaderMap);
        }

        @Override
        public Sort getSortObjForSearch(boolean reverseOrder) {
            return new Sort(new SortField[]{new SortField("count", SortField.Type.LONG, reverseOrder)});
        }
    },

    /**
     * Performs faceting across multiple fields.
     */
    MULTIPLE_FIELD_FACETING {
        @Override
        public void doFacting(IndexReader reader, FixedBitSet searchTermBits, Query[] qarr,
                          MEFacetResult resultObj, String... facetBy) {
            // Same call as SINGLE_FIELD_FACETING; only the merge and sort steps below differ.
            NewFacetingImpl.doAdvTermFaceting(reader, searchTermBits, null, resultObj, facetBy);
        }

        // Same ordering as STACKED_TIME_FACETING: outer keys ascending, and each inner map sorted
        // by count.
        @Override
        public Map getSortedResultMap(Map resultMap, int searchLimit, boolean reverseOrder) {
            TreeMap sortedMap = new TreeMap(resultMap); // Sort by keys
            Iterator itr = sortedMap.entrySet().iterator();
            while(itr.hasNext()) {
                Map.Entry entry = (Map.Entry) itr.next();
                String key = (String) entry.getKey();
                Map<String, AtomicLong> valueMap = ((Map<String, AtomicLong>) entry.getValue());
                Map<String, AtomicLong> res = reverseOrder ?
                                 (MapUtils.sortDescByAtomicLongValues(valueMap)) :
                                 (MapUtils.sortAscByAtomicLongValues(valueMap));
                sortedMap.put(key,res);
            }
            return sortedMap;
        }

        @Override
        public Object formatData(String timeKey, SimpleDateFormat plainTimeFormat, SimpleDateFormat reqFormat) {
            return timeKey;
        }

        @Override
        public void mergeSubreaderMap(Map mainMap, Map subReaderMap) {
            // Identical two-level merge to STACKED_TIME_FACETING, including adopting the
            // sub-reader's inner map for new keys.
            Iterator<Map.Entry<String, Map<String, AtomicLong>>> itr = subReaderMap.entrySet().iterator();
            while(itr.hasNext()) {
                Map.Entry<String, Map<String, AtomicLong>> entry = itr.next();
                Map<String, AtomicLong> valMap = (Map<String, AtomicLong>) mainMap.get(entry.getKey()); // Time
                if(valMap != null) {
                    mergeMapByKeys(valMap, entry.getValue());
                } else {
                    mainMap.put(entry.getKey(), entry.getValue());
                }
            }
        }

        @Override
        public Sort getSortObjForSearch(boolean reverseOrder) {
            // Orders by count only, so unlike STACKED_TIME_FACETING there is no TIME key.
            return new Sort(new SortField[]{new SortField("count", SortField.Type.LONG, reverseOrder)});
        }
    };

    /**
     * Merges subreader maps by keys.
     */
    private static void mergeMapByKeys(Map<String, AtomicLong> mainMap,
                                       Map<String, AtomicLong> subReaderMap) {
        // Adds each sub-reader count into the main map: main {a:2} with sub {a:3, b:1} becomes
        // {a:5, b:1}. New keys get a fresh AtomicLong, so at this level the main map never shares
        // counter objects with the sub-reader map.
        Iterator<Map.Entry<String, AtomicLong>> itr = subReaderMap.entrySet().iterator();
        while(itr.hasNext()) {
            Map.Entry<String, AtomicLong> entry = itr.next();
            AtomicLong hits = mainMap.get(entry.getKey());
            if(hits != null) {
                hits.addAndGet(entry.getValue().get());
            } else {
                hits = new AtomicLong(entry.getValue().get());
                mainMap.put(entry.getKey(), hits);
            }
        }
    }

    // Abstract methods to be implemented by each faceting type
    public abstract void doFacting(IndexReader reader, FixedBitSet searchTermBits,
                                   Query[] qarrs, MEFacetResult resultObj,
                                   String... facetFieldName);

    /**
     * Mutates mainMap in place. In the two-level modes, inner maps from subReaderMap may be
     * adopted into it.
     */
    public abstract void mergeSubreaderMap(Map mainMap, Map subReaderMap);

    /**
     * The time and two-level modes return a new TreeMap rather than reordering the map passed in.
     */
    public abstract Map getSortedResultMap(Map output, int searchLimit, boolean reverseOrder);

    public abstract Object formatData(String timeKey, SimpleDateFormat plainTimeFormat, SimpleDateFormat reqFormat);

    /**
     * TIME_FACETING alone ignores reverseOrder; every other mode applies it to the count ordering.
     */
    public abstract Sort getSortObjForSearch(boolean reverseOrder);
}
