package com.adventnet.logsearch.search;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Facade for executing SQL-like aggregation queries against Lucene indices.
 *
 * <p>This class orchestrates the entire pipeline:
 * <ol>
 *   <li>Parse the user query (AggregationQueryParser)</li>
 *   <li>Find relevant index directories (by time range)</li>
 *   <li>Execute aggregation</li>
 *   <li>Return results</li>
 * </ol>
 *
 * <p>Usage:
 * <pre>
 * LogQueryExecutor executor = new LogQueryExecutor(fieldTypes);
 * Map&lt;String, Object&gt; result = executor.execute(
 *     "SELECT SUM(bytes), COUNT(*) WHERE srcAS = 2045",
 *     "/opt/flow-collector/data/az10/netFlow/1451",
 *     startTimeMillis, endTimeMillis, "_message"
 * );
 * System.out.println("Total bytes: " + result.get("SUM(bytes)"));
 * System.out.println("Flow count: " + result.get("COUNT(*)"));
 * </pre>
 */
public class LogQueryExecutor {

    private static final Logger LOGGER = Logger.getLogger(LogQueryExecutor.class.getName());

    /**
     * Field type registry: field name -&gt; NumericFieldType.
     */
    private final Map<String, NumericFieldType> fieldTypes;

    /**
     * Creates a new query executor with the given field type registry.
     *
     * @param fieldTypes field name to type mapping
     */
    public LogQueryExecutor(Map<String, NumericFieldType> fieldTypes) {
        this.fieldTypes = fieldTypes;
    }

    /**
     * Executes an aggregation query against Lucene indices found in a base directory.
     *
     * @param userQuery    the full SQL-like query string
     * @param baseIndexDir the base directory containing index subdirectories
     *                     (e.g., "/opt/flow-collector/data/az10/netFlow/1451")
     * @param startTimeMillis query start time in milliseconds
     * @param endTimeMillis   query end time in milliseconds
     * @param defaultTextField the default field for non-field filter terms (e.g., "_message")
     * @return map of aggregation results, or empty map if no aggregation functions found
     * @throws Exception if index reading or aggregation fails
     */
    public Map<String, Object> execute(String userQuery,
                                        String baseIndexDir,
                                        long startTimeMillis,
                                        long endTimeMillis,
                                        String defaultTextField) throws Exception {
        // Parse the query
        AggregationQueryParser.AggregationParseResult parseResult =
                AggregationQueryParser.build(userQuery, fieldTypes);

        // An empty aggregation map ends the call before any filter is translated or any directory
        // is listed, so a query with only a filter returns an empty map, not a count.
        Map<String, AggregationProcessor> aggregations = parseResult.getAggregations();
        if (aggregations.isEmpty()) {
            LOGGER.log(Level.INFO, "No aggregation functions found in query: {0}", userQuery);
            return Collections.emptyMap();
        }

        // Build the filter query and translate to Lucene syntax
        String rawFilterQuery = parseResult.getFilterQuery();
        String filterQuery = translateToLuceneQuery(rawFilterQuery);

        LOGGER.log(Level.FINE, "Filter query: {0}, Aggregations: {1}",
                new Object[]{filterQuery, aggregations.keySet()});

        // Find index directories in the time range
        List<String> indexDirs = findIndexDirectories(baseIndexDir, startTimeMillis, endTimeMillis);

        // Returning here skips creating the AggregationService, so callers see the same empty map
        // whether the query had no aggregations or the time range matched no directory.
        if (indexDirs.isEmpty()) {
            LOGGER.log(Level.INFO, "No index directories found for time range [{0} - {1}] in {2}",
                    new Object[]{startTimeMillis, endTimeMillis, baseIndexDir});
            return Collections.emptyMap();
        }

        LOGGER.log(Level.INFO, "Executing aggregation over {0} index directories", indexDirs.size());

        // Execute aggregation
        AggregationService service = new AggregationService();
        return service.execute(indexDirs, filterQuery, aggregations, defaultTextField);
    }

    /**
     * Executes an aggregation query against pre-determined index directories.
     * Use this when you already know which directories to search.
     *
     * @param userQuery    the full SQL-like query string
     * @param indexDirs    pre-computed list of index directory paths
     * @param defaultTextField default field for non-field terms
     * @return map of aggregation results
     * @throws Exception if execution fails
     */
    public Map<String, Object> execute(String userQuery,
                                        List<String> indexDirs,
                                        String defaultTextField) throws Exception {
        AggregationQueryParser.AggregationParseResult parseResult =
                AggregationQueryParser.build(userQuery, fieldTypes);

        // Unlike the time-range overload, this path logs nothing and trusts the caller's directory
        // list as given, including its order and any duplicates.
        Map<String, AggregationProcessor> aggregations = parseResult.getAggregations();
        if (aggregations.isEmpty()) {
            return Collections.emptyMap();
        }

        String filterQuery = translateToLuceneQuery(parseResult.getFilterQuery());

        AggregationService service = new AggregationService();
        return service.execute(indexDirs, filterQuery, aggregations, defaultTextField);
    }

