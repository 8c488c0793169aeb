package com.adventnet.logsearch.search;

import com.adventnet.logsearch.index.api.FieldConfig;
import com.adventnet.logsearch.index.util.DBUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AggregationDemo {
    private static final Logger LOGGER = Logger.getLogger(AggregationDemo.class.getName());
    private static final String BASE_INDEX_PATH =
            System.getProperty("user.dir") + File.separator + "server" + File.separator + "univindexes";

    // Per-thread time range for index directory filtering, consumed by getAggDemoResults
    private static final ThreadLocal<long[]> TIME_RANGE = new ThreadLocal<long[]>();

    /**
     * Set the time range for the next aggregation query's index directory filtering.
     * Must be called before getAggDemoResults() for hot/cold/warm tier pruning.
     * Cleared when getAggDemoResults() reads it.
     */
    public static void setTimeRange(long startTime, long endTime) {
        // This holds the range for the current thread only, and getAggDemoResults must run on the
        // same thread to see it.
        TIME_RANGE.set(new long[]{startTime, endTime});
    }

    public static void getAggDemoResults(String query, String logType) {
        getAggDemoResults(query, null, logType);
    }

    /**
     * Count-only aggregation — counts matching docs without computing aggregates.
     *
     * @param luceneFilterQuery Lucene query for filtering
     * @param logType           The log type
     * @param startTime         Start time in millis
     * @param endTime           End time in millis
     * @param maxDocs           Early exit threshold — stop after this many matches
     * @return Count of matching docs, or 0 if no index directories are found
     */
    public static long countAggregationMatches(String luceneFilterQuery, String logType,
            long startTime, long endTime, long maxDocs) throws Exception {
        Map<String, NumericFieldType> fieldTypes = getFieldTypes(logType);
        List<String> selectedDirs = getIndexDirs(logType, startTime, endTime);
        // Returns 0 rather than throwing when no directories match, so callers cannot tell this
        // apart from zero matches.
        if (selectedDirs.isEmpty()) {
            LOGGER.log(Level.WARNING, "[AggDemo] No index directories found for logType: {0}", logType);
            return 0;
        }
        return AggregatorResult.countMatchingDocuments(selectedDirs, luceneFilterQuery, fieldTypes,
                "logtype", maxDocs);
    }

    /**
     * Main entry point for aggregation queries.
     * Uses native Lucene indexes via AggregatorResult.
     */
    public static Map getAggDemoResults(String query, String luceneFilterQuery, String logType) {
        Map<String, Object> result = new HashMap<String, Object>();
        // Read time range from ThreadLocal and clear it
        long startTime = 0;
        long endTime = Long.MAX_VALUE;
        // The range is consumed once. Without a prior setTimeRange call on this thread, all time
        // tiers are searched.
        long[] range = TIME_RANGE.get();
        if (range != null) {
            startTime = range[0];
            endTime = range[1];
            // The ThreadLocal is removed so a stale range does not leak into a later query on a
            // pooled thread.
            TIME_RANGE.remove();
        }

        Map<String, NumericFieldType> fieldTypes = getFieldTypes(logType);
        List<String> selectedDirs = getIndexDirs(logType, startTime, endTime);

        if (selectedDirs.isEmpty()) {
            LOGGER.log(Level.WARNING, "[AggDemo] No index directories found for logType: {0}", logType);
            return result;
        }

        long startTimeMs = System.currentTimeMillis();
        try {
            if (luceneFilterQuery != null && !luceneFilterQuery.trim().isEmpty()) {
                result = AggregatorResult.executeQuery(selectedDirs, query, luceneFilterQuery,
                        fieldTypes, "logtype");
            } else {
                result = AggregatorResult.executeQuery(selectedDirs, query, fieldTypes, "logtype");
            }
            long timeTaken = System.currentTimeMillis() - startTimeMs;
            LOGGER.log(Level.INFO, "[AggQuery] Time taken: {0} ms | Query: {1} | Results: {2}",
                    new Object[]{timeTaken, query, result});
        }
        // Catch all Throwables, including errors
        catch (Throwable e) {
            long timeTaken = System.currentTimeMillis() - startTimeMs;
            LOGGER.log(Level.WARNING, "[AggQuery] FAILED in {0} ms | Query: {1} | Error: {2}: {3}",
                    new Object[]{timeTaken, query, e.getClass().getName(), e.getMessage()});
            // Re-throw index integrity exceptions to the caller
            if (isIndexIntegrityException(e)) {
                throw new RuntimeException(e);
            }
        }

        // Set _isNumeric and _rowCount on the result map based on the value types.
        if (!result.isEmpty()) {
            boolean isNumeric = true;
            int rowCount = 0;
            // The first List or Map value found decides the outcome. A map of only scalar values
            // is marked numeric and gets no _rowCount.
            for (Object val : result.values()) {
                if (val instanceof List) {
                    isNumeric = false;
                    rowCount = ((List) val).size();
                    break;
                }
                if (val instanceof Map) {
                    isNumeric = false;
                    rowCount = ((Map) val).size();
                    break;
                }
            }
            result.put("_isNumeric", isNumeric);
            // The markers are added only to non-empty results, so an empty map signals no dirs or
            // a failure.
            if (!isNumeric) result.put("_rowCount", rowCount);
        }

        return result;
    }

    /**
     * Execute all dashboard widget queries for a log type over all its index directories.
     */
    public static Map<String, Object> executeDashboardQueries(
            String logType,
            DashboardWidgetExecutor.FilterQueryConverter converter) {

        Map<String, NumericFieldType> fieldTypes = getFieldTypes(logType);
        // Dashboards use the full time range, so every cold archive is extracted to warm.
        List<String> selectedDirs = getIndexDirs(logType, 0, Long.MAX_VALUE);

        if (selectedDirs.isEmpty()) {
            return Collections.<String, Object>emptyMap();
        }

        long startTime = System.currentTimeMillis();
        Map<String, Object> results = DashboardWidgetExecutor.execute(
                logType, selectedDirs, fieldTypes, converter);
        long totalTimeTaken = System.currentTimeMillis() - startTime;

        return results;
    }

    /**
     * Get numeric field types from the field configurations, filtering by logType.
     */
    private static Map<String, NumericFieldType> getFieldTypes(String logType) {
        Map<String, NumericFieldType> fieldTypes = new HashMap<String, NumericFieldType>();
        Map<String, Map<String, FieldConfig>> configs = DBUtil.getFieldConfigurations();
        if (configs == null || configs.isEmpty()) return fieldTypes;

        // Only get field types for the current logType
        if (logType != null) {
            // The config map is keyed by lower-cased log type.
            Map<String, FieldConfig> fieldMap = configs.get(logType.toLowerCase());
            if (fieldMap != null) {
                for (String fieldName : fieldMap.keySet()) {
                    String lowerField = fieldName.toLowerCase();
                    // The lookup uses the lower-cased name, so configured field names that are not
                    // all lowercase are silently skipped.
                    FieldConfig fc = fieldMap.get(lowerField);
                    if (fc != null) {
                        FieldConfig.Type fType = fc.getType();
                        if (fType == FieldConfig.Type.LONG) {
                            fieldTypes.put(lowerField, NumericFieldType.LONG);
                        } else if (fType == FieldConfig.Type.INT) {
                            fieldTypes.put(lowerField, NumericFieldType.INT);
                        } else if (fType == FieldConfig.Type.DOUBLE) {
                            fieldTypes.put(lowerField, NumericFieldType.DOUBLE);
                        } else if (fType == FieldConfig.Type.FLOAT) {
                            fieldTypes.put(lowerField, NumericFieldType.FLOAT);
                        }
                        // Other types are not numeric and are not added
                    }
                }
            }
        }
        return fieldTypes;
    }

    /**
     * Get index directories with time-range pruning and tier handling.
     * Prunes hot/warm/cold directories based on time range using timestamp-suffixed folder names.
     * Matching cold archives are extracted to warm before collecting directories.
     */
    private static List<String> getIndexDirs(String logType, long startTime, long endTime) {
        // A logType of null yields a "null" directory path, and no field types are loaded for it.
        String logTypeBaseDir = BASE_INDEX_PATH + File.separator + logType;
        File hotDir = new File(logTypeBaseDir, "hot");
        File coldDir = new File(logTypeBaseDir, "cold");
        File warmDir = new File(logTypeBaseDir, "warm");

        // Convert millis to seconds for comparison with folder name timestamps
        // Treat 0 or negative as "no lower bound".
        long startTimeSec = (startTime > 0) ? startTime / 1000 : 0;
        long endTimeSec = (endTime < Long.MAX_VALUE) ? endTime / 1000 : Long.MAX_VALUE;

        // Lower bound for folder timestamps, derived from the start time
        long dayBeginSec = (startTimeSec > 0) ? SearchData.getTimeForDate(startTimeSec) : 0;

        // 1. Find cold files matching the query time range, plus the closest
        // previous file before the lower bound
        List<File> coldMatches = new ArrayList<File>();
        if (coldDir.exists() && coldDir.isDirectory()) {
            File[] coldEntries = coldDir.listFiles();
            if (coldEntries != null) {
                // Keeps the one archive with the largest timestamp below dayBeginSec. It can still
                // hold rows inside the window, because a file's name carries only one timestamp.
                File closestBeforeStart = null;
                long closestBeforeStartTime = -1;

                for (File coldEntry : coldEntries) {
                    String name = coldEntry.getName();
                    if (!name.endsWith(".gz") && !name.endsWith(".zip")) continue;

                    long folderTimeSec = extractTimestampFromFileName(name);
                    // Names without a numeric suffix after the last underscore return -1 and are
                    // never extracted.
                    if (folderTimeSec < 0) continue; // unparseable name → skip safely

                    // Skip files after the upper bound
                    if (endTimeSec < Long.MAX_VALUE && folderTimeSec > endTimeSec) continue;

                    // File on/after the lower bound is in range
                    if (folderTimeSec >= dayBeginSec) {
                        coldMatches.add(coldEntry);
                    } else if (folderTimeSec > closestBeforeStartTime) {
                        // File is before the lower bound – track the closest one
                        closestBeforeStartTime = folderTimeSec;
                        closestBeforeStart = coldEntry;
                    }
                }

                // Include the closest previous file, which may hold data in range
                if (closestBeforeStart != null) {
                    // This is added after the loop so that only one earlier archive is taken,
                    // however many exist.
                    coldMatches.add(closestBeforeStart);
                }
            }
        }

        // 2. Extract matching cold files to warm
        for (File coldEntry : coldMatches) {
            String name = coldEntry.getName();
            boolean isGz = name.endsWith(".gz");
            // Strips ".gz" (3 chars) or ".zip" (4 chars). The loop above admits only these two
            // endings, so one of the branches always applies.
            String nameWithoutExt = isGz ? name.substring(0, name.length() - 3)
                                         : name.substring(0, name.length() - 4);
            File warmFolder = new File(warmDir, nameWithoutExt);
            // An archive whose warm folder already exists is not extracted again, so repeated
            // queries do not redo the work.
            if (warmFolder.exists() && warmFolder.isDirectory()) continue;

            try {
                if (isGz) {
                    SearchData.extractGZFiles(logTypeBaseDir, coldEntry.getAbsolutePath());
                } else {
                    // ZIP archive: extract directly to warm/<nameWithoutExt>
                    if (!warmDir.exists()) warmDir.mkdirs();
                    SearchData.extractZipFiles(coldEntry.getAbsolutePath(),
                            warmDir.getAbsolutePath() + File.separator + nameWithoutExt);
                }
            } catch (Exception e) {
                LOGGER.log(Level.WARNING, "[AggDemo] Failed to extract cold file: {0} | Error: {1}",
                        new Object[]{coldEntry.getAbsolutePath(), e.getMessage()});
            }
        }

        // 3. Collect index directories from hot and warm tiers — time-filtered
        List<String> searchDirs = new ArrayList<String>();
        // Extraction must finish before this point, so that newly extracted warm folders are
        // picked up. Hot directories come first in the returned list.
        collectIndexDirs(hotDir, dayBeginSec, endTimeSec, searchDirs);
        int hotCount = searchDirs.size();
        collectIndexDirs(warmDir, dayBeginSec, endTimeSec, searchDirs);
        int warmCount = searchDirs.size() - hotCount;

        return searchDirs;
    }

    /**
     * Extract the timestamp from a cold archive filename, handling
     * both .zip and .gz extensions.
     * e.g. "Logs_1743465600.gz" → 1743465600
     */
    private static long extractTimestampFromFileName(String fileName) {
        String name = fileName;
        if (name.endsWith(".gz")) {
            name = name.substring(0, name.length() - 3);
        } else if (name.endsWith(".zip")) {
            name = name.substring(0, name.length() - 4);
        }
        return extractTimestamp(name);
    }

    /**
     * Collect index directories, pruning by time range if possible.
     * If folder names have timestamp suffixes (logType_timestamp), prunes by comparing timestamps.
     * Otherwise uses segment-file detection for the subdirectories.
     */
    private static void collectIndexDirs(File parentDir, long dayBeginSec, long endTimeSec, List<String> result) {
        if (!parentDir.exists() || !parentDir.isDirectory()) return;

        // Subdirectories of a directory named "hot" are accepted even without a segments file
        boolean allowNRTOnlyHotDir = "hot".equals(parentDir.getName());

        // Check top-level first
        if (hasSegmentsFile(parentDir)) {
            result.add(parentDir.getAbsolutePath());
            return;
        }

        File[] children = parentDir.listFiles();
        if (children == null) return;

        // Track the closest timestamped folders before and after the time window
        File closestBeforeStart = null;
        long closestBeforeStartTime = -1;
        File closestAfterEnd = null;
        long closestAfterEndTime = Long.MAX_VALUE;
        for (File child : children) {
            if (!child.isDirectory()) continue;
            long folderTimeSec = extractTimestamp(child.getName());
            // Folders with no timestamp suffix are never pruned and are always passed to
            // addIndexDir.
            if (folderTimeSec >= 0) {
                // Skip folders outside [dayBeginSec, endTimeSec]
                if (endTimeSec < Long.MAX_VALUE && folderTimeSec > endTimeSec) {
                    if (folderTimeSec < closestAfterEndTime) {
                        closestAfterEndTime = folderTimeSec;
                        closestAfterEnd = child;
                    }
                    continue;
                }
                // Here a lower bound of 0 disables pruning, unlike the cold scan, which compares
                // against 0 directly.
                if (dayBeginSec > 0 && folderTimeSec < dayBeginSec) {
                    if (folderTimeSec > closestBeforeStartTime) {
                        closestBeforeStartTime = folderTimeSec;
                        closestBeforeStart = child;
                    }
                    continue;
                }
            }
            addIndexDir(child, result, allowNRTOnlyHotDir);
        }

        // Add the closest-before-start folder
        if (closestBeforeStart != null) {
            // The nearest folder on each side of the window is added because its data can overlap
            // the window edges. For example, a window of 1000–2000 with folders 900 and 2100 adds
            // both.
            addIndexDir(closestBeforeStart, result, allowNRTOnlyHotDir);
        }
        // Add the closest-after-end folder
        if (closestAfterEnd != null) {
            addIndexDir(closestAfterEnd, result, allowNRTOnlyHotDir);
        }
    }

    private static void addIndexDir(File child, List<String> result, boolean allowNRTOnlyHotDir) {
        // When neither this folder nor the hot-tier rule applies, only direct subdirectories that
        // contain a segments file are taken, at one level of depth only.
        if (hasSegmentsFile(child) || allowNRTOnlyHotDir) {
            result.add(child.getAbsolutePath());
        } else {
            // Check one level deeper for directories with a segments file
            File[] grandChildren = child.listFiles();
            if (grandChildren != null) {
                for (File gc : grandChildren) {
                    if (gc.isDirectory() && hasSegmentsFile(gc)) {
                        result.add(gc.getAbsolutePath());
                    }
                }
            }
        }
    }

    /**
     * Extract timestamp from a timestamp-suffixed directory or archive name
     * (e.g. "Logs_1743465600" → 1743465600,
     *       "Logs_1743465600_1743552000" → 1743552000).
     * The part after the last underscore is used.
     * Returns -1 if no valid timestamp suffix found.
     */
    private static long extractTimestamp(String folderName) {
        // Find the last occurrence of "_" followed by digits at the end
        int underscoreIdx = folderName.lastIndexOf('_');
        // Returns -1 when there is no underscore or when the underscore is the last character. For
        // example, "Logs_" gives -1.
        if (underscoreIdx < 0 || underscoreIdx >= folderName.length() - 1) return -1;
        try {
            // The suffix must parse as a long. "Logs_abc" gives -1, while "Logs_-5" parses to -5,
            // which callers treat as invalid because it is below 0.
            return Long.parseLong(folderName.substring(underscoreIdx + 1));
        } catch (NumberFormatException e) {
            // Last part isn't a timestamp
            return -1;
        }
    }

    /**
     * Check if a directory contains a file whose name starts with "segment"
     * (indicating a Lucene index).
     */
    private static boolean hasSegmentsFile(File dir) {
        File[] files = dir.listFiles();
        if (files == null) return false;
        for (File f : files) {
            // Matches "segments_N" and any other file whose name starts with "segment".
            if (f.isFile() && f.getName().startsWith("segment")) return true;
        }
        return false;
    }

    /**
     * Walk the exception cause chain (up to 6 levels) to detect index integrity failures
     * (IndexNotFoundException, CorruptIndexException, IndexFormatTooOldException,
     * IndexFormatTooNewException).
     */
    private static boolean isIndexIntegrityException(Throwable t) {
        int depth = 0;
        // The cause chain is searched at most 6 deep, so an integrity error wrapped more deeply is
        // swallowed like any other failure. The class names are matched as substrings, so wrappers
        // with the same name fragment also match.
        while (t != null && depth < 6) {
            String className = t.getClass().getName();
            if (className.contains("IndexNotFoundException")
                    || className.contains("CorruptIndexException")
                    || className.contains("IndexFormatTooOldException")
                    || className.contains("IndexFormatTooNewException")) {
                return true;
            }
            t = t.getCause();
            depth++;
        }
        return false;
    }
}
