/*
 * Maps int keys to int values in an open-addressing hash table with linear probing and
 * power-of-two sizing. Slots are found by mixing the key's bits and masking the result. Key 0
 * marks an empty slot, so its entry lives in two separate fields. The table doubles once the entry
 * count reaches three quarters of its capacity, and it throws once it is already at the maximum
 * capacity. Entries cannot be removed one at a time; clear empties the whole map.
 */
package com.adventnet.appmanager.serverframework.hprofanalyzer;

import java.util.Arrays;

final class PrimitiveIntIntMap {

    /**
     * Because 0 marks a free slot, key 0 can never be stored in the arrays and is handled by
     * hasZero and zeroValue instead.
     */
    private static final int EMPTY_KEY = 0;
    // Table size must be a power of two (so masking works)
    private int[] keys;   // 0 means empty slot
    private int[] values;
    /**
     * Always the table length minus one, so hash & mask gives a valid slot index only while the
     * length stays a power of two.
     */
    private int mask;
    private int size;
    private int threshold; // resize when size >= threshold
    private static final float LOAD_FACTOR = 0.75f;
    // extra entry for key 0
    private boolean hasZero;
    private int zeroValue;
    private static final int MAX_CAPACITY = 1 << 30; // 1,073,741,824

    /**
     * Example: expected 100 gives ceil(100 / 0.75) = 134, which rounds up to capacity 256 with a
     * threshold of 192.
     */
    PrimitiveIntIntMap(int expected) {
        int c = capacity(expected);
        keys = new int[c];
        values = new int[c];
        mask = c - 1;
        threshold = (int) (c * LOAD_FACTOR);
    }

    int getOrDefault(int key, int def) {
        if (key == EMPTY_KEY) {
            return hasZero ? zeroValue : def;
        }

        // Linear probing stops at the first empty slot. This is correct only because entries are
        // never deleted individually, which would otherwise break probe chains.
        int i = mix(key) & mask;
        while (true) {
            int k = keys[i];
            if (k == EMPTY_KEY) {
                return def;
            }
            if (k == key) {
                return values[i];
            }
            i = (i + 1) & mask;
        }
    }

    void put(int key, int value) {
        if (key == EMPTY_KEY) {
            hasZero = true;
            zeroValue = value;
            return;
        }
        // The size check runs before the slot search, so even overwriting an existing key can
        // trigger a resize when the map is at the threshold.
        if (size >= threshold) {
            if (keys.length >= MAX_CAPACITY) {
                throw new IllegalStateException("PrimitiveIntIntMap maximum capacity reached ");
            }
            rehash(keys.length << 1);
        }

        int i = mix(key) & mask;
        while (true) {
            int k = keys[i];
            if (k == EMPTY_KEY) {
                keys[i] = key;
                size++;
                break;
            }
            if (k == key) {
                break;  // overwrite
            }
            i = (i + 1) & mask;
        }
        values[i] = value;
    }

    /**
     * Only the keys are reset. Stale values stay in the array but are never read, because a value
     * is returned only where its slot's key matches. Capacity and threshold are kept.
     */
    void clear() {
        Arrays.fill(keys, EMPTY_KEY);
        size = 0;
        hasZero = false;
        zeroValue = 0;
    }

    // --- internals ---
    private void rehash(int cap) {
        int[] oldK = keys;
        int[] oldV = values;
        keys = new int[cap];
        values = new int[cap];
        mask = cap - 1;
        threshold = (int) (cap * LOAD_FACTOR);

        for (int j = 0; j < oldK.length; j++) {
            if (oldK[j] != EMPTY_KEY) {
                int k = oldK[j];
                int i = mix(k) & mask;

                // Keys in the old table are already unique, so rehashing only needs a free slot
                // and skips the equality check.
                while (keys[i] != EMPTY_KEY) {
                    i = (i + 1) & mask;
                }
                keys[i] = k;
                values[i] = oldV[j];
            }
        }
    }

    /**
     * Rounds expected / 0.75 up to a power of two, at least 16 and capped at MAX_CAPACITY, so the
     * shift cannot overflow int.
     */
    private static int capacity(int expected) {
        long w = Math.max(16, (long) Math.ceil(expected / (double) LOAD_FACTOR));
        int c = 1;
        while (c < w && c < MAX_CAPACITY) { // avoid Integer overflow
            c <<= 1;
        }
        return c;
    }

    /**
     * Scrambles all 32 bits so that keys differing only in high bits or in a regular pattern still
     * spread across the low bits kept by the mask.
     */
    private static int mix(int x) {
        x ^= (x >>> 16);
        x *= 0x7feb352d;
        x ^= (x >>> 15);
        x *= 0x846ca68b;
        x ^= (x >>> 16);
        return x;
    }
}
