/*
 * Turns log records, either LuceneRecord objects or maps of field names to values, into Lucene
 * documents and adds them to one current IndexWriter per indexer. That writer's folder sits under
 * the index type's "hot" folder and is named from the current second plus the indexer date.
 * getAppropriateWriter opens the writer lazily. Once the writer's document count passes a computed
 * limit, it hands the writer to a delayed IndexWriterCloser, which force-merges it, closes it and
 * starts faceting, and then opens a fresh writer. Per-writer states (committing, merging, to be
 * closed, closing) live in IndexWriterOperation entries guarded by scheduledCommitLock, and every
 * commit, merge and close path checks them before acting. Field objects, number formats and time
 * generators are kept per thread and reused across documents.
 */
package com.adventnet.logsearch.index.api;

import com.adventnet.logsearch.LogSearchException;
import com.adventnet.logsearch.facet.FacetScheduler;
import com.adventnet.logsearch.index.util.DBUtil;
import com.adventnet.logsearch.index.util.LuceneConstants;
import com.adventnet.logsearch.search.IndexReaderHandler;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Timestamp;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.lucene.codecs.lucene912.Lucene912Codec;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.FieldType;
import org.apache.lucene.document.LongPoint;
import org.apache.lucene.document.NumericDocValuesField;
import org.apache.lucene.document.StoredField;
import org.apache.lucene.document.TextField;
import org.apache.lucene.facet.FacetsConfig;
import org.apache.lucene.facet.sortedset.SortedSetDocValuesFacetField;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.index.LogDocMergePolicy;
import org.apache.lucene.search.Sort;
import org.apache.lucene.search.SortField;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;
import org.apache.lucene.store.Lock;
import org.apache.lucene.store.LockObtainFailedException;

/**
 * The instance is Runnable so that it can serve as its own JVM shutdown hook, which the
 * constructor registers; run() stops indexing, closes the current writer and shuts down the shared
 * closer executor.
 */
public class LogIndexer implements Runnable {

    /**
     * Recomputed from the sortedIndex system property (default "true") each time a writer config
     * is built; while true, indexed documents also get a TIME_SORT numeric doc-values field.
     */
    private boolean useSMP = false;
    private String indexType = "basic";
    /**
     * Property key that getIndexWriterConfig reads for the merge factor; it is protected so
     * subclasses can point it at their own key.
     */
    protected String mergeFactorKey = "mergeFactor_Basic";
    private static final Logger LOGGER = Logger.getLogger(LogIndexer.class.getName());

    private static final boolean INDEX_LIFECYCLE_TRACE_ENABLED = false;
    /**
     * Fixed 32 MB reference used only by lifecycle logging, which reports whether RAM use has
     * reached 32 MB independently of the configured buffer.
     */
    private static final double RAM_BUFFER_CHECK_MB = 32.0;
    private static final long BYTES_PER_MB = 1024L * 1024L;

    // Field configuration - loaded once, used for all record indexing
    // Uses volatile + double-checked locking (initFieldConfig can be called from multiple paths)
    private static volatile Map<String, FieldFactory> logtypeFieldFactories = null;
    /**
     * Union of every logtype's field configs; when two logtypes define the same field name, putAll
     * keeps the one from whichever logtype was iterated last.
     */
    private static volatile FieldFactory globalFieldFactory = null;
    private static final Object FIELD_FACTORY_LOCK = new Object();

    /**
     * Initialize field configuration from DB.
     * If loading fails, field config falls back to getFieldObject pattern.
     * Thread-safe via double-checked locking + volatile.
     */
    public static void initFieldConfig() {
        // Lock-free fast path; because the field is volatile, a map published by another thread is
        // seen here, and once it is non-null the config is never reloaded.
        if(logtypeFieldFactories != null) {
            return;
        }
        // The second check under the lock makes concurrent first callers load the DB config only
        // once.
        synchronized(FIELD_FACTORY_LOCK) {
            if(logtypeFieldFactories != null) {
                return;
            }
            try {
                Map<String, Map<String, FieldConfig>> byLogtype = null;
                // Only APM mode reads configurations from the DB; in any other case the map stays
                // null and control ends in the failure path below, leaving both factories null.
                if(LuceneConstants.isAPM) {
                    byLogtype = DBUtil.getFieldConfigurations();
                }
                Map<String, FieldFactory> factories = new HashMap<String, FieldFactory>();
                Map<String, FieldConfig> flatMap = new HashMap<String, FieldConfig>();
                // Each logtype gets its own factory, while flatMap merges all configs for the
                // global factory; a field name defined by several logtypes ends up with the config
                // put last.
                for(Map.Entry<String, Map<String, FieldConfig>> entry : byLogtype.entrySet()) {
                    factories.put(entry.getKey(), new FieldFactory(entry.getValue()));
                    flatMap.putAll(entry.getValue());
                }
                // Published only as unmodifiable maps, so readers on other threads cannot change
                // the shared config.
                logtypeFieldFactories = Collections.unmodifiableMap(factories);
                globalFieldFactory = new FieldFactory(Collections.unmodifiableMap(flatMap));
                LOGGER.log(Level.INFO, "FieldConfig loaded from DB, logtypes: {0}", new Object[]{logtypeFieldFactories.keySet()});
            } catch (Exception e) {
                // On failure logtypeFieldFactories stays null, so the next call tries the DB load
                // again instead of returning early.
                LOGGER.log(Level.SEVERE, "Failed to load field config from DB", e);
            }
        }
    }

    /**
     * Get FieldFactory for a given logtype. Falls back to global map if logtype not found.
     */
    private static FieldFactory getFieldFactoryForLogtype(String logtype) {
        // Before any successful load, or when a record carries no logtype, this returns
        // globalFieldFactory, which is null if loading never succeeded; indexRecord(Map) then
        // falls back to getFieldObject.
        if(logtypeFieldFactories == null || logtype == null) {
            return globalFieldFactory;
        }
        // The record's logtype is lower-cased before lookup, so "Apache" and "APACHE" both look up
        // the key "apache"; an unknown logtype gets the global factory.
        FieldFactory ff = logtypeFieldFactories.get(logtype.toLowerCase());
        if(ff != null) {
            return ff;
        }
        // Fallback to global
        return globalFieldFactory;
    }

    /**
     * Date string this indexer serves; the constructor parses it with the "dateExt" pattern, and
     * getNewWriter uses it in the key for the directory map.
     */
    private String indexerDate = null;
    /**
     * Set by the shutdown hook, or when the hook cannot be registered because shutdown is already
     * under way; indexRecord(Object) then drops every record.
     */
    private Boolean duringShutDown = false;
    /**
     * Used only by indexRow, where facetsConfig.build turns SortedSetDocValuesFacetField entries
     * into indexable doc-values fields before the document is added.
     */
    private FacetsConfig facetsConfig = new FacetsConfig();
    /**
     * Serialises opening and rolling over writers in getAppropriateWriter, so concurrent indexing
     * threads do not each open their own writer.
     */
    private final ReentrantLock newWriterLock = new ReentrantLock();
    /**
     * NumberFormat is not thread-safe, so each thread keeps its own instance that writes
     * millisecond times without grouping and padded to at least 13 digits.
     */
    private static ThreadLocal<NumberFormat> threadlocalNumberFormat = new ThreadLocal<NumberFormat>() {
        @Override
        protected synchronized NumberFormat initialValue() {
            return initNumberFormatObj();
        }
    };
    /**
     * Per-thread scratch map used by indexRecord(Map); it is cleared in a finally block after
     * every record.
     */
    private static ThreadLocal<Map> localMap = new ThreadLocal<Map>();
    /**
     * Per-thread cache of reusable Field objects keyed by name, with a numeric suffix for repeated
     * fields; a cached Field holds one value at a time, which is why each LOGTYPE value gets its
     * own suffixed key.
     */
    private ThreadLocal<HashMap<String, Field>> threadLocalFieldMap = new ThreadLocal<HashMap<String, Field>>() {
        @Override
        protected synchronized HashMap<String, Field> initialValue() {
            return initializeMultiTimeFields();
        }
    };
    /**
     * Writer that new documents go to; getNewWriter sets it and closeAllWriters or
     * closeWriterImmediately null it. Other methods read it without a lock and copy it into a
     * local variable first.
     */
    private IndexWriter currentWriter = null;
    /**
     * Per-thread TimeFieldsGenerator, re-initialised with each document's date in
     * setMultiTimeFields.
     */
    private static ThreadLocal<TimeFieldsGenerator> threadlocalTimeGenerator = new ThreadLocal<TimeFieldsGenerator>() {
        @Override
        protected synchronized TimeFieldsGenerator initialValue() {
            return new TimeFieldsGenerator();
        }
    };
    private final long indexDataTimeVal;//This is Index's origin time stamp value in seconds, used in the folder name

