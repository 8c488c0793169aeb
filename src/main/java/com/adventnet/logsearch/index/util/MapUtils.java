package com.adventnet.logsearch.index.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicLong;

public class MapUtils
{
    /**
     * Copies the first n entries, in the source's iteration order, into an insertion-ordered map.
     * An n of zero or less gives an empty map. The result only has a useful order if the source is
     * ordered, for example a LinkedHashMap returned by the sort methods below.
     */
    public static <K,V> Map<K,V> getTop( Map<K,V> source, int n )
    {
        int count = 0;
        Map<K,V> target = new LinkedHashMap<K,V>();
        for(Entry<K,V> entry: source.entrySet())
        {
            if( count >= n )
            {
                break;
            }
            target.put(entry.getKey(), entry.getValue());
            count++;
        }
        return target;
    }

    /**
     * Orders entries by the natural order of their values, smallest first, because o1 is compared
     * to o2. Collections.sort is stable, so equal values keep the map's iteration order. A null
     * value throws NullPointerException.
     */
    public static <K, V extends Comparable<? super V>> List<Entry<K, V>> sortDescByValues(Map<K, V> map) {
        List<Entry<K, V>> list = new ArrayList<>(map.entrySet());
        Collections.sort( list, new Comparator<Entry<K, V>>()
        {
            @Override
            public int compare(Entry<K, V> o1, Entry<K, V> o2)
            {
                return o1.getValue().compareTo( o2.getValue());
            }
        });
        return list;
    }

    /**
     * Orders entries by value with largest first, because the comparison is reversed. The sort is
     * stable, so equal values keep the map's order.
     */
    public static <K, V extends Comparable<? super V>> List<Entry<K, V>> sortAscByValues(Map<K, V> map) {
        List<Entry<K, V>> list = new ArrayList<>(map.entrySet());
        Collections.sort( list, new Comparator<Entry<K, V>>()
        {
            @Override
            public int compare(Entry<K, V> o1, Entry<K, V> o2)
            {
                return o2.getValue().compareTo( o1.getValue());
            }
        });
        return list;
    }

    /**
     * Returns an insertion-ordered map with the largest value first. The sort is stable, so equal
     * values keep the map's iteration order.
     */
    public static <K> Map<K, AtomicLong> sortDescByAtomicLongValues(final Map<K, AtomicLong> map)
    {
        //Convert the map to list of Map.Entry for sorting
        List<Map.Entry<K, AtomicLong>> list = new LinkedList<Map.Entry<K, AtomicLong>>(map.entrySet());

        //sort the list
        Collections.sort(list, new Comparator<Map.Entry<K, AtomicLong>>() {
            public int compare(Map.Entry<K, AtomicLong> o1, Map.Entry<K, AtomicLong> o2) {
                // Equal values compare as 0, so their map order is kept.
                return Long.compare(o2.getValue().longValue(), o1.getValue().longValue());
            }
        });

        //after sorting the list use linkedhashmap to retain the set order and convert the result into Map<K,AtomicLong>
        Map<K, AtomicLong> temp = new LinkedHashMap<K, AtomicLong>();

        for (Iterator<Entry<K, AtomicLong>> it = list.iterator(); it.hasNext();) {
            Map.Entry<K, AtomicLong> entry = it.next();
            temp.put(entry.getKey(), entry.getValue());
        }
        return temp;
    }

    /**
     * Returns an insertion-ordered map with the smallest value first. Ties are ordered as in the
     * descending variant.
     */
    public static <K> Map<K, AtomicLong> sortAscByAtomicLongValues(final Map<K, AtomicLong> map)
    {
        //Convert the map to list of Map.Entry for sorting
        List<Entry<K, AtomicLong>> list = new LinkedList<Map.Entry<K, AtomicLong>>(map.entrySet());

        //sort the list
        Collections.sort(list, new Comparator<Map.Entry<K, AtomicLong>>() {
            public int compare(Map.Entry<K, AtomicLong> o1, Map.Entry<K, AtomicLong> o2) {
                return Long.compare(o1.getValue().longValue(), o2.getValue().longValue());
            }
        });

        //after sorting the list use linkedhashmap to retain the set order and convert the result into Map<K,AtomicLong>
        Map<K, AtomicLong> temp = new LinkedHashMap<K, AtomicLong>();

        for (Iterator<Entry<K, AtomicLong>> it = list.iterator(); it.hasNext();) {
            Map.Entry<K, AtomicLong> entry = it.next();
            temp.put(entry.getKey(), entry.getValue());
        }
        return temp;
    }

    /**
     * This method returns series data corresponding to top and least
     * values in given map.
     * List index:
     * 0 - Contains Top values Map
     * 1 - Contains least values Map
     * @param map Map which contains data for one series
     * @param reqResults Number of top and least values required
     * @return List of values
     */
    public static <K> List<Map<K,AtomicLong>> getTopAndLeastMapsInList(final Map<K,AtomicLong> map, int reqResults)
    {
        List<Map.Entry<K,AtomicLong>> entries = new LinkedList<Map.Entry<K,AtomicLong>>(map.entrySet());
        // Because this comparator never returns 0, the set keeps every entry even when values
        // repeat. For the same reason, contains or remove lookups on this set would not find an
        // entry by equality.
        TreeSet<Map.Entry<K,AtomicLong>> treeSet = new TreeSet<Map.Entry<K,AtomicLong>>(
                new Comparator<Map.Entry<K,AtomicLong>>()
                {
                    @Override
                    public int compare(Entry<K, AtomicLong> entry1, Entry<K, AtomicLong> entry2) {
                        // never returns 0 so entries with equal values are all kept
                        return (entry1.getValue().longValue() > entry2.getValue().longValue()) ? 1 : -1;
                    }
                });
        // Example: for {a=5, b=5, c=2} and reqResults 2, the top map holds a and b, and the least
        // map holds c and one of the 5s.
        treeSet.addAll(entries);

        // When the map has fewer than 2*reqResults entries, the top and least maps share entries.
        // A negative reqResults makes this constructor throw.
        Map<K,AtomicLong> topResultsMap = new LinkedHashMap<K, AtomicLong>(reqResults);
        putIteratorDataToMap(topResultsMap, treeSet.descendingIterator(), reqResults);

        Map<K,AtomicLong> leastResultsMap = new LinkedHashMap<K, AtomicLong>(reqResults);
        putIteratorDataToMap(leastResultsMap, treeSet.iterator(), reqResults);

        List<Map<K, AtomicLong>> finalList = new ArrayList<Map<K, AtomicLong>>();
        finalList.add(topResultsMap);
        finalList.add(leastResultsMap);

        return finalList;
    }

    /**
     * Copies entries from the iterator until reqResults have been taken. Because the count is
     * checked after the put, a reqResults of 0 still copies one entry.
     */
    private static <K> void putIteratorDataToMap(Map<K,AtomicLong> topResultsMap, Iterator<Entry<K,AtomicLong>> treeItr, int reqResults)
    {
        int count =0;
        while(treeItr.hasNext()) {
            Entry<K,AtomicLong> mapEntry = treeItr.next();
            topResultsMap.put(mapEntry.getKey(),mapEntry.getValue());
            count++;
            if(count >= reqResults ){
                break;
            }
        }
    }
}
