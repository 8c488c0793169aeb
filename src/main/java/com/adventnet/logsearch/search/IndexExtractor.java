package com.adventnet.logsearch.search;

import com.adventnet.logsearch.LogSearchException;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Extracts compressed indexes (.gz from cold, .zip) into the warm directory in the background, so
 * a search can read the next index while the current one is searched. The File returned for an
 * index is notified when its extraction ends.
 */
public class IndexExtractor {

    private static final Logger LOGGER = Logger.getLogger(IndexExtractor.class.getName());

    private static final IndexExtractor INSTANCE = new IndexExtractor();

    /**
     * Keyed by absolute path. The value is the File handed back to every caller for that index,
     * and it is notified when the extraction ends.
     */
    private final Map<String, File> ongoing = new ConcurrentHashMap<>();

    /**
     * A single daemon thread runs extractions one at a time, in queue order, and does not keep the
     * JVM running at exit.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "LogSearch-IndexExtractor");
        thread.setDaemon(true);
        return thread;
    });

    private IndexExtractor() {
    }

    public static IndexExtractor getInstance() {
        return INSTANCE;
    }

    /**
     * Queues the compressed index for extraction; an index already queued is not queued again.
     */
    public synchronized File addFileToExtract(String compressedIndex) {
        File lock = new File(compressedIndex);
        // putIfAbsent under the method lock gives a second request for the same path the same
        // File, so one notifyAll wakes every waiter.
        File existing = ongoing.putIfAbsent(lock.getAbsolutePath(), lock);
        if (existing != null) {
            return existing;
        }
        executor.execute(() -> extract(lock));
        return lock;
    }

    /**
     * Keys are absolute paths, so a relative path given here is not found.
     */
    public boolean isOngoing(String compressedIndex) {
        return ongoing.containsKey(compressedIndex);
    }

    public synchronized void shutdownExecutor() {
        executor.shutdownNow();
    }

    private void extract(File lock) {
        try {
            // Compressed indexes sit in <base index dir>/cold (or warm); they are extracted into
            // <base index dir>/warm.
            File baseIndexDir = lock.getParentFile().getParentFile();
            String name = lock.getName();
            // A name with neither suffix is not extracted, but waiters are still notified below.
            if (name.endsWith(".gz")) {
                SearchData.extractGZFiles(baseIndexDir.getAbsolutePath(), lock.getAbsolutePath());
            } else if (name.endsWith(".zip")) {
                // Dropping the last 4 characters removes ".zip", e.g. cold/a.zip extracts to
                // warm/a.
                SearchData.extractZipFiles(lock.getAbsolutePath(),
                        baseIndexDir.getAbsolutePath() + File.separator + "warm" + File.separator + name.substring(0, name.length() - 4));
            }
        } catch (LogSearchException | RuntimeException e) {
            LOGGER.log(Level.WARNING, "Extraction of " + lock + " failed", e);
        } finally {
            // Removed before notifying, so a woken waiter already sees isOngoing false. This runs
            // on failure too, so waiters are never left waiting.
            ongoing.remove(lock.getAbsolutePath());
            synchronized (lock) {
                lock.notifyAll();
            }
        }
    }
}