    /**
     * Per-writer IndexWriterOperation state, also kept for retired writers that are still being
     * committed, merged or closed; a close path removes the entry once it finishes.
     */
    private HashMap<IndexWriter, IndexWriterOperation> writerOperationMap = null;
    /**
     * Single thread, so merge-and-close tasks queued by doScheduledCommit run one at a time in
     * submission order.
     */
    private ExecutorService mergeExecutor = null;
    private volatile long lastWriteTime = System.currentTimeMillis();

    /**
     * Update the timestamp of the most recent write operation
     */
    private void touchLastWriteTime() {
        lastWriteTime = System.currentTimeMillis();
    }

    /**
     * Returns the timestamp (System.currentTimeMillis) of the most recent indexing operation.
     */
    public long getLastWriteTime() {
        return lastWriteTime;
    }

    /**
     * Returns true if the current writer has documents that have not yet been committed.
     */
    public boolean hasUncommittedChanges() {
        // Reads currentWriter once into a local so that a concurrent close nulling the field
        // cannot cause a null dereference here; a writer that throws, for example a closed one,
        // reports false.
        IndexWriter writer = currentWriter;
        if(writer == null) {
            return false;
        }
        try {
            return writer.hasUncommittedChanges();
        } catch (Exception e) {
            LOGGER.log(Level.FINE, "hasUncommittedChanges: writer unavailable - {0}", e.getMessage());
            return false;
        }
    }

    /**
     * Logs the current writer's document counts, RAM use and buffer fill under the caller's event
     * name, or a no-active-writer line when there is none.
     */
    public void logWriterLifecycleState(String event) {
        logWriterLifecycleState(event, currentWriter);
    }

    private void logWriterLifecycleState(String event, IndexWriter writer) {
        if(writer == null) {
            LOGGER.log(Level.INFO, "IndexWriter lifecycle event={0}, folder=NA, writerState=no-active-writer", event);
            return;
        }

        // Each metric starts at -1 (or false) and is read in its own try block, so one failing
        // read, such as on a closed writer, leaves only that value at -1 while the others are
        // still logged.
        String writerDir = getWriterDirectoryName(writer);
        int numDocs = -1;
        int numRamDocs = -1;
        long ramBytesUsed = -1;
        double configuredRamBufferMB = -1;
        boolean hasUncommittedChanges = false;
        // A near-real-time reader opened on the writer counts documents that have been added but
        // not yet committed; try-with-resources closes it again.
        try(DirectoryReader reader = DirectoryReader.open(writer)) {
            numDocs = reader.numDocs();
        } catch (Exception e) {
            LOGGER.log(Level.FINE, "Unable to read IndexWriter numDocs for event {0}, folder {1}: {2}", new Object[]{event, writerDir, e.getMessage()});
        }
        try {
            numRamDocs = writer.numRamDocs();
        } catch (Exception e) {
            LOGGER.log(Level.FINE, "Unable to read IndexWriter numRamDocs for event {0}, folder {1}: {2}", new Object[]{event, writerDir, e.getMessage()});
        }
        try {
            ramBytesUsed = writer.ramBytesUsed();
        } catch (Exception e) {
            LOGGER.log(Level.FINE, "Unable to read IndexWriter RAM usage for event {0}, folder {1}: {2}", new Object[]{event, writerDir, e.getMessage()});
        }
        try {
            configuredRamBufferMB = writer.getConfig().getRAMBufferSizeMB();
        } catch (Exception e) {
            LOGGER.log(Level.FINE, "Unable to read IndexWriter RAM buffer config for event {0}, folder {1}: {2}", new Object[]{event, writerDir, e.getMessage()});
        }
        try {
            hasUncommittedChanges = writer.hasUncommittedChanges();
        } catch (Exception e) {
            LOGGER.log(Level.FINE, "Unable to read IndexWriter uncommitted state for event {0}, folder {1}: {2}", new Object[]{event, writerDir, e.getMessage()});
        }

        // Example: 50,331,648 bytes / 1,048,576 gives "48.00"; Locale.US keeps the decimal
        // separator a dot whatever the default locale is.
        String ramMBUsed = ramBytesUsed >= 0 ? String.format(Locale.US, "%.2f", (double)ramBytesUsed / BYTES_PER_MB) : "unknown";
        String configuredRAMBufferMBText = configuredRamBufferMB >= 0 ? String.format(Locale.US, "%.2f", configuredRamBufferMB) : "disabled/unknown";
        String configuredBufferFilled = getBufferFilledStatus(ramBytesUsed, configuredRamBufferMB);
        String thirtyTwoMBFilled = getBufferFilledStatus(ramBytesUsed, RAM_BUFFER_CHECK_MB);

        LOGGER.log(Level.INFO, "IndexWriter lifecycle event={0}, folder={1}, numDocs={2}, numRamDocs={3}, ramBytesUsed={4}, ramMBUsed={5}, configuredRAMBufferMB={6}, configuredBufferFilled={7}, 32MBFilled={8}, hasUncommittedChanges={9}",
                   new Object[]{event, writerDir, numDocs, numRamDocs, ramBytesUsed, ramMBUsed, configuredRAMBufferMBText, configuredBufferFilled, thirtyTwoMBFilled, hasUncommittedChanges});
    }

    /**
     * Returns the absolute folder path for file-system directories, the directory's toString for
     * other kinds, and "unknown" if the writer throws, for instance after close.
     */
    private static String getWriterDirectoryName(IndexWriter writer) {
        try {
            Directory directory = writer.getDirectory();
            if(directory instanceof FSDirectory) {
                return ((FSDirectory)directory).getDirectory().toAbsolutePath().toString();
            }
            return String.valueOf(directory);
        } catch (Exception e) {
            return "unknown";
        }
    }

    /**
     * Example: 41,943,040 bytes used against a 32 MB buffer (33,554,432 bytes) gives "true". A
     * negative RAM figure or buffer size, such as Lucene's -1 for a disabled auto flush, yields a
     * text marker instead of a boolean.
     */
    private static String getBufferFilledStatus(long ramBytesUsed, double bufferSizeMB) {
        if(ramBytesUsed < 0) {
            return "unknown";
        }
        if(bufferSizeMB < 0) {
            return "disabled/unknown";
        }
        long bufferBytes = (long)(bufferSizeMB * BYTES_PER_MB);
        return String.valueOf(ramBytesUsed >= bufferBytes);
    }

