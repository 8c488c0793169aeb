package com.adventnet.logsearch.search;

import com.adventnet.logsearch.index.api.LogIndexingAPI;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.LongAdder;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.core.KeywordAnalyzer;
import org.apache.lucene.analysis.miscellaneous.PerFieldAnalyzerWrapper;
import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.document.LongPoint;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.FieldInfo;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.LeafReader;
import org.apache.lucene.index.LeafReaderContext;
import org.apache.lucene.index.MultiReader;
import org.apache.lucene.index.NumericDocValues;
import org.apache.lucene.index.PointValues;
import org.apache.lucene.index.SortedNumericDocValues;
import org.apache.lucene.queryparser.classic.QueryParser;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.CollectorManager;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.MatchAllDocsQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.store.FSDirectory;
import org.apache.lucene.store.MMapDirectory;
import org.apache.lucene.util.Bits;

/**
 * Executes aggregation processors across multiple index directories.
 *
 * It opens each directory's reader, runs the filter query, and
 * merges the per-directory processor states into a single result.
 *
 * Thread-safe for parallel directory processing.
 */
public class AggregationService {

    private static final Logger LOGGER =
            Logger.getLogger(AggregationService.class.getName());

    /**
     * Built once in the static initializer and shared by every parse in this class; the per-field
     * wrapper sends "logtype" to the keyword analyzer and every other field to the standard
     * analyzer.
     */
    private static final Analyzer SHARED_ANALYZER;
    static {
        Map<String, Analyzer> fieldAnalyzers = new HashMap<String, Analyzer>();
        // StandardAnalyzer lowercases all tokens. KeywordAnalyzer keeps
        // logtype values as-is so stored values like "ErrorLogs" match.
        fieldAnalyzers.put("logtype", new KeywordAnalyzer());
        SHARED_ANALYZER = new PerFieldAnalyzerWrapper(
                new StandardAnalyzer(), fieldAnalyzers);
    }

    /**
     * Shared executor for parallel directory loading.
     */
    private static final ExecutorService EXECUTOR;

    static {
        // Worked example: on a 1-core machine max() raises the count to 2, and on a 16-core
        // machine the next line caps it at 8.
        int cores = Math.max(2, Runtime.getRuntime().availableProcessors());
        // Clamp pool size to [2, 8]
        int poolSize = Math.min(cores, 8);
        // Core and maximum sizes are equal and the queue is unbounded, so the pool stays at
        // poolSize threads and extra tasks wait in the queue; with core-thread timeout enabled
        // below, idle threads exit after 60 seconds and are recreated on demand.
        EXECUTOR = new ThreadPoolExecutor(
                poolSize, poolSize,
                60L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(),
                new ThreadFactory() {
                    // Counter used only to number the thread names; the "AggWorker-" prefix it
                    // produces is what isAggregationWorkerThread matches on, so renaming these
                    // threads would stop processOneDirectory from detecting nested use of the
                    // pool.
                    private int count = 0;
                    public Thread newThread(Runnable r) {
                        Thread t = new Thread(r, "AggWorker-" + (count++));
                        // Daemon threads do not keep the JVM running once other threads have
                        // finished.
                        t.setDaemon(true);
                        return t;
                    }
                });
        ((ThreadPoolExecutor) EXECUTOR).allowCoreThreadTimeOut(true);
    }

    // ============================================================
    // READER CACHE
    // ============================================================

    private static final ConcurrentHashMap<String, DirectoryReader> READER_CACHE =
            new ConcurrentHashMap<String, DirectoryReader>();

    /**
     * Records which writer produced the reader cached for a path; getNRTReaderIfAvailable treats a
     * missing or different writer here as proof that the cached reader must be replaced, and every
     * path that installs a committed reader clears the entry.
     */
    private static final ConcurrentHashMap<String, IndexWriter> NRT_WRITER_CACHE =
            new ConcurrentHashMap<String, IndexWriter>();

    /**
     * One MMapDirectory per path, opened lazily the first time a committed reader is needed and
     * reused after that; it is closed only by evictReader or closeAllReaders.
     */
    private static final ConcurrentHashMap<String, FSDirectory> DIR_CACHE =
            new ConcurrentHashMap<String, FSDirectory>();

    /**
     * Time of the last openIfChanged check for each committed reader, used together with
     * READER_CHECK_INTERVAL_MS to limit how often getCachedReader asks the index whether it has
     * changed.
     */
    private static final ConcurrentHashMap<String, Long> READER_CHECK_TIME =
            new ConcurrentHashMap<String, Long>();
    /**
     * Example: if the last check ran at 9000 ms and a request arrives at 12000 ms, the difference
     * of 3000 is below 5000, so the cached reader is returned without any refresh check.
     */
    private static final long READER_CHECK_INTERVAL_MS = 5000L;

    /**
     * Reads an aggregation-specific timeout for parallel directory tasks.
     * Set -Dlogsearch.aggregation.parallel.timeout.seconds to override.
     */
    private static final long PARALLEL_AGGREGATION_TIMEOUT_SECONDS =
            Long.getLong("logsearch.aggregation.parallel.timeout.seconds", 300L);

    /**
     * Every diagnostic line is written at INFO with a fixed prefix so all aggregation traces can
     * be found together in the log.
     */
    private static void aggDiag(String message) {
        String line = "[AggDiag] " + message;
        LOGGER.log(Level.INFO, line);
    }

    /**
     * Accepts null because some callers log a reader that failed to open; numDocs counts live
     * documents and maxDoc also includes deleted ones.
     */
    private static String readerStats(final DirectoryReader reader) {
        if (reader == null) return "reader=null";
        return "numDocs=" + reader.numDocs()
                + ", maxDoc=" + reader.maxDoc()
                + ", leaves=" + reader.leaves().size();
    }

