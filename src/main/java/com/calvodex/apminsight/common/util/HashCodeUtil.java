package com.calvodex.apminsight.common.util;

/**
 * Numeric keys built from several ids, e.g. a trace id from the instance and the collection time.
 */
public class HashCodeUtil {
  private HashCodeUtil() {
  }

  /** A positive 63-bit hash of the values (FNV-1a over their 8-byte forms). */
  public static long generateHashCode(Long... values) {
    long hash = 0xcbf29ce484222325L;
    for (Long value : values) {
      // null counts as 0, so (null, 5) and (0, 5) hash alike.
      long v = value == null ? 0 : value;
      for (int i = 0; i < 8; i++) {
        // The bytes are fed lowest first.
        hash ^= (v >>> (8 * i)) & 0xff;
        hash *= 0x100000001b3L;
      }
    }
    // The sign bit is cleared, so the result is never negative; no values give the masked offset
    // basis.
    return hash & Long.MAX_VALUE;
  }
}