    /**
     * Translates a raw log search query (SQL-like) into a Lucene query string.
     * Rules:
     * 1. Convert CONTAINS to Wildcard: `field CONTAINS "value"` -> `field:*value*`
     * 2. Convert STARTSWITH to Wildcard: `field STARTSWITH "value"` -> `field:value*`
     * 3. Convert equals to match: `field="value"` -> `field:"value"`
     * 4. Lowercase wildcard values.
     * 5. Convert logical operators (AND, OR, NOT) to uppercase.
     */
    static String translateToLuceneQuery(String rawQueryString) {
        // Null, empty and all-blank filters all become an empty Lucene string, so downstream code
        // sees one form for "no filter".
        if (rawQueryString == null || rawQueryString.trim().isEmpty()) {
            return "";
        }

        String q = rawQueryString;

        // 1. CONTAINS
        Pattern containsP = Pattern.compile("(\\w+)\\s+CONTAINS\\s+\"([^\"]+)\"", Pattern.CASE_INSENSITIVE);
        // CONTAINS must run before the equals step, because the equals pattern would otherwise
        // have nothing to do with it, and before the boolean step so field names stay intact.
        // Example: host CONTAINS "Web" becomes host:*web*.
        Matcher m = containsP.matcher(q);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String field = m.group(1);
            String val = m.group(2).toLowerCase();
            // The replacement is passed through quoteReplacement, so a value holding a dollar
            // sign or backslash is kept literally by appendReplacement.
            m.appendReplacement(sb, Matcher.quoteReplacement(field + ":*" + val + "*"));
        }
        m.appendTail(sb);
        q = sb.toString();

        // 2. STARTSWITH
        Pattern startP = Pattern.compile("(\\w+)\\s+STARTSWITH\\s+\"([^\"]+)\"", Pattern.CASE_INSENSITIVE);
        m = startP.matcher(q);
        sb = new StringBuffer();
        while (m.find()) {
            String field = m.group(1);
            String val = m.group(2).toLowerCase();
            // Example: path STARTSWITH "Var" becomes path:var*. Only the value is lowercased; the
            // field name keeps its case.
            m.appendReplacement(sb, Matcher.quoteReplacement(field + ":" + val + "*"));
        }
        m.appendTail(sb);
        q = sb.toString();

        // 3. Equals quotes (e.g. `field="value"` -> `field:"value"`)
        Pattern eqP = Pattern.compile("(\\w+)\\s*=\\s*\"([^\"]+)\"");
        m = eqP.matcher(q);
        sb = new StringBuffer();
        while (m.find()) {
            String field = m.group(1);
            String val = m.group(2);
            m.appendReplacement(sb, Matcher.quoteReplacement(field + ":\"" + val + "\""));
        }
        m.appendTail(sb);
        q = sb.toString();

        // 4. Boolean logical AND, OR, NOT
        q = q.replaceAll("(?i)\\band\\b", "AND");
        q = q.replaceAll("(?i)\\bor\\b", "OR");
        q = q.replaceAll("(?i)\\bnot\\b", "NOT");

        return q.trim();
    }

    /**
     * Finds index directories whose timestamp falls within the given time range.
     *
     * <p>Searches the "hot" and "cold" subdirectories of the base index directory,
     * and any flat indices directly in the base directory.
     *
     * <p>Directory naming convention: {bucket}_{epochSeconds} (e.g., "1774727000_1774729620")
     *
     * @param baseDir          base directory containing index subdirectories
     * @param startTimeMillis  start of time range (inclusive)
     * @param endTimeMillis    end of time range (inclusive)
     * @return list of absolute paths to index directories
     */
    static List<String> findIndexDirectories(String baseDir, long startTimeMillis, long endTimeMillis) {
        List<File> result = new ArrayList<>();
        File base = new File(baseDir);

        if (!base.exists() || !base.isDirectory()) {
            return Collections.emptyList();
        }

        // Check hot/, cold/, and any flat indices
        String[] subDirNames = {"hot", "cold", "."};
        for (String subDirName : subDirNames) {
            File dir = ".".equals(subDirName) ? base : new File(base, subDirName);
            if (!dir.exists() || !dir.isDirectory()) continue;

            File[] indexDirs = dir.listFiles();
            if (indexDirs == null) continue;

            for (File indexDir : indexDirs) {
                if (!indexDir.isDirectory()) continue;
                if (dir == base && ("hot".equals(indexDir.getName()) || "cold".equals(indexDir.getName()))) continue;

                // Parse time from directory name: {bucket}_{epochSeconds}
                long dirTimestamp = extractTimeFromDirName(indexDir);
                // Both bounds are inclusive and compared in milliseconds, since
                // extractTimeFromDirName multiplies the seconds by 1000.
                if (dirTimestamp >= startTimeMillis && dirTimestamp <= endTimeMillis) {
                    result.add(indexDir);
                }
            }
        }

        // Sort by timestamp
        result.sort(Comparator.comparingLong(LogQueryExecutor::extractTimeFromDirName));

        // Convert to paths
        List<String> paths = new ArrayList<>(result.size());
        for (File dir : result) {
            paths.add(dir.getAbsolutePath());
        }
        return paths;
    }

    /**
     * Extracts the epoch timestamp (milliseconds) from an index directory name.
     * Format: {bucket}_{epochSeconds} → converted to millis.
     */
    private static long extractTimeFromDirName(File dir) {
        String name = dir.getName();
        try {
            // Try format: bucketId_epochSeconds
            int sepIdx = name.indexOf('_');
            // The separator must be neither the first nor the last character. Example:
            // "1774727000_1774729620" gives 1774729620 seconds, i.e. 1774729620000 ms.
            if (sepIdx > 0 && sepIdx < name.length() - 1) {
                String epochPart = name.substring(sepIdx + 1);
                // Strip any .suffix (e.g., .1451)
                int dotIdx = epochPart.indexOf('.');
                // Example: "12_1700000000.1451" keeps "1700000000" before parsing.
                if (dotIdx > 0) {
                    epochPart = epochPart.substring(0, dotIdx);
                }
                return Long.parseLong(epochPart) * 1000L;
            }
            // Fallback: try the whole name as epoch seconds
            return Long.parseLong(name) * 1000L;
        } catch (NumberFormatException e) {
            // Fallback: use directory modification time
            return dir.lastModified();
        }
    }
}
