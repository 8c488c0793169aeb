/*
 * Multiset helpers that treat iterables as bags. frequency counts how often each element occurs.
 * subtract and intersection both build that count map from the second iterable and use it up while
 * walking the first, so duplicates are matched one for one and the result keeps the first
 * iterable's order.
 */
package com.zoho.updatemanager.toolkit.commons.internal;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CollectionUtils {

  public static <T> Map<T, Integer> frequency(final Iterable<? extends T> iterable) {
    final Map<T, Integer> freq = new HashMap<>();
    for (final T obj : iterable) {
      freq.put(obj, freq.getOrDefault(obj, 0) + 1);
    }
    return freq;
  }

  /**
   * Example: a=[x,x,y], b=[x] gives [x,y]; the first x uses up b's only count of x.
   */
  public static <T> Collection<T> subtract(final Iterable<? extends T> a, final Iterable<? extends T> b) {
    final List<T> list = new ArrayList<>();
    final Map<T, Integer> mapa = frequency(b);
    for (final T element : a) {
      final int freq = mapa.getOrDefault(element, 0);
      if (freq > 0) {
        mapa.put(element, freq - 1);
      } else {
        list.add(element);
      }
    }
    return list;
  }

  /**
   * Example: a=[x,x,y], b=[x,y,y] gives [x,y]; the second x finds its count already at zero.
   */
  public static <T> Collection<T> intersection(final Iterable<? extends T> a, final Iterable<? extends T> b) {
    final List<T> list = new ArrayList<>();
    final Map<T, Integer> mapa = frequency(b);
    for (final T obj : a) {
      final int freq = mapa.getOrDefault(obj, 0);
      if (freq > 0) {
        list.add(obj);
        mapa.put(obj, freq - 1);
      }
    }
    return list;
  }

}
