/*
 * Maps long keys to int values with the same open-addressing scheme as the other primitive maps:
 * mixed hash, power-of-two mask, linear probing and doubling at 75% load. Key 0L is kept outside
 * the arrays because 0 marks an empty slot. Capacity is sized from an expected count and capped at
 * 2^30 slots, with an IllegalStateException once a full table needs to grow.
 */
package com.adventnet.appmanager.serverframework.hprofanalyzer;

import java.util.Arrays;

/**
 * Lightweight open-addressing map with primitive long keys and int values.
 */
final class PrimitiveLongIntMap {

    /**
     * Zero is the free-slot marker, so key 0L lives in hasZeroKey and zeroValue rather than in the
     * arrays.
     */
    private static final long EMPTY_KEY = 0L;
    private static final float LOAD_FACTOR = 0.75f;

    private long[] keys;
    private int[] values;
    private int mask;
    private int size;
    private int resizeThreshold;
    
    private boolean hasZeroKey;
    private int zeroValue;
    private static final int MAX_CAPACITY = 1 << 30; // 1,073,741,824

    PrimitiveLongIntMap(int expectedSize) {
        int capacity = tableSizeFor(expectedSize);
        keys = new long[capacity];
        values = new int[capacity];
        mask = capacity - 1;
        resizeThreshold = (int) (capacity * LOAD_FACTOR);
    }

    /**
     * The array count excludes key 0, so it is added here. Example: keys 0, 5 and 9 give size 2,
     * plus 1, for a result of 3.
     */
    int size() {
        return size + (hasZeroKey ? 1 : 0);
    }

    /**
     * Resets keys and flags but keeps the current capacity, so a map that grew large stays large
     * after clearing.
     */
    void clear() {
        Arrays.fill(keys, EMPTY_KEY);
        size = 0;
        hasZeroKey = false;
        zeroValue = 0;
    }

    void put(long key, int value) {
        if (key == EMPTY_KEY) {
            hasZeroKey = true;
            zeroValue = value;
            return;
        }

        // Growth happens before probing, once the array entries reach 75% of the slots. Example:
        // with 16 slots, the 13th distinct non-zero key triggers a doubling to 32.
        if (size >= resizeThreshold) {
        	if (keys.length >= MAX_CAPACITY) {
                throw new IllegalStateException("PrimitiveLongIntMap maximum capacity exceeded");
            }
            rehash(keys.length << 1);
        }

        int slot = mix(key) & mask;
        while (true) {
            long current = keys[slot];
            if (current == EMPTY_KEY) {
                keys[slot] = key;
                size++;
                break;
            }
            if (current == key) {
                break;
            }
            slot = (slot + 1) & mask;
        }
        values[slot] = value;
    }

    /**
     * Probing ends at the first empty slot, which is why entries can only be removed all at once
     * through clear.
     */
    int getOrDefault(long key, int defaultValue) {
        if (key == EMPTY_KEY) {
            return hasZeroKey ? zeroValue : defaultValue;
        }

        int slot = mix(key) & mask;
        while (true) {
            long current = keys[slot];
            if (current == EMPTY_KEY) {
                return defaultValue;
            }
            if (current == key) {
                return values[slot];
            }
            slot = (slot + 1) & mask;
        }
    }

    /**
     * The new arrays replace the old ones before reinsertion, so mask and threshold must be
     * updated first for slots to land in the new table.
     */
    private void rehash(int newCapacity) {
        long[] oldKeys = keys;
        int[] oldValues = values;

        keys = new long[newCapacity];
        values = new int[newCapacity];
        mask = newCapacity - 1;
        resizeThreshold = (int) (newCapacity * LOAD_FACTOR);

        for (int i = 0; i < oldKeys.length; i++) {
            long key = oldKeys[i];
            if (key == EMPTY_KEY) {
                continue;
            }
            int slot = mix(key) & mask;
            while (keys[slot] != EMPTY_KEY) {
                slot = (slot + 1) & mask;
            }
            keys[slot] = key;
            values[slot] = oldValues[i];
        }
    }

    /**
     * Example: expectedSize 1000 gives ceil(1333.33) = 1334, and doubling from 1 stops at 2048,
     * with a resize threshold of 1536.
     */
    private static int tableSizeFor(int expectedSize) {
        long wanted = Math.max(16L, (long) Math.ceil(expectedSize / (double) LOAD_FACTOR));
        int capacity = 1;
        while (capacity < wanted && capacity < MAX_CAPACITY) { // avoid Integer overflow
            capacity <<= 1;
        }
        return capacity;
    }

    /**
     * Mixes all 64 bits so that the low 32 bits kept by the int cast, and then by the mask, depend
     * on the whole key.
     */
    private static int mix(long key) {
        long x = key;
        x ^= (x >>> 33);
        x *= 0xff51afd7ed558ccdL;
        x ^= (x >>> 33);
        x *= 0xc4ceb9fe1a85ec53L;
        x ^= (x >>> 33);
        return (int) x;
    }
}