    /**
     * Parses indexerDate with the thread's "dateExt" pattern to get the index origin in seconds,
     * which becomes the suffix of every folder this indexer creates. It then creates the
     * writer-state map and the single-thread merge executor, and registers the instance as a
     * shutdown hook.
     */
    public LogIndexer(String indexType, String indexerDate) {
        this.indexType = indexType;
        this.indexerDate = indexerDate;
        Timestamp tst = null;
        try {
            tst = new Timestamp(LogIndexingAPI.getInstance().getThreadLocalPatternMap().get("dateExt").parse(indexerDate).getTime());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Milliseconds are truncated to seconds; for example, 1,700,000,000,123 ms becomes
        // 1,700,000,000.
        indexDataTimeVal = tst.getTime() / 1000;
        // Initialize the WriterOperationMap
        writerOperationMap = new HashMap<IndexWriter, IndexWriterOperation>(4);
        mergeExecutor = Executors.newFixedThreadPool(1);
        addShutdownHook();
    }

    public LogIndexer(String indexerDate) {
        this("basic", indexerDate);
    }

    /**
     * Example: 1700000000123 is formatted as "1700000000123" and 5 as "0000000000005", so for
     * non-negative times of up to 13 digits the string order of TIME values matches their numeric
     * order.
     */
    private static NumberFormat initNumberFormatObj() {
        NumberFormat numFormat = NumberFormat.getNumberInstance();
        numFormat.setGroupingUsed(false);
        numFormat.setMinimumIntegerDigits(13);
        return numFormat;
    }

    /**
     * The JVM throws IllegalStateException when a hook is added during shutdown; the indexer then
     * marks itself as shutting down so that it indexes nothing.
     */
    private void addShutdownHook() {
        try {
            Runtime.getRuntime().addShutdownHook(new Thread(this));

        } catch (java.lang.IllegalStateException ex) {
            LOGGER.log(Level.FINER, "Caught an Illegal State exception, ignoring it");
            duringShutDown = true;
        }
    }

    /**
     * Runs on the shutdown-hook thread. It sets the shutdown flag first so that
     * indexRecord(Object) stops accepting records, removes this indexer from the API's map, and
     * then closes the current writer.
     */
    public void run() {
        LOGGER.log(Level.INFO, "LogIndexer's shutdown hook called");
        duringShutDown = true;
        LogIndexingAPI.getInstance().removeFromIndexerMap(getIndexType(), indexerDate);
        try {
            if (currentWriter != null) {
                currentWriter.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The executor is static and shared by every indexer, so once one hook shuts it down,
        // closeWriter returns without scheduling anything for any instance.
        executor.shutdown();
    }

    public boolean isCurrentIndex(String fileName) {
        // A folder that IndexReaderHandler reports as still merging counts as current even when it
        // is no longer the writer's folder.
        if (IndexReaderHandler.getInstance().isStillMerging(fileName)) {
            return true;
        }
        IndexWriter writer = currentWriter;
        if (writer == null) {
            return false;
        }
        try {
            // Both paths are made absolute and normalized, so "idx/./hot/x" and "idx/hot/x"
            // compare equal; a non-file directory makes the cast throw, and the method returns
            // false.
            Path writerDirPath = ((FSDirectory)writer.getDirectory()).getDirectory().toAbsolutePath().normalize();
            Path requestedPath = Paths.get(fileName).toAbsolutePath().normalize();
            return writerDirPath.equals(requestedPath);
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Returns the live writer for near-real-time readers; the result may be null between a close
     * and the next record.
     */
    public IndexWriter getNRTWriter() {
        return currentWriter;
    }

    private IndexWriterConfig getIndexWriterConfig() {
        // Re-reads the system property each time a writer is created, so useSMP follows the writer
        // opened most recently.
        useSMP = "true".equals(System.getProperty("sortedIndex", "true"));
        return getIndexWriterConfig(useSMP, mergeFactorKey);
    }

    /**
     * Builds an IndexWriterConfig with the same settings indexers use. Exposed for consumers that
     * need matching configuration. For proper SS/SMP parity with
     * production indexers, callers should compute {@code useSortedMergePolicy} the same way
     * ({@code "true".equals(System.getProperty("sortedIndex", "true"))}).
     */
    public static IndexWriterConfig getIndexWriterConfig(boolean useSortedMergePolicy, String mergeFactorKey) {
        // Every writer uses the shared analyzer and the Lucene912 codec; the settings below vary
        // with APM mode and the sorted-merge flag.
        IndexWriterConfig indexWriterConfig = new IndexWriterConfig(LogIndexingAPI.getInstance().getAnalyzer());
        indexWriterConfig.setCodec(new Lucene912Codec());
        // APM mode takes the RAM buffer from the app-log config properties and uses 32 MB when the
        // value is absent or empty; other modes use a fixed 256 MB buffer.
        if(LuceneConstants.isAPM) {
            // Get the value from config
            double apmRAMBufferSize = 32.0; // default

            try {
                // ramBufferSizeMB must be a number
                String ramBufferStr = DBUtil.getApplogConfigurations().getProperty("ramBufferSizeMB");
                // A value such as "48" gives a 48 MB buffer; a non-numeric value lands in the
                // catch below and leaves apmRAMBufferSize at 32.0.
                if(ramBufferStr != null && !ramBufferStr.isEmpty()) {
                    apmRAMBufferSize = Double.parseDouble(ramBufferStr);
                }
            } catch (NumberFormatException e) {
                LOGGER.log(Level.WARNING, "Invalid ramBufferSizeMB value in applogConfigProperties, using default: 24.0 MB");
            }

            indexWriterConfig.setRAMBufferSizeMB(apmRAMBufferSize);
        } else {
            indexWriterConfig.setRAMBufferSizeMB(256.0);
        }
        LogDocMergePolicy policy = new LogDocMergePolicy();
        // The merge-factor property must exist and hold an integer, or parseInt throws;
        // getNewWriter catches that, and no writer is opened for the record.
        int mergeFactor = Integer.parseInt(LogIndexingAPI.getInstance().getProperties().getProperty(mergeFactorKey));
        // With sorted merging, the LogDocMergePolicy is wrapped in ExtendedSortMergePolicy and its
        // factor is doubled; for example, 10 becomes 20.
        if (useSortedMergePolicy) {
            final Sort sort = new Sort(new SortField("TIME_SORT", SortField.Type.STRING));
            indexWriterConfig.setMergePolicy(new ExtendedSortMergePolicy(policy));
            mergeFactor = mergeFactor * 2;
        } else {
            indexWriterConfig.setMergePolicy(policy);
        }
        // APM mode overrides whatever was computed above, so its merge factor is always 5.
        if(LuceneConstants.isAPM) {
            mergeFactor = 5;
        }
        policy.setMergeFactor(mergeFactor);
        // A ratio of 1.0 lets merged segments use the compound-file format however large they are
        // relative to the index.
        policy.setNoCFSRatio(1.0);
        // CREATE_OR_APPEND opens an existing index in a reused folder without wiping it, and
        // creates one in a new folder.
        indexWriterConfig.setOpenMode(IndexWriterConfig.OpenMode.CREATE_OR_APPEND);
        return indexWriterConfig;
    }

    protected String getIndexerDate() {
        return indexerDate;
    }

    protected int getMaxFieldLength() {
        return 10000;
    }

    /**
     * Picks, and if needed rolls over, the writer, adds the record and updates lastWriteTime.
     * Every exception is printed and swallowed here, so callers never receive a
     * LogSearchException, and a null writer drops the record silently.
     */
    public void indexRecord(LuceneRecord record, String tsVal) throws LogSearchException {

        try {
            IndexWriter writer = getAppropriateWriter(tsVal);
            if (writer != null) {
                indexRow(record, writer,tsVal);
                touchLastWriteTime();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private static void printDirListing(String tag, String dirPath) {
    }

    /**
     * The lock file on disk can outlive its writer, so after checking for it the method tries to
     * obtain Lucene's write.lock itself and releases it at once. Outcomes: no file gives false; a
     * file with an obtainable lock gives false; a file whose lock cannot be obtained gives true.
     */
    private static boolean isWriteLocked(String dirPath) {
        File lockFile = new File(dirPath, "write.lock");
        boolean locked = lockFile.exists();
        if (locked) {
            LOGGER.log(Level.INFO, "write.lock file exists in {0} - directory is still held by an active IndexWriter", dirPath);
        }
        try (Directory directory = FSDirectory.open(Paths.get(dirPath)); Lock lock = directory.obtainLock("write.lock")) {
            LOGGER.log(Level.INFO, "WRITE LOCK IS AVAILABLE for {0}", dirPath);
            locked = false;
        } catch (IOException e) {
            LOGGER.log(Level.SEVERE, "WRITE LOCK IS STILL HELD for " + dirPath, e);
        }
        return locked;
    }

    /**
     * Resolves the folder for this indexer's key: it reuses the registered folder if its lock is
     * free or frees up within 60 s, and otherwise creates a new timestamped folder. It then opens
     * a writer there and makes it current.
     */
    private IndexWriter getNewWriter() {

        String myIndexType = getIndexType();

        // 1. Construct the String key required by getIndexDir()
        String apmLogTypeForThisWriter = null;
        String indexerKey;

        if (LuceneConstants.isAPM) {
            apmLogTypeForThisWriter = LogIndexingAPI.getInstance().getApmLogType();
            // Key format: "indexType#apmLogType#indexerDate"
            indexerKey = myIndexType + "#" + apmLogTypeForThisWriter + "#" + indexerDate;
        } else {
            // Key format: "indexType#indexerDate"
            indexerKey = myIndexType + "#" + indexerDate;
        }

        String indDir;
        // 2. Attempt to retrieve the existing directory using the key.
        String existingIndDir = LogIndexingAPI.getInstance().getIndexDir(indexerKey);

        // --- Start Directory Locking Check & Reuse Logic ---
        if (existingIndDir != null && !isWriteLocked(existingIndDir)) {
            // Existing directory found and is safe to reuse.
            indDir = existingIndDir;
        } else if (existingIndDir != null && isWriteLocked(existingIndDir)) {
            // Wait up to 60s for the lock to be released, unless the current writer holds it
            long waitStart = System.currentTimeMillis();
            long maxWaitMs = 60000;
            // A folder that belongs to the current writer or is still merging is not waited on.
            // Otherwise the loop sleeps 500 ms between probes for at most 60 s, about 120 rounds.
            while (!isCurrentIndex(existingIndDir) && isWriteLocked(existingIndDir)) {
                long elapsed = System.currentTimeMillis() - waitStart;
                if (elapsed >= maxWaitMs) {
                    break;
                }
                try {
                    Thread.sleep(500);
                } catch (InterruptedException ie) {
                    // Restores the interrupt flag so that callers higher up still see the
                    // interruption after the wait is cut short.
                    Thread.currentThread().interrupt();
                    break;
                }
            }
            // A final probe decides between reusing the folder and creating a new one, whichever
            // way the wait ended.
            if (!isWriteLocked(existingIndDir)) {
                // Lock released — safe to reuse this directory. No new dir, no putIndexDir.
                indDir = existingIndDir;
            } else {
                // Lock still held after 60s. Create a new directory;
                // putIndexDir() overwrites the old entry for indexerKey.
                long currTime = System.currentTimeMillis() / 1000;
                // Example: at second 1,700,000,000 with indexDataTimeVal 1,699,920,000, the folder
                // is baseDir/hot/1700000000_1699920000; a "correl" index adds 11 s, giving
                // 1700000011_1699920000.
                if (myIndexType.equals("correl")) {
                    currTime = currTime + 11;
                }

                String fileName = currTime + "_" + indexDataTimeVal;
                String baseDir = LogIndexingAPI.getInstance().getBaseIndexDirName(myIndexType);
                indDir = baseDir + File.separator + "hot" + File.separator + fileName;
                // Replaces the key's previous entry, so later lookups for this indexer find the
                // new folder.
                LogIndexingAPI.getInstance().putIndexDir(indexerKey, indDir);
            }
        } else {
            // Scenario: No existing directory
            long currTime = System.currentTimeMillis();
            currTime = currTime / 1000;
            if (myIndexType.equals("correl")) {
                currTime = currTime + 11;
            }
            // Same naming as the timed-out branch, for example "1700000000_1699920000" under the
            // hot folder.
            String fileName = currTime + "_" + indexDataTimeVal;
            String baseDir = LogIndexingAPI.getInstance().getBaseIndexDirName(myIndexType);
            indDir = baseDir + File.separator + "hot" + File.separator + fileName;

            // Save the new directory with the key for future lookups.
            LogIndexingAPI.getInstance().putIndexDir(indexerKey, indDir);
        }
        // --- End Directory Locking Check & Reuse Logic ---


        File subDir = new File(indDir);
        // If the folder cannot be created, opening the writer below fails and the failure is
        // logged.
        if (!subDir.exists()) {
            subDir.mkdirs();
        }

        IndexWriter writer = null;
        // When opening fails, currentWriter becomes null, so the next record tries to open a
        // writer again.
        try {
            LOGGER.log(Level.INFO, "Creating new IndexWriter for dir: {0}", indDir);
            writer = new IndexWriter(FSDirectory.open(Paths.get(indDir)), getIndexWriterConfig());
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception in creating new IndexWriter for dir: {0} , Exception: {1}", new Object[]{indDir, e.getMessage()});
            e.printStackTrace();
        }
        // Overwrites currentWriter without checking the old value; callers hold newWriterLock and
        // have already handed the previous writer to a close path.
        currentWriter = writer;
        return currentWriter;
    }

    /**
     * Opens the first writer with a double-checked lock. It rolls the writer over once the in-RAM
     * document count exceeds maxDocLimit and the reader-based total reaches an estimate sized to
     * about 1 GiB on disk, and it returns whatever writer is current afterwards.
     */
    protected IndexWriter getAppropriateWriter(String currentLRTime) {
        // First take a local copy to reduce the contention
        IndexWriter writer = currentWriter;
        try {
            // Checked again under newWriterLock because another thread may have opened a writer
            // while this one waited.
            if (writer == null) {
                newWriterLock.lock();
                try {
                    if ((writer = currentWriter) == null) {
                        writer = getNewWriter();
                    }
                } finally {
                    newWriterLock.unlock();
                }
            } else  if (writer.numRamDocs() > getMaxDocLimit()) {
                    newWriterLock.lock();
                    try {
                        // Re-read under the lock, since another thread may already have rolled the
                        // writer over.
                        writer = currentWriter;
                        int writerMaxDoc;
                        // maxDoc from a near-real-time reader includes committed, buffered and
                        // deleted documents, so it measures the whole index.
                        try (DirectoryReader reader = DirectoryReader.open(writer)) {
                            writerMaxDoc = reader.maxDoc();
                        }

                        if (writerMaxDoc > getMaxDocLimit()) {
                            boolean isClosing = false;
                            // Creates a state entry if none exists, so opr is non-null below.
                            IndexWriterOperation opr = getWriterOperation(currentWriter, true);
					        //If current Writer is getting closed then we just ignore and return current writer
                            synchronized (scheduledCommitLock) {
                                // A writer already marked or being closed is left alone and keeps
                                // taking documents until its close runs.
                                isClosing = opr != null && (opr.isClosing() || opr.isTobeClosed());
                            }
                            if (!isClosing) {
                                //For first time we compute the ApproximateMaxDoc
                                if (opr.getComputedMaxDoc() == 0) {
                                    long currentSizeInBytes = getIndexSizeInBytes(currentWriter);
                                    long computedMaxDoc = writerMaxDoc;
                                    if (currentSizeInBytes > 0 && currentSizeInBytes < (1024 * 1024 * 1024) && currentSizeInBytes > 0) {
                                        computedMaxDoc = (1024L * 1024 * 1024) * computedMaxDoc / currentSizeInBytes;
                                    }
                                    opr.setComputedMaxDoc(Math.min(computedMaxDoc, 12000000));
                                }
                                // Marks the writer as to be closed, so that a commit already in
                                // progress on it closes it afterwards. The closer is scheduled 60
                                // s later with the near-real-time reader kept registered, and
                                // getNewWriter then replaces currentWriter.
                                if (writerMaxDoc >= opr.getComputedMaxDoc()) {
                                    writer = currentWriter;
                                    synchronized (scheduledCommitLock) {
                                        opr = getWriterOperation(currentWriter, true);
                                        opr.setToBeClosed(true);
                                    }
                                    closeWriter(writer, 60, true);
                                    getNewWriter();
                                }
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    } finally {
                        // Even if the rollover threw part way, the caller gets whichever writer is
                        // current now.
                        writer = currentWriter;
                        newWriterLock.unlock();
                    }
                }

            }
        catch(Exception e){
            LOGGER.log(Level.SEVERE,"Exception in getting appropriate writer ",e);
        }
        return writer;
    }

    /**
     * The property is in thousands, so "500" gives 500,000. A missing or non-numeric value throws,
     * and getAppropriateWriter catches it and returns the writer it already has.
     */
    protected long getMaxDocLimit() {
        return Long.parseLong(LogIndexingAPI.getInstance().getProperties().getProperty("maxDocLimit_Basic")) * 1000L;
    }

    protected String getIndexType() {
        return indexType;
    }

    /**
     * Builds a document from a LuceneRecord. Every relational column except TIME becomes a
     * lower-cased stored text field, and timestamps become second-truncated millisecond strings.
     * Selected columns also become facets. Then come TIME from tsVal, the derived time fields, the
     * raw log pointer, the non-DB values and the log types, and facetsConfig.build converts the
     * facets before the document is added.
     */
    private void indexRow(LuceneRecord record, IndexWriter writer, String tsVal) throws LogSearchException {
        final LogIndexingAPI indexingAPI = LogIndexingAPI.getInstance();
        Document doc = new Document();
        LuceneData logRecord = record.getRelationalData();
        List fieldNames = logRecord.getFieldNames();
        String srcValue = null; //Source Information
        String srcNameValue = null; //Source Name Information
        String dstValue = null; //Destination Information
        String dstNameValue = null; //Destination Name Information

        for (int i = 0; i < fieldNames.size(); i++) {
            String colName = (String) fieldNames.get(i);
            if (!"TIME".equals(colName)) {
                Object val = logRecord.get(colName);
                // A null column value is indexed as the literal string "null".
                if(val == null)
                    val = "null";
                if(val instanceof Timestamp){
                    // Example: 1,700,000,000,789 ms is stored as "1700000000000".
                    long value = ((Timestamp) val).getTime()/1000*1000;	//To ignore the milliseconds
                    String valStr = Long.toString(value);
                    // Timestamp columns reuse the thread's cached Field, are not lower-cased and
                    // get no separate text field.
                    Field fieldObject = getFieldObject(colName);
                    fieldObject.setStringValue(valStr);
                    doc.add(fieldObject);
                }
                else {
                    String value = val.toString();
                    // These four values are kept for the SRCNAME/DSTNAME facet decision after the
                    // loop.
                    if(colName.equals("SRC")){
                        srcValue = value.toLowerCase();
                    }
                    else if(colName.equals("SRCNAME")){
                        srcNameValue = value.toLowerCase();
                    }
                    else if(colName.equals("DST")){
                        dstValue = value.toLowerCase();
                    }
                    else if(colName.equals("DSTNAME")){
                        dstNameValue = value.toLowerCase();
                    }
                    // facet fields
                    if (colName.equals("SRC_ID") || colName.equals("DST_ID") || colName.equals("RULE") || colName.equals("LOGTYPE") || colName.equals("RESOURCE")) {
                        SortedSetDocValuesFacetField sortFieldObject = new SortedSetDocValuesFacetField(colName,
                                new String[]{value.toLowerCase()});
                        doc.add(sortFieldObject);
                    }                    
                    if (colName.equals("STARTTIME")) {
                        // STARTTIME must hold a long; anything else throws NumberFormatException,
                        // which ends in indexRecord's catch and drops the record. The value is
                        // stored and indexed as a LongPoint under "timestamp".
                        long time = Long.valueOf(value);
                        doc.add(new LongPoint("timestamp", new long[]{time}));
                        doc.add(new StoredField("timestamp", time));
                        facetsConfig.setMultiValued(colName, true);
                    }
                    // Every non-timestamp column, including facet and STARTTIME columns, is also
                    // added under its own name as a lower-cased, stored TextField.
                    doc.add(new TextField(colName, value.toLowerCase(), Field.Store.YES));
                }
            }
        }
        /*
         * These conditions deal with log sources like Active Directory, wherein the Source Ip and Source Name can differ (or) can be same.
         * They get added as facet only if source name and source ip are different.
         */
        if(srcNameValue != null && !srcNameValue.isBlank() && !srcNameValue.equals(srcValue)){
            doc.add(new SortedSetDocValuesFacetField("SRCNAME", new String[]{srcNameValue}));
        }
        if(dstNameValue != null && !dstNameValue.isBlank() && !dstNameValue.equals(dstValue)){
            doc.add(new SortedSetDocValuesFacetField("DSTNAME", new String[]{dstNameValue}));
        }
        Date dateObj = null;
        try {
            // TIME comes from tsVal parsed with the thread's "dateTime" pattern, not from the
            // record's columns, and an unparseable value falls back to the current time.
            dateObj = indexingAPI.getThreadLocalPatternMap().get("dateTime").parse(tsVal);
        } catch (Exception exp) {
            LOGGER.log(Level.SEVERE, "Exception in parsing time field ", exp);
            dateObj = new Date(); //Fall back to the current time
        }
        // TIME is stored as a 13-digit zero-padded millisecond string, so string ranges and
        // sorting on it follow chronological order.
        Field timeFieldObject = getFieldObject("TIME", -1, LuceneConstants.FieldTypes.INDEXED_STORED);
        String timeInStr = getFormatedTime(dateObj.getTime());
        timeFieldObject.setStringValue(timeInStr);
        doc.add(timeFieldObject);
        // useSMP reflects the sortedIndex setting read when the most recent writer was configured.
        if(useSMP) {
            doc.add(new NumericDocValuesField("TIME_SORT", Long.valueOf(timeInStr)));
        }
        setMultiTimeFields(doc, dateObj);
        Field fieldObject = null;
        //RawLogPointer support
        try {
            Object rawLogPointerVal = null;
            rawLogPointerVal = (record != null) ? record.getRawLogPointer(): null;

            // The pointer is added with the STORED_ONLY field type, and a failure here drops only
            // the PATH_ID field, not the record.
            if (rawLogPointerVal != null) {
                fieldObject = getFieldObject("PATH_ID", -1, LuceneConstants.FieldTypes.STORED_ONLY);
                fieldObject.setStringValue(rawLogPointerVal.toString());
                doc.add(fieldObject);
            }
        } catch (Exception rawLogPointerEx) {
            LOGGER.log(Level.WARNING, "Exception while adding RawLogPointer(PATH_ID) field, skipping this field for the record",rawLogPointerEx);
        }

        //Add fields present in hashtable like severity, MSG etc.,
        Hashtable nonDBvalues = record.getNonDBHash();
        // Every entry becomes a lower-cased stored TextField; SERVICE, SRC_ID and DST_ID
        // additionally become facets.
        Iterator nonDBItr = nonDBvalues.entrySet().iterator();
        while (nonDBItr.hasNext()) {
            Map.Entry e = (Map.Entry) nonDBItr.next();
            String fieldName = e.getKey().toString();
            String value = e.getValue().toString();
            doc.add(new TextField(fieldName, value.toLowerCase(), Field.Store.YES));
            // checking allowed fields
            if (fieldName.equals("SERVICE") || fieldName.equals("SRC_ID") || fieldName.equals("DST_ID")) {
                SortedSetDocValuesFacetField sortFieldObject = new SortedSetDocValuesFacetField(fieldName,
                        new String[]{value.toLowerCase()});
                doc.add(sortFieldObject);
            }
        }

        List logTypes = record.getLogFormat();
        // Each log type gets its own cached Field, under keys "LOGTYPE0", "LOGTYPE1" and so on,
        // all named LOGTYPE. A record with several log types therefore gets a multi-valued LOGTYPE
        // field instead of overwriting one cached Field; these values are not lower-cased.
        int count = 0;
        for (Object lType : logTypes) {
            fieldObject = getFieldObject("LOGTYPE", count++, LuceneConstants.FieldTypes.INDEXED_STORED);
            fieldObject.setStringValue(lType.toString());
            doc.add(fieldObject);
        }
        try {
            // A failure to add the document is printed and the record is lost; the method does not
            // throw for it.
            writer.addDocument(facetsConfig.build(doc));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Entry point for both record shapes. Records that arrive after shutdown has begun are dropped
     * with only a FINER log, and arguments that are neither a LuceneRecord nor a Map are ignored.
     */
    public void indexRecord(Object record, String logTimeInString) throws LogSearchException {
        if (duringShutDown) {
            LOGGER.log(Level.FINER, "Product shutting down, this log is not indexed");
            return;
        }
        if (record instanceof LuceneRecord) {
            indexRecord((LuceneRecord) record, logTimeInString);
        } else if ((record instanceof Map)) {
            final LogIndexingAPI indexingAPI = LogIndexingAPI.getInstance();
            final Map origMap = (Map) record;
            // The caller's entries are copied into a per-thread scratch map, so TIME can be
            // removed from the copy without touching the caller's map.
            Map map = localMap.get();
            if (map == null) {
                map = new HashMap();
                localMap.set(map);
            }
            map.putAll(origMap);
            // An explicit time string overrides any TIME entry in the record.
            if (logTimeInString != null) {
                map.put("TIME", logTimeInString);
            }
            LOGGER.log(Level.FINER, "Given Map data is {0}", map);
            String tsVal = (String) map.remove("TIME");
            Date dateObj;
            try {
                // JDBC timestamp format (yyyy-[m]m-[d]d hh:mm:ss[.f...]) is tried first, then the
                // configured dateTime pattern, and finally the current time.
                Timestamp ts = Timestamp.valueOf(tsVal);
                dateObj = new Date(ts.getTime());
            } catch (Exception e) {
                // Not in JDBC timestamp format; try the configured pattern
                LOGGER.log(Level.FINE, "indexRecord(Map): Timestamp.valueOf(''{0}'') failed, falling back to pattern parse: {1}", new Object[]{tsVal, e.getMessage()});
                try {
                    dateObj = indexingAPI.getThreadLocalPatternMap().get("dateTime").parse(tsVal);
                } catch (ParseException pe) {
                    // Neither Timestamp.valueOf nor the configured pattern could parse tsVal. Rather than bailing
                    // and dropping the record (and any other fields present), fall back to current time and process.
                    LOGGER.log(Level.WARNING, "indexRecord(Map): Cannot parse TIME value ''{0}'' with any known format, using current time as fallback", tsVal);
                    dateObj = new Date(System.currentTimeMillis());
                }
            }

            try {
                IndexWriter writer = getAppropriateWriter(tsVal);
                if (writer != null) {
                    // Prepare Document
                    String uuidVal = UniqueIdGenerator.getInstance().getNextId();
                    origMap.put("UUID", uuidVal);
                    Document doc = new Document();

                    // Add Time field
                    Field timeFieldObject = getFieldObject("TIME", -1,
                            LuceneConstants.FieldTypes.INDEXED_STORED);
                    String timeInStr = getFormatedTime(dateObj.getTime());
                    timeFieldObject.setStringValue(timeInStr);
                    doc.add(timeFieldObject);
                    // Unlike indexRow, this path also indexes TIME_SORT as a LongPoint, so numeric
                    // range queries on it work for map records.
                    if(useSMP) {
                        long timeSortVal = Long.parseLong(timeInStr);
                        doc.add(new NumericDocValuesField("TIME_SORT", timeSortVal));
                        doc.add(new LongPoint("TIME_SORT", timeSortVal));
                    }

                    // Add minute/hour/day/month/weekday/week-of-month time fields
                    setMultiTimeFields(doc, dateObj);

                    // Determine logtype for field config lookup
                    String recordLogtype = null;
                    // Only the lower-case key "logtype" in the caller's map selects a field
                    // factory.
                    Object logtypeVal = origMap.get("logtype");
                    if(logtypeVal != null) {
                        recordLogtype = logtypeVal.toString();
                    }
                    FieldFactory fieldFactory = getFieldFactoryForLogtype(recordLogtype);

                    // Add parsed fields and original log
                    int fieldsAdded = 0;
                    int fieldsFailed = 0;
                    Iterator itr = map.entrySet().iterator();
                    while (itr.hasNext()) {
                        Map.Entry entry = (Map.Entry) itr.next();
                        String key = entry.getKey().toString();
                        // Values are trimmed, and empty strings and a lone "-" are skipped: "  - "
                        // is skipped, while "--" is indexed.
                        String value = entry.getValue() == null ? "" : entry.getValue().toString().trim();

                        //Add only if its value isn't empty and not represented by '-' character
                        if(!value.isEmpty() && !(value.length() == 1 && value.charAt(0) == '-')) {
                            // Per-field isolation: if a single field fails, we skip ONLY that field
                            // and record the error count, so the other fields in the same record
                            // are still indexed.
                            try {
                                // With a factory, the DB config decides how each field name is
                                // indexed; without one, each field comes from the thread's cache,
                                // where new names are created as ANALYZED_STORED.
                                if(fieldFactory != null) {
                                    // Use FieldFactory to create fields per the loaded field config
                                    fieldFactory.addField(doc, key, value);
                                } else {
                                    // Fallback: use existing getFieldObject pattern
                                    Field fieldObject = getFieldObject(key);
                                    fieldObject.setStringValue(value);
                                    doc.add(fieldObject);
                                }
                                fieldsAdded++;
                            } catch (Exception fieldEx) {
                                fieldsFailed++;
                                LOGGER.log(Level.WARNING, "indexRecord(Map): failed to add field ''{0}'' (value=''{1}'') to doc for logtype ''{2}'' - skipping this field only. Cause: {3}", new Object[]{key, value, recordLogtype, fieldEx});
                            }
                        }
                    }
                    // Diagnostic: log how many fields landed on this doc.
                    LOGGER.log(Level.FINE, "indexRecord(Map): logtype={0} fieldsAdded={1} fieldsFailed={2} totalFieldsInMap={3}", new Object[]{recordLogtype, fieldsAdded, fieldsFailed, map.size()});
                    Field uuidFieldObject = getFieldObject("UUID", -1,
                            LuceneConstants.FieldTypes.INDEXED_STORED);
                    uuidFieldObject.setStringValue(uuidVal);
                    doc.add(uuidFieldObject);
                    // The document is added without going through facetsConfig.build, unlike
                    // indexRow.
                    writer.addDocument(doc);
                    touchLastWriteTime();
                    LOGGER.log(Level.FINE, "indexRecord(Map): doc added successfully - logtype={0} uuid={1} writerDir={2} numRamDocs={3}", new Object[]{recordLogtype, uuidVal, writer.getDirectory(), writer.numRamDocs()});
                }
            } catch (Exception e) {
                // Writer-level failure (IO, closed writer, etc.): the whole record is lost.
                // Field-level errors are handled per field above.
                LOGGER.log(Level.SEVERE, "indexRecord(Map): FAILED to index record - document was NOT added to writer (this is why segment files may be missing/empty). tsVal=" + tsVal + " record=" + origMap, e);
            } finally {
                // Clearing in the finally block stops the per-thread map from carrying fields into
                // the next record, including after a failure.
                map.clear();
            }
        }
    }

    /**
     * Fills six cached fields (minute, hour, day, month, day of week, week of month) from the
     * thread's TimeFieldsGenerator after re-initialising it with the document date. The values
     * overwrite those of the previous document built on this thread.
     */
    private void setMultiTimeFields(Document doc, Date dateObj) {
        TimeFieldsGenerator timeGr = threadlocalTimeGenerator.get();
        timeGr.init(dateObj);
        Field minuteField = getFieldObject("MI_TIME");
        Field hourField = getFieldObject("H_TIME");
        Field dateField = getFieldObject("D_TIME");
        Field monthField = getFieldObject("MON_TIME");
        Field dowField = getFieldObject("E_TIME");
        Field womField = getFieldObject("WM_TIME");

        minuteField.setStringValue(timeGr.getTimeUptoMinutes());
        hourField.setStringValue(timeGr.getTimeUptoHours());
        dateField.setStringValue(timeGr.getTimeUptoDays());
        monthField.setStringValue(timeGr.getTimeUptoMonths());
        dowField.setStringValue(timeGr.getTimeUptoDayOfWeek());
        womField.setStringValue(timeGr.getTimeUptoWeekOfMonth());
        doc.add(minuteField);
        doc.add(hourField);
        doc.add(dateField);
        doc.add(monthField);
        doc.add(dowField);
        doc.add(womField);
    }

    protected String getFormatedTime(long time) {
        // Example: 1,700,000,000,000 ms becomes "1700000000000", and 86,400,000 becomes
        // "0000086400000".
        return threadlocalNumberFormat.get().format(time);
    }

    /**
     * Guards the flags inside each IndexWriterOperation; code that checks a flag and then sets it
     * holds this lock across both steps, so two paths cannot claim the same writer.
     */
    private final Object scheduledCommitLock = new Object();

    /* Writer states tracked per writer in IndexWriterOperation (guarded by scheduledCommitLock):
     * committing, to be merged, merging, to be closed and closing.
     * writerOperationLock guards writerOperationMap itself.
     */
    private final ReentrantLock writerOperationLock = new ReentrantLock();

    /**
     * With createIfNotExist false, this returns null for a writer whose close has finished and
     * whose entry was removed; callers read null as "already closed".
     */
    private IndexWriterOperation getWriterOperation(IndexWriter writer, boolean createIfNotExist) {
        IndexWriterOperation opr = null;
        writerOperationLock.lock();
        try {
            opr = writerOperationMap.get(writer);
            if (opr == null && createIfNotExist) {
                opr = new IndexWriterOperation();
                opr = new IndexWriterOperation();
                writerOperationMap.put(writer, opr);
            }
        } finally {
            writerOperationLock.unlock();
        }
        return opr;
    }

    private void removeWriterOperation(IndexWriter writer)
    {
        writerOperationLock.lock();
        try {
            writerOperationMap.remove(writer);
        } finally {
            writerOperationLock.unlock();
        }
    }

    /**
     * Commits the current writer unless it is already committing, closing or queued for merging.
     * If the writer was marked to be closed during the commit, this thread closes it while holding
     * scheduledCommitLock and removes its state. A commit IOException resets the flag and is
     * logged.
     */
    public void commitLiveIndex() {
        try {
            if (currentWriter == null) {
                return;
            }
            IndexWriter writer = currentWriter;
            //Add a state check
            synchronized (scheduledCommitLock) {
                IndexWriterOperation opr = getWriterOperation(writer, true);
                // Unlike doScheduledCommit, this does not check the merging flag, so a writer that
                // is merging can still be committed here.
                if (opr.isCommiting() || opr.isClosing() || opr.isTobeMerged()) {
                    return;
                }
                //setting the commitabilty for the current writer
                opr.setCommitingStatus(true);
            }
            try {
                writer.commit();
            } catch (IOException commitEx) {
                synchronized (scheduledCommitLock) {
                    IndexWriterOperation opr = getWriterOperation(writer, false);
                    if (opr != null) {
                        opr.setCommitingStatus(false);
                    }
                }
                throw commitEx;
            }
            //removing the commitability .
            synchronized (scheduledCommitLock) {
                IndexWriterOperation opr = getWriterOperation(writer, false);
                if(opr != null) {
                    opr.setCommitingStatus(false);
                    // If the writer is marked to be closed, set the closing status and close it now
                    if (opr.isTobeClosed() && !opr.isClosing()) {
                        opr.setClosingStatus(true);
                        opr.setToBeClosed(false);
                        writer.close();
                        removeWriterOperation(writer);
                    }
                }
            }
        } catch (IOException ex) {
            Logger.getLogger(LogIndexer.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Commits the current writer on a schedule and skips it when it is committing, closing, queued
     * for merging or merging. Commit errors are logged, and the committing flag is still cleared.
     * A writer marked to be closed is then switched to closing and merging and queued on the
     * single merge thread, whose callback resets the state and removes the entry.
     */
    public void doScheduledCommit() {
        IndexWriter writer = currentWriter;

        if (writer == null) {
            return;
        }

        synchronized (scheduledCommitLock) {
            IndexWriterOperation opr = getWriterOperation(writer, true);
            if (opr.isCommiting() || opr.isClosing() || opr.isTobeMerged() || opr.isMerging()) {
                return;
            }
            opr.setCommitingStatus(true);
        }

        try {
            long startTime = System.currentTimeMillis();
            String scheduledCommitDir = null;
            // The folder path only feeds the listings below, so a failure to read it is ignored.
            try { scheduledCommitDir = ((FSDirectory) writer.getDirectory()).getDirectory().toAbsolutePath().toString(); } catch (Exception ignore) {}
            if (scheduledCommitDir != null) {
                printDirListing("BEFORE scheduled writer.commit()", scheduledCommitDir);
            }
            writer.commit();
            long commitTime = System.currentTimeMillis() - startTime;
            LOGGER.log(Level.INFO, "Successful scheduled commit of writer for dir {0}, time taken is {1} ms ", new Object[]{writer.getDirectory(), commitTime});
            if (scheduledCommitDir != null) {
                printDirListing("AFTER scheduled writer.commit() (expect segments_N now)", scheduledCommitDir);
            }
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Exception during schedule commiting writer for {0}", new Object[]{writer.getDirectory().toString(), ex.getMessage()});
        }

        boolean tobeClosed = false;
        synchronized (scheduledCommitLock) {
            IndexWriterOperation opr = getWriterOperation(writer, false);
            // A missing entry means another path closed and removed this writer during the commit,
            // so there is nothing left to reset.
            if (opr == null) {
                return;
            }

            opr.setCommitingStatus(false);
            tobeClosed = opr.isTobeClosed();
            if (tobeClosed) {
                opr.setToBeClosed(false);
                opr.setClosingStatus(true);
                // Add merging status to prevent closeWriterImmediately from racing in.
                opr.setMergingStatus(true);
                final IndexWriterOperation finalOpr = opr;
                final IndexWriter finalWriter = writer;
                mergeExecutor.execute(new IndexMergeTask(writer, new MergeCallBack() {
                    public void complete() {
                        finalOpr.reset();
                        /* Remove the finalWriter from writerOperationMap to avoid OutOfMemory Exception*/
                        removeWriterOperation(finalWriter);
                    }
                }, true));
            }
        }
    }

    /**
     * Force-merges the segments of a committed writer and commits again, setting the merging
     * status while the merge runs. Skipped if the writer is closing or to be closed.
     */
    private void mergeCommittedSegmentsAfterScheduledCommit(IndexWriter writer, String writerDirName) {
        // The merging flag is set under the lock before the merge starts, so doScheduledCommit and
        // closeWriterImmediately see it and back off.
        synchronized (scheduledCommitLock) {
            IndexWriterOperation opr = getWriterOperation(writer, false);
            if (opr == null || opr.isClosing() || opr.isTobeClosed()) {
                return;
            }
            opr.setMergingStatus(true);
        }

        try {
            long startTime = System.currentTimeMillis();
            if (writerDirName != null) {
                printDirListing("BEFORE scheduled IndexMergeTask", writerDirName);
            }
            // The merge runs on the calling thread; the follow-up commit happens only if the
            // writer is still open afterwards.
            new IndexMergeTask(writer, null, false).startMerge();
            if (writer.isOpen()) {
                writer.commit();
            }
            LOGGER.log(Level.INFO, "Scheduled IndexMergeTask completed for dir {0}, time taken is {1} ms",
                    new Object[]{writerDirName, System.currentTimeMillis() - startTime});
            if (writerDirName != null) {
                printDirListing("AFTER scheduled IndexMergeTask commit", writerDirName);
            }
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Exception during scheduled IndexMergeTask for dir " + writerDirName, ex);
        } finally {
            // Cleared in the finally block, so a failed merge does not leave the writer
            // permanently marked as merging and blocking scheduled commits.
            synchronized (scheduledCommitLock) {
                IndexWriterOperation opr = getWriterOperation(writer, false);
                if (opr != null) {
                    opr.setMergingStatus(false);
                }
            }
        }
    }

    /**
     * Detaches the current writer first, so the next record opens a fresh one, then marks the old
     * writer to be closed and schedules its closer after one second without handing off the
     * near-real-time reader.
     */
    public void closeAllWriters() {
        IndexWriter writer = currentWriter;
        if (currentWriter != null) {
            currentWriter = null;
            synchronized (scheduledCommitLock) {
                IndexWriterOperation opr = getWriterOperation(writer, true);
                opr.setToBeClosed(true);
            }
            closeWriter(writer);
            LOGGER.log(Level.FINER, "After closing all writers");
        }
    }

    /**
     * Commits and closes the current writer immediately, releasing the Lucene write.lock.
     *
     * <p>If the writer is already closing or merging, it is left to that path; a writer that is
     * only merging is marked to be closed.</p>
     */
    public void closeWriterImmediately() {
        IndexWriter writer = currentWriter;
        if (writer == null) {
            return;
        }
        // Null out currentWriter so new indexRecord() calls get a fresh writer
        currentWriter = null;

        // Used only for logging and the lock probe; it stays "unknown" for a directory that is not
        // file-based.
        String writerDir = "unknown";
        try {
            writerDir = ((FSDirectory) writer.getDirectory()).getDirectory().toAbsolutePath().toString();
        } catch (Exception ignore) {}

        // Another path that is already closing or merging owns the close. A writer with no entry,
        // for example one never committed, is closed below without any state recorded.
        synchronized (scheduledCommitLock) {
            IndexWriterOperation opr = getWriterOperation(writer, false);
            if (opr != null && (opr.isClosing() || opr.isMerging())) {
                if (opr.isMerging() && !opr.isClosing()) {
                    opr.setToBeClosed(true);
                }
                LOGGER.log(Level.INFO, "closeWriterImmediately: writer already closing/merging for dir {0}, write.lock will be released by IndexWriterCloser", writerDir);
                return;
            }
            if (opr != null) {
                opr.setClosingStatus(true);
            }
        }

        // Force a final commit so all docs become searchable in the new segments
        printDirListing("BEFORE closeWriterImmediately commit()", writerDir);
        try {
            // A failed commit does not stop the close, so the write.lock is still released.
            writer.commit();
            printDirListing("AFTER closeWriterImmediately commit() (expect segments_N now)", writerDir);
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "closeWriterImmediately: commit failed, proceeding with close anyway", e);
        }
        try {
            writer.close();
            LOGGER.log(Level.INFO, "closeWriterImmediately: writer closed, write.lock released for dir {0}", writerDir);
            printDirListing("AFTER closeWriterImmediately writer.close() (expect write.lock GONE)", writerDir);
            // Double-check whether the OS still considers the lock held
            try (Directory directory = FSDirectory.open(Paths.get(writerDir));
                 Lock lock = directory.obtainLock("write.lock")) {
                LOGGER.log(Level.INFO, "WRITE LOCK IS AVAILABLE for {0}", writerDir);
            } catch (LockObtainFailedException e) {
                LOGGER.log(Level.SEVERE, "WRITE LOCK IS STILL HELD for " + writerDir, e);
            }
            new File(writerDir, "write.lock");
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "closeWriterImmediately: failed to close writer for dir " + writerDir, e);
        } finally {
            // Always remove from operation map to prevent memory leak
            removeWriterOperation(writer);
        }
    }

    /**
     * Two threads shared by every LogIndexer instance; they run IndexWriterCloser tasks after
     * their delay, and the first shutdown hook to run shuts the pool down.
     */
    private static ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(2);

    private void closeWriter(IndexWriter writer) {
        closeWriter(writer, 1, false);
    }

    /**
     * Does nothing once the executor is shut down, in which case the writer stays open. With
     * closeNRTReader, the writer is registered with IndexReaderHandler so near-real-time searches
     * keep using it until the closer calls removeNRTReaderAfterMerge.
     */
    private void closeWriter(IndexWriter writer, long delayInSec, boolean closeNRTReader) {
        if (executor.isShutdown()) {
            return;
        }

        String writerDirName = ((FSDirectory) writer.getDirectory()).getDirectory().toAbsolutePath().toString();
        if(closeNRTReader) {
		    IndexReaderHandler.getInstance().addWriterForNRTBeforeMerge(writerDirName, writer);
        }

        synchronized (writerDirName) {
            LOGGER.log(Level.FINER, "Optimizing {0} in thread", writerDirName);
            try {
                // The close runs after delayInSec seconds, for example 60 for a rollover and 1 for
                // closeAllWriters.
                executor.schedule(new IndexWriterCloser(writerDirName, writer, closeNRTReader), delayInSec, TimeUnit.SECONDS);
            } catch (Exception ee) {
                ee.printStackTrace();
            }
        }
    }

    /**
     * True only when no close is queued, delayed ones included, and none is running.
     */
    public static boolean isEmptyExecutorQueue() {
        return executor.getQueue().size() == 0 && executor.getActiveCount() == 0;
    }

    /**
     * Runs on the shared executor: it claims the writer by setting closing and merging, drops the
     * near-real-time reader if asked, force-merges, closes, clears the writer's state and starts
     * faceting on the folder.
     */
    private class IndexWriterCloser implements Runnable {

        private IndexWriter myWriter = null;
        private String writerDirName = null;
        private boolean closeNRTReaderAfterMerge = false;

        IndexWriterCloser(String writerDirName, IndexWriter writer) {
            myWriter = writer;
            this.writerDirName = writerDirName;
        }

        IndexWriterCloser(String writerDirName, IndexWriter writer, boolean closeNRTReader) {
            myWriter = writer;
            this.writerDirName = writerDirName;
            this.closeNRTReaderAfterMerge = closeNRTReader;
        }

        public void run() {
            try {
                long startTime = System.currentTimeMillis();
                LOGGER.log(Level.INFO, "INDEXWRITER CLOSING THREAD STARTED for {0}, startTime is {1}", new Object[]{writerDirName, startTime});
                printDirListing("IndexWriterCloser.run() START", writerDirName);
                IndexWriterOperation opr = null;

                synchronized (scheduledCommitLock) {
                    opr = getWriterOperation(myWriter, false);
                    LOGGER.log(Level.INFO, "WriterOperation for myWriter -> {0} is -> {1}", new Object[]{((FSDirectory) myWriter.getDirectory()).getDirectory(), opr});
                    // opr == null means a previous close already finished and cleaned up this
                    // writer; skip so an already-closed writer is not merged and closed again.
                    if (opr == null || opr.isClosing() || opr.isMerging()) {
                        LOGGER.log(Level.WARNING, "IndexWriterCloser.run(): bailing out for dir={0}, opr={1} (oprNull={2}, isClosing={3}, isMerging={4}); write.lock will be released by the active close/merge path",
                                new Object[]{writerDirName, opr, opr == null, opr != null && opr.isClosing(), opr != null && opr.isMerging()});
                        return;
                    } else {
                        // Setting both flags under the lock makes commitLiveIndex,
                        // doScheduledCommit and closeWriterImmediately back off for this writer
                        // while the merge and close run.
                        opr.setClosingStatus(true);
                        opr.setToBeClosed(false);
                        // Closing and merging status are set to true so nothing else happens during the merge
                        opr.setMergingStatus(true);
                    }
                }

                // Close NRT reader only after merge if needed
                if (closeNRTReaderAfterMerge) {
                    IndexReaderHandler.getInstance().removeNRTReaderAfterMerge(writerDirName);
                }

                // Now do forcemerge and close the writer.
                printDirListing("IndexWriterCloser.run() BEFORE forceMerge", writerDirName);
                // The merge runs on this executor thread, so with two threads, a long merge can
                // delay other queued closes.
                new IndexMergeTask(myWriter, null).startMerge();
                printDirListing("IndexWriterCloser.run() AFTER forceMerge (segment count may have dropped)", writerDirName);
                try {
                    // Closing releases the folder's write.lock, which lets getNewWriter reuse the
                    // folder later.
                    myWriter.close();
                    printDirListing("IndexWriterCloser.run() AFTER writer.close() (expect write.lock GONE)", writerDirName);
                }
                catch (Exception closeEx) {
                    // Catch close() failure independently so that the cleanup
                    // and startFacet() below always execute.
                    LOGGER.log(Level.WARNING, "IndexWriterCloser: failed to close writer for dir " + writerDirName,closeEx);
                }

                // Always clear the writer's operation state so it is not leaked
                synchronized (scheduledCommitLock) {
                    opr = getWriterOperation(myWriter, false);
                    if(opr != null) {
                        opr.setClosingStatus(false);
                        opr.reset();
                        removeWriterOperation(myWriter);
                    }
                }

                // Faceting starts for the folder even if the close above failed.
                FacetScheduler.getInstance().startFacet(writerDirName);

                LOGGER.log(Level.FINER, "INDEXWRITER CLOSING THREAD FINISHED for {0} and totalTimeInMillis is {1}", new Object[]{writerDirName, (System.currentTimeMillis() - startTime)});
                LOGGER.log(Level.FINER, "At the end of writer close of --> {0} , WriterOperation = {1} &&& writerOperationMap = {2}", new Object[]{writerDirName, opr, writerOperationMap});

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }   

    /**
     * Seeds each thread's field cache with the six time fields as ANALYZED_STORED, while other
     * names are added lazily by getFieldObject.
     */
    private static HashMap<String, Field> initializeMultiTimeFields() {
        HashMap<String, Field> fieldMap = new HashMap<String, Field>();
        FieldType fieldType = LuceneConstants.FieldTypes.ANALYZED_STORED.getFieldType();
        Field minuteField = new Field("MI_TIME", "", fieldType); // NOI18N
        Field hourField = new Field("H_TIME", "", fieldType); // NOI18N
        Field dateField = new Field("D_TIME", "", fieldType); // NOI18N
        Field monthField = new Field("MON_TIME", "", fieldType); // NOI18N
        Field dowField = new Field("E_TIME", "", fieldType); // NOI18N
        Field womField = new Field("WM_TIME", "", fieldType); // NOI18N
        fieldMap.put("MI_TIME", minuteField);
        fieldMap.put("H_TIME", hourField);
        fieldMap.put("D_TIME", dateField);
        fieldMap.put("MON_TIME", monthField);
        fieldMap.put("E_TIME", dowField);
        fieldMap.put("WM_TIME", womField);
        return fieldMap;
    }

    private Field getFieldObject(String fieldName) {
        return getFieldObject(fieldName, -1);
    }

    /**
     * Example: ("LOGTYPE", 2) uses the cache key "LOGTYPE2" but the field name "LOGTYPE". A count
     * below zero uses the plain name. A new key gets the ANALYZED_STORED type.
     */
    private Field getFieldObject(String fieldName, int count) {
        HashMap<String, Field> map = threadLocalFieldMap.get();
        String lookupName = (count < 0) ? fieldName : (fieldName + count);
        if (!map.containsKey(lookupName)) {
            Field field = new Field(fieldName, "", LuceneConstants.FieldTypes.ANALYZED_STORED.getFieldType());
            map.put(lookupName, field);
        }
        return map.get(lookupName);
    }

    /**
     * The type argument matters only the first time a key is seen on a thread; later calls return
     * the cached Field whatever type they pass.
     */
    private Field getFieldObject(String fieldName, int count, LuceneConstants.FieldTypes fieldTypes) {
        HashMap<String, Field> map = threadLocalFieldMap.get();
        String lookupName = (count < 0) ? fieldName : (fieldName + count);
        if (!map.containsKey(lookupName)) {
            Field field = new Field(fieldName, "", fieldTypes.getFieldType());
            map.put(lookupName, field);
        }
        return map.get(lookupName);
    }

    /**
     * Sums the lengths of all files in the writer's folder, including flushed but uncommitted
     * segment files. After an error, the sum so far is returned; 0 makes getAppropriateWriter keep
     * the raw document count as its estimate.
     */
    private long getIndexSizeInBytes(IndexWriter writer) {
        long size = 0;
        try {
            FSDirectory directory = (FSDirectory) writer.getDirectory();
            String[] files = directory.listAll();
            for (int i = 0; i < files.length; i++) {
                size += directory.fileLength(files[i]);
            }
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Exception while getting index size for {0} : {1}", new Object[]{writer.getDirectory(), ex.getMessage()});
            ex.printStackTrace();
        }
        LOGGER.log(Level.FINER, "Size of index {0} is {1}", new Object[]{writer.getDirectory(), size});
        return size;
    }    

}
