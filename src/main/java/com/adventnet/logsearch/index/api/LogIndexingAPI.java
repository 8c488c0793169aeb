package com.adventnet.logsearch.index.api;

import com.adventnet.logsearch.LogSearchException;
import com.adventnet.logsearch.facet.FacetScheduler;
import com.adventnet.logsearch.index.api.FieldConfig.Type;
import com.adventnet.logsearch.index.util.DBUtil;
import com.adventnet.logsearch.index.util.LuceneConstants;
import com.adventnet.logsearch.search.FacetTimeQueryManager;
import com.adventnet.logsearch.search.IndexExtractor;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.ClosedWatchServiceException;
import java.nio.file.FileSystems;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.nio.file.attribute.BasicFileAttributes;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.document.Field;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.DocValuesType;
import org.apache.lucene.index.FieldInfo;
import org.apache.lucene.index.FieldInfos;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.LeafReaderContext;
import org.apache.lucene.index.PointValues;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.store.FSDirectory;

public class LogIndexingAPI {

    /**
     * Live indexers are keyed "indexType#yyyy-MM-dd", or "indexType#logType#yyyy-MM-dd" in APM
     * mode, and batch indexers share the map under "batch#<day>". Being a ConcurrentHashMap, its
     * keys can be iterated by scheduler threads while other threads add or remove entries. An
     * entry removed between keySet and get comes back as null, which is why each loop over it here
     * skips null indexers.
     */
    private ConcurrentHashMap<String, LogIndexer> indexerMap = new ConcurrentHashMap<String, LogIndexer>();
    // Maps indexerKey -> physical index Dir
    private ConcurrentHashMap<String, String> indexDirMap = new ConcurrentHashMap<String, String>();

    /**
     * Access-ordered LinkedHashMap (third constructor argument true), so iteration starts at the
     * least recently touched key. touchLRU re-puts a key to move it to the end, and
     * evictOneIndexer takes the first key. Only keys created or found through getLogIndexer enter
     * it, never batch keys. LinkedHashMap is not thread-safe, so every access synchronizes on it.
     */
    private final LinkedHashMap<String, Boolean> lru = new LinkedHashMap<String, Boolean>(16, 0.75f, true);

    private List fieldNameList = new ArrayList<>();
    private String baseIndexDirName;
    /**
     * Last archive time per index type, in epoch millis.
     */
    private HashMap<String, Long> lastArchivedTimeMap = new HashMap<String, Long>();
    private static LogIndexingAPI indexingAPI = null;
    /**
     * Upper bound on indexerMap size that getLogIndexer checks before creating an indexer. The
     * constructor replaces this initial 10 with the maxOpenIndexers property, or 20 when that is
     * absent.
     */
    private static int maxOpenIndexers = 10;
    private final String[] defaultMessageFields = new String[]{"MESSAGE", "MSGFIELD", "RAWLOG", "FIELD"};

    private static final Logger LOGGER = Logger.getLogger(LogIndexingAPI.class.getName());

    /**
     * This is a compile-time false, so nrtTrace logs nothing. Setting it to true turns on the
     * [NRT-TRACE] messages at INFO level, which compare the write-side key with the search-side
     * key.
     */
    private static final boolean NRT_TRACE_ENABLED = false;

    private static void nrtTrace(String msg) {
        if (NRT_TRACE_ENABLED) {
            LOGGER.log(Level.INFO, msg);
        }
    }
    /**
     * Filled by loadIndexConfigVals and replaced wholesale by updateIndexConfigVals. The
     * constructor reads the flush, early-commit, indexer-cap and idle settings from it, so without
     * DB mode all of those take their in-code defaults.
     */
    private Properties configProperties = new Properties();
    /**
     * Reloaded from DBUtil on each getBaseIndexDirName call; only its singleFolderIndex entry is
     * read here.
     */
    private Properties applogConfigProperties = new Properties();
    /**
     * The constructor reads this to decide whether to set up the facet scheduler, the default
     * index folder and the DB-backed configuration. updateIndexConfigVals and updateIndexDirName
     * read it to decide whether to persist changes.
     */
    private boolean dbUsed = true;
    /**
     * These separators reach batch callers only through the getters; indexRecordInBatch writes a
     * literal tab and newline rather than these fields.
     */
    private String FIELD_DELIMITER = "\t";
    private String LINE_DELIMITER = "\n";
    private String msgDELIMITER = "##";
    /**
     * Shared by all indexers. When setAnalyzer installs PER_FIELD_ANALYZER, it also turns on the
     * NDV check used by getAnalyzer(boolean).
     */
    private Analyzer analyzer = LuceneConstants.STANDARD_ANALYZER;

