/*
 * Runs aggregation queries (count, sum, avg, min, max) over Lucene index directories and picks
 * those directories by their last-modified time. The time-range executeQuery calls
 * findIndexDirList, turns each directory into an absolute path and hands them to the list-based
 * executeQuery. That method asks AggregationQueryParser for processors and a filter, then passes
 * both to AggregationService. Every member is static, and the only field is a logger, so calls
 * share no state. Errors are sorted by isIndexIntegrityException, which reads the exception's
 * cause chain.
 */
package com.adventnet.logsearch.search;

import java.io.File;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.apache.lucene.document.Document;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.FieldInfo;
import org.apache.lucene.index.IndexableField;
import org.apache.lucene.index.LeafReaderContext;
import org.apache.lucene.store.FSDirectory;

/**
 * Facade for all aggregation queries (count, sum, avg, min, max).
 * Delegates execution to {@link AggregationService}.
 *
 * <p>Index integrity failures (missing, corrupt or incompatible index) are
 * rethrown wrapped in a {@link RuntimeException}; other failures in
 * {@code executeQuery} yield an empty map.
 */
public class AggregatorResult {

    private static final Logger LOGGER =
            Logger.getLogger(AggregatorResult.class.getName());


    // ── Public API ────────────────────────────────────────────────────────────────

    /**
     * Counts matching documents in the given index directories.
     *
     * @param selectedDirs       index directory paths
     * @param luceneFilterQuery  Lucene query string
     * @param fieldTypes         numeric field names
     * @param defaultField       default Lucene field
     * @param stopAfter          stop once this count reached
     * @return total matching document count
     */
    public static long countMatchingDocuments(List<String> selectedDirs,
                                               String luceneFilterQuery,
                                               Map<String, NumericFieldType> fieldTypes,
                                               String defaultField,
                                               long stopAfter) throws Exception {
        try {
            // Only the key set of fieldTypes reaches the service, so the NumericFieldType values
            // are not used here; a null map is passed on as a null set.
            return new AggregationService().countMatchingDocuments(
                    selectedDirs, luceneFilterQuery, defaultField,
                    fieldTypes != null ? fieldTypes.keySet() : null, stopAfter);
        } catch (Throwable t) {
            // Integrity failures are wrapped even when they are already runtime exceptions. Other
            // Exceptions keep their own type for the caller, and non-Exception throwables such as
            // Errors are wrapped in a RuntimeException on the last line.
            if (isIndexIntegrityException(t)) {
                throw new RuntimeException(t);
            }
            if (t instanceof Exception) {
                throw (Exception) t;
            }
            throw new RuntimeException(t);
        }
    }

    // ── Index helpers ─────────────────────────────────────────────────────────────

