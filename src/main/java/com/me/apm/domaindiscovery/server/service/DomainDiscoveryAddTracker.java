package com.me.apm.domaindiscovery.server.service;

import com.me.apm.domaindiscovery.server.model.DiscoveredMonitor;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Process-local in-flight/failed tracker for auto-discovery add-monitor requests, keyed by
 * {rootDomain, subdomain, monitorType}. Distinguishes a failure awaiting a manual retry
 * (left here) from a success (entry cleared), and prevents concurrent duplicate submissions.
 * Entries age out, so a failure is shown only for a limited time.
 * Single-instance only; lost on restart.
 */
public final class DomainDiscoveryAddTracker {

    /**
     * A failed entry stays visible for 15 minutes (900000 ms).
     */
    private static final long FAILED_TTL_MILLIS = 15L * 60L * 1000L;
    /**
     * Twice the failure TTL: 30 minutes before an unresolved claim counts as abandoned.
     */
    private static final long ADDING_TTL_MILLIS = 30L * 60L * 1000L;

    private static final String KEY_SEPARATOR = "|";

    /**
     * Static and in memory; the "|" key join assumes no part already contains "|".
     */
    private static final Map<String, Entry> ENTRIES = new ConcurrentHashMap<>();

    private DomainDiscoveryAddTracker() {
    }

    public static final class Entry {
        private final DiscoveredMonitor.Status status;
        private final String reason;
        private final long time = System.currentTimeMillis();

        private Entry(DiscoveredMonitor.Status status, String reason) {
            this.status = status;
            this.reason = reason;
        }

        public DiscoveredMonitor.Status getStatus() {
            return status;
        }

        public String getReason() {
            return reason;
        }

        /**
         * Whether this entry has outlived its TTL. An in-flight (ADDING) claim that has not
         * resolved within the longer ADDING bound is treated as abandoned (e.g. its worker died),
         * so it no longer blocks.
         */
        private boolean isExpired() {
            long ttl = status == DiscoveredMonitor.Status.ADDING ? ADDING_TTL_MILLIS : FAILED_TTL_MILLIS;
            // Compares wall-clock time, so a system clock change shifts expiry.
            return System.currentTimeMillis() - time > ttl;
        }
    }

    public static String key(String rootDomain, String domain, String monitorType) {
        return rootDomain + KEY_SEPARATOR + domain + KEY_SEPARATOR + monitorType;
    }

    /**
     * Atomically claims the key for an add in progress. Returns true only when no non-expired
     * ADDING entry existed, so a concurrent duplicate gets false. Sweeps expired entries on the
     * way (the recovery path for an abandoned claim).
     */
    public static boolean claim(String key) {
        sweepExpired();
        Entry claimed = new Entry(DiscoveredMonitor.Status.ADDING, null);
        // compute runs atomically per key: an expired ADDING or a FAILED entry is replaced, so a
        // failure can be retried.
        Entry current = ENTRIES.compute(key, (k, existing) ->
                existing != null && existing.status == DiscoveredMonitor.Status.ADDING && !existing.isExpired()
                        ? existing : claimed);
        // Identity check: only the caller whose fresh entry was stored wins.
        return current == claimed;
    }

    public static void succeeded(String key) {
        // Success leaves no entry, so the row shows its persisted state instead.
        ENTRIES.remove(key);
    }

    public static void failed(String key, String reason) {
        // Overwrites the ADDING claim, freeing the key for a manual retry.
        ENTRIES.put(key, new Entry(DiscoveredMonitor.Status.FAILED, reason));
        // Bound the map: sweep expired entries on the failure path, so it cannot accumulate
        // stale failures.
        sweepExpired();
    }

    /**
     * Removes every cached entry for a root domain (all its subdomains/monitor types).
     */
    public static void clearAnchor(String rootDomain) {
        if (rootDomain == null) {
            return;
        }
        // The trailing separator stops "a.com" from also clearing "a.com.x" keys.
        String prefix = rootDomain + KEY_SEPARATOR;
        ENTRIES.keySet().removeIf(key -> key.startsWith(prefix));
    }

    /**
     * Returns the live entry for the key, dropping it if it has expired.
     */
    public static Entry get(String key) {
        Entry entry = ENTRIES.get(key);
        if (entry != null && entry.isExpired()) {
            // Two-argument remove leaves a newer entry stored concurrently under the same key.
            ENTRIES.remove(key, entry);
            return null;
        }
        return entry;
    }

    private static void sweepExpired() {
        Iterator<Map.Entry<String, Entry>> entries = ENTRIES.entrySet().iterator();
        while (entries.hasNext()) {
            if (entries.next().getValue().isExpired()) {
                entries.remove();
            }
        }
    }

}