    /**
     * Maps a log type to its ordered list of field names. indexRecordInBatch writes one value per
     * listed field in this order and drops records of a log type with no entry.
     */
    private HashMap typeVsIndexedFieldsMap = new HashMap();
    /**
     * Maps a log type to its BucketBuffer of text not yet indexed; indexRecordInBatch fills it and
     * updateDocToIndex() drains it.
     */
    private HashMap bufferMap = new HashMap();
    /**
     * SimpleDateFormat is not thread-safe, so each thread gets its own three formats. "date"
     * (yyyyMMdd) serves same-day checks, "dateExt" (yyyy-MM-dd) matches the day part of indexer
     * keys, and "dateTime" parses string record times. All three use the JVM default time zone.
     */
    private static ThreadLocal<HashMap<String, SimpleDateFormat>> dateTime_Patterns
            = new ThreadLocal<HashMap<String, SimpleDateFormat>>() {
        @Override
        protected synchronized HashMap<String, SimpleDateFormat> initialValue() {
            HashMap<String, SimpleDateFormat> map = new HashMap<String, SimpleDateFormat>();
            map.put("date", new SimpleDateFormat("yyyyMMdd"));
            map.put("dateExt", new SimpleDateFormat("yyyy-MM-dd"));
            map.put("dateTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
            return map;
        }
    };

    /**
     * The root above the index folders: user.dir/server in APM mode, otherwise
     * server.dir/server/default. It is evaluated once when the class loads, so later changes to
     * those system properties have no effect.
     */
    private static final String INDEX_PARENT_PATH = LuceneConstants.isAPM ? System.getProperty("user.dir") + File.separator + "server" : System.getProperty("server.dir") + File.separator + "server" + File.separator + "default";

    /**
     * Maps an index type to an epoch-millis midnight stored as text, recorded when an archive time
     * is raised. It is null until it is loaded from deltaPeriod.txt or first set by
     * checkArchiveTimeChanges.
     */
    private Properties indexTypeVsDeltaPeriod = null;

    /**
     * indexTypes and indexNames pair by position. batch uses the base directory itself, basic its
     * univindexes subfolder and correl its correl subfolder. checkArchiveTimeChanges also relies
     * on this order.
     */
    private final List<String> indexTypes = Arrays.asList("batch", "basic", "correl");
    private final List<String> indexNames = Arrays.asList("", "univindexes", "correl");
    /**
     * Created by initArchive during construction and shut down in handleShutDown.
     */
    private ScheduledThreadPoolExecutor scheduledThreadPool = null;
    /**
     * A single thread runs both the periodic auto commit and every early commit, so no two of
     * those commits ever overlap.
     */
    private ScheduledThreadPoolExecutor commitScheduler = null;

    private boolean checkNDVFieldForAnalyzer = false;

    // ---- Index Folder Watcher for Early Commit ----
    private WatchService indexFolderWatcher = null;
    /**
     * Daemon thread that drains indexFolderWatcher until stopIndexFolderWatcher closes the service
     * and interrupts the thread.
     */
    private Thread watcherThread = null;
    /** Tracks which logtypes currently have an early commit scheduled */
    private final Set<String> earlyCommitScheduledForLogType = Collections.synchronizedSet(new HashSet<String>());
    /** Tracks which logtypes have had early commit completed (after first commit) */
    private final Set<String> earlyCommitCompletedForLogType = Collections.synchronizedSet(new HashSet<String>());
    /** Tracks all registered WatchKeys per logtype so they can be cancelled after first commit */
    private final Map<String, List<WatchKey>> watchKeysPerLogType = Collections.synchronizedMap(new HashMap<String, List<WatchKey>>());
    /** Delay in minutes before an early commit runs (configurable, default 5) */
    private int earlyCommitInitialDelay = 5;

    // ---- Idle Indexer Monitor ----
    private int idleTimeoutMinutes = 5;         // default: 5 min
    /**
     * Runs checkIdleIndexers once a minute; it is created only in APM mode.
     */
    private ScheduledThreadPoolExecutor idleCheckScheduler = null;

    /**
     * @return index type at the given position of the index type list
     */
    public String getIndexTypeOf(final int id) {
        // Position 0, 1 or 2 gives batch, basic or correl; any other value throws
        // IndexOutOfBoundsException.
        return indexTypes.get(id);
    }

    /**
     * Initialize archive
     */
    public final void init() {
        // Only constructs an ArchiveIndex with its no-argument constructor; unlike initArchive,
        // nothing is scheduled here.
        new ArchiveIndex();
    }

    /**
     * Initialize archive
     */
    public final void initArchive() {
        // Two threads serve six tasks: one immediate run and one periodic run for each of the
        // three index types.
        scheduledThreadPool = new ScheduledThreadPoolExecutor(2);
        for (int i = 0; i < indexTypes.size(); i++) {
            // For each index type, the first pass queues an ArchiveIndex with true as its second
            // argument, to run as soon as a pool thread is free.
            scheduledThreadPool.execute(new ArchiveIndex(indexTypes.get(i), true));
        }
        for (int i = 0; i < indexTypes.size(); i++) {
            LOGGER.log(Level.INFO, "Scheduling ArchiveIndex task for index type: {0}", indexTypes.get(i));
            // Periodic runs use false as the second argument. They start at the next 00:50 local
            // time and keep that phase afterwards, at 01:20, 01:50 and so on.
            scheduledThreadPool.scheduleAtFixedRate(new ArchiveIndex(indexTypes.get(i), false), getInitialDelay(), 30 * 60 * 1000L, TimeUnit.MILLISECONDS); // 1800000 = 30 minutes
        }
    }

    /**
     * Returns the milliseconds from now until 00:50 on the next calendar day, in the default time
     * zone. The day is always advanced. At 14:00 the result is about 10 h 50 min, and at 00:10 it
     * is about 24 h 40 min rather than 40 min.
     */
    private long getInitialDelay() {
        GregorianCalendar gregCalen = new GregorianCalendar();
        gregCalen.set(GregorianCalendar.HOUR_OF_DAY, 0);
        gregCalen.set(GregorianCalendar.MINUTE, 50);
        gregCalen.set(GregorianCalendar.SECOND, 0);
        gregCalen.add(GregorianCalendar.DAY_OF_MONTH, 1);
        return (gregCalen.getTimeInMillis() - System.currentTimeMillis());
    }

    /**
     * The one instance, built on first use.
     */
    public static synchronized LogIndexingAPI getInstance() {
        // Lazy creation under the class lock, so concurrent first callers share one instance. The
        // whole constructor, including scheduler start-up, runs while this lock is held.
        if (indexingAPI == null) {
            indexingAPI = new LogIndexingAPI();
        }
        return indexingAPI;
    }

    /**
     * To terminate scheduled task when system going to shut down
     */
    public void handleShutDown() {
        FacetTimeQueryManager.getInstance().shutdownTimer();
        // shutdown() refuses new tasks. Under the executor's default policy, periodic tasks stop
        // while one-shot tasks already delayed, such as pending early commits, still run.
        if (scheduledThreadPool != null) {
            scheduledThreadPool.shutdown();
        }
        if (commitScheduler != null) {
            commitScheduler.shutdown();
        }
        if (idleCheckScheduler != null) {
            idleCheckScheduler.shutdown();
        }
        if (LuceneConstants.isAPM) {
            // The folder watcher is used only in APM mode, so only then is it stopped here.
            stopIndexFolderWatcher();
        }
        IndexExtractor.getInstance().shutdownExecutor();
    }

    private void checkDBUsedProp() {
        // Only the exact string "false" turns DB mode off; an absent property or any other value
        // keeps it on.
        if ("false".equals(System.getProperty("isDBUsed"))) {
            dbUsed = false;
        } else {
            dbUsed = true;
        }
    }

    /*
     * return whether DB is used
     */
    public final boolean isDBUsed() {
        return dbUsed;
    }

    private LogIndexingAPI() {

        // This must come first, because the DB-mode block below and loadIndexConfigVals depend on
        // dbUsed.
        checkDBUsedProp();
        LOGGER.log(Level.INFO, "LogIndexingAPI: constructor called");
        //Loading FacetScheduler only when running in dbmode.
        if (isDBUsed()) {
            if (!LuceneConstants.isAPM) {
                FacetScheduler.getInstance();
            }
            // Set before loadIndexConfigVals, so the default values and the "indexes" marker
            // resolve to this folder. Outside DB mode baseIndexDirName is not set here.
            baseIndexDirName = INDEX_PARENT_PATH + File.separator + "indexes";

            try {
                loadIndexConfigVals();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        LogIndexer.initFieldConfig();

        // Archive tasks are started before any property below is read, so getInitialDelay alone
        // sets their timing.
        initArchive();
        // Each setting is parsed as an integer. When the property is absent, the defaults are 15
        // and 120 minutes for the first and repeated auto commit, 5 minutes for the early-commit
        // delay, 20 open indexers and 5 idle minutes.
        int initialDelay = configProperties.getProperty("flushInitialDelay") != null ? Integer.parseInt(configProperties.getProperty("flushInitialDelay")) : 15;
        int flushScheduleTime = configProperties.getProperty("flushScheduleTime") != null ? Integer.parseInt(configProperties.getProperty("flushScheduleTime")) : 120;
        earlyCommitInitialDelay = configProperties.getProperty("earlyCommitInitialDelay") != null ? Integer.parseInt(configProperties.getProperty("earlyCommitInitialDelay")) : 5;
        maxOpenIndexers = configProperties.getProperty("maxOpenIndexers") != null ? Integer.parseInt(configProperties.getProperty("maxOpenIndexers")) : 20;
        idleTimeoutMinutes = configProperties.getProperty("idleTimeoutMinutes") != null ? Integer.parseInt(configProperties.getProperty("idleTimeoutMinutes")) : 5;
        LOGGER.log(Level.INFO, "LogIndexingAPI: Scheduled auto commit will start after {0} minutes and will run every {1} minutes", new Object[]{initialDelay, flushScheduleTime});
        commitScheduler = new ScheduledThreadPoolExecutor(1);
        // Every flushScheduleTime minutes after the initial delay, calls doScheduledCommit on
        // every live indexer, batch indexers included.
        commitScheduler.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                // The key set of a ConcurrentHashMap is weakly consistent, so this loop never
                // throws ConcurrentModificationException while indexers come and go.
                Set<String> indexerKeyList = indexerMap.keySet();
                LOGGER.log(Level.INFO, "Scheduled auto commit thread spawned, total number of live indexers now is {0}", new Object[]{indexerKeyList.size()});
                for (String indexerKey : indexerKeyList) {
                    LogIndexer indexer = indexerMap.get(indexerKey);
                    if (indexer != null) {
                        indexer.doScheduledCommit();
                    }
                }
            }
        }, initialDelay, flushScheduleTime, TimeUnit.MINUTES);

        // ---- Idle Indexer Monitor: DIAGNOSTIC ONLY ----
        // This monitor does NOT commit, close, or evict anything. It periodically
        // checks indexer.getLastWriteTime() and logs how many indexers in the map
        // have been idle (no new documents) for >= idleTimeoutMinutes. Indexers are
        // closed only through the LRU eviction when a new key needs a slot and the
        // map is at the maxOpenIndexers limit (see evictOneIndexer()).
        if (LuceneConstants.isAPM) {
            // The first check runs after idleTimeoutMinutes, then once every minute.
            idleCheckScheduler = new ScheduledThreadPoolExecutor(1);
            idleCheckScheduler.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    checkIdleIndexers();
                }
            }, idleTimeoutMinutes, 1, TimeUnit.MINUTES);
            LOGGER.log(Level.INFO, "LogIndexingAPI: Idle-timeout monitor started (diagnostic only, no forced commit/evict) - idleTimeoutMinutes={0}, checking every 1 minute", idleTimeoutMinutes);
        }

        // Runs last, after baseIndexDirName has its final value, because the delta file is read
        // from that folder.
        loadIndexTypeVsDeltaPeriod();

    }

    /**
     * Set analyzer
     *
     * @param analyzer
     */
    public void setAnalyzer(Analyzer analyzer) {
        // The analyzer is compared by identity. Once PER_FIELD_ANALYZER has been set,
        // checkNDVFieldForAnalyzer stays true even if another analyzer is set later.
        this.analyzer = analyzer;
        if (this.analyzer == LuceneConstants.PER_FIELD_ANALYZER) {
            checkNDVFieldForAnalyzer = true;
            LOGGER.log(Level.INFO, "PER_FIELD_ANALYZER used.");
        }
    }

    /**
     * @return analyzer
     */
    public Analyzer getAnalyzer() {
        return analyzer;
    }

    /**
     * @param isNDVFieldAvailInIndex
     * @return analyzer
     */
    public Analyzer getAnalyzer(boolean isNDVFieldAvailInIndex) {
        // Falls back to the standard analyzer only when the per-field analyzer is active and the
        // index lacks the NDV field; otherwise it returns the configured analyzer.
        if (!isNDVFieldAvailInIndex && checkNDVFieldForAnalyzer) {
            return LuceneConstants.STANDARD_ANALYZER;
        }
        return analyzer;
    }

    /**
     * @return checkNDVFieldForAnalyzer return true when need to check ndv field
     * and set to index and loader
     */
    public boolean checkNDVFieldForAnalyzer() {
        return checkNDVFieldForAnalyzer;
    }

    /**
     * @return list of index type
     */
    public List<String> getIndexTypeList() {
        // A read-only view, so callers cannot change the positional pairing with indexNames.
        return Collections.unmodifiableList(indexTypes);
    }

    /**
     * Can be used to override the FIELD_DELIMITER(\t) and LINE_DELIMITER(\n) by
     * the calling class.
     *
     * @param FIELD_DELIMITER
     * @param LINE_DELIMITER
     */
    public void setBatchDelimiters(String FIELD_DELIMITER, String LINE_DELIMITER) {
        this.FIELD_DELIMITER = FIELD_DELIMITER;
        this.LINE_DELIMITER = LINE_DELIMITER;
    }

    /**
     * Can be used to override the FIELD_DELIMITER(\t), LINE_DELIMITER(\n) and
     * msgDELIMITER(##) by the calling class.
     *
     * @param FIELD_DELIMITER
     * @param LINE_DELIMITER
     * @param msgDELIMITER
     */
    public void setBatchDelimiters(String FIELD_DELIMITER, String LINE_DELIMITER, String msgDELIMITER) {
        this.FIELD_DELIMITER = FIELD_DELIMITER;
        this.LINE_DELIMITER = LINE_DELIMITER;
        this.msgDELIMITER = msgDELIMITER;
    }

    /**
     * @return FIELD_DELIMITER
     */
    public String getFieldDelimiter() {
        return FIELD_DELIMITER;
    }

    /**
     * @return LINE_DELIMITER
     */
    public String getLineDelimiter() {
        return LINE_DELIMITER;
    }

    /**
     * @return msgDELIMITER
     */
    public String getMsgDelimiter() {
        return msgDELIMITER;
    }

    /**
     * @return the threadlocal
     */
    public HashMap<String, SimpleDateFormat> getThreadLocalPatternMap() {
        // Returns the calling thread's own map, so its formats must not be passed to other
        // threads.
        return dateTime_Patterns.get();
    }

    public LogIndexer getLogIndexer(String time) {
        // Write-side entry point for the basic index. time must begin with a yyyy-MM-dd day,
        // because getDayComponent keeps only its first 10 characters.
        return getLogIndexer("basic", time);

    }

    /** Returns true if the current APM logtype's Basic LogIndexer has uncommitted changes. */
    public boolean hasUncommittedChangesForCurrentLogtype() {
        // Timestamp.toString gives yyyy-mm-dd hh:mm:ss.fffffffff in the default time zone, so this
        // builds today's basic key the same way getLogIndexer does.
        String nowStr = new Timestamp(System.currentTimeMillis()).toString();
        String date = getDayComponent(nowStr);
        String key = "basic#" + date;
        if (LuceneConstants.isAPM) {
            // Uses this thread's indexing logtype, which is "default" unless setAPMAppLogType or
            // indexRecord has set it.
            String logType = apmLogTypeTL.get();
            key = "basic" + "#" + logType + "#" + date;
        }
        LogIndexer indexer = indexerMap.get(key);
        // Returns false when no indexer exists for today's key, including when it was evicted or
        // detached earlier.
        return indexer != null && indexer.hasUncommittedChanges();
    }

    // Lock to prevent duplicate LogIndexer creation for the same key
    private final ReentrantLock newLogIndexerLock = new ReentrantLock();

    /**
     * Finds or creates the indexer for one day using double-checked locking. An unlocked lookup
     * serves the common case, and creation happens only under newLogIndexerLock after a second
     * lookup, so two threads asking for the same new key build one LogIndexer. Example: indexType
     * "basic", a time starting with a yyyy-mm-dd day and APM logtype MyApp give the key
     * "basic#MyApp#yyyy-mm-dd".
     */
    private LogIndexer getLogIndexer(String indexType, String time) {
        String date = getDayComponent(time);
        String key = indexType + "#" + date;
        String apmLogTypeAtCallTime = null;
        if (LuceneConstants.isAPM) {
            String logType = apmLogTypeTL.get();
            apmLogTypeAtCallTime = logType;
            key = indexType + "#" + logType + "#" + date;
        }
        nrtTrace("[NRT-TRACE] getLogIndexer(WRITE-SIDE): indexType=" + indexType + " time=" + time
                + " isAPM=" + LuceneConstants.isAPM + " apmLogTypeTL.get()=" + apmLogTypeAtCallTime
                + " thread=" + Thread.currentThread().getName()
                + " computedDate=" + date + " computedKey=" + key);
        LogIndexer indexer = indexerMap.get(key);
        if (indexer != null) {
            // Each hit counts as a use and moves the key to the most recent end of lru.
            touchLRU(key);
            nrtTrace("[NRT-TRACE] getLogIndexer(WRITE-SIDE): FOUND existing LogIndexer (fast path) for key="
                    + key + " indexerIdentity=" + System.identityHashCode(indexer));
            return indexer;
        }
        newLogIndexerLock.lock();
        try {
            // The second lookup, made under the lock, catches an indexer that another thread
            // created between the first lookup and acquiring the lock.
            indexer = indexerMap.get(key);
            if (indexer != null) {
                touchLRU(key);
                nrtTrace("[NRT-TRACE] getLogIndexer(WRITE-SIDE): FOUND existing LogIndexer (double-check) for key="
                        + key + " indexerIdentity=" + System.identityHashCode(indexer));
                return indexer;
            }
            // Eviction happens before the new indexer is inserted, so the map grows past
            // maxOpenIndexers through this path only when no LRU-tracked indexer is left to evict.
            // Indexers added by getBatchIndexer still count toward the size.
            if (indexerMap.size() >= maxOpenIndexers) {
                nrtTrace("[NRT-TRACE] getLogIndexer(WRITE-SIDE): indexerMap.size()=" + indexerMap.size()
                        + " >= maxOpenIndexers=" + maxOpenIndexers
                        + " -> evicting one BEFORE creating key=" + key);
                evictOneIndexer();
            }
            LOGGER.log(Level.INFO, "Creating new LogIndexer/folder registration for key: {0}", key);
            // Construction happens while the lock is held, so a slow LogIndexer constructor also
            // delays other threads that miss the map, getBatchIndexer callers included.
            indexer = new LogIndexer(indexType, date);
            indexerMap.put(key, indexer);
            touchLRU(key);
            nrtTrace("[NRT-TRACE] getLogIndexer(WRITE-SIDE): CREATED new LogIndexer and REGISTERED into indexerMap key="
                    + key + " indexerIdentity=" + System.identityHashCode(indexer)
                    + " -- indexerMap.keySet() NOW = " + indexerMap.keySet());
            return indexer;
        } finally {
            newLogIndexerLock.unlock();
        }
    }

    private void touchLRU(String key) {
        // Re-putting a key that already exists in an access-ordered map moves it to the end; that
        // reorders the map's internal links, so the lock is needed.
        synchronized (lru) {
            lru.put(key, Boolean.TRUE);
        }
    }

    /**
     * Removes the least recently touched key from lru and its indexer from indexerMap, then closes
     * only that indexer's writer. Its one caller, getLogIndexer, holds newLogIndexerLock. When lru
     * is empty nothing happens. When the oldest key no longer has an indexer in the map, this call
     * closes nothing and the map does not shrink.
     */
    private void evictOneIndexer() {
        String evictKey;
        synchronized (lru) {
            if (lru.isEmpty()) {
                return;
            }
            evictKey = lru.keySet().iterator().next(); // oldest
            lru.remove(evictKey);
        }

        // Removed from the map before closing, so new lookups can no longer reach an indexer whose
        // writer is being closed.
        LogIndexer old = indexerMap.remove(evictKey);
        if (old != null) {
            try {
                LOGGER.warning("Old IndexWriter/LogIndexer selected for eviction: " + evictKey);
                // Close ONLY the writer for this logtype (not the entire watcher)
                old.closeWriterImmediately();
            } catch (Exception e) {
                // A failed close is only logged; by then the key is already gone from both lru and
                // indexerMap.
                LOGGER.log(Level.SEVERE, "Failed to evict indexer: " + evictKey, e);
            }
        }
    }

    /**
     * Periodically called by idleCheckScheduler.
     * Iterates over all live indexers and logs those that have had no writes
     * for at least idleTimeoutMinutes. Nothing is committed or evicted.
     */
    private void checkIdleIndexers() {
        // Any exception is caught. An exception escaping a fixed-rate task would cancel all of its
        // later runs.
        try {
            long now = System.currentTimeMillis();
            // With idleTimeoutMinutes at 5 this gives 300,000 ms; the long literals keep the
            // product in long arithmetic.
            long idleThresholdMs = idleTimeoutMinutes * 60L * 1000L;
            int idleCount = 0;

            // Snapshot keyset to avoid ConcurrentModificationException when
            // evictOneIndexer() is called from another thread while iterating.
            for (String key : new java.util.ArrayList<String>(indexerMap.keySet())) {
                LogIndexer indexer = indexerMap.get(key);
                if (indexer == null) {
                    continue;
                }
                // Measured against the time the scan started. A last write 420,000 ms ago counts
                // as idle at a 300,000 ms threshold.
                long idleMs = now - indexer.getLastWriteTime();
                if (idleMs >= idleThresholdMs) {
                    idleCount++;
                    LOGGER.log(Level.FINE,
                            "Idle-timeout monitor: [{0}] has been idle for {1} ms (>= {2} min threshold) - holding open as inactive (no commit/evict); will only be evicted if a new logtype needs a slot at capacity",
                            new Object[]{key, idleMs, idleTimeoutMinutes});
                }
            }
            if (idleCount > 0) {
                LOGGER.log(Level.INFO,
                        "Idle-timeout monitor: {0} idle indexer(s) out of {1} total - left open (inactive), not committed/evicted",
                        new Object[]{idleCount, indexerMap.size()});
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Idle-timeout monitor: unexpected error while scanning indexerMap", e);
        }
    }

    /**
     * Uses the same double-checked pattern and shared lock as getLogIndexer, but the key is
     * "batch#<yyyy-MM-dd>" with no APM logtype. The key is never recorded in lru, so it never
     * triggers eviction or gets evicted.
     */
    public BatchIndexer getBatchIndexer(String key) {
        String origKey = "batch#" + key;
        BatchIndexer indexer = (BatchIndexer) indexerMap.get(origKey);
        if (indexer == null) {
            newLogIndexerLock.lock();
            try {
                indexer = (BatchIndexer) indexerMap.get(origKey);
                if (indexer == null) {
                    LOGGER.log(Level.FINER, "new BatchIndexer instance created for the log dated {0}", key);
                    indexer = new BatchIndexer(key);
                    indexerMap.put(origKey, indexer);
                }
            } finally {
                newLogIndexerLock.unlock();
            }
        }
        return indexer;
    }

    /*
     * In APM mode the logtype of the current indexing thread is used.
     */
    @Deprecated
    public IndexWriter getNRTWriter(String indexType, String time) {
        // Outside APM mode the logtype is null, and the three-argument form ignores it.
        return getNRTWriter(indexType, time, LuceneConstants.isAPM ? apmLogTypeTL.get() : null);
    }

    /**
     * Search-side lookup that must rebuild exactly the key getLogIndexer built on the write side.
     * Here time is epoch seconds as text: "3600" becomes 3,600,000 ms and is formatted with this
     * thread's yyyy-MM-dd pattern. In the same default time zone, that matches the first 10
     * characters of a Timestamp string. A non-numeric time throws NumberFormatException.
     */
    public IndexWriter getNRTWriter(String indexType, String time, String logType) {
        IndexWriter writer = null;
        String date = dateTime_Patterns.get().get("dateExt").format(new Date(Long.parseLong(time) * 1000L));
        String originalKey = indexType + "#" + date;
        if (LuceneConstants.isAPM) {
            originalKey = indexType + "#" + logType + "#" + date;
        }
        nrtTrace("[NRT-TRACE] getNRTWriter(SEARCH-SIDE): inputs indexType=" + indexType + " time(raw)=" + time
                + " logType=" + logType + " isAPM=" + LuceneConstants.isAPM
                + " thread=" + Thread.currentThread().getName()
                + " computedDate=" + date + " computedKey=" + originalKey);
        nrtTrace("[NRT-TRACE] getNRTWriter(SEARCH-SIDE): indexerMap.size()=" + indexerMap.size()
                + " indexerMap.keySet()=" + indexerMap.keySet());
        // A miss returns null without creating an indexer; the scan below only produces trace
        // output.
        LogIndexer logIndexer = indexerMap.get(originalKey);
        LOGGER.log(Level.INFO, "Getting logIndexer object for key {0} (indexType={1}, logType={2}, date={3})", new Object[]{
            originalKey, indexType, logType, date});

        if (logIndexer == null) {
            LOGGER.log(Level.INFO, "LogIndexer object is null for key {0}", originalKey);
            // Diagnostic: scan indexerMap for near-match keys (same date, same logType, case-insensitive)
            // to distinguish a normalization/memory-type problem from "indexer genuinely not present yet".
            nrtTrace("[NRT-TRACE] getNRTWriter(SEARCH-SIDE): MISS! computedKey=" + originalKey
                    + " NOT found. Scanning indexerMap for near-matches (same date and/or same logType)...");
            for (String existingKey : indexerMap.keySet()) {
                boolean sameDate = existingKey.endsWith("#" + date);
                boolean sameLogType = (logType != null) && existingKey.contains("#" + logType + "#");
                boolean caseInsensitiveMatch = existingKey.equalsIgnoreCase(originalKey);
                if (sameDate || sameLogType || caseInsensitiveMatch) {
                    nrtTrace("[NRT-TRACE] getNRTWriter(SEARCH-SIDE): NEAR-MATCH candidate existingKey=" + existingKey
                            + " sameDate=" + sameDate + " sameLogType=" + sameLogType
                            + " caseInsensitiveMatch=" + caseInsensitiveMatch);
                }
            }
            return writer;
        }
        // A found indexer's writer may itself be null or already closed; it is returned as it is.
        writer = logIndexer.getNRTWriter();
        String writerDirStr = "null";
        boolean writerOpen = false;
        if (writer != null) {
            writerOpen = writer.isOpen();
            try {
                // The directory text is used only for the trace, so a failure reading it is
                // ignored.
                writerDirStr = writer.getDirectory().toString();
            } catch (Exception ex) {
            }
        }
        nrtTrace("[NRT-TRACE] getNRTWriter(SEARCH-SIDE): HIT! key=" + originalKey
                + " logIndexerIdentity=" + System.identityHashCode(logIndexer)
                + " writer=" + (writer != null)
                + " writer.isOpen()=" + writerOpen
                + " writer.directory()=" + writerDirStr);
        return writer;
    }

    /**
     * Returns the live map itself. Entries a caller adds or removes through it are not reflected
     * in lru.
     */
    public Map getIndexerMap() {
        return indexerMap;
    }

    /**
     * Returns the physical index Dir recorded for the given indexer key.
     */
    public String getIndexDir(String key) {
        return indexDirMap.get(key);
    }

    /**
     * Records the physical index Dir for the given indexer key.
     */
    public void putIndexDir(String key, String dir) {
        // Nothing in this class removes entries, so a key can outlive its indexer;
        // getNRTWriterForIndexLocation handles that by checking indexerMap as well.
        indexDirMap.put(key, dir);
        nrtTrace("[NRT-TRACE] putIndexDir: indexerKey=" + key + " dir=" + dir
                + " indexDirMap=" + indexDirMap);
    }

    /**
     * Maps an index directory path back to its indexer key in indexDirMap,
     * then returns that indexer's current NRT IndexWriter. Paths are compared
     * on normalized absolute paths as well as on the raw strings.
     *
     * Returns null if no live indexer owns this directory.
     */
    public IndexWriter getNRTWriterForIndexLocation(String indexLocation) {
        // Two lookups: directory to key through indexDirMap, then key to indexer through
        // indexerMap. A miss at either step returns null.
        String matchedKey = getIndexerKeyForIndexLocation(indexLocation);
        nrtTrace("[NRT-TRACE] getNRTWriterForIndexLocation: indexLocation="
                + indexLocation + " matchedIndexerKey=" + matchedKey
                + " indexDirMap=" + indexDirMap
                + " indexerMap.keys=" + indexerMap.keySet());
        if (matchedKey == null) {
            return null;
        }
        LogIndexer logIndexer = indexerMap.get(matchedKey);
        if (logIndexer == null) {
            // indexDirMap matched but no LogIndexer is live for that key
            // (e.g. its writer was evicted/closed since indexDirMap was populated).
            nrtTrace("[NRT-TRACE] getNRTWriterForIndexLocation: indexDirMap matched key=" + matchedKey
                    + " but indexerMap has NO live LogIndexer for that key. "
                    + "Writer was likely evicted/closed. indexerMap.keys=" + indexerMap.keySet());
            return null;
        }

        IndexWriter writer = logIndexer.getNRTWriter();
        String writerDir = "null";
        boolean writerOpen = false;
        if (writer != null) {
            writerOpen = writer.isOpen();
            try {
                // FSDirectory exposes its Path, which gives a normalized absolute form. Any other
                // Directory type throws ClassCastException here and falls back to toString.
                writerDir = ((org.apache.lucene.store.FSDirectory) writer.getDirectory())
                        .getDirectory().toAbsolutePath().normalize().toString();
            } catch (Exception ex) {
                writerDir = writer.getDirectory().toString();
            }
        }
        nrtTrace("[NRT-TRACE] getNRTWriterForIndexLocation: resolved key=" + matchedKey
                + " logIndexerIdentity=" + System.identityHashCode(logIndexer)
                + " writer=" + (writer != null) + " writer.isOpen=" + writerOpen
                + " writerDir=" + writerDir);
        return writer;
    }

    /**
     * Returns the indexerKey (from indexDirMap) whose recorded directory
     * matches the incoming indexLocation. An entry matches on an exact string
     * match, on its normalized absolute path, or on its normalized absolute
     * path ignoring case; the first matching entry is returned.
     */
    private String getIndexerKeyForIndexLocation(String indexLocation) {
        // A null location matches nothing.
        if (indexLocation == null) {
            return null;
        }
        // Precompute the normalized form of the requested path once.
        String requestedNormalized = normalizeIndexPath(indexLocation);

        for (Map.Entry<String, String> entry : indexDirMap.entrySet()) {
            String registeredDir = entry.getValue();
            String registeredNormalized = normalizeIndexPath(registeredDir);

            boolean exactMatch = indexLocation.equals(registeredDir);
            boolean normalizedMatch = (requestedNormalized != null)
                    && requestedNormalized.equals(registeredNormalized);
            // The case-insensitive comparison lets paths that differ only in letter case match
            // each other.
            boolean normalizedIgnoreCaseMatch = (requestedNormalized != null)
                    && (registeredNormalized != null)
                    && requestedNormalized.equalsIgnoreCase(registeredNormalized);

            // Example: "indexes/../indexes/basic" and "indexes/basic" both normalize to the same
            // absolute path, so they match here although the raw strings differ. The map has no
            // defined iteration order, so if several entries match, which key is returned is
            // unspecified.
            if (exactMatch || normalizedMatch || normalizedIgnoreCaseMatch) {
                nrtTrace("[NRT-TRACE] getIndexerKeyForIndexLocation: MATCH"
                        + " requested=" + indexLocation
                        + " requestedNormalized=" + requestedNormalized
                        + " matchedKey=" + entry.getKey()
                        + " registeredDir=" + registeredDir
                        + " registeredNormalized=" + registeredNormalized
                        + " exactMatch=" + exactMatch
                        + " normalizedMatch=" + normalizedMatch
                        + " normalizedIgnoreCaseMatch=" + normalizedIgnoreCaseMatch);
                return entry.getKey();
            }
        }
        nrtTrace("[NRT-TRACE] getIndexerKeyForIndexLocation: MISS requested=" + indexLocation
                + " requestedNormalized=" + requestedNormalized
                + " indexDirMap.values=" + indexDirMap.values());
        return null;
    }

    private String normalizeIndexPath(String path) {
        // Relative paths resolve against user.dir. A string that Paths.get rejects with
        // InvalidPathException is returned unchanged, so it can still match exactly.
        if (path == null) {
            return null;
        }
        try {
            return Paths.get(path).toAbsolutePath().normalize().toString();
        } catch (Exception ex) {
            return path;
        }
    }

    void removeFromIndexerMap(String indexType, String dateStr) {
        // Removes only the non-APM key form "type#date". The indexer is not closed, and its key,
        // if tracked, stays in lru.
        indexerMap.remove(indexType + "#" + dateStr);
    }

    public LogIndexer getAvailableIndexersForDate(String indexType, String dateStr) {
        // Also uses only the "type#date" form, so APM keys are never found this way.
        return indexerMap.get(indexType + "#" + dateStr);
    }

    /**
     * The input must have at least 10 characters, otherwise StringIndexOutOfBoundsException is
     * thrown; the format itself is not checked.
     */
    public String getDayComponent(String time) {
        //Time is in yyyy-MM-dd HH:mm:ss.s format
        String day = time.substring(0, 10);
        return day;
    }

    /*
     * This is exclusively used for Correlation
     */
    public void indexRecordIntoCorrel(Map inputMap) {
        // A missing TIME falls back to now, so the record still goes into today's correl index.
        Object timeFromRecord = inputMap.get("TIME");
        if (timeFromRecord == null) {
            LOGGER.log(Level.INFO, "In LogIndexingAPI.indexRecord, time is NULL. So we'r taking current time");
            timeFromRecord = new Timestamp(System.currentTimeMillis());
        }

        String timeStr = getTimeStr(timeFromRecord);
        // Position 2 of indexTypes is "correl". In APM mode the key also carries this thread's
        // indexing logtype.
        LogIndexer indexer = getLogIndexer(indexTypes.get(2), timeStr);
        try {
            indexer.indexRecord(inputMap, timeStr);
        } catch (Exception ee) {
            LOGGER.log(Level.SEVERE, "In LogIndexingAPI.indexRecordIntoCorrel() Exception while indexing into correl indexer", ee);
            return;
        }
    }

    /*
     * This method is used for indexing a single record.
     */
    public void indexRecord(Object record) {
        LogIndexer indexer;
        long in, out, timeToIndex;
        in = System.currentTimeMillis();
        // A Map record's "logtype" value becomes this thread's indexing logtype before the indexer
        // is chosen, and it stays set for later calls on the same thread. A Map without that value
        // sets null, which gives an APM key such as "basic#null#<day>". A LuceneRecord leaves the
        // thread's previous logtype, or "default", in place.
        try {
            Object timeFromRecord = null;
            if (record instanceof LuceneRecord) {
                LuceneData info = ((LuceneRecord) record).getRelationalData();
                timeFromRecord = info.get("TIME");
            } else if (record instanceof Map) {
                timeFromRecord = ((Map) record).get("TIME");
                (this.apmLogTypeTL).set((String) ((Map) record).get("logtype"));
            } else {
                // A record of any other type still goes on to indexing, timed at now, after this
                // log.
                LOGGER.log(Level.SEVERE, "In LogIndexingAPI.indexRecord() record object is neither Map nor LuceneRecord");
            }
            if (timeFromRecord == null) {
                LOGGER.log(Level.INFO, "In LogIndexingAPI.indexRecord, time is NULL. So we'r taking current time");
                timeFromRecord = new Timestamp(System.currentTimeMillis());
            }
            String timeStr = getTimeStr(timeFromRecord);
            indexer = getLogIndexer(timeStr); // decide which logIdexer object to use for indexing
            indexer.indexRecord(record, timeStr); // index data
        } catch (Exception e) {
            // Exceptions are printed and not rethrown, so the method returns normally either way
            // and the timing below is still logged.
            e.printStackTrace();
        }
        out = System.currentTimeMillis();
        timeToIndex = out - in;
        // Integer division by 1000 logs 0 for any run shorter than one second.
        LOGGER.log(Level.FINER, "Time taken for indexing is ------------ {0} seconds", timeToIndex / 1000L);
    }

    /**
     * Turns a time into text whose first 10 characters are the day. A Timestamp, or a Long taken
     * as epoch millis, goes through Timestamp.toString in the default time zone. Any other object
     * is cast to String, so a java.util.Date throws ClassCastException, and null comes back as
     * null.
     */
    public String getTimeStr(Object timeFromRecord) {
        String time = "";
        if (timeFromRecord instanceof Timestamp) {
            time = ((Timestamp) timeFromRecord).toString();
        } else if (timeFromRecord instanceof Long) {
            long timeVal = (Long) timeFromRecord;
            time = new Timestamp(timeVal).toString();
        } else {
            time = (String) timeFromRecord;
        }
        return time;
    }

    /**
     * Appends one record as a line of tab-terminated field values to its log type's bucket, and
     * tracks the bucket's earliest and latest record time in millis. A bucket only ever holds one
     * calendar day: a record from another day first flushes the old bucket to that day's batch
     * indexer. When record.updateBatch() is true the bucket is flushed and dropped; otherwise a
     * newline ends the line and the bucket waits for more records.
     */
    public void indexRecordInBatch(LuceneRecord record) throws LogSearchException {
        try {
            String logType = record.getLogType();
            List fieldNames = getFieldNameMap().get(logType);
            if (fieldNames == null) {
                LOGGER.log(Level.INFO, "FieldNameList for logType {0} is NULL", logType);
                // Records of a log type with no field list are dropped, with only an INFO log.
                return;
            }
            // Buffer documents in memory per logtype.
            if (bufferMap.get(logType) == null) { // If no buffered record for this logtype yet, this is fresh one.
                bufferMap.put(logType, new BucketBuffer());
            }

            BucketBuffer bucket = (BucketBuffer) bufferMap.get(logType);

            StringBuffer buffer = bucket.getBuffer();
            StringBuilder localStrBuilder = new StringBuilder();
            LuceneData logRecord = record.getRelationalData();

            long recordTime = 0;
            Object timeVal = logRecord.get("TIME");

            String bucketStartTime = bucket.getStartTime();

            if (timeVal != null) {
                if (timeVal instanceof Timestamp) {
                    // Truncated to whole seconds, so 1,234,567 ms becomes 1,234,000. String times
                    // are parsed as yyyy-MM-dd HH:mm:ss, which is also whole seconds, and a string
                    // that does not fit throws ParseException.
                    recordTime = (((Timestamp) timeVal).getTime() / 1000) * 1000;
                } else {
                    recordTime = dateTime_Patterns.get().get("dateTime").parse((String) timeVal).getTime();
                }
                // Check if this is from same day. If not, index the previous buffer and start a new one so only same day records are kept
                SimpleDateFormat dateFormat = dateTime_Patterns.get().get("date");
                // Same day means equal yyyyMMdd strings in the default time zone. A bucket with no
                // start time yet accepts any day.
                boolean isExistingDatedLog = bucketStartTime == null || (dateFormat.format(new Date(recordTime)).equals(dateFormat.format(new Date(Long.parseLong(bucketStartTime)))));
                if (bucketStartTime != null && !isExistingDatedLog) {
                    LOGGER.log(Level.FINER, "recordTime = {0} && bucketStartTime = {1}", new Object[]{recordTime, bucketStartTime});

                    //Triggering indexing before creating new buffer
                    updateDocToIndex((buffer.toString()), bucket.getStartTime(), bucket.getEndTime(), new Field[]{new Field("LOGTYPE", record.getLogType(), LuceneConstants.FieldTypes.ANALYZED_STORED.getFieldType())});
                    bufferMap.remove(logType);//removed bucket buffer after data is indexed
                    bucket = new BucketBuffer();
                    bufferMap.put(logType, bucket);

                    // buffer and bucketStartTime still point at the old bucket, so both are read
                    // again; otherwise this record would be appended to text that was already
                    // indexed.
                    buffer = bucket.getBuffer();//Reinitialize for the new buffer
                    bucketStartTime = bucket.getStartTime();//Reinitialize for the new bucket
                }
                String recordTimeStr = "" + recordTime;
                // Start and end widen to the smallest and largest times seen. A bucket spanning
                // 5000..9000 ms becomes 4000..9000 when 4000 arrives, and 4000..12000 when 12000
                // arrives next.
                if (bucketStartTime == null) {
                    bucket.setStartTime(recordTimeStr);
                    bucket.setEndTime(recordTimeStr);
                } else if (recordTime < Long.parseLong(bucketStartTime)) {
                    bucket.setStartTime(recordTimeStr);
                } else if (recordTime > Long.parseLong(bucket.getEndTime())) {
                    bucket.setEndTime(recordTimeStr);
                }
            }

            // Fields missing from the relational data are looked up here by field name.
            Hashtable nonDBvalues = record.getNonDBHash();

            //Extracts the field values from map and add them to buffer to be indexed together
            for (int i = 0; i < fieldNames.size(); i++) {
                String value = "";
                String fieldName = (String) fieldNames.get(i);

                Object val = logRecord.get(fieldName);

                //Handle CATEGORY field: set it to the rawLogPointer index
                if ("CATEGORY".equals(fieldName)) {
                    // CATEGORY always takes the record's raw-log pointer, whatever the relational
                    // data holds.
                    val = record.getRawLogPointer();
                }

                if (val == null) {
                    // A field found in neither place is written as the literal text "null", which
                    // keeps every line at one value per listed field.
                    val = (String) nonDBvalues.get(fieldName);
                    value = val == null ? "null" : val.toString();
                } else if ("TIME".equals(fieldName)) {
                    // TIME is written as the millisecond value computed above, not as the original
                    // object.
                    value = "" + recordTime; // Time value in millis
                } else {
                    value = val.toString();
                }
                localStrBuilder.append(value);
                // Every value, the last one included, is followed by a tab, so a line of three
                // fields reads "a\tb\tc\t".
                localStrBuilder.append("\t");
            }

            buffer.append(localStrBuilder.toString());
            localStrBuilder = null; //To save heap for next buffer 
            // updateBatch marks the last record of a batch. The flushed text then ends with that
            // record's trailing tab and no newline.
            if (record.updateBatch()) {// condition check to update buffer to doc.
                // If no record carried a time, the bucket has no start time, so nothing is flushed
                // and the bucket stays in bufferMap; updateDocToIndex() later discards such a
                // bucket.
                if (bucket.getStartTime() == null) {
                    LOGGER.log(Level.FINER, "Could not Update to Index.StartTime may have null Value");
                    return;
                }
                updateDocToIndex(buffer.toString(), bucket.getStartTime(), bucket.getEndTime(), new Field[]{new Field("LOGTYPE", record.getLogType(), LuceneConstants.FieldTypes.ANALYZED_STORED.getFieldType())});
                bufferMap.remove(logType);//removed bucket buffer after data is indexed
            } else {
                buffer.append("\n");//append a new line character to separate the records before it is flushed to disk.
            }
        } catch (Exception e) {
            // Exceptions, a ParseException from a bad time string among them, are printed and not
            // rethrown despite the throws clause. The bucket keeps whatever was appended before
            // the failure.
            e.printStackTrace();
        }
    }

    /**
     * Flushes every pending bucket. Keys are copied first and each bucket is removed before it is
     * indexed, so the map is never changed while being iterated and a bucket is handed on at most
     * once.
     */
    public void updateDocToIndex() throws LogSearchException {
        List keyList = new ArrayList<>();
        Iterator bucketIter = bufferMap.entrySet().iterator();
        while (bucketIter.hasNext()) {
            Map.Entry entry = (Map.Entry) bucketIter.next();
            String logType = (String) entry.getKey();
            keyList.add(logType);
        }

        for (int i = 0; i < keyList.size(); i++) {
            //Returns the removed buffer, or null if there was no mapping
            BucketBuffer bucketBuff = (BucketBuffer) bufferMap.remove(keyList.get(i));

            // A bucket with no recorded times has already been removed above and is discarded
            // without indexing.
            if (bucketBuff == null || bucketBuff.getStartTime() == null || bucketBuff.getEndTime() == null) {
                LOGGER.log(Level.FINER, "Could not Update to Index.No logs kept in memory");
                continue;
            }
            updateDocToIndex(bucketBuff.getBuffer().toString(), bucketBuff.getStartTime(),
                    bucketBuff.getEndTime(), new Field[]{new Field("LOGTYPE", (String) keyList.get(i), LuceneConstants.FieldTypes.ANALYZED_STORED.getFieldType())});

        }
    }

    public void updateDocToIndex(String value, String startTime, String endTime) throws LogSearchException {
        updateDocToIndex(value, startTime, endTime, new Field[0]);
    }

    /**
     * The batch indexer is chosen by the day of startTime, epoch millis as text, so "3600000"
     * picks the yyyy-MM-dd day containing that instant. indexRecordInBatch keeps start and end on
     * the same day, so one indexer fits both ends. A non-numeric start throws
     * NumberFormatException.
     */
    public void updateDocToIndex(String value, String startTime, String endTime, Field luceneFields[]) throws LogSearchException {
        String startDate = dateTime_Patterns.get().get("dateExt").format(new Date(Long.parseLong(startTime)));
        BatchIndexer indexer = getBatchIndexer(startDate);
        indexer.indexRecord(value, startTime, endTime, luceneFields);
    }

    /**
     * No-op.
     */
    public void flush() {
    }

    public void fflush() {
        try {
            // Pushes any buffered batch text into the batch indexers; failures are printed and not
            // rethrown.
            updateDocToIndex();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (indexerMap.isEmpty()) {
            return;
        }

    }

    /**
     * Epoch millis of the last completed commitLiveIndexers pass. Starting at 0 lets the first
     * call always run.
     */
    private long lastCommitTime = 0L;

    /*
    Commits all live indexers, at most once per indexCommitIntervalInSec (default 3600).
     */
    public void commitLiveIndexers() {
        // The interval comes from the indexCommitIntervalInSec system property, or 3600 when it is
        // absent; a non-numeric value throws NumberFormatException.
        commitLiveIndexers(Long.parseLong(System.getProperty("indexCommitIntervalInSec", "3600")));
    }

    public synchronized void commitLiveIndexers(long indexCommitIntervalInSec) {
        // Compares whole seconds since the last pass with the interval: 1200 < 3600 returns early,
        // while 3700 goes on. Because the method is synchronized, the check and the later update
        // happen together, so two concurrent callers cannot both commit within one interval.
        if (((System.currentTimeMillis() - lastCommitTime)/1000L < indexCommitIntervalInSec)){
           LOGGER.log(Level.INFO,"Writer just got committed before an hour, returning");
           return;
        }
        LOGGER.log(Level.INFO,"commitLiveIndexers called, looks like a separate JVM has been spanned");
        List<LogIndexer> tempIndexersList = new ArrayList<>();
        // Snapshot of the values, so indexers added or removed during the commits do not affect
        // this pass.
        tempIndexersList.addAll(indexerMap.values());

        for (LogIndexer indexer : tempIndexersList) {
            if (indexer == null) {
                continue;
            }
            indexer.commitLiveIndex();
        }
        // Recorded after all the commits finish, so the interval counts from the end of this pass.
        lastCommitTime = System.currentTimeMillis();

    }

    public List getFieldNameList() {
        return fieldNameList;
    }

    /**
     * Builds configProperties from the database. An empty result means the database has no saved
     * values, and the in-code defaults are then filled in memory only.
     */
    public final void loadIndexConfigVals() throws LogSearchException {

        try {
            configProperties = DBUtil.getIndexConfigVals();
            if (configProperties.isEmpty()) {
                LOGGER.log(Level.INFO, "Default Index Config Values Taken");
                String keys[] = DBUtil.INDEX_CONFIG_KEYS;
                // Values pair with DBUtil.INDEX_CONFIG_KEYS by position. The sixth value is the
                // base index folder computed in the constructor, and the last five match the
                // upgrade defaults below.
                String vals[] = {"5", "7", "10", "50", "0", baseIndexDirName, "3000", "32", "20", "5000", "62"};
                if (LuceneConstants.isAPM) {
                    // APM mode replaces the fifth and eighth defaults.
                    vals[4] = "30";
                    vals[7] = "7";
                }
                for (int i = 0; i < keys.length; i++) {
                    configProperties.setProperty(keys[i], vals[i]);
                }

            } else {
                // "indexes" is stored as a relative marker and expanded to the folder under
                // INDEX_PARENT_PATH, which baseIndexDirName already holds from the constructor.
                // Any other stored path becomes the base folder.
                if ("indexes".equals(configProperties.getProperty("indexPath"))) {
                    configProperties.setProperty("indexPath", INDEX_PARENT_PATH + File.separator + "indexes");
                } else {
                    baseIndexDirName = configProperties.getProperty("indexPath");
                }
                LOGGER.log(Level.INFO, "Index Config Values from DB: {0}", configProperties);
                // Basic Index related upgrade...
                if (configProperties.get("maxDocLimit_Basic") == null) {
                    // Reached when the stored configuration has no basic-index settings. The five
                    // keys get the same defaults as the empty-database case and are written both
                    // to the database and to memory. The else branch handles a configuration that
                    // lacks only the correl archive time.
                    Properties basicIndexProps = new Properties();
                    String keys[] = {"maxDocLimit_Basic", "archiveTime_Basic", "mergeFactor_Basic", "maxBuffDocs_Basic",
                        "archiveTime_Correl"};
                    String vals[] = {"3000", "32", "20", "5000", "62"};
                    for (int i = 0; i < keys.length; i++) {
                        configProperties.setProperty(keys[i], vals[i]);
                        basicIndexProps.setProperty(keys[i], vals[i]);
                    }
                    DBUtil.addIndexConfigVals(basicIndexProps);
                } else if (configProperties.get("archiveTime_Correl") == null) {
                    Properties correlIndexProps = new Properties();
                    correlIndexProps.setProperty("archiveTime_Correl", "62");
                    configProperties.setProperty("archiveTime_Correl", "62");
                    DBUtil.addIndexConfigVals(correlIndexProps);
                }

            }
            LOGGER.log(Level.INFO, "Index Config Properties: {0}", configProperties.toString());

        } catch (Exception e) {
            // Errors are printed and not rethrown, so the constructor continues with whatever
            // configProperties holds at that point.
            e.printStackTrace();
        }
    }//end of loadIndexConfigVals method

    /**
     * Returns, in epoch millis, local midnight at the start of the day that lies days after today;
     * for example, days 8 gives the midnight that opens the eighth day from today.
     */
    private long getEndOfDayAfter(int days) {
        GregorianCalendar gregCalen = new GregorianCalendar();
        gregCalen.set(GregorianCalendar.HOUR_OF_DAY, 0);
        gregCalen.set(GregorianCalendar.MINUTE, 0);
        gregCalen.set(GregorianCalendar.SECOND, 0);
        gregCalen.add(GregorianCalendar.DAY_OF_MONTH, days);
        return gregCalen.getTimeInMillis();
    }

    /**
     * Compares the new archive times with the still-current configProperties, so it must run
     * before those are replaced. archiveKeys line up with indexTypes by position: archiveTime with
     * batch, archiveTime_Basic with basic, archiveTime_Correl with correl. Only an increase is
     * recorded: raising archiveTime_Basic from 32 to 40 stores, under "basic", the midnight 8 days
     * ahead. An equal, lower or missing value changes nothing.
     */
    private void checkArchiveTimeChanges(Properties propToUpdate) {
        String archiveKeys[] = {"archiveTime", "archiveTime_Basic", "archiveTime_Correl"};
        if (indexTypeVsDeltaPeriod == null) {
            indexTypeVsDeltaPeriod = new Properties();
        }
        boolean deltaModified = false;
        for (int i = 0; i < archiveKeys.length; i++) {
            String key = archiveKeys[i];

            String newVal = propToUpdate.getProperty(key);
            String prevVal = configProperties.getProperty(key);
            try {
                if (newVal != null && prevVal != null) {
                    if (Integer.parseInt(newVal) > Integer.parseInt(prevVal)) {
                        deltaModified = true;
                        long deltaVal = getEndOfDayAfter(Integer.parseInt(newVal) - Integer.parseInt(prevVal));
                        indexTypeVsDeltaPeriod.setProperty(indexTypes.get(i), "" + deltaVal);
                    }
                }
            } catch (Exception e) {
                // A non-numeric value skips only that key; the other keys are still checked.
                LOGGER.log(Level.SEVERE, "Exception while checking archive time changes for key: {0}", key);
                LOGGER.log(Level.SEVERE, e.getMessage(), e);
            }
        }

        if (deltaModified) {
            // The delta file is written only when at least one index type changed.
            storeDeltaPropToFile();
        }
    }

    /**
     * The given object itself becomes the live configuration, so later changes the caller makes to
     * it show up here as well.
     */
    public void updateIndexConfigVals(Properties configProperties) {
        checkArchiveTimeChanges(configProperties);
        this.configProperties = configProperties;
        List tempIndexerList = new ArrayList<>();
        if (configProperties.getProperty("indexCleanupLimit") == null) {
            // A missing cleanup limit defaults to "0".
            this.configProperties.setProperty("indexCleanupLimit", "0");
        }

        String indexPath = configProperties.getProperty("indexPath");
        if (indexPath != null) {
            // A new index path detaches every indexer, flushing batch buffers first, and switches
            // the base folder; the detached writers are closed only after the database update. An
            // unchanged path is removed from the properties, and because those properties are now
            // the live configuration, it is removed there too.
            if (!baseIndexDirName.equals(indexPath)) {
                tempIndexerList = getIndexerListAndClearMap(null);
                baseIndexDirName = indexPath;
            } else {
                configProperties.remove("indexPath");
            }
        }

        if (indexPath != null && !baseIndexDirName.equals(indexPath)) {
            tempIndexerList = getIndexerListAndClearMap(null);
            baseIndexDirName = indexPath;
        }

        if (isDBUsed()) {
            // The change is persisted only in DB mode; the in-memory change applies either way.
            DBUtil.updateIndexConfigVals(configProperties);
        }
        if (tempIndexerList.size() > 0) {
            // Close the indexers removed from the map.
            closeAllTempIndexers(tempIndexerList);
        }

    }

    public Properties getProperties() {
        // Chosen per thread: a thread flagged for firewall search gets the separate firewall
        // properties, whose only entry is archiveTime_Basic when initFWAConfigProperties has set
        // it.
        return !shdSearchInFWAIndex() ? configProperties : fwaConfigProperties;
    }

    public void setIndexDirPath(String path) {
        // Changes only the in-memory base folder; unlike updateIndexDirName, open indexers keep
        // their writers.
        baseIndexDirName = path;
    }

    public String getIndexDirPath() {
        return baseIndexDirName;
    }

    /**
     * Switches the base folder in this order: detach all indexers, record and create the new
     * folder, persist it in DB mode, and only then close the old writers. Because the map is
     * already empty, new lookups build fresh indexers meanwhile. An unchanged name returns at
     * once.
     */
    public void updateIndexDirName(String indexDirName) throws LogSearchException {
        if (baseIndexDirName.equals(indexDirName)) {
            return;
        }
        List tempIndexerList = getIndexerListAndClearMap(null);
        configProperties.setProperty("indexPath", indexDirName);
        baseIndexDirName = indexDirName;
        new File(indexDirName).mkdirs();

        if (isDBUsed()) {
            DBUtil.updateIndexPath("indexPath", indexDirName);
        }

        //Close all the indexWriters
        closeAllTempIndexers(tempIndexerList);
    }

    /**
     * Closes all open indexers except the given day's
     */
    public void optimizeCloseOldIndexers(String indexType, String excludedDay) {
        // Indexers whose key ends with excludedDay stay open; every other indexer, whatever its
        // index type, is detached from the map and closed.
        closeAllTempIndexers(getIndexerListAndClearMap(excludedDay));
    }

    /**
     * Flushes pending batch buffers first, so their text reaches the batch indexers before those
     * are detached. Entries are removed through the iterator, which ConcurrentHashMap allows
     * during iteration. A null excludedDay detaches everything. Removed keys stay in lru.
     */
    private List getIndexerListAndClearMap(String excludedDay) {
        if (indexerMap.isEmpty()) {
            return new ArrayList();
        }

        try {
            updateDocToIndex();
        } catch (Exception e) {
            e.printStackTrace();
        }
        List tempLogIndexerList = new ArrayList();
        for (Iterator indexerIterator = indexerMap.entrySet().iterator(); indexerIterator.hasNext();) {
            Map.Entry entry = (Map.Entry) indexerIterator.next();
            String key = (String) entry.getKey();
            if (excludedDay == null || !key.endsWith(excludedDay)) {
                LogIndexer ind = (LogIndexer) entry.getValue();

                tempLogIndexerList.add(ind);
                indexerIterator.remove();
            }
        }
        return tempLogIndexerList;
    }

    /**
     * @param tempLogIndexerList
     */
    public synchronized void closeAllTempIndexers(List tempLogIndexerList) {
        // Synchronized on the instance, so two close passes run one after the other rather than
        // interleaved.
        for (int i = 0; i < tempLogIndexerList.size(); i++) {
            ((LogIndexer) tempLogIndexerList.get(i)).closeAllWriters();
        }
    }

    public String getBaseIndexDirName() {
        return baseIndexDirName;
    }

    /**
     * get the base index directory path used for storing index files based on
     * logtype
     */
    public String getBaseIndexDirName(String indexType) {
        // Reloaded from DBUtil on every call, so a change to singleFolderIndex takes effect
        // without a restart.
        applogConfigProperties = DBUtil.getApplogConfigurations();
        // Threads flagged for firewall search use the firewall folder layout instead.
        if (shdSearchInFWAIndex()) {
            return getFWABaseIndexDirName(indexType);
        } else {
            // Unknown types fall back to position 0, which is the base folder itself.
            int ptr = indexTypes.indexOf(indexType);
            ptr = ptr < 0 ? 0 : ptr;
            String subdir = indexNames.get(ptr);
            String finalDir = baseIndexDirName;
            if (subdir.length() > 0) {
                finalDir = baseIndexDirName + File.separator + subdir;
            }

            // In APM mode the folder ignores indexType and baseIndexDirName. Indexing threads use
            // univindexes/<indexing logtype>, searching threads use univindexes/<search logtype>,
            // and any other role uses univindexes itself. singleFolderIndex=true then forces
            // univindexes/default. The result therefore depends on the thread-locals set through
            // setAPMAppLogType.
            if (LuceneConstants.isAPM) {
                if (typeTL.get().equalsIgnoreCase("index")) {
                    finalDir = System.getProperty("user.dir") + File.separator + "server" + File.separator + "univindexes" + File.separator + apmLogTypeTL.get();
                } else if (typeTL.get().equalsIgnoreCase("search")) {
                    finalDir = System.getProperty("user.dir") + File.separator + "server" + File.separator + "univindexes" + File.separator + srch_apmLogType.get();
                } else {
                    finalDir = System.getProperty("user.dir") + File.separator + "server" + File.separator + "univindexes";
                }
                if (applogConfigProperties.getProperty("singleFolderIndex") != null && applogConfigProperties.getProperty("singleFolderIndex").equalsIgnoreCase("true")) {
                    finalDir = System.getProperty("user.dir") + File.separator + "server" + File.separator + "univindexes" + File.separator + "default";
                }

            }
            LOGGER.log(Level.INFO, "Index Directory for indexType {0} is {1}", new Object[]{indexType, finalDir});

            return finalDir;
        }
    }

    public void setLastArchivedTime(String indexType, long lastArchivedTime) {
        lastArchivedTimeMap.put(indexType, lastArchivedTime);
    }

    public long getLastArchivedTime(String indexType) {
        Object time = lastArchivedTimeMap.get(indexType);
        if (time == null) {
            // A type that was never archived reports the current time.
            return System.currentTimeMillis();
        }
        return ((Long) time).longValue();
    }

    public void cleanupIndexesByDB(int cleanupDays) {
        // Database rows are removed first, then the facet folders under the basic index folder.
        DBUtil.deleteFromIndexFileDetails(cleanupDays);
        FacetScheduler.getInstance().cleanupFacetFolders(getBaseIndexDirName("basic"));
    }

    public void cleanupIndexesByFiles(String indexDirName, int cleanupDays) {
        // The cutoff is in epoch seconds: for cleanupDays 10 it is now minus 864,000 s, and files
        // whose embedded number is at or below it are deleted.
        long cleanupTime = System.currentTimeMillis() / 1000 - (cleanupDays * 24 * 60 * 60);
        for (int i = 0; i < indexTypes.size(); i++) {
            String indexType = indexTypes.get(i);

            if ((new File(indexDirName).exists())) {
                File coldDir = new File(indexDirName + File.separator + "cold");
                if (coldDir.exists()) {
                    deleteFiles(coldDir, cleanupTime);
                }
                // The hot folder is cleaned only when more than 7 days are kept; the cold folder
                // is cleaned for any value.
                if (cleanupDays > 7) {
                    File hotDir = new File(indexDirName + File.separator + "hot");
                    if (hotDir.exists()) {
                        deleteFiles(hotDir, cleanupTime);
                    }
                }
            }
        }
    }

    public int getArchiveTime(String indexType) {
        // Unknown types use the batch setting. checkArchiveTimeChanges treats these values as
        // days, and a missing property makes parseInt(null) throw NumberFormatException.
        if ("basic".equals(indexType)) {
            return Integer.parseInt(configProperties.getProperty("archiveTime_Basic"));
        } else if ("correl".equals(indexType)) {
            return Integer.parseInt(configProperties.getProperty("archiveTime_Correl"));
        } else {
            return Integer.parseInt(configProperties.getProperty("archiveTime"));
        }
    }

    /**
     * Deletes the direct children whose name holds a number between the first "_" and the first
     * ".", compared with cleanupTime in seconds: "seg_1000.idx" is deleted when the cutoff is 1000
     * or more. A child name without that shape makes the filter throw
     * StringIndexOutOfBoundsException or NumberFormatException, which ends the pass.
     */
    private void deleteFiles(File indexDir, long cleanupTime) {
        final long cleanupDate = cleanupTime;
        File[] filesToBeDeleted = indexDir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File f) {
                if (Long.parseLong(f.getName().substring(f.getName().indexOf("_") + 1, f.getName().indexOf("."))) <= cleanupDate) {
                    return true;
                }
                return false;
            }
        });

        for (int i = 0; i < filesToBeDeleted.length; i++) {
            deleteFiles(filesToBeDeleted[i]);
        }
    }

    public void deleteFiles(File fileName) {
        deleteFiles(fileName, false);
    }

    /**
     * Works depth-first: children are removed before their folder, because File.delete only
     * removes empty folders. With the flag set, only the immediate children are logged, since the
     * recursive calls use the plain overload.
     */
    public void deleteFiles(File fileName, Boolean printSubFileNames) {
        if (fileName.isDirectory()) {
            File[] subFiles = fileName.listFiles();
            if (printSubFileNames) {
                for (int i = 0; i < subFiles.length; i++) {
                    deleteFiles(subFiles[i]);
                    LOGGER.log(Level.INFO, " File {0} at {1} is deleted", new Object[]{subFiles[i], fileName});
                }
            } else {
                for (int i = 0; i < subFiles.length; i++) {
                    deleteFiles(subFiles[i]);
                }
            }
        }
        LOGGER.log(Level.INFO, "Index Cold File {0} is deleted", fileName);
        fileName.delete();
    }

    public void addFieldNameMapValues(String key, List fields) {
        // Replaces any earlier list under the same key.
        typeVsIndexedFieldsMap.put(key, fields);
    }

    /**
     * Sets _logType-List of index Field Names Map_
     *
     * @param fieldNameMap
     */
    public void setFieldNameMap(HashMap<String, List> fieldNameMap) {
        // Takes the caller's map instance as the new field map rather than copying it.
        typeVsIndexedFieldsMap = fieldNameMap;
    }

    /**
     * Returns _Map of logType-field List_
     */
    public Map<String, List> getFieldNameMap() {
        // A read-only view backed by the live map, so later additions show through it.
        return Collections.unmodifiableMap(typeVsIndexedFieldsMap);
    }

    private HashMap<String, List<String>> typeVsViewFieldsMap = new HashMap<>();

    public void addViewFieldsForType(String type, List<String> viewFields) {
        typeVsViewFieldsMap.put(type, viewFields);
    }

    public Map<String, List<String>> getTypeVsViewFieldsMap() {
        return Collections.unmodifiableMap(typeVsViewFieldsMap);
    }

    private String logTypeFieldNames[] = new String[0];

    public void setLogTypeFieldNames(String str[]) {
        logTypeFieldNames = str;
    }

    public String[] getLogTypeFieldNames() {
        return logTypeFieldNames;
    }

    public void setMaxClauseCount(int val) {
        // Lucene keeps this limit as a static, process-wide setting, so it applies to every
        // BooleanQuery built in the JVM.
        BooleanQuery.setMaxClauseCount(val);
    }

    /*
     * Closes all writers of the batch indexer for this day
     */
    public void closeWritersForDay(String indexType, String date) {
        // Removes the "type#date" entry before closing, so a later getBatchIndexer call for that
        // day builds a fresh indexer. The cast expects a BatchIndexer under that key.
        BatchIndexer indexer = (BatchIndexer) indexerMap.remove(indexType + "#" + date);
        if (indexer != null) {
            indexer.closeAllWriters();
        }
    }

    private HashMap<String, List<String>> aliasFieldNamesMap = new HashMap<>();

    public HashMap<String, List<String>> getAliasFieldNamesMap() {
        return aliasFieldNamesMap;
    }

    public void setAliasFieldNamesMap(HashMap<String, List<String>> map) {
        aliasFieldNamesMap = map;
    }

    private String uniqueIdStaticStr = "";

    public String getUniqueIdStaticStr() {
        return uniqueIdStaticStr;
    }

    public void setUniqueIdStaticStr(String uniqueIdStaticStr) {
        this.uniqueIdStaticStr = uniqueIdStaticStr;
    }

    /**
     * Returns the stored midnight, in epoch millis, for the index type, or 0 when none is stored
     * or the value does not parse.
     */
    public long getDeltaPeriod(String indexType) {
        long deltaPeriod = 0;

        if (indexTypeVsDeltaPeriod != null) {
            String val = indexTypeVsDeltaPeriod.getProperty(indexType);
            if (val != null) {
                try {
                    deltaPeriod = Long.parseLong(val);
                } catch (Exception ee) {
                    LOGGER.log(Level.SEVERE, "Exception while getting delta period for indexType: {0}", indexType);//NO I18N
                    LOGGER.log(Level.SEVERE, ee.getMessage(), ee);
                }
            }
        }

        return deltaPeriod;
    }

    /**
     * Once the last type is cleared the file is deleted rather than rewritten empty, so a restart
     * loads no delta map.
     */
    public void resetDeltaPeriod(String indexType) {
        if (indexTypeVsDeltaPeriod != null) {
            indexTypeVsDeltaPeriod.remove(indexType);
            File deltaFile = new File(baseIndexDirName, deltaFileName);
            if (indexTypeVsDeltaPeriod.size() == 0) {
                deltaFile.delete();
            } else {
                storeDeltaPropToFile();
            }
        }
    }

    private void storeDeltaPropToFile() {
        // Uses the same monitor as this instance's synchronized methods, so writing the file
        // cannot interleave with loading it.
        synchronized (this) {
            FileOutputStream fos = null;

            try {
                fos = new FileOutputStream(new File(baseIndexDirName, deltaFileName));
                // Written in Properties text form with a header comment holding the current epoch
                // millis; loadIndexTypeVsDeltaPeriod reads it back with Properties.load.
                indexTypeVsDeltaPeriod.store(fos, "modified on " + System.currentTimeMillis());
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, "Exception while storing delta period to file", e);
            } finally {
                try {
                    if (fos != null) {
                        fos.flush();
                        fos.close();
                    }
                } catch (Exception ee) {
                    LOGGER.log(Level.SEVERE, "Exception while closing delta period file output stream", ee);
                }
            }
        }
    }

    /**
     * Declared below the code that uses it, but instance field initializers run before the
     * constructor body, so loadIndexTypeVsDeltaPeriod already sees this name.
     */
    private String deltaFileName = "deltaPeriod.txt";

    /**
     * Called once, from the constructor. When the file does not exist, indexTypeVsDeltaPeriod
     * stays null.
     */
    private synchronized void loadIndexTypeVsDeltaPeriod() {
        File deltaFile = new File(baseIndexDirName, deltaFileName);
        if (deltaFile.exists()) {
            Properties temp = new Properties();
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(deltaFile);
                temp.load(fis);
                // Assigned only after a successful load, so a read error never leaves a
                // half-filled map in place.
                indexTypeVsDeltaPeriod = temp;
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, "Exception while loading delta period from file", e);
            } finally {
                try {
                    if (fis != null) {
                        fis.close();
                    }
                } catch (IOException ex) {
                    Logger.getLogger(LogIndexingAPI.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
    }

    /**
     * Per-thread flag, false until searchInFWAIndex sets it. It picks properties and folders for
     * that thread only, and on a pooled thread it stays set for later work until it is reset.
     */
    private final ThreadLocal<Boolean> isFirewallSearch = new ThreadLocal<Boolean>() {
        @Override
        protected synchronized Boolean initialValue() {
            return false;
        }
    };

    public boolean shdSearchInFWAIndex() {
        return isFirewallSearch.get();
    }

    public void searchInFWAIndex(boolean status) {
        isFirewallSearch.set(status);
    }

    public boolean shdSearchInAPMIndex() {
        // Fixed by LuceneConstants.isAPM; searchInAPMIndex does not change it.
        return LuceneConstants.isAPM;
    }

    public void searchInAPMIndex(boolean status) {
        // Unlike the thread-local flags, this changes baseIndexDirName for every thread: true
        // points it at INDEX_PARENT_PATH itself, false at its indexes folder.
        if (status) {
            baseIndexDirName = INDEX_PARENT_PATH;
        } else {
            baseIndexDirName = INDEX_PARENT_PATH + File.separator + "indexes";
        }
    }

    /**
     * This thread's search-side logtype, "default" until set; getBaseIndexDirName reads it when
     * the thread's role is search.
     */
    private final ThreadLocal<String> srch_apmLogType = new ThreadLocal<String>() {
        @Override
        protected synchronized String initialValue() {
            return "default";
        }
    };

    /**
     * This thread's index-side logtype, "default" until set. It is part of every APM indexer key
     * and index folder, and indexRecord overwrites it for Map records.
     */
    private final ThreadLocal<String> apmLogTypeTL = new ThreadLocal<String>() {
        @Override
        protected synchronized String initialValue() {
            return "default";
        }
    };

    /**
     * This thread's role, "index" unless set; getBaseIndexDirName uses it to choose which logtype
     * folder applies.
     */
    private final ThreadLocal<String> typeTL = new ThreadLocal<String>() {
        @Override
        protected synchronized String initialValue() {
            return "index";
        }
    };

    /**
     * Sets the logtype for the given role only. The role itself is recorded even when it is
     * neither "index" nor "search", and getBaseIndexDirName then uses the univindexes root.
     */
    public void setAPMAppLogType(String log_type, String type) {
        if (type.equalsIgnoreCase("index")) {
            apmLogTypeTL.set(log_type);
        } else if (type.equalsIgnoreCase("search")) {
            srch_apmLogType.set(log_type);
        }
        typeTL.set(type);
    }

    public static String getSearchLogType() {
        // Static shortcut that reads the calling thread's search logtype from the singleton,
        // creating the singleton if needed.
        return getInstance().srch_apmLogType.get();
    }

    public String getApmLogType() {
        return apmLogTypeTL.get();
    }

    private final Properties fwaConfigProperties = new Properties();

    /**
     * Static and shared by all threads, unlike the firewall flag; it holds "." plus a separator
     * until initFWAConfigProperties sets it.
     */
    private static String fwaIndexDir = "." + File.separator;

    public void initFWAConfigProperties(String archiveTimeBasic, String fwaIndexLocation) {
        // Only the archive time is stored for firewall search.
        if (archiveTimeBasic != null) {
            fwaConfigProperties.put("archiveTime_Basic", archiveTimeBasic);
        }

        // The location is replaced even when the argument is null, whereas a null archive time
        // leaves any earlier value in place.
        fwaIndexDir = fwaIndexLocation;
    }

    public static String getFWABaseIndexDirName(String type) {
        // Batch indexes sit directly in the firewall folder; every other type uses its univindexes
        // subfolder.
        return !"batch".equals(type) ? fwaIndexDir + File.separator + "univindexes" : fwaIndexDir;
    }

    public static String getFWABasedIndexDir() {
        return fwaIndexDir;
    }

    //To manage set of fields indexed as numeric
    private Set<String> numericSearchFields = new HashSet();

    public Set<String> getNumericSearchFields() {
        return Collections.unmodifiableSet(numericSearchFields);
    }

    /**
     * Looks the field up in DBUtil's field configurations using a lower-cased logtype and field
     * name. With a logtype, only that logtype's map counts. Without one, the first logtype map
     * holding the field decides even when it says non-numeric, so if one map types "bytes" as text
     * and another as LONG, the answer depends on the map's iteration order.
     */
    public static boolean isNumericField(String logtype, String fieldName) {
        if (fieldName == null) {
            return false;
        }

        Map<String, Map<String, FieldConfig>> configs = DBUtil.getFieldConfigurations();
        if (configs == null || configs.isEmpty()) {
            return false;
        }
        String lowerField = fieldName.toLowerCase();

        if (logtype != null) {
            Map<String, FieldConfig> fieldMap = configs.get(logtype.toLowerCase());
            if (fieldMap == null) {
                return false;
            }
            FieldConfig fc = fieldMap.get(lowerField);
            if (fc != null) {
                Type fType = fc.getType();
                // LONG, INT, DOUBLE and FLOAT count as numeric.
                return (fType == Type.LONG) || (fType == Type.INT)
                        || (fType == Type.DOUBLE) || (fType == Type.FLOAT)
                        ;
            }
        } else {
            for (Map<String, FieldConfig> fieldMap : configs.values()) {
                FieldConfig fc = fieldMap.get(lowerField);
                if (fc != null) {
                    Type fType = fc.getType();
                    return (fType == Type.LONG) || (fType == Type.INT)
                            || (fType == Type.DOUBLE) || (fType == Type.FLOAT)
                            ;
                }
            }
        }
        return false;
    }

    public static boolean isNumericField(String fieldName) {
        return isNumericField(null, fieldName);
    }

    /**
     * Returns the numeric FieldConfig.Type (LONG/INT/DOUBLE/FLOAT) for the
     * given field name, or null if the field is not numeric, so callers that
     * need to distinguish the width don't have to repeat the type comparison.
     */
    public static Type getNumericFieldType(String logtype, String fieldName) {
        if (fieldName == null) {
            return null;
        }

        Map<String, Map<String, FieldConfig>> configs = DBUtil.getFieldConfigurations();
        if (configs == null || configs.isEmpty()) {
            return null;
        }
        String lowerField = fieldName.toLowerCase();

        if (logtype != null) {
            Map<String, FieldConfig> fieldMap = configs.get(logtype.toLowerCase());
            if (fieldMap == null) {
                return null;
            }
            FieldConfig fc = fieldMap.get(lowerField);
            if (fc != null) {
                Type fType = fc.getType();
                if (fType == Type.LONG || fType == Type.INT || fType == Type.DOUBLE || fType == Type.FLOAT) {
                    return fType;
                }
            }
        } else {
            // Without a logtype, this version keeps searching past a non-numeric match and returns
            // the first numeric type it finds, unlike isNumericField, which stops at the first map
            // holding the field.
            for (Map<String, FieldConfig> fieldMap : configs.values()) {
                FieldConfig fc = fieldMap.get(lowerField);
                if (fc != null) {
                    Type fType = fc.getType();
                    if (fType == Type.LONG || fType == Type.INT || fType == Type.DOUBLE || fType == Type.FLOAT) {
                        return fType;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Index-only check: determines whether a field is actually indexed as numeric
     * by reading an existing Lucene index of the logtype rather than consulting
     * the field configurations.
     *
     * Checks the hot tier first, then warm, looking at each child folder and
     * one level below it.
     */
    public static boolean isFieldIndexedAsNumeric(String logtype, String fieldName) {
        if (fieldName == null || logtype == null) {
            return false;
        }

        // Reads indexes directly under user.dir/server/univindexes/<logtype>, independent of
        // baseIndexDirName and of the thread-local settings.
        String baseDir = System.getProperty("user.dir") + File.separator + "server"
                + File.separator + "univindexes" + File.separator + logtype;

        String[] tiersToTry = new String[]{"hot", "warm"};
        for (String tier : tiersToTry) {
            File tierDir = new File(baseDir, tier);
            if (!tierDir.exists() || !tierDir.isDirectory()) {
                continue;
            }
            File[] children = tierDir.listFiles();
            if (children == null) {
                continue;
            }
            // Order within a tier follows listFiles, which is unspecified, and the first folder or
            // subfolder that holds the field decides. If hot/a lacks the field (null) but hot/a/b
            // has it as 8-byte points, true is returned without looking at warm.
            for (File candidate : children) {
                Boolean result = checkNumericInDir(candidate, fieldName);
                if (result != null) {
                    return result.booleanValue();
                }
                // Also try one nested level down
                File[] grandChildren = candidate.isDirectory() ? candidate.listFiles() : null;
                if (grandChildren != null) {
                    for (File gc : grandChildren) {
                        Boolean gcResult = checkNumericInDir(gc, fieldName);
                        if (gcResult != null) {
                            return gcResult.booleanValue();
                        }
                    }
                }
            }
        }
        // When no readable index holds the field, it is reported as non-numeric.
        return false;
    }

    /**
     * Opens dir as a Lucene index, checks whether fieldName is point-indexed
     * or has numeric doc values there, and returns that result; returns null
     * if dir is not a readable Lucene index or does not contain the field
     * (meaning: try another candidate). Never throws.
     */
    private static Boolean checkNumericInDir(File dir, String fieldName) {
        if (dir == null || !dir.isDirectory()) {
            return null;
        }
        // try-with-resources closes the reader and then the directory on every exit path, early
        // returns included.
        try (FSDirectory fsDir = FSDirectory.open(dir.toPath());
                DirectoryReader reader = DirectoryReader.open(fsDir)) {
            for (LeafReaderContext leaf : reader.leaves()) {
                FieldInfos infos = leaf.reader().getFieldInfos();
                for (FieldInfo fi : infos) {
                    if (!fi.name.equalsIgnoreCase(fieldName)) {
                        continue;
                    }
                    PointValues pv = leaf.reader().getPointValues(fi.name);
                    // One-dimensional points of 8 bytes (long, double) or 4 bytes (int, float)
                    // count as numeric; only the first matching field name, compared
                    // case-insensitively, decides.
                    if (pv != null && pv.getNumIndexDimensions() == 1
                            && (pv.getBytesPerDimension() == 8 || pv.getBytesPerDimension() == 4)) {
                        return Boolean.TRUE;
                    }
                    // Fall back to doc-values type as a secondary signal
                    if (fi.getDocValuesType() == DocValuesType.NUMERIC) {
                        return Boolean.TRUE;
                    }
                    return Boolean.FALSE;
                }
            }
            // Field not present in this segment dir at all - not conclusive
            // evidence either way; let the caller try another candidate dir
            // instead of wrongly concluding it's non-numeric.
            return null;
        } catch (Exception e) {
            // Not a readable Lucene index dir (or IO error) - try elsewhere.
            return null;
        }
    }

    public void setNumericSearchFields(Collection coll) {
        // Adds to the set instead of replacing it, so fields added earlier stay numeric.
        numericSearchFields.addAll(coll);
    }

    public String[] getDefaultMessageFields() {
        return defaultMessageFields;
    }

    // ==================== Index Folder Watcher (Early Commit) ====================

    /**
     * Starts a WatchService to monitor the index base directory for file creation
     * and modification. When an event is seen for a logtype and no early commit has
     * been scheduled for it yet, an early commit of all live NRT writers is scheduled
     * after earlyCommitInitialDelay minutes, so data becomes searchable before the
     * regular scheduled commit. Once an early commit fires for a logtype, that logtype's
     * watch is cancelled and won't trigger again until the next restart.
     */
    public void startIndexFolderWatcher() {
        try {
            // Watches the fixed APM folder user.dir/server/univindexes, not baseIndexDirName.
            String watchDir = System.getProperty("user.dir") + File.separator + "server" + File.separator + "univindexes";
            // The wait below runs on the calling thread, so this call blocks until the folder
            // exists or the thread is interrupted.
            final Path watchPath = Paths.get(watchDir);

            // Wait until the watch directory exists before registering.
            while (!Thread.currentThread().isInterrupted() && !Files.isDirectory(watchPath)) {
                LOGGER.log(Level.INFO, "Index folder watcher: directory does not exist yet. Waiting for: {0}", watchDir);
                try {
                    TimeUnit.SECONDS.sleep(60);    // re-check every 60s until it shows up
                } catch (InterruptedException ie) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
            // An interrupt during the wait ends start-up before any WatchService is created.
            if (Thread.currentThread().isInterrupted()) {
                return;
            }

            LOGGER.log(Level.INFO, "Index folder watcher: directory found. Registering watcher: {0}", watchDir);
            // The base folder and its existing subfolders are registered next with no logtype
            // attached, so cancelWatchKeysForLogType never cancels those keys. Events for a
            // logtype whose early commit has finished are skipped by the completed-set check
            // instead.
            indexFolderWatcher = FileSystems.getDefault().newWatchService();

            // Register watcher on the base directory and all its existing subdirectories
            registerWatchDir(watchPath, null);

            // Use a final reference for the Runnable to avoid lambda
            final Path basePath = watchPath;

            watcherThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    LOGGER.log(Level.INFO, "Index folder watcher started on: {0}", basePath);
                    while (!Thread.currentThread().isInterrupted()) {
                        try {
                            // take blocks until some key is signalled; closing the service wakes
                            // it with ClosedWatchServiceException.
                            WatchKey key = indexFolderWatcher.take();
                            for (WatchEvent<?> event : key.pollEvents()) {
                                WatchEvent.Kind<?> kind = event.kind();

                                // OVERFLOW means events were lost and carries no path, so it is
                                // skipped.
                                if (kind == StandardWatchEventKinds.OVERFLOW) {
                                    continue;
                                }

                                @SuppressWarnings("unchecked")
                                Path changed = ((WatchEvent<Path>) event).context();
                                LOGGER.log(Level.FINE, "Index folder watcher: {0} - {1}", new Object[]{kind.name(), changed});

                                // Determine which logtype this event belongs to
                                String detectedLogType = extractLogTypeFromPath((Path) key.watchable(), basePath);
                                // An event inside a logtype's folders names that logtype by the
                                // first path part below the base. An event in the base folder
                                // itself gives null, and there only a creation counts, with the
                                // created entry's name taken as the logtype. A file created in
                                // univindexes/MyApp/hot yields "MyApp"; creating
                                // univindexes/NewApp yields "NewApp".
                                if (detectedLogType == null) {
                                    if (kind == StandardWatchEventKinds.ENTRY_CREATE) {
                                        detectedLogType = changed.toString();
                                    }
                                }

                                // Skip entirely if early commit already completed for this logtype
                                if (detectedLogType != null && earlyCommitCompletedForLogType.contains(detectedLogType)) {
                                    continue;
                                }

                                // For new logtype directories, register watchers on subdirectories
                                if (kind == StandardWatchEventKinds.ENTRY_CREATE) {
                                    // A newly created folder, such as univindexes/NewApp, is
                                    // registered together with its subfolders under its logtype,
                                    // so those keys are cancelled once that logtype's early commit
                                    // runs. New files are not registered.
                                    Path fullPath = ((Path) key.watchable()).resolve(changed);
                                    if (Files.isDirectory(fullPath)) {
                                        registerWatchDir(fullPath, detectedLogType);
                                    }
                                }

                                // Trigger early commit if not yet scheduled for this logtype
                                if (detectedLogType != null
                                        && !earlyCommitScheduledForLogType.contains(detectedLogType)) {
                                    // The watcher thread is the only caller, so checking and then
                                    // adding to the scheduled set cannot race with another
                                    // trigger.
                                    triggerEarlyCommit(detectedLogType);
                                } else if (detectedLogType != null) {
                                    LOGGER.log(Level.FINE, "[EarlyCommit] Early commit already scheduled for [" + detectedLogType + "], skipping");
                                }
                            }
                            // The key must be reset to receive further events. An invalid key
                            // means its directory is gone or was cancelled; the other keys are
                            // still served.
                            boolean valid = key.reset();
                            if (!valid) {
                                LOGGER.log(Level.FINE, "Index folder watcher: watch key no longer valid for {0}", key.watchable());
                            }
                        } catch (InterruptedException ie) {
                            Thread.currentThread().interrupt();
                            break;
                        } catch (ClosedWatchServiceException cwe) {
                            // WatchService was closed on shutdown; exit cleanly without logging a stack trace.
                            break;
                        } catch (Exception e) {
                            // Other errors are logged, and the loop goes on with the next key.
                            LOGGER.log(Level.WARNING, "Index folder watcher error: {0}", e.getMessage());
                        }
                    }
                    LOGGER.log(Level.INFO, "Index folder watcher stopped.");
                }
            }, "IndexFolderWatcher");
            // As a daemon thread, a running watcher never keeps the JVM alive.
            watcherThread.setDaemon(true);
            watcherThread.start();
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Failed to start index folder watcher: {0}", e.getMessage());
        }
    }

    /**
     * Recursively register WatchService on a directory and all its subdirectories.
     */
    private void registerWatchDir(Path dir, final String logType) {
        // walkFileTree visits every folder under dir, dir included, and registers each one for
        // creation and modification events; deletions are not watched.
        try {
            Files.walkFileTree(dir, new SimpleFileVisitor<Path>() {
                @Override
                public FileVisitResult preVisitDirectory(Path d, BasicFileAttributes attrs) {
                    try {
                        WatchKey wk = d.register(indexFolderWatcher,
                                StandardWatchEventKinds.ENTRY_CREATE,
                                StandardWatchEventKinds.ENTRY_MODIFY);
                        // Keys are grouped by logtype only when one is given. The lists are
                        // synchronized because this runs on the watcher thread, while
                        // cancelWatchKeysForLogType runs on the commit thread.
                        if (logType != null) {
                            List<WatchKey> keys = watchKeysPerLogType.get(logType);
                            if (keys == null) {
                                keys = Collections.synchronizedList(new ArrayList<WatchKey>());
                                watchKeysPerLogType.put(logType, keys);
                            }
                            keys.add(wk);
                        }
                    } catch (IOException e) {
                        // ignore - some directories may not be accessible
                        LOGGER.log(Level.FINE, "Could not register watch on: {0}", d);
                    }
                    return FileVisitResult.CONTINUE;
                }
            });
        } catch (IOException e) {
            LOGGER.log(Level.WARNING, "Error walking directory tree for watcher: {0}", e.getMessage());
        }
    }

    /**
     * Extracts the logtype from a path by taking the first path component
     * relative to the base index watch path.
     * E.g. if base is .../univindexes and eventDir is .../univindexes/MyApp,
     * the logtype is "MyApp".
     */
    private String extractLogTypeFromPath(Path eventDir, Path basePath) {
        try {
            // Relativizing two equal paths gives an empty path whose single name is empty text, so
            // the isEmpty check is what makes events in the base folder return null.
            Path relative = basePath.relativize(eventDir);
            if (relative.getNameCount() > 0 && !relative.toString().isEmpty()) {
                return relative.getName(0).toString();
            }
        } catch (Exception e) {
            // ignore
        }
        return null;
    }

    /**
     * Cancels all WatchKeys registered for a given logtype.
     * Called after the first early commit for that logtype completes.
     */
    private void cancelWatchKeysForLogType(String logType) {
        List<WatchKey> keys = watchKeysPerLogType.remove(logType);
        if (keys != null) {
            for (WatchKey wk : keys) {
                // A cancelled key delivers no more events, and a later reset on it reports the key
                // as invalid.
                wk.cancel();
            }
            LOGGER.log(Level.INFO, "Index folder watcher: cancelled {0} WatchKey(s) for logtype [{1}] after first early commit.",
                    new Object[]{keys.size(), logType});
        }
    }

    /**
     * Triggers an early commit for a specific logtype after a countdown.
     * Marks the logtype so no other events or threads for it trigger another early commit.
     * Only one early commit per logtype can ever be scheduled.
     */
    private void triggerEarlyCommit(final String logType) {
        // The logtype is marked before scheduling, so events arriving during the delay are
        // skipped. If the scheduler is null or shut down, the logtype stays marked and triggers
        // nothing more in this run.
        earlyCommitScheduledForLogType.add(logType);
        LOGGER.log(Level.INFO, "Index folder watcher: file write detected for [{0}], scheduling early commit in 5 minutes.", logType);
        if (commitScheduler != null && !commitScheduler.isShutdown()) {
            // Runs on the single commit thread, so it never overlaps the periodic auto commit.
            commitScheduler.schedule(new Runnable() {
                @Override
                public void run() {
                    LOGGER.log(Level.INFO, "Early commit triggered by index folder watcher for [{0}].", logType);
                    Set<String> indexerKeyList = indexerMap.keySet();
                    boolean committedAny = false;
                    // Although one logtype triggers it, this commits every live indexer with
                    // uncommitted changes, batch indexers included.
                    for (String indexerKey : indexerKeyList) {
                        LogIndexer indexer = indexerMap.get(indexerKey);
                        if (indexer != null) {
                            IndexWriter writer = indexer.getNRTWriter();
                            if (writer != null && writer.hasUncommittedChanges()) {
                                int ramDocs = writer.numRamDocs();
                                LOGGER.log(Level.FINE, "[EarlyCommit] Committing indexer: " + indexerKey + " | ramDocs=" + ramDocs + " | hasUncommittedChanges=true");
                                indexer.doScheduledCommit();
                                committedAny = true;
                            } else {
                                LOGGER.log(Level.FINE, "[EarlyCommit] Skipping indexer (no uncommitted data): " + indexerKey);
                            }
                        }
                    }
                    // Mark as completed so no more triggers for this logtype
                    earlyCommitScheduledForLogType.remove(logType);
                    // The logtype is marked complete before its keys are cancelled, so an event
                    // already queued for it is skipped by the watcher rather than scheduling
                    // another commit.
                    earlyCommitCompletedForLogType.add(logType);
                    cancelWatchKeysForLogType(logType);
                    if (committedAny) {
                        LOGGER.log(Level.FINE, "[EarlyCommit] <<< Early commit COMPLETED for logtype: " + logType);
                    } else {
                        LOGGER.log(Level.FINE, "[EarlyCommit] <<< No data to commit for logtype: " + logType + " (all writers empty or already committed)");
                    }
                }
            }, earlyCommitInitialDelay, TimeUnit.MINUTES);
        } else {
            LOGGER.log(Level.FINE, "[EarlyCommit] commitScheduler is null or shutdown, cannot schedule early commit");
        }
    }

    /**
     * Stops the index folder watcher thread and closes the WatchService.
     */
    private void stopIndexFolderWatcher() {
        // Closing the service first makes a blocked take throw ClosedWatchServiceException; the
        // interrupt also ends the loop if the thread is between takes.
        if (indexFolderWatcher != null) {
            try {
                indexFolderWatcher.close();
            } catch (IOException e) {
                LOGGER.log(Level.FINE, "Error closing index folder watcher: {0}", e.getMessage());
            }
        }
        if (watcherThread != null) {
            watcherThread.interrupt();
        }
    }

}//end of class