    public static List<File> findIndexDirList(String baseIndexDir,
                                               long startMillis, long endMillis) {
        // A null, missing or non-directory base yields an empty list, never null, so callers can
        // iterate without checks.
        List<File> selected = new ArrayList<>();
        if (baseIndexDir == null) {
            return selected;
        }
        File base = new File(baseIndexDir);
        if (!base.exists() || !base.isDirectory()) {
            return selected;
        }

        // The base directory counts as an index only if it holds a segments file and its
        // modification time lies in the inclusive range [startMillis, endMillis].
        if (hasSegmentsFile(base)) {
            long lm = base.lastModified();
            if (lm >= startMillis && lm <= endMillis) {
                selected.add(base);
            }
        }

        File[] entries = base.listFiles();
        if (entries == null) {
            return selected;
        }
        // The scan goes at most two levels below the base. For example, if base/a is out of range
        // but base/a/b is in range and holds segments_1, then b is selected and a is not. A child
        // that qualifies itself is not searched further. A child that is in range but has no
        // segments file still has its subdirectories checked.
        for (File e : entries) {
            try {
                if (e.isDirectory()) {
                    long lm = e.lastModified();
                    if (lm >= startMillis && lm <= endMillis && hasSegmentsFile(e)) {
                        selected.add(e);
                    } else {
                        File[] sub = e.listFiles();
                        if (sub != null) {
                            for (File s : sub) {
                                if (s.isDirectory()) {
                                    long lm2 = s.lastModified();
                                    if (lm2 >= startMillis && lm2 <= endMillis
                                            && hasSegmentsFile(s)) {
                                        selected.add(s);
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (SecurityException ignored) {
            }
        }

        // Sorts oldest first. The times are read again here, so a directory changed after
        // selection may move in the order.
        selected.sort(Comparator.comparingLong(File::lastModified));
        return selected;
    }

    // ── Core execute ──────────────────────────────────────────────────────────────

    public static Map<String, Object> executeQuery(List<String> selectedDirs,
                                                    String userQuery,
                                                    Map<String, NumericFieldType> fieldTypes,
                                                    String defaultField) {
        try {
            // The user query is parsed into aggregation processors and a filter query. When no
            // aggregation is found, the method returns an empty map without opening any index.
            AggregationQueryParser.AggregationParseResult parseResult =
                    AggregationQueryParser.build(userQuery, fieldTypes);

            Map<String, AggregationProcessor> processors = parseResult.getAggregations();
            if (processors.isEmpty()) {
                return Collections.emptyMap();
            }

            String filterQuery = parseResult.getFilterQuery();

            // The filter passed here is the one the parser extracted from userQuery. The overload
            // below uses a caller-supplied Lucene filter instead.
            return new AggregationService().execute(
                    selectedDirs, filterQuery, processors, defaultField,
                    fieldTypes != null ? fieldTypes.keySet() : null);

        } catch (Throwable t) {
            // Only index integrity failures reach the caller. Any other throwable, including parse
            // errors and Errors, ends in an empty immutable map.
            if (isIndexIntegrityException(t)) {
                throw new RuntimeException(t);
            }
            return Collections.emptyMap();
        }
    }

    public static Map<String, Object> executeQuery(List<String> selectedDirs,
                                                    String userQuery,
                                                    String luceneFilterQuery,
                                                    Map<String, NumericFieldType> fieldTypes,
                                                    String defaultField) {
        try {
            AggregationQueryParser.AggregationParseResult parseResult =
                    AggregationQueryParser.build(userQuery, fieldTypes);

            Map<String, AggregationProcessor> processors = parseResult.getAggregations();
            if (processors.isEmpty()) {
                return Collections.emptyMap();
            }

            // The parser's filter is ignored here. luceneFilterQuery is used as given, and
            // userQuery supplies only the aggregations.
            Map<String, Object> result = new AggregationService().execute(
                    selectedDirs, luceneFilterQuery, processors, defaultField,
                    fieldTypes != null ? fieldTypes.keySet() : null);

            return result;

        } catch (Throwable t) {
            if (isIndexIntegrityException(t)) {
                throw new RuntimeException(t);
            }
            return Collections.emptyMap();
        }
    }

    public static Map<String, Object> executeQuery(String baseIndexDir,
                                                    String userQuery,
                                                    Map<String, NumericFieldType> fieldTypes,
                                                    long startMillis, long endMillis,
                                                    String defaultField) {
        try {
            // Directories are converted to absolute paths so that the list-based overload and the
            // service see the same paths whatever the working directory is.
            List<File> dirs = findIndexDirList(baseIndexDir, startMillis, endMillis);
            List<String> dirPaths = new ArrayList<>();
            for (File f : dirs) {
                dirPaths.add(f.getAbsolutePath());
            }
            return executeQuery(dirPaths, userQuery, fieldTypes, defaultField);
        } catch (Throwable t) {
            if (isIndexIntegrityException(t)) {
                // The nested executeQuery has already wrapped an integrity failure in a
                // RuntimeException, so it is rethrown as is instead of being wrapped a second
                // time.
                throw t instanceof RuntimeException ? (RuntimeException) t : new RuntimeException(t);
            }
            return Collections.emptyMap();
        }
    }

    // ── Debug ─────────────────────────────────────────────────────────────────────

    public static void debugAggResults(List<String> selectedDirs) {
        // An empty list skips the index inspection but still runs the fixed query below. Any
        // Exception while reading the first directory returns at once, so the query is then not
        // run.
        if (!selectedDirs.isEmpty()) {
            try {
                FSDirectory fsDir = FSDirectory.open(Paths.get(selectedDirs.get(0)));
                DirectoryReader reader = DirectoryReader.open(fsDir);
                if (reader.maxDoc() > 0) {
                    // Reads only document 0 of the first directory.
                    Document doc = reader.storedFields().document(0);
                    StringBuilder sb = new StringBuilder("Fields in doc[0]:\n");
                    for (IndexableField f : doc.getFields()) {
                        String val  = f.stringValue();
                        if (val != null && val.length() > 80) {
                            // Long string values are cut to their first 80 characters plus "...".
                            // A field with no string value shows its numeric value instead.
                            val = val.substring(0, 80) + "...";
                        }
                        Number numVal = f.numericValue();
                        sb.append("  ").append(f.name())
                                .append(" = ").append(val != null ? (Object) val : (Object) numVal)
                                .append("\n");
                    }
                    StringBuilder fi = new StringBuilder("FieldInfos:\n");
                    // only the first segment's field infos are listed
                    for (LeafReaderContext leaf : reader.leaves()) {
                        for (FieldInfo info : leaf.reader().getFieldInfos()) {
                            fi.append("  ").append(info.name)
                                    .append(" docValuesType=").append(info.getDocValuesType())
                                    .append("\n");
                        }
                        break;
                    }
                }
                reader.close();
            } catch (Exception e) {
                return;
            }
        }

        // Declares the two fields used by the sample query as LONG, so the parser can treat them
        // as numeric.
        Map<String, NumericFieldType> fieldTypes = new HashMap<>();
        fieldTypes.put("ResponseSize", NumericFieldType.LONG);
        fieldTypes.put("Status",       NumericFieldType.LONG);

        // Covers each aggregation kind on these fields, plus count(*), with "logtype" as the
        // default Lucene field.
        String userQuery = "count(*) count(Status) count(ResponseSize) "
                + "sum(ResponseSize) avg(ResponseSize) min(Status) max(Status)";

        executeQuery(selectedDirs, userQuery, fieldTypes, "logtype");
    }

    // ── Private helpers ───────────────────────────────────────────────────────────

    private static boolean hasSegmentsFile(File dir) {
        // listFiles returns null for a non-directory or an I/O error, which counts as having no
        // segments file.
        File[] files = dir.listFiles();
        if (files == null) {
            return false;
        }
        for (File f : files) {
            // Any regular file whose name starts with "segments", such as segments_3, marks the
            // directory as a Lucene index. Subdirectories with that name do not count.
            if (f.isFile() && f.getName().startsWith("segments")) {
                return true;
            }
        }
        return false;
    }

    private static boolean isIndexIntegrityException(Throwable t) {
        Throwable cur = t;
        int depth = 0;
        // Checks the throwable and at most five causes below it. For example, a RuntimeException
        // wrapping an IOException that wraps a CorruptIndexException matches at depth 2. The limit
        // also bounds the loop if the cause chain repeats.
        while (cur != null && depth < 6) {
            String className = cur.getClass().getName();
            // Matches on substrings of the class name rather than instanceof, so any class whose
            // fully qualified name contains one of these texts is treated as an integrity failure.
            if (className.contains("IndexNotFoundException")
                    || className.contains("CorruptIndexException")
                    || className.contains("IndexFormatTooOldException")
                    || className.contains("IndexFormatTooNewException")) {
                return true;
            }
            cur = cur.getCause();
            depth++;
        }
        return false;
    }

    private static String describeProcessors(Map<String, AggregationProcessor> procs) {
        // Builds text such as "[sum=SumAggregation, avg=AvgAggregation]" in the map's iteration
        // order. An empty map gives "[]".
        StringBuilder sb = new StringBuilder("[");
        boolean first = true;
        for (Map.Entry<String, AggregationProcessor> e : procs.entrySet()) {
            if (!first) {
                sb.append(", ");
            }
            sb.append(e.getKey()).append("=").append(e.getValue().getClass().getSimpleName());
            first = false;
        }
        return sb.append("]").toString();
    }
}
