/*
 * Maps long keys to long values with an open-addressing table: a mixed hash masked to a
 * power-of-two size, linear probing on collisions and doubling at 75% load. Key 0 is held in
 * separate fields because 0 marks an empty slot. There is no removal, so probe chains stay
 * unbroken.
 */
package com.adventnet.appmanager.serverframework.hprofanalyzer;

final class PrimitiveLongLongMap {

    private long[] keys;   // 0 = empty
    private long[] values;

    private int mask;
    private int size;
    private int threshold;

    private static final float LOAD_FACTOR = 0.75f;
    private static final int MAX_CAPACITY = 1 << 30; // 1,073,741,824

    // Handle key == 0 separately (since empty = 0)
    private boolean hasZero;
    private long zeroValue;

    /**
     * Example: expected 10 gives ceil(13.33) = 14, raised to the minimum of 16, for 16 slots and a
     * threshold of 12.
     */
    PrimitiveLongLongMap(int expected) {
        int c = capacity(expected);
        keys = new long[c];
        values = new long[c];
        mask = c - 1;
        threshold = (int) (c * LOAD_FACTOR);
    }

    /**
     * Key 0 bypasses the size check and the arrays entirely, so storing it never causes a resize.
     */
    void put(long k, long v) {
        if (k == 0) {
            hasZero = true;
            zeroValue = v;
            return;
        }

        // Checked before insertion, whether or not the key is new. Doubling once keys.length has
        // reached 2^30 would exceed the cap, so the method throws instead.
        if (size >= threshold) {
            // Guard against growing past MAX_CAPACITY
            if (keys.length >= MAX_CAPACITY) {
                throw new IllegalStateException("PrimitiveLongLongMap maximum capacity exceeded");
            }
            rehash(keys.length << 1);
        }
        int i = mix(k) & mask;

        while (true) {
            if (keys[i] == 0) {
                keys[i] = k;
                size++;
                break;
            }
            if (keys[i] == k) break;
            i = (i + 1) & mask;
        }

        values[i] = v;
    }

    /**
     * Returns d when the probe sequence reaches an empty slot before finding k.
     */
    long getOrDefault(long k, long d) {
        if (k == 0) return hasZero ? zeroValue : d;
        int i = mix(k) & mask;

        while (true) {
            long x = keys[i];
            if (x == 0) return d;
            if (x == k) return values[i];
            i = (i + 1) & mask;
        }
    }

    // --- internals ---
    private void rehash(int c) {
        // Old arrays are kept long enough to copy every live entry into the doubled table at its
        // new masked position.
        long[] oldKeys = keys;
        long[] oldValues = values;

        keys = new long[c];
        values = new long[c];

        mask = c - 1;
        threshold = (int) (c * LOAD_FACTOR);

        for (int i = 0; i < oldKeys.length; i++) {
            if (oldKeys[i] == 0) continue;

            long k = oldKeys[i];
            int slot = mix(k) & mask;

            while (keys[slot] != 0) {
                slot = (slot + 1) & mask;
            }

            keys[slot] = k;
            values[slot] = oldValues[i];
        }
    }

    /**
     * Same sizing as the other primitive maps: at least 16 slots, expected / 0.75 rounded up to a
     * power of two, and at most 2^30.
     */
    private static int capacity(int expected) {
        long w = Math.max(16, (long) Math.ceil(expected / (double) LOAD_FACTOR));
        int c = 1;

        while (c < w && c < MAX_CAPACITY) {
            c <<= 1;
        }

        return c;
    }

    /**
     * Mixes the full 64-bit key so the truncated int still varies with the high bits.
     */
    private static int mix(long v) {
        v ^= (v >>> 33);
        v *= 0xff51afd7ed558ccdL;
        v ^= (v >>> 33);
        v *= 0xc4ceb9fe1a85ec53L;
        v ^= (v >>> 33);
        return (int) v;
    }
}
