package com.calvodex.apminsight.common.util;

import java.util.Objects;

/**
 * Small array helpers of APM Insight.
 */
public class ArrayUtils {
  private ArrayUtils() {
  }

  public static boolean isEmpty(Object[] array) {
    return array == null || array.length == 0;
  }

  public static boolean contains(Object[] array, Object value) {
    if (array != null) {
      for (Object o : array) {
        if (Objects.equals(o, value)) {
          return true;
        }
      }
    }
    return false;
  }

  /** A copy of the array with the element inserted at index (appended when index is past the end). */
  public static Object[] insertElement(Object[] array, Object element, int index) {
    // A null array counts as empty, so the result holds only the element.
    Object[] source = array == null ? new Object[0] : array;
    // Negative indexes insert at the front, too large ones append: length 3 and index 7 give
    // position 3.
    int at = Math.max(0, Math.min(index, source.length));
    // The result is always Object[], whatever the component type of the input.
    Object[] result = new Object[source.length + 1];
    System.arraycopy(source, 0, result, 0, at);
    result[at] = element;
    System.arraycopy(source, at, result, at + 1, source.length - at);
    return result;
  }
}