    /**
     * Resolves a reader for a path in three stages: a reader from a matching live writer, then the
     * cached committed reader (refreshed if the interval has passed), then a newly opened
     * committed reader. The returned reader stays owned by the cache, so callers do not close it.
     * An IOException is thrown when there is neither a writer nor a commit.
     */
    private static DirectoryReader getCachedReader(final String dirPath) throws IOException {
        // Taking the writer-backed reader first makes documents that are indexed but not yet
        // committed visible; getNRTReaderIfAvailable also stores that reader in READER_CACHE.
        DirectoryReader nrtReader = getNRTReaderIfAvailable(dirPath);
        if (nrtReader != null) {
            LOGGER.log(Level.INFO,
                    "[NRT-AGG] getCachedReader: using writer-backed NRT reader for dir={0}, numDocs={1}, maxDoc={2}",
                    new Object[]{dirPath, nrtReader.numDocs(), nrtReader.maxDoc()});
            return nrtReader;
        }

        DirectoryReader cached = READER_CACHE.get(dirPath);
        if (cached != null) {
            long now = System.currentTimeMillis();
            Long lastCheck = READER_CHECK_TIME.get(dirPath);
            // Within the check interval the cached reader is returned as is, even if new commits
            // have landed since the last check.
            if (lastCheck != null && (now - lastCheck) < READER_CHECK_INTERVAL_MS) {
                return cached;
            }
            try {
                // openIfChanged returns null when nothing changed. On a change, the new reader is
                // published before the old one is closed; that close is why the timeslice tasks
                // take a reference with tryIncRef before they use a reader.
                DirectoryReader refreshed = DirectoryReader.openIfChanged(cached);
                READER_CHECK_TIME.put(dirPath, now);
                if (refreshed == null) {
                    return cached;
                }
                READER_CACHE.put(dirPath, refreshed);
                // The refreshed reader comes from a commit, not from a writer, so any writer
                // recorded for this path no longer applies.
                NRT_WRITER_CACHE.remove(dirPath);
                cached.close();
                return refreshed;
            } catch (Exception e) {
                // If the refresh fails, all cached state for the path is dropped and the old
                // reader is closed; control then falls through to open a new committed reader
                // below instead of failing the request.
                READER_CACHE.remove(dirPath);
                NRT_WRITER_CACHE.remove(dirPath);
                READER_CHECK_TIME.remove(dirPath);
                try { cached.close(); } catch (Exception ignored) {}
            }
        }

        // From here on no usable cached reader exists, so the path is converted once for the
        // segments check and the directory open.
        Path path = Paths.get(dirPath);

        // A writer may exist before its first commit. If no segments_* file is
        // present, committed DirectoryReader.open(dir) cannot be used, so fail
        // and let the caller skip this transient directory.
        if (!hasSegmentsFile(path)) {
            LOGGER.log(Level.INFO,
                    "[NRT-AGG] getCachedReader: no NRT writer and no segments_* file for dir={0}; skipping until writer is available or first commit completes",
                    dirPath);
            throw new IOException("No active NRT writer and no committed segments file for " + dirPath);
        }

        // The lambda cannot throw a checked exception, so an open failure is wrapped in
        // RuntimeException and leaves this method unchecked; computeIfAbsent stores nothing in
        // that case, so the next call tries again.
        FSDirectory dir = DIR_CACHE.computeIfAbsent(dirPath, k -> {
            try {
                return MMapDirectory.open(path);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        });
        // Opens the latest commit point; documents still buffered in a writer are not visible
        // through this reader.
        DirectoryReader reader = DirectoryReader.open(dir);
        READER_CACHE.put(dirPath, reader);
        // Clearing the writer entry marks the cached reader as commit-based, so the next
        // getNRTReaderIfAvailable call replaces it if a writer has appeared.
        NRT_WRITER_CACHE.remove(dirPath);
        LOGGER.log(Level.INFO,
                "[NRT-AGG] getCachedReader: using committed DirectoryReader for dir={0}, numDocs={1}, maxDoc={2}",
                new Object[]{dirPath, reader.numDocs(), reader.maxDoc()});
        return reader;
    }

    /**
     * Returns null whenever no live writer matches this exact directory, including when resolving
     * the writer throws; otherwise it returns a writer-backed reader and keeps READER_CACHE,
     * NRT_WRITER_CACHE and READER_CHECK_TIME updated together for the path.
     */
    private static DirectoryReader getNRTReaderIfAvailable(final String dirPath) throws IOException {
        final IndexWriter writer;
        try {
            writer = resolveActiveWriterForAggregation(dirPath);
            // The directory comparison matters because the fallback lookup in
            // resolveActiveWriterForAggregation works from path name parts and could return a
            // writer for another directory.
            if (writer == null || !writer.isOpen() || !isWriterForDirectory(writer, dirPath)) {
                LOGGER.log(Level.FINE, "[NRT-AGG] getNRTReaderIfAvailable: no matching live writer for dir={0}, writer={1}",
                        new Object[]{dirPath, writer});
                return null;
            }
        } catch (Exception e) {
            LOGGER.log(Level.FINE, "Unable to resolve NRT writer for aggregation dir {0}: {1}", new Object[]{dirPath, e.getMessage()});
            return null;
        }

        DirectoryReader cached = READER_CACHE.get(dirPath);
        if (cached != null) {
            IndexWriter cachedWriter = NRT_WRITER_CACHE.get(dirPath);
            // A cached reader that came from a commit or from an earlier writer is removed and
            // closed so a reader tied to the current writer is opened below; remove(key, value)
            // only removes the entry if it still maps to that same instance.
            if (cachedWriter == null || cachedWriter != writer) {
                READER_CACHE.remove(dirPath, cached);
                NRT_WRITER_CACHE.remove(dirPath);
                READER_CHECK_TIME.remove(dirPath);
                try { cached.close(); } catch (Exception ignored) {}
                cached = null;
            }
        }

        if (cached != null) {
            // The three-argument form reopens against the writer with all deletes applied and
            // returns null when the writer has nothing new since the cached reader was opened.
            DirectoryReader refreshed = DirectoryReader.openIfChanged(cached, writer, true);
            if (refreshed != null) {
                READER_CACHE.put(dirPath, refreshed);
                NRT_WRITER_CACHE.put(dirPath, writer);
                READER_CHECK_TIME.put(dirPath, System.currentTimeMillis());
                try { cached.close(); } catch (Exception ignored) {}
                return refreshed;
            }
            // The reader is unchanged, but the writer entry is written again so the pairing stays
            // recorded.
            NRT_WRITER_CACHE.put(dirPath, writer);
            return cached;
        }

        // First writer-backed reader for this path; it sees the writer's uncommitted documents.
        DirectoryReader reader = DirectoryReader.open(writer);
        READER_CACHE.put(dirPath, reader);
        NRT_WRITER_CACHE.put(dirPath, writer);
        READER_CHECK_TIME.put(dirPath, System.currentTimeMillis());
        return reader;
    }

    /**
     * First asks the indexing API for a writer by exact location. Failing that, it derives a log
     * type from the grandparent directory name and a time token from the second
     * underscore-separated part of the directory name. Example: ".../ErrorLogs/shard/idx_123_a"
     * gives logType "ErrorLogs" and timeToken "123", which are passed to getNRTWriter. Any
     * exception results in null.
     */
    private static IndexWriter resolveActiveWriterForAggregation(final String dirPath) {
        IndexWriter writer = LogIndexingAPI.getInstance().getNRTWriterForIndexLocation(dirPath);
        if (writer != null) {
            LOGGER.log(Level.INFO,
                    "[NRT-AGG] resolveActiveWriter: found writer via indexDirMap for dir={0}, writerId={1}, open={2}",
                    new Object[]{dirPath, System.identityHashCode(writer), writer.isOpen()});
            return writer;
        }

        try {
            File fileObject = new File(dirPath);
            File parent = fileObject.getParentFile();
            File logTypeDir = parent != null ? parent.getParentFile() : null;
            String logType = logTypeDir != null ? logTypeDir.getName() : null;
            String[] parts = fileObject.getName().split("_");
            // A directory name without an underscore, or a path without a grandparent, cannot be
            // mapped, so no writer is returned.
            if (parts.length < 2 || logType == null) {
                LOGGER.log(Level.FINE, "[NRT-AGG] resolveActiveWriter: cannot derive logType/timeToken for dir={0}", dirPath);
                return null;
            }

            String timeToken = parts[1];
            writer = LogIndexingAPI.getInstance().getNRTWriter("basic", timeToken, logType);
            LOGGER.log(Level.INFO,
                    "[NRT-AGG] resolveActiveWriter: fallback lookup dir={0}, logType={1}, timeToken={2}, writer={3}, writerId={4}, open={5}",
                    new Object[]{dirPath, logType, timeToken, writer != null, writer != null ? System.identityHashCode(writer) : -1, writer != null && writer.isOpen()});
            return writer;
        } catch (Exception e) {
            LOGGER.log(Level.FINE, "[NRT-AGG] resolveActiveWriter: fallback failed for dir={0}: {1}", new Object[]{dirPath, e.getMessage()});
            return null;
        }
    }

    private static boolean isWriterForDirectory(final IndexWriter writer, final String dirPath) {
        try {
            // For file-system directories both sides are made absolute and normalized before
            // comparing, so "/idx/a/../b" and "/idx/b" count as the same directory; other
            // directory types fall back to comparing toString() with the raw path, and any
            // exception counts as no match.
            if (writer.getDirectory() instanceof FSDirectory) {
                Path writerPath = ((FSDirectory) writer.getDirectory()).getDirectory()
                        .toAbsolutePath().normalize();
                Path requestedPath = Paths.get(dirPath)
                        .toAbsolutePath().normalize();
                return writerPath.equals(requestedPath);
            }
            return writer.getDirectory().toString().equals(dirPath);
        } catch (Exception e) {
            LOGGER.log(Level.FINE, "Unable to compare NRT writer directory for aggregation dir {0}: {1}", new Object[]{dirPath, e.getMessage()});
            return false;
        }
    }

    /**
     * Returns true as soon as a regular file whose name starts with "segment" is found. listFiles
     * returns null for a path that is missing or not a directory, and that case, like any
     * exception, reports false.
     */
    private static boolean hasSegmentsFile(final Path path) {
        try {
            File dir = path.toFile();
            File[] files = dir.listFiles();
            if (files == null) {
                return false;
            }
            for (File f : files) {
                if (f.isFile() && f.getName().startsWith("segment")) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            LOGGER.log(Level.FINE, "[NRT-AGG] hasSegmentsFile failed for path={0}: {1}",
                    new Object[]{path, e.getMessage()});
            return false;
        }
    }

    /**
     * Evict a specific directory path from the reader cache (call after
     * an index directory is deleted or closed).
     */
    public static void evictReader(final String dirPath) {
        // Entries are removed from the maps before the reader is closed, so later lookups open a
        // new reader rather than finding the closed one; close failures are ignored.
        DirectoryReader reader = READER_CACHE.remove(dirPath);
        NRT_WRITER_CACHE.remove(dirPath);
        READER_CHECK_TIME.remove(dirPath);
        if (reader != null) {
            try { reader.close(); } catch (Exception ignored) {}
        }
        // The directory is also closed, so the next getCachedReader call for this path opens a new
        // MMapDirectory through computeIfAbsent.
        FSDirectory dir = DIR_CACHE.remove(dirPath);
        if (dir != null) {
            try { dir.close(); } catch (Exception ignored) {}
        }
    }

    /**
     * Close all cached readers and directories. Call on application shutdown.
     */
    public static void closeAllReaders() {
        // Closes every cached reader, then clears all three reader maps, then closes and clears
        // the directories; close errors are ignored so one failing entry does not stop the rest.
        for (Map.Entry<String, DirectoryReader> entry : READER_CACHE.entrySet()) {
            try { entry.getValue().close(); } catch (Exception ignored) {}
        }
        READER_CACHE.clear();
        NRT_WRITER_CACHE.clear();
        READER_CHECK_TIME.clear();
        for (Map.Entry<String, FSDirectory> entry : DIR_CACHE.entrySet()) {
            try { entry.getValue().close(); } catch (Exception ignored) {}
        }
        DIR_CACHE.clear();
    }

    /**
     * Tracks matching documents during the current aggregation execution.
     */
    private final AtomicLong totalHitCount = new AtomicLong(0);

    /**
     * Executes a set of aggregation processors across the given directories.
     *
     * @param directories          list of absolute directory paths
     * @param baseQuery            raw query string to filter documents
     * @param processors           map of name to AggregationProcessor (prototypes — NOT mutated)
     * @param defaultField         default field for query parsing
     * @return map of aggregation name to result value
     * @throws Exception if query parsing fails
     */
    public Map<String, Object> execute(
            final List<String> directories,
            final String baseQuery,
            final Map<String, AggregationProcessor> processors,
            final String defaultField) throws Exception {
        // Passing null numeric field names makes parseFilterQuery use the classic QueryParser.
        return execute(directories, baseQuery, processors, defaultField, null);
    }

    /**
     * Full entry point. Processors are prototypes that are copied before use. numericFieldNames,
     * when non-empty, switches parsing to MEQueryParser. Query syntax errors propagate as
     * exceptions, while per-directory read failures mostly cause that directory to be skipped. An
     * empty directory list or an empty processor map returns an immutable empty map without
     * "_totalHits".
     */
    public Map<String, Object> execute(
            final List<String> directories,
            final String baseQuery,
            final Map<String, AggregationProcessor> processors,
            final String defaultField,
            final Set<String> numericFieldNames) throws Exception {

        if (directories == null || directories.isEmpty() || processors.isEmpty()) {
            return Collections.emptyMap();
        }

        // Reset total hit count for this execution
        totalHitCount.set(0);

        // Start timer for measuring total aggregation execution
        final long execStartNano = System.nanoTime();

        // Parse the query once; the same query is reused for every selected directory.
        Query query = parseFilterQuery(baseQuery, defaultField, numericFieldNames);

        // A filter made only of a logtype term, either directly or as the single MUST/SHOULD
        // clause, is replaced by match-all; after that, documents are not checked against the
        // logtype value, and the match-all shortcuts below become available.
        boolean logTypeOnly = isLogTypeOnlyQuery(query);
        if (logTypeOnly) {
            query = new MatchAllDocsQuery();
        }

        // The two min/max flags cannot both be true. Example: {MIN_a, SUM_b} gives pureMinMax
        // false, mixedMinMax true and directDVEligible true; {MIN_a, MAX_b} gives pureMinMax true
        // and mixedMinMax false.
        boolean isMatchAll = query instanceof MatchAllDocsQuery;
        boolean pureMinMax = canUsePointValuesShortcut(processors);
        boolean mixedMinMax = !pureMinMax && hasMinOrMax(processors);
        boolean directDVEligible = canUseDirectDocValuesScan(processors);

        aggDiag("execute start | dirs=" + directories.size() + " | query=" + query
                + " | processors=" + processors.keySet()
                + " | isMatchAll=" + isMatchAll + " | pureMinMax=" + pureMinMax
                + " | mixedMinMax=" + mixedMinMax + " | directDVEligible=" + directDVEligible);
        for (int i = 0; i < directories.size(); i++) {
            aggDiag("selectedDir[" + i + "]=" + directories.get(i));
        }

        // Pre-warm readers: load all directory readers in parallel before aggregation.
        // Single-directory queries skip pre-warming (no parallel I/O to overlap).
        if (directories.size() > 1) {
            // Readers for several directories are opened concurrently so the later paths find them
            // cached; a directory that fails here is only logged and is tried again by whichever
            // path uses it.
            preWarmReaders(directories);
        }

        // ---- PointValues-only shortcut: pure min/max on long fields ----
        if (isMatchAll && pureMinMax) {
            // A null result means point metadata could not answer for some directory, and
            // execution moves on to the next strategy.
            Map<String, Object> pointResult = tryPointValuesShortcut(directories, processors);
            if (pointResult != null) {
                long timeTakenMs = (System.nanoTime() - execStartNano) / 1_000_000;
                LOGGER.log(Level.INFO,
                        "[AggService] PointValues shortcut | Time taken: {0} ms | Dirs: {1} | Results: {2}",
                        new Object[]{timeTakenMs, directories.size(), pointResult});
                // The point shortcut does not add to totalHitCount, so stampTotalHits falls back
                // to summing numDocs over the directories.
                stampTotalHits(pointResult, directories, query, isMatchAll);
                return pointResult;
            }
        }

        // ---- Hybrid PointValues: min/max via shortcut + non-min/max via collector ----
        if (isMatchAll && mixedMinMax) {
            // Null here likewise means the point part failed, and the full processor map moves on
            // to the later paths.
            Map<String, Object> hybridResult = tryHybridPointValues(directories, query, processors);
            if (hybridResult != null) {
                long timeTakenMs = (System.nanoTime() - execStartNano) / 1_000_000;
                LOGGER.log(Level.INFO,
                        "[AggService] Hybrid PointValues | Time taken: {0} ms | Dirs: {1} | Results: {2}",
                        new Object[]{timeTakenMs, directories.size(), hybridResult});
                stampTotalHits(hybridResult, directories, query, isMatchAll);
                return hybridResult;
            }
        }

        // ---- Direct DocValues scan: reads numeric DocValues directly from segments ----
        if (isMatchAll && directDVEligible) {
            // The direct scan does not add to totalHitCount either, so the hit total is recomputed
            // by stampTotalHits.
            Map<String, Object> directResult = tryDirectDocValuesScan(directories, processors);
            if (directResult != null) {
                long timeTakenMs = (System.nanoTime() - execStartNano) / 1_000_000;
                LOGGER.log(Level.INFO,
                        "[AggService] Direct DocValues scan | Time taken: {0} ms | Dirs: {1} | Results: {2}",
                        new Object[]{timeTakenMs, directories.size(), directResult});
                stampTotalHits(directResult, directories, query, isMatchAll);
                return directResult;
            }
        }

        Map<String, Object> result;

        // ---- Fast path: TimesliceAggregation without measures → per-bucket count ----
        if (processors.size() == 1) {
            // The timeslice fast paths apply only when a TimesliceAggregation is the only
            // processor.
            AggregationProcessor onlyProc = processors.values().iterator().next();
            if (onlyProc instanceof TimesliceAggregation) {
                TimesliceAggregation tsProc = (TimesliceAggregation) onlyProc;
                Map<String, Object> parallelTsResult = null;
                // Only a bucket count without measures and without a child factory qualifies;
                // otherwise parallelTsResult stays null and the standard collector path runs.
                if (tsProc.getMeasureDefs().isEmpty() && tsProc.getBucketChildFactory() == null) {
                    // MultiReader path: combine all index readers once, run per-bucket count queries
                    parallelTsResult = tryMultiReaderTimeSliceCount(directories, query, tsProc);
                    if (parallelTsResult != null) {
                        long timeTakenMs = (System.nanoTime() - execStartNano) / 1_000_000;
                        LOGGER.log(Level.INFO,
                                "[AggService] MultiReader timeslice bucket count | Time taken: {0} ms | Dirs: {1}",
                                new Object[]{timeTakenMs, directories.size()});
                        return parallelTsResult;
                    }
                    // Fall back to original parallel path
                    parallelTsResult = tryParallelTimesliceCount(directories, query, tsProc);
                }
                if (parallelTsResult != null) {
                    long timeTakenMs = (System.nanoTime() - execStartNano) / 1_000_000;
                    LOGGER.log(Level.INFO,
                            "[AggService] Parallel timeslice bucket count | Time taken: {0} ms | Dirs: {1}",
                            new Object[]{timeTakenMs, directories.size()});
                    return parallelTsResult;
                }
            }
        }

        // ---- Standard Collector path ----
        if (directories.size() == 1) {
            // Single directory: no need for thread pool overhead
            result = executeSequential(directories, query, processors);
        } else {
            // Each directory becomes a pool task; inside such a task processOneDirectory sees a
            // worker thread name and so does not fan segments out to the same pool again.
            result = executeParallel(directories, query, processors);
        }

        long timeTakenMs = (System.nanoTime() - execStartNano) / 1_000_000;
        LOGGER.log(Level.INFO,
                "[AggService] Time taken: {0} ms | Dirs: {1} | Query: {2} | Results: {3}",
                new Object[]{timeTakenMs, directories.size(), query, result});
        // processOneDirectory has added its hits to totalHitCount; if the sum is still zero (no
        // matches, or every directory skipped), stampTotalHits counts again per directory, which
        // for a filter that truly matches nothing again gives 0.
        stampTotalHits(result, directories, query, isMatchAll);
        return result;
    }

    /**
     * Counts documents matching the filter across directories using the same parsing and logtype
     * rule as execute. stopAfter > 0 stops early: with stopAfter 100 and directory counts 60 then
     * 50, the total reaches 110 after the second directory and 101 is returned. A value of zero or
     * less disables the limit. Unlike the aggregation paths, a directory that cannot be opened
     * raises its exception to the caller.
     */
    public long countMatchingDocuments(
            final List<String> directories,
            final String baseQuery,
            final String defaultField,
            final Set<String> numericFieldNames,
            final long stopAfter) throws Exception {
        if (directories == null || directories.isEmpty()) {
            return 0L;
        }

        Query query = parseFilterQuery(baseQuery, defaultField, numericFieldNames);
        if (isLogTypeOnlyQuery(query)) {
            query = new MatchAllDocsQuery();
        }

        if (directories.size() > 1) {
            preWarmReaders(directories);
        }

        long total = 0L;
        boolean isMatchAll = query instanceof MatchAllDocsQuery;
        for (String dir : directories) {
            long dirStart = System.currentTimeMillis();
            DirectoryReader reader = getCachedReader(dir);
            // For match-all, the reader's live document count is used directly with no search;
            // otherwise IndexSearcher.count runs the query.
            long dirCount = isMatchAll
                    ? reader.numDocs()
                    : new IndexSearcher(reader).count(query);
            total += dirCount;
            aggDiag("pre-count dir | dir=" + dir
                    + " | dirCount=" + dirCount
                    + " | runningTotal=" + total
                    + " | " + readerStats(reader)
                    + " | time=" + (System.currentTimeMillis() - dirStart) + " ms");
            if (stopAfter > 0 && total > stopAfter) {
                aggDiag("pre-count stopAfter crossed | stopAfter=" + stopAfter
                        + " | crossedAtDir=" + dir + " | runningTotal=" + total);
                return stopAfter + 1L;
            }
        }
        return total;
    }

    private static Query parseFilterQuery(final String filterQuery, final String defaultField,
                                          final Set<String> numericFieldNames) throws Exception {
        // A null or blank filter means match-all, so no parser is involved.
        if (filterQuery == null || filterQuery.trim().isEmpty()) {
            return new MatchAllDocsQuery();
        }
        if (numericFieldNames != null && !numericFieldNames.isEmpty()) {
            // With numeric fields declared, MEQueryParser is built over the single default field
            // and told which fields are numeric; both parsers allow leading wildcards, and parse
            // errors propagate to the caller.
            MEQueryParser meParser = new MEQueryParser(
                    new String[]{defaultField}, SHARED_ANALYZER, numericFieldNames);
            meParser.setAllowLeadingWildcard(true);
            return meParser.parse(filterQuery);
        }
        QueryParser parser = new QueryParser(defaultField, SHARED_ANALYZER);
        parser.setAllowLeadingWildcard(true);
        return parser.parse(filterQuery);
    }

    private void stampTotalHits(final Map<String, Object> result, final List<String> directories,
                                final Query query, final boolean isMatchAll) {
        // If the paths above recorded no hits, the total is recomputed per directory: by numDocs
        // for match-all and by count(query) otherwise. Directories that throw anything are logged
        // and left out of the sum. An immutable result map makes put throw
        // UnsupportedOperationException, which is swallowed so the result is still returned.
        if (result == null) return;
        long hits = totalHitCount.get();
        if (hits == 0) {
            if (isMatchAll) {
                for (String dir : directories) {
                    try {
                        DirectoryReader r = getCachedReader(dir);
                        hits += r.numDocs();
                    } catch (Throwable readEx) {
                        aggDiag("stampTotalHits skipped unreadable MatchAll dir | dir=" + dir
                                + " | error=" + readEx.getClass().getSimpleName() + ": " + readEx.getMessage());
                    }
                }
            } else {
                for (String dir : directories) {
                    try {
                        DirectoryReader r = getCachedReader(dir);
                        IndexSearcher s = new IndexSearcher(r);
                        hits += s.count(query);
                    } catch (Throwable countEx) {
                        aggDiag("stampTotalHits skipped unreadable filtered dir | dir=" + dir
                                + " | error=" + countEx.getClass().getSimpleName() + ": " + countEx.getMessage());
                    }
                }
            }
        }
        try {
            result.put("_totalHits", hits);
        } catch (UnsupportedOperationException ignored) {
            // Result map may be immutable.
        }
    }

    /**
     * Examples: "logtype:ErrorLogs" parses to a TermQuery on logtype and returns true;
     * "+logtype:ErrorLogs" is a BooleanQuery with one MUST clause, which is checked recursively
     * and also returns true; "logtype:A AND level:x" has two clauses and returns false. MUST_NOT
     * and FILTER clauses also give false.
     */
    private static boolean isLogTypeOnlyQuery(final Query query) {
        if (query instanceof TermQuery) {
            return "logtype".equals(((TermQuery) query).getTerm().field());
        }
        if (query instanceof BooleanQuery) {
            List<BooleanClause> clauses = ((BooleanQuery) query).clauses();
            if (clauses.size() == 1) {
                BooleanClause clause = clauses.get(0);
                if (clause.getOccur() == BooleanClause.Occur.MUST
                        || clause.getOccur() == BooleanClause.Occur.SHOULD) {
                    return isLogTypeOnlyQuery(clause.getQuery());
                }
            }
        }
        return false;
    }

    // ============================================================
    // READER PRE-WARMING (parallel I/O)
    // ============================================================

    private static void preWarmReaders(final List<String> directories) {
        // Paths already in READER_CACHE, including writer-backed readers, are skipped; the
        // LinkedHashMap keeps futures in submission order for the waiting loop below.
        Map<Future<?>, String> futures = new LinkedHashMap<Future<?>, String>();
        for (final String dir : directories) {
            if (READER_CACHE.containsKey(dir)) {
                aggDiag("preWarm skip cached dir=" + dir);
                continue;
            }
            Future<?> future = EXECUTOR.submit(new Runnable() {
                public void run() {
                    try { getCachedReader(dir); }
                    catch (IOException e) {
                        aggDiag("preWarm failed dir=" + dir + " | error="
                                + e.getClass().getSimpleName() + ": " + e.getMessage());
                    }
                }
            });
            futures.put(future, dir);
        }
        for (Map.Entry<Future<?>, String> entry : futures.entrySet()) {
            try {
                // Waits up to 10 seconds for each future in turn, so the total wait can grow with
                // the number of directories; a task that times out keeps running on the pool and
                // may still fill the cache later.
                entry.getKey().get(10, TimeUnit.SECONDS);
                aggDiag("preWarm complete dir=" + entry.getValue());
            } catch (Exception preWarmWaitEx) {
                aggDiag("preWarm timed out/failed dir=" + entry.getValue() + " | error="
                        + preWarmWaitEx.getClass().getSimpleName() + ": " + preWarmWaitEx.getMessage());
            }
        }
    }

    // ============================================================
    // POINTVALUES-ONLY SHORTCUT (Min/Max on long fields, MatchAllDocsQuery)
    // ============================================================

    /**
     * Returns true if ALL processors are pure min/max and no other operations exist.
     * When this is true, we can compute min/max from PointValues BKD-tree
     * metadata without scanning any documents.
     */
    private boolean canUsePointValuesShortcut(final Map<String, AggregationProcessor> processors) {
        // Returns true only when every processor is a Min or Max aggregation; the map passed in
        // from execute is non-empty, because execute returns earlier for an empty one.
        for (AggregationProcessor proc : processors.values()) {
            if (!(proc instanceof MinAggregation) && !(proc instanceof MaxAggregation)) return false;
        }
        return true;
    }

    /**
     * Computes min/max from Lucene PointValues (BKD tree) without scanning docs.
     * Returns null if PointValues are unavailable for any directory (fall back to collector).
     */
    private Map<String, Object> tryPointValuesShortcut(final List<String> directories,
                                                       final Map<String, AggregationProcessor> processors) {
        // Each state array holds the running value and a kind flag; MIN starts at +infinity and
        // MAX at -infinity. Example: MIN over leaves whose point minimums are 5 and 3 goes +inf to
        // 5 to 3. The method returns null, sending the caller to fall back, on a leaf with
        // deletions, a missing or empty point field, a point shape other than one 8-byte
        // dimension, or any reader exception. Empty directories and empty leaves are skipped.
        Map<String, Object> result = new LinkedHashMap<String, Object>();
        // state[0] = running value, state[1] = 0 for MIN, 1 for MAX
        Map<String, double[]> minMaxState = new LinkedHashMap<String, double[]>();
        for (Map.Entry<String, AggregationProcessor> entry : processors.entrySet()) {
            AggregationProcessor proc = entry.getValue();
            if (proc instanceof MinAggregation) {
                minMaxState.put(entry.getKey(), new double[]{Double.POSITIVE_INFINITY, 0});
            } else {
                minMaxState.put(entry.getKey(), new double[]{Double.NEGATIVE_INFINITY, 1});
            }
        }

        boolean anyFound = false;
        for (String dir : directories) {
            try {
                DirectoryReader reader = getCachedReader(dir);
                if (reader.maxDoc() == 0) {
                    aggDiag("PointValues shortcut skip empty dir=" + dir + " | " + readerStats(reader));
                    continue;
                }
                for (Map.Entry<String, AggregationProcessor> entry : processors.entrySet()) {
                    AggregationProcessor proc = entry.getValue();
                    // The cast assumes the map holds only Min and Max processors, which holds for
                    // both callers: the pure-min/max check in execute and the split done in
                    // tryHybridPointValues.
                    String fieldName = proc instanceof MinAggregation
                            ? ((MinAggregation) proc).field
                            : ((MaxAggregation) proc).field;
                    for (LeafReaderContext leaf : reader.leaves()) {
                        LeafReader leafReader = leaf.reader();
                        if (leafReader.numDocs() == 0) continue;
                        // Point minimum and maximum metadata still includes values from deleted
                        // documents, so any leaf with deletions forces the whole shortcut to fall
                        // back instead of risking a stale extreme.
                        if (leafReader.hasDeletions()) {
                            aggDiag("PointValues shortcut fallback: leaf has deletions | dir=" + dir
                                    + " | leafOrd=" + leaf.ord + " | field=" + fieldName);
                            return null;
                        }
                        PointValues pv = leafReader.getPointValues(fieldName);
                        // The field name is retried in lower case, matching the lowercase retries
                        // used in the direct doc-values scan.
                        if (pv == null && fieldName != null) {
                            pv = leafReader.getPointValues(fieldName.toLowerCase());
                        }
                        if (pv == null || pv.size() == 0) {
                            aggDiag("PointValues shortcut fallback: missing field | dir=" + dir
                                    + " | leafOrd=" + leaf.ord + " | field=" + fieldName);
                            return null;
                        }
                        // One dimension of 8 bytes is the shape of a LongPoint field, which
                        // decodeLongPoint expects.
                        if (pv.getNumIndexDimensions() != 1
                                || pv.getBytesPerDimension() != 8) {
                            aggDiag("PointValues shortcut fallback: non-long point | dir=" + dir
                                    + " | leafOrd=" + leaf.ord + " | field=" + fieldName
                                    + " | numIndexDims=" + pv.getNumIndexDimensions()
                                    + " | bytesPerDim=" + pv.getBytesPerDimension());
                            return null;
                        }
                        anyFound = true;
                        double[] state = minMaxState.get(entry.getKey());
                        // The leaf's packed minimum or maximum is decoded and folded into the
                        // running extreme, without visiting any documents.
                        if (state[1] == 0) { // MIN
                            byte[] minBytes = pv.getMinPackedValue();
                            long minVal = decodeLongPoint(minBytes);
                            state[0] = Math.min(state[0], minVal);
                        } else { // MAX
                            byte[] maxBytes = pv.getMaxPackedValue();
                            long maxVal = decodeLongPoint(maxBytes);
                            state[0] = Math.max(state[0], maxVal);
                        }
                    }
                }
            } catch (Exception e) {
                aggDiag("PointValues shortcut fallback: reader/error | dir=" + dir
                        + " | error=" + e.getClass().getSimpleName() + ": " + e.getMessage());
                return null;
            }
        }
        // anyFound stays false when every directory and every leaf was empty, and then the
        // collector path decides the result instead.
        if (!anyFound) {
            aggDiag("PointValues shortcut fallback: no point values found in any selected dir");
            return null;
        }
        for (Map.Entry<String, double[]> entry : minMaxState.entrySet()) {
            double val = entry.getValue()[0];
            boolean isMin = entry.getValue()[1] == 0;
            // A running value still at its starting infinity means that key never saw a leaf, and
            // it is reported as null; other values are returned as Double.
            if ((isMin && val == Double.POSITIVE_INFINITY)
                    || (!isMin && val == Double.NEGATIVE_INFINITY)) {
                result.put(entry.getKey(), null);
            } else {
                result.put(entry.getKey(), val);
            }
        }
        return result;
    }

    /**
     * Reads the first 8 bytes as a big-endian long and flips the sign bit, reversing LongPoint's
     * sortable encoding. Example: bytes 80 00 00 00 00 00 00 05 give 0x8000000000000005, which
     * becomes 5; bytes 7F FF FF FF FF FF FF FF give 0x7FFFFFFFFFFFFFFF, which becomes
     * 0xFFFFFFFFFFFFFFFF, that is -1.
     */
    private static long decodeLongPoint(final byte[] bytes) {
        long val = 0;
        for (int i = 0; i < 8; i++) {
            val = (val << 8) | (bytes[i] & 0xFFL);
        }
        // Flip the sign bit of the sortable big-endian encoding
        val ^= 0x8000000000000000L;
        return val;
    }

    // ============================================================
    // HYBRID POINTVALUES (Min/Max via shortcut + others via collector)
    // ============================================================

    private boolean hasMinOrMax(final Map<String, AggregationProcessor> processors) {
        // True only when both kinds are present: {MAX_a} gives false (the pure path handles it)
        // and {COUNT} gives false, while {MAX_a, COUNT} gives true.
        boolean hasMinMax = false;
        boolean hasOther = false;
        for (AggregationProcessor proc : processors.values()) {
            if (proc instanceof MinAggregation || proc instanceof MaxAggregation) {
                hasMinMax = true;
            } else {
                hasOther = true;
            }
        }
        return hasMinMax && hasOther;
    }

    /**
     * Hybrid path: extracts min/max processors from the map, computes them via
     * PointValues BKD-tree (no doc scan), then runs the remaining non-min/max
     * processors through the direct DocValues scan or the collector path.
     *
     * Returns the merged result, or null if PointValues fails for any directory.
     */
    private Map<String, Object> tryHybridPointValues(final List<String> directories,
                                                     final Query query,
                                                     final Map<String, AggregationProcessor> allProcessors) throws Exception {
        // Step 1: Separate min/max from others
        Map<String, AggregationProcessor> minMaxProcessors = new LinkedHashMap<String, AggregationProcessor>();
        // Splitting into two LinkedHashMaps keeps each group in its original order; the merge step
        // below restores the overall order from allProcessors.
        Map<String, AggregationProcessor> remainingProcessors = new LinkedHashMap<String, AggregationProcessor>();
        for (Map.Entry<String, AggregationProcessor> entry : allProcessors.entrySet()) {
            AggregationProcessor proc = entry.getValue();
            if (proc instanceof MinAggregation || proc instanceof MaxAggregation) {
                minMaxProcessors.put(entry.getKey(), proc);
            } else {
                remainingProcessors.put(entry.getKey(), proc);
            }
        }

        // Step 2: Try PointValues for min/max
        Map<String, Object> pointResult = tryPointValuesShortcut(directories, minMaxProcessors);
        // A point failure abandons the hybrid path before any collector work is done, so execute
        // falls through to the later strategies using every processor.
        if (pointResult == null) return null; // fallback to full collector path

        // Step 3: Run remaining processors via collectors (with directDV if pure numeric)
        Map<String, Object> collectorResult;
        // The empty case uses an immutable empty map, which is only read from below.
        if (remainingProcessors.isEmpty()) {
            collectorResult = Collections.emptyMap();
        } else if (query instanceof MatchAllDocsQuery
                && canUseDirectDocValuesScan(remainingProcessors)) {
            Map<String, Object> directResult = tryDirectDocValuesScan(directories, remainingProcessors);
            collectorResult = directResult != null
                    ? directResult
                    : executeFallback(directories, query, remainingProcessors);
        } else {
            collectorResult = executeFallback(directories, query, remainingProcessors);
        }

        // Step 4: Merge results preserving original processor order
        Map<String, Object> merged = new LinkedHashMap<String, Object>();
        // Names missing from both partial results are left out; for example, if every directory is
        // skipped on the collector side, those processor names do not appear in the merged map at
        // all.
        for (String key : allProcessors.keySet()) {
            if (pointResult.containsKey(key)) {
                merged.put(key, pointResult.get(key));
            } else if (collectorResult.containsKey(key)) {
                merged.put(key, collectorResult.get(key));
            }
        }
        return merged;
    }

    /**
     * Fallback execution path (sequential or parallel) depending on directory count.
     */
    private Map<String, Object> executeFallback(final List<String> directories, final Query query,
                                                final Map<String, AggregationProcessor> processors) throws Exception {
        // One directory is processed on the calling thread; more directories go to
        // executeParallel.
        if (directories.size() == 1) {
            return executeSequential(directories, query, processors);
        } else {
            return executeParallel(directories, query, processors);
        }
    }

    // ============================================================
    // DIRECT DOCVALUES SCAN (no Lucene Collector framework)
    // ============================================================

    /**
     * Returns true if ALL processors can use direct DocValues scan.
     * Eligible: Min/Max/Sum/Avg/StdDev on NumericDocValues fields + Count(*).
     */
    private boolean canUseDirectDocValuesScan(final Map<String, AggregationProcessor> processors) {
        // Min, Max, Sum, Avg and StdDev qualify, and a count qualifies only when its name is
        // exactly "COUNT", meaning count of all documents; per-field counts such as "COUNT_bytes"
        // and any other processor type make the whole map ineligible.
        for (AggregationProcessor proc : processors.values()) {
            if (proc instanceof MinAggregation
                    || proc instanceof MaxAggregation
                    || proc instanceof SumAggregation
                    || proc instanceof AvgAggregation
                    || proc instanceof StdDevAggregation) {
                continue;
            }
            if (proc instanceof CountAggregation && "COUNT".equals(proc.getName())) {
                continue;
            }
            return false;
        }
        return true;
    }

    /**
     * Executes a full-scan aggregation by reading DocValues directly from segments,
     * bypassing Lucene's Collector framework entirely.
     *
     * This avoids:
     * - Score computation
     * - Weight/Scorer/BulkScorer creation per segment
     *
     * @return merged results, or null if DocValues missing (caller should fall back)
     */
    private Map<String, Object> tryDirectDocValuesScan(final List<String> directories,
                                                       final Map<String, AggregationProcessor> processors) {
        // Because of the eligibility check, any CountAggregation that reaches this point is the
        // "COUNT" one, so finding any count is enough to set the flag.
        boolean hasCountStar = false;
        for (AggregationProcessor proc : processors.values()) {
            if (proc instanceof CountAggregation) { hasCountStar = true; break; }
        }
        final boolean needsCountStar = hasCountStar;

        // A single directory is scanned on the calling thread; an empty directory also returns
        // null from scanOneDirectoryDirect, which sends the caller to fall back.
        if (directories.size() == 1) {
            Map<String, AggregationProcessor> local = scanOneDirectoryDirect(
                    directories.get(0), processors, needsCountStar);
            if (local == null) {
                aggDiag("Direct DocValues scan fallback: single dir returned null | dir=" + directories.get(0));
            }
            return local != null ? collectResults(local) : null;
        }

        // Parallel scan across directories
        Map<Future<Map<String, AggregationProcessor>>, String> futures = new LinkedHashMap<Future<Map<String, AggregationProcessor>>, String>();
        for (final String dir : directories) {
            final Map<String, AggregationProcessor> protos = processors;
            final boolean countStar = needsCountStar;
            // Each directory is scanned on the pool. Results are gathered in submission order, and
            // a null, failure or timeout for any one directory abandons the whole scan with null;
            // the other futures are not cancelled.
            Future<Map<String, AggregationProcessor>> future = EXECUTOR.submit(
                    new java.util.concurrent.Callable<Map<String, AggregationProcessor>>() {
                        public Map<String, AggregationProcessor> call() {
                            return scanOneDirectoryDirect(dir, protos, countStar);
                        }
                    });
            futures.put(future, dir);
        }

        Map<String, AggregationProcessor> global = new LinkedHashMap<String, AggregationProcessor>();
        for (Map.Entry<Future<Map<String, AggregationProcessor>>, String> entry : futures.entrySet()) {
            String dir = entry.getValue();
            try {
                Map<String, AggregationProcessor> local = entry.getKey().get(
                        PARALLEL_AGGREGATION_TIMEOUT_SECONDS, TimeUnit.SECONDS);
                if (local != null) {
                    mergeInto(global, local);
                } else {
                    // null means missing DocValues — caller should fall back to Collector path
                    aggDiag("Direct DocValues scan dir returned null; fallback to standard path | dir=" + dir);
                    return null;
                }
            } catch (Exception e) {
                aggDiag("Direct DocValues scan fallback: future failed | dir=" + dir
                        + " | error=" + e.getClass().getSimpleName() + ": " + e.getMessage());
                return null;
            }
        }
        // global can only be empty if the processor map itself was empty, since every successful
        // local map holds all of the fresh processors.
        if (global.isEmpty()) {
            aggDiag("Direct DocValues scan fallback: no directory produced local results");
            return null;
        }
        return collectResults(global);
    }

    /**
     * Scans a single directory's segments using direct DocValues reads.
     *
     * Optimization: detects fields that appear in multiple processors (e.g.,
     * SUM_x0 + AVG_x0) and reads the DocValues once per document, then
     * forwards the raw long value to ALL processors for that field.
     *
     * @return local processor map (includes count if needed), or null if DocValues missing
     */
    private Map<String, AggregationProcessor> scanOneDirectoryDirect(
            final String dir,
            final Map<String, AggregationProcessor> prototypes,
            final boolean needsCountStar) {
        // Returns the directory's fresh processors filled from doc values, or null when the
        // directory is empty, any leaf lacks doc values for a needed field, or an exception
        // occurs; that null makes tryDirectDocValuesScan give up and the caller fall back.
        Map<String, AggregationProcessor> local = createFreshProcessors(prototypes);
        try {
            DirectoryReader reader = getCachedReader(dir);
            if (reader.maxDoc() == 0) {
                aggDiag("Direct scan skip empty dir=" + dir + " | " + readerStats(reader));
                return null;
            }

            // Find the Count(*) processor once (if needed)
            CountAggregation countStarProc = null;
            // Only the processor named exactly "COUNT" receives leaf counts here; it is fed live
            // document counts rather than doc values.
            if (needsCountStar) {
                for (AggregationProcessor proc : local.values()) {
                    if (proc instanceof CountAggregation && "COUNT".equals(proc.getName())) {
                        countStarProc = (CountAggregation) proc;
                        break;
                    }
                }
            }

            // Group processors by field name to avoid duplicate DocValues reads.
            // e.g., SUM_x0 and AVG_x0 both on field "x0" —
            // groups them as {x0: [SumAgg, AvgAgg]} and reads DV once per doc.
            // Pre-convert collections to arrays for allocation-free iteration.
            Map<String, AbstractNumericAggregation[]> fieldProcsArrays =
                    new LinkedHashMap<String, AbstractNumericAggregation[]>();
            // Only AbstractNumericAggregation processors are grouped. Example: SUM_x0 then AVG_x0
            // on field x0 first store [Sum], and the merge function then appends to give [Sum,
            // Avg].
            for (AggregationProcessor proc : local.values()) {
                if (proc instanceof AbstractNumericAggregation) {
                    AbstractNumericAggregation numProc = (AbstractNumericAggregation) proc;
                    fieldProcsArrays.merge(numProc.field,
                            new AbstractNumericAggregation[]{numProc},
                            (existing, single) -> {
                                AbstractNumericAggregation[] merged =
                                        Arrays.copyOf(existing, existing.length + 1);
                                merged[existing.length] = single[0];
                                return merged;
                            });
                }
            }

            // Convert to arrays for tight iteration
            String[] fieldNames = new String[fieldProcsArrays.size()];
            // Parallel arrays mean that index f identifies one field name together with all of its
            // processors, so the leaf loops below can work by index.
            AbstractNumericAggregation[][] fieldProcs =
                    new AbstractNumericAggregation[fieldProcsArrays.size()][];
            int fIdx = 0;
            for (Map.Entry<String, AbstractNumericAggregation[]> e : fieldProcsArrays.entrySet()) {
                fieldNames[fIdx] = e.getKey();
                fieldProcs[fIdx] = e.getValue();
                fIdx++;
            }

            // Iterate leaves and read DocValues directly
            for (LeafReaderContext leafCtx : reader.leaves()) {
                // liveDocs is null when the leaf has no deletions; otherwise it marks which
                // document ids are still live.
                LeafReader leaf = leafCtx.reader();
                Bits liveDocs = leaf.getLiveDocs();

                // Count(*) — use cached live doc count
                if (countStarProc != null) {
                    // The count is added before doc values are checked; if this or a later leaf
                    // turns out to lack doc values, the method returns null and this partial count
                    // is thrown away with it.
                    countStarProc.addCount(leaf.numDocs());
                }

                // Check DocValues availability
                boolean allFieldsHaveDV = true;
                // Doc value iterators are per leaf and only move forward, so both arrays are
                // rebuilt for every leaf.
                String missingDVField = null;
                NumericDocValues[] ndvArr = new NumericDocValues[fieldNames.length];
                SortedNumericDocValues[] sndvArr = new SortedNumericDocValues[fieldNames.length];

                // Single-valued numeric doc values are preferred, then sorted-numeric; each is
                // tried with the name as given and then in lower case. The first field with
                // neither stops the check.
                for (int f = 0; f < fieldNames.length; f++) {
                    String fn = fieldNames[f];
                    NumericDocValues ndv = leaf.getNumericDocValues(fn);
                    if (ndv == null && fn != null) {
                        // Retry with the lowercase field name
                        ndv = leaf.getNumericDocValues(fn.toLowerCase());
                    }
                    if (ndv != null) {
                        ndvArr[f] = ndv;
                    } else {
                        SortedNumericDocValues sndv = leaf.getSortedNumericDocValues(fn);
                        if (sndv == null && fn != null) {
                            sndv = leaf.getSortedNumericDocValues(fn.toLowerCase());
                        }
                        if (sndv == null) {
                            allFieldsHaveDV = false;
                            missingDVField = fn;
                            break;
                        }
                        sndvArr[f] = sndv;
                    }
                }

                if (!allFieldsHaveDV) {
                    aggDiag("Direct scan fallback: missing DocValues | dir=" + dir
                            + " | leafOrd=" + leafCtx.ord + " | field=" + missingDVField
                            + " | " + readerStats(reader));
                    return null;
                }

                // Iterate each document and process all fields
                for (int f = 0; f < fieldNames.length; f++) {
                    // Fields are read one after another; each field's iterator walks the leaf once
                    // and feeds every processor grouped under that field.
                    AbstractNumericAggregation[] procs = fieldProcs[f];
                    int procCount = procs.length;

                    if (ndvArr[f] != null) {
                        // Single-valued NumericDocValues — tightly optimized loop
                        NumericDocValues ndv = ndvArr[f];
                        if (procCount == 1) {
                            // Fast path: single processor per field
                            AbstractNumericAggregation singleProc = procs[0];
                            // The iterator returns Integer.MAX_VALUE (NO_MORE_DOCS) when it is
                            // done; documents with no value for the field are never visited, and
                            // deleted documents are skipped through liveDocs.
                            while (ndv.nextDoc() != Integer.MAX_VALUE) {
                                if (liveDocs != null && !liveDocs.get(ndv.docID())) continue;
                                singleProc.collectRawValue(ndv.longValue());
                            }
                        } else {
                            // Multi-processor fallback
                            while (ndv.nextDoc() != Integer.MAX_VALUE) {
                                if (liveDocs != null && !liveDocs.get(ndv.docID())) continue;
                                long raw = ndv.longValue();
                                for (int i = 0; i < procCount; i++) {
                                    procs[i].collectRawValue(raw);
                                }
                            }
                        }
                    } else if (sndvArr[f] != null) {
                        // Multi-valued SortedNumericDocValues
                        SortedNumericDocValues sndv = sndvArr[f];
                        if (procCount == 1) {
                            AbstractNumericAggregation singleProc = procs[0];
                            while (sndv.nextDoc() != Integer.MAX_VALUE) {
                                if (liveDocs != null && !liveDocs.get(sndv.docID())) continue;
                                // One nextValue() call per document takes only its smallest stored
                                // value. Example: a document holding {3, 9} contributes 3.
                                singleProc.collectRawValue(sndv.nextValue());
                            }
                        } else {
                            while (sndv.nextDoc() != Integer.MAX_VALUE) {
                                if (liveDocs != null && !liveDocs.get(sndv.docID())) continue;
                                long raw = sndv.nextValue();
                                for (int i = 0; i < procCount; i++) {
                                    procs[i].collectRawValue(raw);
                                }
                            }
                        }
                    }
                }
            }

            return local;
        } catch (Exception e) {
            aggDiag("Direct scan skipping dir due to exception | dir=" + dir
                    + " | error=" + e.getClass().getSimpleName() + ": " + e.getMessage());
            LOGGER.log(Level.WARNING,
                    "[AggService] Direct scan skipping dir: {0} | {1}",
                    new Object[]{dir, e.getMessage()});
            return null;
        }
    }

    /**
     * Executes aggregation sequentially (no thread pool overhead).
     */
    private Map<String, Object> executeSequential(final List<String> directories,
                                                   final Query query,
                                                   final Map<String, AggregationProcessor> prototypes) {
        // Directories that return null (empty, or failed and evicted) are skipped; if all of them
        // are skipped the result is an empty map.
        Map<String, AggregationProcessor> global = new LinkedHashMap<String, AggregationProcessor>();
        for (String dir : directories) {
            Map<String, AggregationProcessor> local = processOneDirectory(dir, query, prototypes);
            if (local != null) {
                mergeInto(global, local);
            } else {
                aggDiag("sequential aggregation dir produced null/skipped | dir=" + dir);
            }
        }
        return collectResults(global);
    }

    /**
     * Executes aggregation in parallel across directories.
     */
    private Map<String, Object> executeParallel(final List<String> directories,
                                                 final Query query,
                                                 final Map<String, AggregationProcessor> prototypes) throws Exception {
        // All directories are submitted before any waiting starts, so they run concurrently;
        // submittedAt is used only for the wait times in the diagnostics.
        Map<Future<Map<String, AggregationProcessor>>, String> futures = new LinkedHashMap<Future<Map<String, AggregationProcessor>>, String>();
        Map<Future<Map<String, AggregationProcessor>>, Long> submittedAt = new LinkedHashMap<Future<Map<String, AggregationProcessor>>, Long>();
        for (final String dir : directories) {
            Future<Map<String, AggregationProcessor>> future = EXECUTOR.submit(new java.util.concurrent.Callable<Map<String, AggregationProcessor>>() {
                public Map<String, AggregationProcessor> call() {
                    return processOneDirectory(dir, query, prototypes);
                }
            });
            futures.put(future, dir);
            submittedAt.put(future, System.currentTimeMillis());
            aggDiag("parallel aggregation submitted dir=" + dir);
        }

        Map<String, AggregationProcessor> global = new LinkedHashMap<String, AggregationProcessor>();
        for (Map.Entry<Future<Map<String, AggregationProcessor>>, String> entry : futures.entrySet()) {
            Future<Map<String, AggregationProcessor>> f = entry.getKey();
            String dir = entry.getValue();
            try {
                Map<String, AggregationProcessor> local =
                        f.get(PARALLEL_AGGREGATION_TIMEOUT_SECONDS, TimeUnit.SECONDS);
                long elapsedSinceSubmit = System.currentTimeMillis() - submittedAt.get(f);
                if (local != null) {
                    mergeInto(global, local);
                    aggDiag("parallel aggregation merged dir=" + dir
                            + " | waitedAfterSubmit=" + elapsedSinceSubmit + " ms");
                } else {
                    aggDiag("parallel aggregation dir produced null/skipped | dir=" + dir
                            + " | waitedAfterSubmit=" + elapsedSinceSubmit + " ms");
                }
            } catch (TimeoutException te) {
                long elapsedSinceSubmit = System.currentTimeMillis() - submittedAt.get(f);
                aggDiag("parallel aggregation dir exceeded timeout; waiting to avoid partial result | dir=" + dir
                        + " | waitedAfterSubmit=" + elapsedSinceSubmit + " ms");
                LOGGER.log(Level.WARNING,
                        "[AggService] Directory processing exceeded timeout; waiting for completion to avoid partial aggregation");
                try {
                    Map<String, AggregationProcessor> local = f.get();
                    elapsedSinceSubmit = System.currentTimeMillis() - submittedAt.get(f);
                    if (local != null) {
                        mergeInto(global, local);
                        aggDiag("parallel aggregation merged delayed dir=" + dir
                                + " | waitedAfterSubmit=" + elapsedSinceSubmit + " ms");
                    } else {
                        aggDiag("parallel aggregation delayed dir produced null/skipped | dir=" + dir
                                + " | waitedAfterSubmit=" + elapsedSinceSubmit + " ms");
                    }
                } catch (Exception delayedEx) {
                    Throwable cause = delayedEx.getCause() != null ? delayedEx.getCause() : delayedEx;
                    aggDiag("parallel aggregation DROPPED delayed dir due to failure | dir=" + dir
                            + " | waitedAfterSubmit=" + (System.currentTimeMillis() - submittedAt.get(f)) + " ms"
                            + " | error=" + cause.getClass().getSimpleName() + ": " + cause.getMessage());
                    LOGGER.log(Level.WARNING,
                            "[AggService] Delayed directory processing failed: {0}",
                            cause.getMessage());
                }
            } catch (Exception e) {
                long elapsedSinceSubmit = System.currentTimeMillis() - submittedAt.get(f);
                // ExecutionException wraps the task's real exception, so its cause is logged when
                // present.
                Throwable cause = e.getCause() != null ? e.getCause() : e;
                aggDiag("parallel aggregation DROPPED dir due to failure | dir=" + dir
                        + " | waitedAfterSubmit=" + elapsedSinceSubmit + " ms"
                        + " | error=" + cause.getClass().getSimpleName() + ": " + cause.getMessage());
                LOGGER.log(Level.WARNING,
                        "[AggService] Directory processing failed: {0}", cause.getMessage());
            }
        }
        return collectResults(global);
    }

    /**
     * Processes a single directory.
     *
     * <p>For indices with multiple segments, uses Lucene's concurrent-segment
     * search via an IndexSearcher bound to the shared aggregation ExecutorService.
     * Each segment collects into its own AggregationProcessor map via a
     * CollectorManager; the manager's {@code reduce()} merges them.
     *
     * <p>Uses the single-threaded path if the directory has only one segment,
     * when already running on an aggregation worker thread, or after the
     * concurrent search fails.
     *
     * @return aggregation result map, or null if we could not read/parse (skip)
     */
    private Map<String, AggregationProcessor> processOneDirectory(final String dir,
                                                                  final Query query,
                                                                  final Map<String, AggregationProcessor> prototypes) {
        // Returns the merged processors for one directory, or null when the directory is empty or
        // anything is thrown; a thrown error also evicts the directory's cached reader and
        // directory. Hits found are added to totalHitCount.
        try {
            DirectoryReader reader = getCachedReader(dir);
            if (reader.maxDoc() == 0) {
                aggDiag("processOneDirectory skip empty dir=" + dir + " | " + readerStats(reader));
                return null;
            }
            aggDiag("processOneDirectory start | dir=" + dir + " | " + readerStats(reader));

            // ---- Concurrent segment search via IndexSearcher + CollectorManager ----
            // Only engage when there are multiple segments. Skip when we are
            // already on an AggWorker thread because nested IndexSearcher(EXECUTOR)
            // can deadlock the fixed aggregation pool.
            if (reader.leaves().size() > 1 && !isAggregationWorkerThread()) {
                // An IndexSearcher built with the executor spreads leaf slices over the pool. The
                // manager creates one collector per slice and reduce combines them, so no
                // processor is shared between threads.
                IndexSearcher parallelSearcher = new IndexSearcher(reader, EXECUTOR);
                SegmentAggCollectorManager manager = new SegmentAggCollectorManager(prototypes);
                long luceneSearchStart = System.currentTimeMillis();
                // Lucene's concurrent-segment search wraps per-segment task
                // failures in a RuntimeException; fall back to the sequential
                // path in that situation.
                Map<String, AggregationProcessor> merged = null;
                try {
                    // The search returns the value produced by the manager's reduce; any exception
                    // here is logged and the sequential path below runs instead.
                    merged = parallelSearcher.search(query, manager);
                } catch (Throwable searchEx) {
                    aggDiag("segment-parallel search fallback to sequential | dir=" + dir
                            + " | error=" + searchEx.getClass().getSimpleName() + ": " + searchEx.getMessage());
                    LOGGER.log(Level.WARNING,
                            "[AggService] Concurrent-segment search failed, falling back to sequential: {0}: {1}",
                            new Object[]{searchEx.getClass().getName(), searchEx.getMessage()});
                    merged = null;
                }
                // The manager's hit total is valid only after reduce has run, which search
                // completes before returning.
                if (merged != null) {
                    long hits = manager.getTotalHits();
                    totalHitCount.addAndGet(hits);
                    aggDiag("processOneDirectory done via segment-parallel | dir=" + dir
                            + " | hits=" + hits
                            + " | time=" + (System.currentTimeMillis() - luceneSearchStart) + " ms");
                    return merged;
                }
                // Fall through to sequential path on searcher error.
            }

            // ---- Sequential path: single segment or after parallel failure ----
            Map<String, AggregationProcessor> local = createFreshProcessors(prototypes);
            // The sequential path uses new fresh processors, so partial state from a failed
            // parallel attempt is not reused.
            IndexSearcher searcher = new IndexSearcher(reader);
            AggregationCollector collector = new AggregationCollector(local);
            long luceneSearchStart = System.currentTimeMillis();
            try {
                searcher.search(query, collector);
            } catch (Throwable searchEx) {
                aggDiag("sequential search threw | dir=" + dir
                        + " | error=" + searchEx.getClass().getSimpleName() + ": " + searchEx.getMessage());
                LOGGER.log(Level.WARNING,
                        "[AggService] searcher.search() threw: {0}: {1}",
                        new Object[]{searchEx.getClass().getName(), searchEx.getMessage()});
                // Rethrowing sends the error to the outer catch, which evicts the reader and
                // returns null so the directory is skipped.
                throw searchEx instanceof Exception ? (Exception) searchEx : new RuntimeException(searchEx);
            }
            long hits = collector.getHitCount();
            totalHitCount.addAndGet(hits);
            aggDiag("processOneDirectory done via sequential-search | dir=" + dir
                    + " | hits=" + hits
                    + " | time=" + (System.currentTimeMillis() - luceneSearchStart) + " ms");
            return local;
        } catch (Throwable e) {
            aggDiag("processOneDirectory DROPPED dir | dir=" + dir
                    + " | error=" + e.getClass().getSimpleName() + ": " + e.getMessage());
            LOGGER.log(Level.WARNING,
                    "[AggService] Skipping dir: {0} | {1}: {2}",
                    new Object[]{dir, e.getClass().getSimpleName(), e.getMessage()});
            evictReader(dir);
            return null;
        }
    }

    /**
     * Detects that we are running inside a worker of our shared AggregationService
     * pool. Used to avoid nested IndexSearcher(EXECUTOR) calls from tasks that
     * are already occupying pool threads.
     */
    private static boolean isAggregationWorkerThread() {
        // Detection relies only on the name prefix set by the pool's thread factory.
        String threadName = Thread.currentThread().getName();
        return threadName != null && threadName.startsWith("AggWorker-");
    }

    /**
     * CollectorManager for Lucene-concurrent segment search on a single directory.
     *
     * <p>Each collector gets its own AggregationProcessor map (fresh prototypes,
     * independent state — no synchronization contention). The
     * {@link #reduce} step merges all per-collector maps via {@link #mergeInto}.
     * Hit counts are tracked via a LongAdder so the parallel path can report
     * total matching docs for the query without an extra count() pass.
     */
    private final class SegmentAggCollectorManager
            implements CollectorManager<
                               AggregationCollector,
                               Map<String, AggregationProcessor>> {
        /**
         * Prototypes are copied for each collector, so this map itself is never filled with
         * results.
         */
        private final Map<String, AggregationProcessor> prototypes;
        /**
         * LongAdder lets reduce add counts without locking; the sum is read through getTotalHits.
         */
        private final LongAdder totalHits = new LongAdder();

        SegmentAggCollectorManager(final Map<String, AggregationProcessor> prototypes) {
            this.prototypes = prototypes;
        }

        /**
         * Meaningful only after reduce has run; before that it returns 0.
         */
        long getTotalHits() { return totalHits.sum(); }

        public AggregationCollector newCollector() {
            // IndexSearcher calls this once per slice, and each collector gets its own processor
            // copies.
            Map<String, AggregationProcessor> local = createFreshProcessors(prototypes);
            return new AggregationCollector(local);
        }

        /**
         * The first collector's processors are adopted into global as they are, and later
         * collectors are merged into them; the hit counts of all collectors are added while
         * walking the list.
         */
        public Map<String, AggregationProcessor> reduce(
                final Collection<AggregationCollector> collectors) {
            Map<String, AggregationProcessor> global =
                    new LinkedHashMap<String, AggregationProcessor>();
            for (AggregationCollector c : collectors) {
                totalHits.add(c.getHitCount());
                mergeInto(global, c.getProcessorMap());
            }
            return global;
        }
    }

    /**
     * Merges a local state into the global state.
     */
    private static void mergeInto(final Map<String, AggregationProcessor> global,
                                  final Map<String, AggregationProcessor> local) {
        // A name seen for the first time adopts the local processor object itself rather than a
        // copy. Example: global is empty and local1 is {SUM:s1}, so global becomes {SUM:s1}; then
        // local2 {SUM:s2} calls s1.merge(s2). A local map passed in should therefore not be reused
        // afterwards.
        for (Map.Entry<String, AggregationProcessor> entry : local.entrySet()) {
            String name = entry.getKey();
            AggregationProcessor localProc = entry.getValue();
            AggregationProcessor globalProc = global.get(name);
            if (globalProc == null) {
                global.put(name, localProc);
            } else {
                globalProc.merge(localProc);
            }
        }
    }

    /**
     * Collects final results from the global processor map.
     */
    private static Map<String, Object> collectResults(final Map<String, AggregationProcessor> global) {
        // Results keep the order in which names first entered global.
        Map<String, Object> result = new LinkedHashMap<String, Object>();
        for (Map.Entry<String, AggregationProcessor> entry : global.entrySet()) {
            result.put(entry.getKey(), entry.getValue().getResult());
        }
        return result;
    }

    /**
     * Creates fresh copies of all processors so each directory processes
     * independently and the template processors remain unmutated.
     */
    private Map<String, AggregationProcessor> createFreshProcessors(final Map<String, AggregationProcessor> prototypes) {
        // Rebuilds each processor by type from its configuration. Count fields are recovered from
        // the processor name: "COUNT" becomes a count of all documents, and "COUNT_bytes" yields
        // field "bytes"; "COUNT_DISTINCT_host" yields field "host". Group-by and timeslice copies
        // receive the prototype's configuration objects as they are. A processor of unknown type
        // is reused as is, so its state is shared wherever the prototype is used.
        Map<String, AggregationProcessor> fresh = new LinkedHashMap<String, AggregationProcessor>();
        for (Map.Entry<String, AggregationProcessor> entry : prototypes.entrySet()) {
            AggregationProcessor proto = entry.getValue();
            AggregationProcessor copy;
            if (proto instanceof MinAggregation) {
                MinAggregation p = (MinAggregation) proto;
                copy = new MinAggregation(p.field, p.type);
            } else if (proto instanceof MaxAggregation) {
                MaxAggregation p = (MaxAggregation) proto;
                copy = new MaxAggregation(p.field, p.type);
            } else if (proto instanceof SumAggregation) {
                SumAggregation p = (SumAggregation) proto;
                copy = new SumAggregation(p.field, p.type);
            } else if (proto instanceof AvgAggregation) {
                AvgAggregation p = (AvgAggregation) proto;
                copy = new AvgAggregation(p.field, p.type);
            } else if (proto instanceof StdDevAggregation) {
                StdDevAggregation p = (StdDevAggregation) proto;
                copy = new StdDevAggregation(p.field, p.type);
            } else if (proto instanceof CountAggregation) {
                String name = proto.getName(); // "COUNT" or "COUNT_field"
                if ("COUNT".equals(name)) {
                    copy = new CountAggregation(null);
                } else {
                    String field = name.substring("COUNT_".length());
                    copy = new CountAggregation(field);
                }
            } else if (proto instanceof CountDistinctNumericAggregation) {
                String field = proto.getName().substring("COUNT_DISTINCT_".length());
                copy = new CountDistinctNumericAggregation(field);
            } else if (proto instanceof CountDistinctStringAggregation) {
                String field = proto.getName().substring("COUNT_DISTINCT_".length());
                copy = new CountDistinctStringAggregation(field);
            } else if (proto instanceof GroupByAggregation) {
                GroupByAggregation g = (GroupByAggregation) proto;
                copy = new GroupByAggregation(g.groupFields, g.measureDefs,
                        g.havingClause, g.fieldTypes, g.getLimit(), g.getLeafChildFactory());
            } else if (proto instanceof TimesliceAggregation) {
                TimesliceAggregation t = (TimesliceAggregation) proto;
                copy = new TimesliceAggregation(t.getIntervalMillis(), t.getIntervalLabel(),
                        t.getRangeStart(), t.getRangeEnd(), t.getMeasureDefs(), t.getFieldTypes(),
                        t.getBucketChildFactory());
            } else {
                // Unknown processor type — use prototype directly
                LOGGER.log(Level.WARNING,
                        "Unknown processor type, reusing prototype: {0}", proto.getClass().getName());
                copy = proto;
            }
            fresh.put(entry.getKey(), copy);
        }
        return fresh;
    }

    // ============================================================
    // MULTI-READER TIMESLICE BUCKET COUNT
    //
    // Combines all directory readers into a single MultiReader, then
    // runs one count query per bucket on the combined reader.
    // ============================================================

    /**
     * For TimesliceAggregation with no measures: combine all readers and run
     * a LongPoint range query per bucket, then sum counts across the combined reader.
     *
     * @return result map or null if not applicable (fall back to old parallel path)
     */
    private Map<String, Object> tryMultiReaderTimeSliceCount(
            final List<String> directories,
            final Query baseQuery,
            final TimesliceAggregation proto) {

        // Needs a positive interval, a positive range start and an end after the start; otherwise
        // it returns null and the caller tries the parallel timeslice path.
        final long rangeStart = proto.getRangeStart();
        final long rangeEnd   = proto.getRangeEnd();
        final long intervalMillis = proto.getIntervalMillis();

        if (intervalMillis <= 0 || rangeStart <= 0 || rangeEnd <= rangeStart) return null;

        // Build list of bucket start times
        List<Long> bucketStarts = new ArrayList<Long>();
        // Buckets are aligned down to a multiple of the interval. Example: interval 60000,
        // rangeStart 125000 and rangeEnd 250000 give buckets starting at 120000, 180000 and
        // 240000, and 240000 is included because it is not past 250000.
        for (long b = (rangeStart / intervalMillis) * intervalMillis; b <= rangeEnd; b += intervalMillis) {
            bucketStarts.add(b);
        }
        // More than 5000 buckets counts as too many for one count query each, so the method gives
        // up and returns null.
        if (bucketStarts.isEmpty() || bucketStarts.size() > 5000) return null;

        // Open readers for all directories
        List<IndexReader> readers = new ArrayList<IndexReader>(directories.size());
        try {
            for (String dir : directories) {
                DirectoryReader reader = getCachedReader(dir);
                // Empty directories are left out of the MultiReader; getCachedReader throws rather
                // than returning null, and any exception while collecting readers abandons this
                // path.
                if (reader != null && reader.maxDoc() != 0) {
                    readers.add(reader);
                } else {
                    aggDiag("MultiReader timeslice skip empty/null dir=" + dir + " | " + readerStats(reader));
                }
            }
        } catch (Exception e) {
            aggDiag("MultiReader timeslice fallback: reader collection failed | error="
                    + e.getClass().getSimpleName() + ": " + e.getMessage());
            LOGGER.log(Level.FINE, "[AggService] MultiReader timeslice reader collection failed: {0}", e.getMessage());
            return null;
        }
        if (readers.isEmpty()) {
            aggDiag("MultiReader timeslice fallback: all selected dirs empty/unreadable");
            return null;
        }

        // Every non-empty leaf must hold the date field as a one-dimension 8-byte point, spelled
        // the same way everywhere; otherwise null is returned and the caller falls back.
        final String actualDateField = resolveCommonLongPointField(readers, TimesliceAggregation.getDateFieldName());
        if (actualDateField == null) {
            aggDiag("MultiReader timeslice fallback: no common LongPoint field="
                    + TimesliceAggregation.getDateFieldName());
            return null;
        }

        final boolean baseIsMatchAll = baseQuery instanceof MatchAllDocsQuery;

        // closeSubReaders is false, so closing the MultiReader at the end of the try block leaves
        // the cached readers open for other users.
        try (MultiReader multiReader = new MultiReader(readers.toArray(new IndexReader[0]), false)) {
            IndexSearcher searcher = new IndexSearcher(multiReader);
            Map<Long, Long> bucketCounts = new TreeMap<Long, Long>();
            long totalHits = 0;

            for (long bucketStart : bucketStarts) {
                // Each bucket queries the inclusive range from bs to bs + interval - 1, so
                // adjacent buckets never share a timestamp; the reported "end" below is the
                // exclusive bound bs + interval.
                long bucketEnd = bucketStart + intervalMillis - 1;
                Query rangeQuery = LongPoint.newRangeQuery(actualDateField, bucketStart, bucketEnd);
                Query combined = baseIsMatchAll ? rangeQuery :
                        new BooleanQuery.Builder()
                                .add(baseQuery, BooleanClause.Occur.MUST)
                                .add(rangeQuery, BooleanClause.Occur.MUST)
                                .build();
                // One count query runs per bucket, on the calling thread, across all directories
                // at once.
                long count = searcher.count(combined);
                bucketCounts.put(bucketStart, count);
                totalHits += count;
            }

            // Build result list
            List<Map<String, Object>> resultList = new ArrayList<Map<String, Object>>(bucketCounts.size());
            for (Map.Entry<Long, Long> e : bucketCounts.entrySet()) {
                long bs = e.getKey();
                long be = bs + intervalMillis;
                Map<String, Object> entry = new LinkedHashMap<String, Object>();
                entry.put("start", bs);
                entry.put("end", be);
                entry.put("startFormatted", TimesliceAggregation.formatEpochStatic(bs));
                entry.put("endFormatted", TimesliceAggregation.formatEpochStatic(be));
                entry.put("count", e.getValue());
                resultList.add(entry);
            }

            Map<String, Object> result = new LinkedHashMap<String, Object>();
            result.put(proto.getName(), resultList);
            // The total is the sum of the bucket counts, so documents that match the filter but
            // fall outside the bucket span are not included in it.
            result.put("_totalHits", totalHits);
            return result;
        } catch (Exception ex) {
            aggDiag("MultiReader timeslice fallback: count failed | error="
                    + ex.getClass().getSimpleName() + ": " + ex.getMessage());
            LOGGER.log(Level.FINE, "[AggService] MultiReader timeslice count failed: {0}", ex.getMessage());
            return null;
        }
    }

    /**
     * Scans every non-empty leaf for a field that matches the requested name ignoring case,
     * requires one-dimension 8-byte point values with at least one point, and requires the same
     * spelling in every leaf. Example: "Timestamp" in one leaf and "timestamp" in another returns
     * null. Any exception also returns null.
     */
    private static String resolveCommonLongPointField(final List<IndexReader> readers,
                                                      final String requestedField) {
        String commonField = null;
        boolean anyPointValues = false;

        for (IndexReader reader : readers) {
            try {
                for (LeafReaderContext leaf : reader.leaves()) {
                    LeafReader leafReader = leaf.reader();
                    if (leafReader.numDocs() == 0) continue;

                    String actualField = null;
                    for (FieldInfo fi : leafReader.getFieldInfos()) {
                        if (fi.name.equalsIgnoreCase(requestedField)) {
                            actualField = fi.name;
                            break;
                        }
                    }
                    if (actualField == null) return null;

                    PointValues pv = leafReader.getPointValues(actualField);
                    if (pv == null || pv.size() == 0) return null;
                    if (pv.getNumIndexDimensions() != 1 || pv.getBytesPerDimension() != 8) return null;

                    if (commonField == null) {
                        commonField = actualField;
                    } else if (!commonField.equals(actualField)) {
                        return null;
                    }
                    anyPointValues = true;
                }
            } catch (Exception ex) {
                return null;
            }
        }

        // With no non-empty leaf at all there is nothing to count against, so null is returned.
        return anyPointValues ? commonField : null;
    }

    // ============================================================
    // PARALLEL TIMESLICE
    // ============================================================

    /**
     * Parallel per-bucket count for TimesliceAggregation.
     *
     * Optimizations:
     * 1. Pre-checks PointValues availability for ALL directories upfront —
     *    returns null (triggering standard path) if any directory is missing
     *    the date field or lacks LongPoint indexing.
     * 2. Resolves actual field names per reader to avoid case mismatches.
     *
     * Used when the aggregation ONLY has a Timeslice processor.
     *
     * @return result map or null if not applicable (fall back to standard path)
     */
    private Map<String, Object> tryParallelTimesliceCount(
            final List<String> directories,
            final Query baseQuery,
            final TimesliceAggregation proto) {

        // Unlike the MultiReader path, this runs one pool task per bucket, and each task counts
        // across every directory using that reader's own spelling of the date field. The same
        // range checks and bucket limits apply.
        long rangeStart = proto.getRangeStart();
        long rangeEnd   = proto.getRangeEnd();
        long intervalMillis = proto.getIntervalMillis();

        if (intervalMillis <= 0 || rangeStart <= 0 || rangeEnd <= rangeStart) return null;

        // Check LongPoint availability in ALL directories before fan out
        if (!hasPointValuesForField(directories, TimesliceAggregation.getDateFieldName())) return null;

        // Build list of bucket start times
        List<Long> bucketStarts = new ArrayList<Long>();
        // Same bucket alignment as the MultiReader path: start rounded down to a multiple of the
        // interval, stepping up to and including the last start not past rangeEnd.
        long b = (rangeStart / intervalMillis) * intervalMillis;
        while (b <= rangeEnd) { bucketStarts.add(b); b += intervalMillis; }
        if (bucketStarts.isEmpty()) return null;
        if (bucketStarts.size() > 5000) return null; // too many buckets — fall back

        final boolean baseIsMatchAll = baseQuery instanceof MatchAllDocsQuery;
        final String dateField = TimesliceAggregation.getDateFieldName();

        List<Future<long[]>> futures = new ArrayList<Future<long[]>>(bucketStarts.size());
        for (long bucketStart : bucketStarts) {
            final long bs = bucketStart;
            final long be = bs + intervalMillis - 1;
            // Up to 5000 bucket tasks may be queued on the shared pool at once; each returns its
            // bucket start paired with its count.
            futures.add(EXECUTOR.submit(new java.util.concurrent.Callable<long[]>() {
                public long[] call() {
                    long count = 0;
                    for (String dir : directories) {
                        try {
                            DirectoryReader reader = getCachedReader(dir);
                            // A reader closed by a concurrent refresh has already been replaced
                            // in the cache, so the lookup is repeated until a reference is held.
                            while (!reader.tryIncRef()) {
                                reader = getCachedReader(dir);
                            }
                            try {
                                // continue inside the try still runs the finally block, so the
                                // reference taken by tryIncRef is released for empty readers too.
                                if (reader.maxDoc() == 0) continue;
                                // If no field matches ignoring case, the requested name is used as
                                // given, and the range query on it then matches nothing in that
                                // reader.
                                String actualField = resolveActualFieldNameStatic(reader, dateField);
                                Query rangeQuery = LongPoint.newRangeQuery(actualField, bs, be);
                                Query combined = baseIsMatchAll ? rangeQuery :
                                        new BooleanQuery.Builder()
                                                .add(baseQuery, BooleanClause.Occur.MUST)
                                                .add(rangeQuery, BooleanClause.Occur.MUST)
                                                .build();
                                IndexSearcher searcher = new IndexSearcher(reader);
                                count += searcher.count(combined);
                            } finally {
                                reader.decRef();
                            }
                        } catch (Exception ex) {
                            LOGGER.log(Level.WARNING,
                                    "[AggService] Parallel timeslice bucket count failed for dir={0} bucketStart={1}: {2}",
                                    new Object[]{dir, bs, ex.getMessage()});
                            // A count of -1 marks a failure; the collecting loop turns any such
                            // result into a null return for the whole method.
                            return new long[]{bs, -1}; // sentinel — abort
                        }
                    }
                    return new long[]{bs, count};
                }
            }));
        }

        Map<Long, Long> bucketCounts = new TreeMap<Long, Long>();
        long totalHits = 0;
        for (Future<long[]> f : futures) {
            try {
                // Futures are read in bucket order; a timeout, exception or failure marker returns
                // null at once, and the remaining tasks are not cancelled.
                long[] r = f.get(PARALLEL_AGGREGATION_TIMEOUT_SECONDS, TimeUnit.SECONDS);
                if (r[1] >= 0) {
                    bucketCounts.put(r[0], r[1]);
                    totalHits += r[1];
                } else {
                    // sentinel received — fall back to standard path
                    return null;
                }
            } catch (Exception e) {
                LOGGER.log(Level.WARNING,
                        "[AggService] Parallel timeslice bucket count task failed: {0}", e.getMessage());
                return null;
            }
        }

        // Build result list
        List<Map<String, Object>> resultList = new ArrayList<Map<String, Object>>(bucketCounts.size());
        for (Map.Entry<Long, Long> e : bucketCounts.entrySet()) {
            long bs = e.getKey();
            // The reported end is exclusive, one millisecond past the last timestamp the bucket's
            // range query covered.
            long be = bs + intervalMillis;
            Map<String, Object> entry = new LinkedHashMap<String, Object>();
            entry.put("start", bs);
            entry.put("end", be);
            entry.put("startFormatted", TimesliceAggregation.formatEpochStatic(bs));
            entry.put("endFormatted", TimesliceAggregation.formatEpochStatic(be));
            entry.put("count", e.getValue());
            resultList.add(entry);
        }

        Map<String, Object> result = new LinkedHashMap<String, Object>();
        result.put(proto.getName(), resultList);
        result.put("_totalHits", totalHits);
        return result;
    }

    // ============================================================
    // PARALLEL TIMESLICE WITH MEASURES
    // When Timeslice + Measures (SUM, AVG, etc.), process buckets in
    // parallel. Each bucket scans all directories with a BooleanQuery and
    // runs a full collector to compute measures + count.
    // ============================================================

    /**
     * Parallel per-bucket timeslice aggregation with measures.
     * Each bucket creates its own fresh measure processors, scans all directories,
     * and merges results across directories within that bucket.
     *
     * @param directories  list of selected directory paths
     * @param baseQuery    parsed query from WHERE clause
     * @param proto        prototype TimesliceAggregation (used for bucketing config)
     * @return result map or null if not applicable
     */
    private Map<String, Object> tryParallelTimesliceWithMeasures(
            final List<String> directories,
            final Query baseQuery,
            final TimesliceAggregation proto) {

        // For each bucket, a pool task builds fresh measure processors for every directory,
        // searches that bucket's time range with a collector, and merges the directories into one
        // accumulator; the resulting entries hold start, end, formatted bounds, the count and one
        // value per measure. It returns null if the range is invalid, there are no measures, there
        // are more than 5000 buckets, or any bucket fails.
        final long rangeStart = proto.getRangeStart();
        final long rangeEnd = proto.getRangeEnd();
        final long intervalMillis = proto.getIntervalMillis();

        if (intervalMillis <= 0 || rangeStart <= 0 || rangeEnd <= rangeStart) return null;

        final List<GroupByAggregation.MeasureDefinition> measureDefs = proto.getMeasureDefs();
        final Map<String, NumericFieldType> fieldTypes = proto.getFieldTypes();
        // Without measures there is nothing for this path to compute, so null is returned.
        if (measureDefs.isEmpty()) return null; // no measures - handled by tryParallelTimesliceCount

        // Build bucket list
        final List<Long> bucketStarts = new ArrayList<Long>();
        // Buckets are aligned and limited exactly as in tryParallelTimesliceCount.
        long b = (rangeStart / intervalMillis) * intervalMillis;
        while (b <= rangeEnd) { bucketStarts.add(b); b += intervalMillis; }
        if (bucketStarts.isEmpty()) return null;
        if (bucketStarts.size() > 5000) return null; // too many buckets - fall back

        final boolean baseIsMatchAll = baseQuery instanceof MatchAllDocsQuery;
        final String dateField = TimesliceAggregation.getDateFieldName();

        List<Future<Map<String, Object>>> futures = new ArrayList<Future<Map<String, Object>>>(bucketStarts.size());
        final long submitMillis = System.currentTimeMillis();

        for (long bucketStart : bucketStarts) {
            final long bs = bucketStart;
            final long be = bs + intervalMillis - 1;
            futures.add(EXECUTOR.submit(new java.util.concurrent.Callable<Map<String, Object>>() {
                public Map<String, Object> call() {
                    long taskCount = 0;
                    Map<String, AggregationProcessor> dirLocal;
                    // bucketAccum collects across directories within one bucket task; dirLocal is
                    // replaced for every directory, so no processor is shared between directories
                    // or buckets.
                    Map<String, AggregationProcessor> bucketAccum = new LinkedHashMap<String, AggregationProcessor>();

                    for (String dir : directories) {
                        try {
                            DirectoryReader reader = getCachedReader(dir);
                            // A reader closed by a concurrent refresh has already been replaced
                            // in the cache, so the lookup is repeated until a reference is held.
                            while (!reader.tryIncRef()) {
                                reader = getCachedReader(dir);
                            }
                            try {
                                // Here too, continue still runs the finally block, so the
                                // reference is released.
                                if (reader.maxDoc() == 0) continue; // skip empty directories

                                String actualField = resolveActualFieldNameStatic(reader, dateField);
                                Query rangeQuery = LongPoint.newRangeQuery(actualField, bs, be);
                                Query combined = baseIsMatchAll ? rangeQuery :
                                        new BooleanQuery.Builder()
                                                .add(baseQuery, BooleanClause.Occur.MUST)
                                                .add(rangeQuery, BooleanClause.Occur.MUST)
                                                .build();

                                // Create fresh measure processors for this dir
                                dirLocal = new LinkedHashMap<String, AggregationProcessor>();
                                for (GroupByAggregation.MeasureDefinition md : measureDefs) {
                                    // A null from createProcessor leaves that measure out;
                                    // processors are keyed by their own names, so the output keys
                                    // follow those names.
                                    AggregationProcessor p = md.createProcessor(fieldTypes);
                                    if (p != null) dirLocal.put(p.getName(), p);
                                }

                                IndexSearcher searcher = new IndexSearcher(reader);
                                AggregationCollector collector = new AggregationCollector(dirLocal);
                                searcher.search(combined, collector);
                                taskCount += collector.getHitCount();

                                // Merge directory-local processors into bucket accumulator
                                mergeInto(bucketAccum, dirLocal);
                            } finally {
                                reader.decRef();
                            }
                        } catch (Exception ex) {
                            LOGGER.log(Level.WARNING,
                                    "[AggService] Parallel timeslice measure bucket failed for dir={0} bucketStart={1}: {2}",
                                    new Object[]{dir, bs, ex.getMessage()});
                            // A null return marks a failed bucket, and the collecting loop turns
                            // it into a null result for the whole method.
                            return null; // sentinel - abort
                        }
                    }

                    // Collect bucket result
                    Map<String, Object> entry = new LinkedHashMap<String, Object>();
                    entry.put("start", bs);
                    entry.put("end", bs + intervalMillis);
                    entry.put("startFormatted", TimesliceAggregation.formatEpochStatic(bs));
                    entry.put("endFormatted", TimesliceAggregation.formatEpochStatic(bs + intervalMillis));
                    entry.put("count", taskCount);

                    // bucketAccum is empty only when no directory was searched (all were empty) or
                    // no measure produced a processor; in that case default results are taken from
                    // new, unused processors.
                    if (bucketAccum.isEmpty()) {
                        // No data matched in this bucket — populate measure names with defaults
                        for (GroupByAggregation.MeasureDefinition md : measureDefs) {
                            AggregationProcessor stub = md.createProcessor(fieldTypes);
                            if (stub != null) {
                                Object val = stub.getResult();
                                // A null measure result is replaced by 0.0, so each measure key in
                                // the entry holds a value.
                                entry.put(stub.getName(), val != null ? val : Double.valueOf(0));
                            }
                        }
                    } else {
                        for (AggregationProcessor p : bucketAccum.values()) {
                            Object val = p.getResult();
                            entry.put(p.getName(), val != null ? val : Double.valueOf(0));
                        }
                    }

                    // Sort key for ordering
                    entry.put("_bucketStart", bs);
                    entry.put("_bucketCount", taskCount);

                    return entry;
                }
            }));
        }

        // Collect results in bucket order
        List<Map<String, Object>> collected = new ArrayList<Map<String, Object>>(bucketStarts.size());
        // Futures are read in bucket order, and any failure or null result abandons the whole
        // method with null.
        long totalHits = 0;
        for (Future<Map<String, Object>> f : futures) {
            try {
                Map<String, Object> r = f.get(PARALLEL_AGGREGATION_TIMEOUT_SECONDS, TimeUnit.SECONDS);
                if (r != null) {
                    long bc = ((Number) r.remove("_bucketCount")).longValue();
                    totalHits += bc;
                    collected.add(r);
                } else {
                    return null; // sentinel — fall back
                }
            } catch (Exception e) {
                LOGGER.log(Level.WARNING,
                        "[AggService] Parallel timeslice measure bucket task failed: {0}", e.getMessage());
                return null;
            }
        }

        // Sort by bucket start
        Collections.sort(collected, new Comparator<Map<String, Object>>() {
            // Orders entries by their internal bucket start; because futures were read in
            // ascending submission order, the list is already in that order when it reaches this
            // sort.
            public int compare(Map<String, Object> a, Map<String, Object> b) {
                return Long.compare((Long) a.get("_bucketStart"), (Long) b.get("_bucketStart"));
            }
        });

        // Remove internal sort keys
        for (Map<String, Object> entry : collected) {
            // The sort key is removed so callers see only the public bucket fields.
            entry.remove("_bucketStart");
        }

        Map<String, Object> result = new LinkedHashMap<String, Object>();
        result.put(proto.getName(), collected);
        result.put("_totalHits", totalHits);
        return result;
    }

    /**
     * Returns true if the named field has LongPoint PointValues in every
     * non-empty leaf of the selected directories.
     * Called before fanning out to parallel tasks — avoids wasting threads when
     * the date field was indexed without range support.
     */
    private boolean hasPointValuesForField(final List<String> directories, final String fieldName) {
        // Returns true only when every non-empty leaf of every non-empty directory holds the field
        // (matched ignoring case) as one-dimension 8-byte points with values, and at least one
        // such leaf exists; a directory that cannot be read makes the result false.
        boolean anyPointValues = false;
        for (String dir : directories) {
            try {
                DirectoryReader reader = getCachedReader(dir);
                if (reader == null || reader.maxDoc() == 0) {
                    aggDiag("hasPointValuesForField skip empty/null dir=" + dir
                            + " | field=" + fieldName
                            + " | " + readerStats(reader));
                    continue;
                }
                for (LeafReaderContext leaf : reader.leaves()) {
                    LeafReader leafReader = leaf.reader();
                    if (leafReader.numDocs() == 0) continue;

                    boolean foundInLeaf = false;
                    for (FieldInfo fi : leafReader.getFieldInfos()) {
                        if (fi.name.equalsIgnoreCase(fieldName)) {
                            PointValues pv = leafReader.getPointValues(fi.name);
                            if (pv != null && pv.size() > 0
                                    && pv.getNumIndexDimensions() == 1
                                    && pv.getBytesPerDimension() == 8) {
                                foundInLeaf = true;
                                anyPointValues = true;
                            }
                            // The search stops at the first name that matches ignoring case, even
                            // if that field has no usable points, and the leaf then counts as
                            // missing the field.
                            break;
                        }
                    }
                    if (!foundInLeaf) {
                        aggDiag("hasPointValuesForField fallback: missing LongPoint in leaf"
                                + " | dir=" + dir
                                + " | leafOrd=" + leaf.ord
                                + " | field=" + fieldName);
                        return false;
                    }
                }
            } catch (Exception ex) {
                aggDiag("hasPointValuesForField fallback: unreadable dir=" + dir
                        + " | field=" + fieldName
                        + " | error=" + ex.getClass().getSimpleName() + ": " + ex.getMessage());
                return false;
            }
        }
        return anyPointValues;
    }

    /** Static helper: resolve actual field name case from an already-open reader. */
    private static String resolveActualFieldNameStatic(final DirectoryReader reader, final String fieldName) {
        // Returns the first spelling, across leaves, that matches the requested name ignoring
        // case. Example: "timestamp" requested and "Timestamp" stored returns "Timestamp". With no
        // match, or on any exception, the requested name is returned unchanged.
        try {
            for (LeafReaderContext leaf : reader.leaves()) {
                for (FieldInfo fi : leaf.reader().getFieldInfos()) {
                    if (fi.name.equalsIgnoreCase(fieldName)) return fi.name;
                }
            }
        } catch (Exception ignored) {}
        return fieldName;
    }

}
