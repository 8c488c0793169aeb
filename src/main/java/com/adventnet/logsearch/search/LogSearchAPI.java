package com.adventnet.logsearch.search;

import com.adventnet.logsearch.LogSearchException;
import com.adventnet.logsearch.facet.MEFacetResult;
import com.adventnet.logsearch.facet.NewFacetingImpl;
import com.adventnet.logsearch.index.api.LogIndexingAPI;
import com.adventnet.logsearch.search.FacetingImpl.FacetHitsResultStorer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.lucene.analysis.core.WhitespaceAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexableField;
import org.apache.lucene.index.LeafReader;
import org.apache.lucene.index.LeafReaderContext;
import org.apache.lucene.index.MultiReader;
import org.apache.lucene.index.PostingsEnum;
import org.apache.lucene.index.Term;
import org.apache.lucene.queryparser.classic.ParseException;
import org.apache.lucene.queryparser.classic.QueryParser;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.MatchAllDocsQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.spell.LuceneDictionary;
import org.apache.lucene.search.suggest.InputIterator;
import org.apache.lucene.search.suggest.Lookup.LookupResult;
import org.apache.lucene.search.suggest.analyzing.AnalyzingInfixSuggester;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;
import org.apache.lucene.util.BytesRef;
import org.apache.lucene.util.IOUtils;
import org.json.JSONArray;
import org.json.JSONStringer;

/**
 * APIs for searching the log analytics indexes
 */
public class LogSearchAPI {

    private static final Logger LOGGER = Logger.getLogger(LogSearchAPI.class.getName());
    public static final Pattern NOT_SYMBOL_PATTERN = Pattern.compile("^(?:(?:\\(*\\s*){0,}-\\(*\\s*(\\w+\\s*:\\s*(?:(?:\"[^\"]+\")+|\\[(?:[^\\]]+)\\]|[^\\s+\\)]+))(?:\\s*\\)*(?:\\s+(?i)(?:AND|OR))*){0,}(?:\\s+)?){1,}$");
    public static final Pattern NOT_STR_PATTERN = Pattern.compile("^(?:\\(?\\s*NOT\\s*\\(*(\\s*\\w+\\s*:\\s*(?:(?:\".+?\")+|\\[.+?\\]|[^\\s+\\)]+))\\s*\\)*(?:\\s+)?(?:\\s+(?i)(?:AND|OR))*){1,}$");

    public static String getTimeFromMillis(Long millis) {
        // A new SimpleDateFormat is created on each call because the class is not thread-safe.
        SimpleDateFormat sdformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String timeStr = sdformat.format(new Date(millis));
        return timeStr;
	}

    public static String getTimeFromMillis(String millisinStr) {
        SimpleDateFormat sdformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // A non-numeric string throws NumberFormatException.
        String timeStr = sdformat.format(new Date(Long.parseLong(millisinStr)));
        return timeStr ;
    }

    /**
     * Returns "" when the last document has no TIME. Otherwise the stored epoch milliseconds are
     * formatted as "yyyy-MM-dd HH:mm:ss" in the default time zone. An empty list throws
     * IndexOutOfBoundsException.
     */
    public static String getLastTimeVal(List docList) throws LogSearchException {
        Document lastDoc = (Document) docList.get(docList.size()-1);
        String lastTimeinLong = "";
        String time = lastDoc.get("TIME");
        if (time != null && time.length() > 0) {
            lastTimeinLong = time;
            return getTimeFromMillis(lastTimeinLong);
        }
        return lastTimeinLong;
    }

    /**
     * 
     * @param lCriteria Criteria 
     * @param pageLength Page length
     * @param indexID indexID from which to start search
     * @param docID docID to start search
     * @param rowIdentifier rowIdentifier identifier to distinguish log messages from same device
    * @param storedIndexIDVal storedIndexIDVal index id from the previous batch
    * @param storedDocIDVal storedDocIDVal doc id from previous batch
    * @param realTotal realTotal total number of search result
    * @param currentTotal currentTotal number of count fetched till search result
     * 
     * @return {@link BatchResult}
     */
    public static BatchResult getBatchResult(LuceneCriteria lCriteria, int pageLength , int indexID, int docID, int rowIdentifier, int storedIndexIDVal, int storedDocIDVal, int realTotal, int currentTotal, int approxTot) throws LogSearchException {
        return getBatchResult(lCriteria, pageLength , indexID, docID, rowIdentifier, storedIndexIDVal, storedDocIDVal, realTotal, currentTotal, approxTot, false);
    }
    /**
     * 
     * @param lCriteria Criteria 
     * @param pageLength Page length
     * @param indexID indexID from which to start search
     * @param docID docID to start search
     * @param rowIdentifier rowIdentifier identifier to distinguish log messages from same device
     * @param storedIndexIDVal storedIndexIDVal index id from the previous batch
     * @param storedDocIDVal storedDocIDVal doc id from previous batch
     * @param realTotal realTotal total number of search result
     * @param currentTotal currentTotal number of count fetched till search result
     * @param prevSearch prevSearch boolean search
     * 
     * @return {@link BatchResult}
     */
    public static BatchResult getBatchResult(LuceneCriteria lCriteria, int pageLength , int indexID, int docID, int rowIdentifier, int storedIndexIDVal, int storedDocIDVal, int realTotal, int currentTotal, int approxTot, boolean prevSearch) throws LogSearchException {
        return  new BatchSearch().searchResults(lCriteria, pageLength, indexID, docID, rowIdentifier, storedIndexIDVal, storedDocIDVal, realTotal, currentTotal, approxTot, prevSearch);
    }
    
    /**
     * 
     * @param lCriteria Criteria 
     * @param pageLength Page length
     * @param indexID indexID from which to start search
     * @param docID docID to start search
     * @param rowIdentifier rowIdentifier identifier to distinguish log messages from same device
     * @param storedIndexIDVal storedIndexIDVal index id from the previous batch
     * @param storedDocIDVal storedDocIDVal doc id from previous batch
     * @param realTotal realTotal total number of search result
     * @param currentTotal currentTotal number of count fetched till search result
     * @param prevSearch prevSearch boolean search
     * @param moreFields String array of fields
     * 
     * @return {@link BatchResult}
     */
    public static BatchResult getBatchResult(LuceneCriteria lCriteria, int pageLength , int indexID, int docID, int rowIdentifier, int storedIndexIDVal, int storedDocIDVal, int realTotal, int currentTotal, int approxTot, boolean prevSearch, String[] moreFields) throws LogSearchException {
        return  new BatchSearch().searchResults(lCriteria, pageLength, indexID, docID, rowIdentifier, storedIndexIDVal, storedDocIDVal, realTotal, currentTotal, approxTot, prevSearch, moreFields);
    }

    /**
     * Returns field list
     * @return
     */
    public static List getFieldNameList() {
        return LogIndexingAPI.getInstance().getFieldNameList();
    }
    
    /**
     * Get the stat values.
     * @param queryString the query
     * @param startTime start time
     * @param endTime end time
     * @param fieldName field name
     * @param topCount top count
     * @return {@link FacetHitsResultStorer} the result cache
     * @throws Exception
     */
    public static FacetHitsResultStorer getTopNFacetFieldValues(String queryString, long startTime, long endTime, String fieldName, int topCount) throws Exception {
        return LogSearchAPI.getTopNFacetFieldValues(queryString, startTime, endTime, fieldName, topCount, true, false);
    }
    
    /**
     * Get the stat values.
     * @param queryString the query
     * @param startTime start time
     * @param endTime end time
     * @param fieldName field name
     * @param topCount top count
     * @param indexType indexType
     * @return {@link FacetHitsResultStorer} the result cache
     * @throws Exception
     */
    public static FacetHitsResultStorer getTopNFacetFieldValues(String queryString, long startTime, long endTime, String fieldName, int topCount, String indexType) throws Exception {
        return LogSearchAPI.getTopNFacetFieldValues(queryString, startTime, endTime, fieldName, topCount, true, false, indexType);
    }
    /**
     * Get the stat values.
     * @param queryString the query
     * @param startTime start time
     * @param endTime end time
     * @param fieldName field name
     * @param topCount top count
     * @param topResultsReq true for top, False for least
     * @return {@link FacetHitsResultStorer} the result cache
     * @throws Exception
     */
    public static FacetHitsResultStorer getTopNFacetFieldValues(String queryString, long startTime, long endTime, String fieldName, int topCount, boolean topResultsReq) throws Exception {
        // Only the top or the least values are requested, never both.
        return LogSearchAPI.getTopNFacetFieldValues(queryString, startTime, endTime, fieldName, topCount, topResultsReq, !topResultsReq);
    }
    
    /**
     * Get the stat values.
     * @param queryString the query
     * @param startTime start time
     * @param endTime end time
     * @param fieldName field name
     * @param topCount top count
     * @param topResultsReq true for top, False for least
     * @param indexType indexType
     * @return {@link FacetHitsResultStorer} the result cache
     * @throws Exception
     */
    public static FacetHitsResultStorer getTopNFacetFieldValues(String queryString, long startTime, long endTime, String fieldName, int topCount, boolean topResultsReq, String indexType) throws Exception {
        return LogSearchAPI.getTopNFacetFieldValues(queryString, startTime, endTime, fieldName, topCount, topResultsReq, !topResultsReq, indexType);
    }
    /**
     * Get the stat values.
     * @param queryString the query
     * @param startTime start time
     * @param endTime end time
     * @param fieldName field name
     * @param topCount top count
     * @param topResultsReq true for top, False for least
     * @param leastResultReq true for least, False for top
     * @return {@link FacetHitsResultStorer} the result cache
     * @throws Exception
     */
    public static FacetHitsResultStorer getTopNFacetFieldValues(String queryString, long startTime, long endTime, String fieldName, int topCount, boolean topResultsReq, boolean leastResultReq) throws Exception {
        // When no index type is given, the type reported for 1 is used.
        return LogSearchAPI.getTopNFacetFieldValues(queryString, startTime, endTime, fieldName, topCount, topResultsReq, leastResultReq, LogIndexingAPI.getInstance().getIndexTypeOf(1));
    }
    /**
     * Get the stat values.
     * @param queryString the query
     * @param startTime start time
     * @param endTime end time
     * @param fieldName field name
     * @param topCount top count
     * @param topResultsReq true for top, False for least
     * @param leastResultReq true for least
     * @param indexType indexType
     * @return {@link FacetHitsResultStorer} the result cache
     * @throws Exception
     */
    public static FacetHitsResultStorer getTopNFacetFieldValues(String queryString, long startTime, long endTime, String fieldName, int topCount, boolean topResultsReq, boolean leastResultReq, String indexType) throws Exception {
        FacetingImpl facet = new FacetingImpl(queryString, startTime, endTime, fieldName);
        facet.setRequiredResultCount(topCount);

        String actualIndexDirs[] = null;
        
        try {
            // Times are passed as seconds, so the millisecond arguments are divided by 1000.
            actualIndexDirs = SearchData.getIndexDir(startTime/1000, endTime/1000, indexType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        FacetHitsResultStorer result = null;
        IndexReader reader = null;
        LOGGER.log(Level.INFO, "Index Dirs for getting Top N Facet Fields for Time Range - StartTime : {0} & EndTime:{1} = {2}", new Object[]{startTime, endTime, Arrays.asList(actualIndexDirs)});

        // No directory covers the range, so the empty result of the facet object is returned
        // instead of null.
        if (actualIndexDirs.length == 0) {
            return facet.getFacetResultObj();
        }

        // Caps the requested count at 500, so facetCount starts at no more than 1000, or 2500 when
        // several directories are searched.
        if (topCount > 500) {
            topCount = 500;
        }

        // More candidates are gathered per directory than are finally wanted, so values that rank
        // low in one index can still surface after merging. For example, with topCount 10 there
        // are 20 candidates for one directory, or 50 for several.
        int facetCount = topCount * 2;
        if (actualIndexDirs.length > 1) {
            facetCount = topCount * 5;
        }

        IndexReaderHandler readerHandler = IndexReaderHandler.getInstance();
        String dir = null;
        File zipFileLock = null;

        // Directories are walked from the last element back to the first. Each one adds its counts
        // into the same facet object, so the order decides which directory gets each facetCount
        // step.
        for (int s = actualIndexDirs.length - 1; s >= 0; s--) {

            try {
                long time = System.currentTimeMillis();
                dir = actualIndexDirs[s];

                LOGGER.log(Level.FINE, "Dir to search : {0}", dir);
                if (dir.endsWith(".gz")) {
                    dir = SearchData.extractGZFiles(LogIndexingAPI.getInstance().getBaseIndexDirName(indexType), actualIndexDirs[s]);

                    LOGGER.log(Level.FINE, "Dir after unzip : {0}", dir);
                } // unwrap the zip if it is a zip and not a .gz
                else if (dir.endsWith(".zip")) {
                    LOGGER.log(Level.FINE, "Have detected a zip instead of a .gz, processing : {0}", dir);
                    String zipFileName = new File(dir).getName();
                    String dirWithoutExtn = zipFileName.substring(0, zipFileName.length() - 4);
                    SearchData.extractZipFiles(dir, LogIndexingAPI.getInstance().getBaseIndexDirName(indexType) + File.separator + "warm" + File.separator + dirWithoutExtn);
                    dir = LogIndexingAPI.getInstance().getBaseIndexDirName(indexType) + File.separator + "warm" + File.separator + dirWithoutExtn;
                }
                // start extracting the next compressed index in the background
                if (s > 0 && isCompressedFile(actualIndexDirs[s - 1])) {
                    zipFileLock = IndexExtractor.getInstance().addFileToExtract(actualIndexDirs[s - 1]);
                }
                reader = readerHandler.getIndexSearcher(dir, indexType).getIndexReader();
                if (reader != null) {
                    facet.doSearch(reader, facetCount, topResultsReq, leastResultReq);
                    result = facet.getFacetResultObj();
                    // The candidate count grows by 2 * topCount after each directory until it
                    // reaches 10000. With topCount 10 and several directories, the steps are 50,
                    // 70, 90 and so on. Because the check is made before adding, the value can
                    // pass 10000 by up to 2 * topCount.
                    if (facetCount < 10000) { // To restrict the number of documents to be analyzed
                        facetCount += topCount * 2;
                    }
                    LOGGER.log(Level.FINER, "{0} mSecs Taken for TopN Results for Field {1} with Search Query {2}", new Object[]{System.currentTimeMillis() - time, fieldName, queryString});

                    // wait for the background extraction of the next index to finish
                    if (zipFileLock != null) {
                        // Waits until the extractor reports that the prefetched archive is
                        // finished, so the next iteration never opens a half-extracted index. Each
                        // wait is capped at 5 seconds and the loop re-checks isOngoing. An
                        // interrupt is only logged, and the loop keeps waiting.
                        while (IndexExtractor.getInstance().isOngoing(zipFileLock.getAbsolutePath())) {
                            synchronized (zipFileLock) {
                                try {
                                    LOGGER.log(Level.INFO, "Going to wait for extracting {0}", zipFileLock.getAbsolutePath());
                                    zipFileLock.wait(5000L);
                                } catch (InterruptedException ex) {
                                    LOGGER.log(Level.INFO, "Interrupted by IndexExtractor for {0}", zipFileLock.getAbsolutePath());
                                }
                            }
                        }
                        // Cleared so the following iteration does not wait again on an archive
                        // that is already done.
                        zipFileLock = null;
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                // The searcher is released by directory path after every directory, even when the
                // search failed. Here dir is the extracted path for ".gz" inputs, which is the
                // same path used to open it.
                try {
                    if (reader != null) {
                        readerHandler.closeSearcher(dir);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        }

        return result;
    }
    
    public static FacetingImpl doTopNValuesFaceting(String queryString, long startTime, long endTime, String fieldName, int topCount, boolean topResultsReq) throws Exception {
        FacetingImpl facet = new FacetingImpl(queryString, startTime, endTime, fieldName);
        facet.setRequiredResultCount(topCount);

        String indexType = LogIndexingAPI.getInstance().getIndexTypeOf(1);
        String actualIndexDirs[] = null;
        
        try {
            actualIndexDirs = SearchData.getIndexDir(startTime/1000, endTime/1000, indexType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        IndexReader reader = null;
        LOGGER.log(Level.INFO, "Index Dirs for getting Top N Facet Fields for Time Range - StartTime : {0} & EndTime:{1} = {2}", new Object[]{startTime, endTime, Arrays.asList(actualIndexDirs)});

        if (actualIndexDirs.length == 0) {
            return facet;
        }

        if (topCount > 500) {
            topCount = 500;
        }

        int facetCount = topCount * 2;
        if (actualIndexDirs.length > 1) {
            facetCount = topCount * 5;
        }

        IndexReaderHandler readerHandler = IndexReaderHandler.getInstance();
        String dir = null;
        File zipFileLock = null;

        for (int s = actualIndexDirs.length - 1; s >= 0; s--) {

            try {
                long time = System.currentTimeMillis();
                dir = actualIndexDirs[s];

                LOGGER.log(Level.FINE, "Dir to search : {0}", dir);
                if (dir.endsWith(".gz")) {
                    dir = SearchData.extractGZFiles(LogIndexingAPI.getInstance().getBaseIndexDirName(indexType), actualIndexDirs[s]);

                    LOGGER.log(Level.FINE, "Dir after unzip : {0}", dir);
                } // unwrap the zip if it is a zip and not a .gz
                else if (dir.endsWith(".zip")) {
                    LOGGER.log(Level.FINE, "Have detected a zip instead of a .gz, processing : {0}", dir);
                    String zipFileName = new File(dir).getName();
                    String dirWithoutExtn = zipFileName.substring(0, zipFileName.length() - 4);
                    SearchData.extractZipFiles(dir, LogIndexingAPI.getInstance().getBaseIndexDirName(indexType) + File.separator + "warm" + File.separator + dirWithoutExtn);
                    dir = LogIndexingAPI.getInstance().getBaseIndexDirName(indexType) + File.separator + "warm" + File.separator + dirWithoutExtn;
                }
                // start extracting the next compressed index in the background
                if (s > 0 && isCompressedFile(actualIndexDirs[s - 1])) {
                    zipFileLock = IndexExtractor.getInstance().addFileToExtract(actualIndexDirs[s - 1]);
                }
                reader = readerHandler.getIndexSearcher(dir, indexType).getIndexReader();
                if (reader != null) {
                    facet.doSearch(reader, facetCount, topResultsReq, false);
                    if (facetCount < 10000) { // To restrict the number of documents to be analyzed
                        facetCount += topCount * 2;
                    }
                    LOGGER.log(Level.FINER, "{0} mSecs Taken for TopN Results for Field {1} with Search Query {2}", new Object[]{System.currentTimeMillis() - time, fieldName, queryString});

                    // wait for the background extraction of the next index to finish
                    if (zipFileLock != null) {
                        while (IndexExtractor.getInstance().isOngoing(zipFileLock.getAbsolutePath())) {
                            synchronized (zipFileLock) {
                                try {
                                    LOGGER.log(Level.INFO, "Going to wait for extracting {0}", zipFileLock.getAbsolutePath());
                                    zipFileLock.wait(2000L);
                                } catch (InterruptedException ex) {
                                    LOGGER.log(Level.INFO, "Interrupted by IndexExtractor for {0}", zipFileLock.getAbsolutePath());
                                }
                            }
                        }
                        zipFileLock = null;
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                try {
                    if (reader != null) {
                        readerHandler.closeSearcher(dir);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        }

        return facet;
    }
    
    /**
     * Continues faceting into a caller-supplied facet object and returns its combined result.
     */
    public static FacetHitsResultStorer doTopNValuesFaceting(FacetingImpl facet, long startTime, long endTime, int topCount, boolean topResultsReq) throws Exception {
        
        String indexType = LogIndexingAPI.getInstance().getIndexTypeOf(1);
        String actualIndexDirs[] = null;
        
        try {
            actualIndexDirs = SearchData.getIndexDir(startTime/1000, endTime/1000, indexType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        IndexReader reader = null;
        LOGGER.log(Level.INFO, "Index Dirs for getting Top N Facet Fields for Time Range - StartTime : {0} & EndTime:{1} = {2}", new Object[]{startTime, endTime, Arrays.asList(actualIndexDirs)});

        if (actualIndexDirs.length == 0) {
            return facet.getFacetResultObj();
        }

        // Unlike the other overloads, topCount is not capped here, and the count starts at 2 *
        // topCount even for several directories.
        int facetCount = topCount * 2;

        IndexReaderHandler readerHandler = IndexReaderHandler.getInstance();
        String dir = null;
        File zipFileLock = null;

        for (int s = actualIndexDirs.length - 1; s >= 0; s--) {

            try {
                long time = System.currentTimeMillis();
                dir = actualIndexDirs[s];

                LOGGER.log(Level.FINE, "Dir to search : {0}", dir);
                if (dir.endsWith(".gz")) {
                    dir = SearchData.extractGZFiles(LogIndexingAPI.getInstance().getBaseIndexDirName(indexType), actualIndexDirs[s]);

                    LOGGER.log(Level.FINE, "Dir after unzip : {0}", dir);
                } // unwrap the zip if it is a zip and not a .gz
                else if (dir.endsWith(".zip")) {
                    LOGGER.log(Level.FINE, "Have detected a zip instead of a .gz, processing : {0}", dir);
                    String zipFileName = new File(dir).getName();
                    String dirWithoutExtn = zipFileName.substring(0, zipFileName.length() - 4);
                    SearchData.extractZipFiles(dir, LogIndexingAPI.getInstance().getBaseIndexDirName(indexType) + File.separator + "warm" + File.separator + dirWithoutExtn);
                    dir = LogIndexingAPI.getInstance().getBaseIndexDirName(indexType) + File.separator + "warm" + File.separator + dirWithoutExtn;
                }
                // start extracting the next compressed index in the background
                if (s > 0 && isCompressedFile(actualIndexDirs[s - 1])) {
                    zipFileLock = IndexExtractor.getInstance().addFileToExtract(actualIndexDirs[s - 1]);
                }
                reader = readerHandler.getIndexSearcher(dir, indexType).getIndexReader();
                if (reader != null) {
                    facet.doSearch(reader, facetCount, topResultsReq, false);
                    if (facetCount < 10000) { // To restrict the number of documents to be analyzed
                        facetCount += topCount * 2;
                    }

                    // wait for the background extraction of the next index to finish
                    if (zipFileLock != null) {
                        while (IndexExtractor.getInstance().isOngoing(zipFileLock.getAbsolutePath())) {
                            synchronized (zipFileLock) {
                                try {
                                    LOGGER.log(Level.INFO, "Going to wait for extracting {0}", zipFileLock.getAbsolutePath());
                                    zipFileLock.wait(2000L);
                                } catch (InterruptedException ex) {
                                    LOGGER.log(Level.INFO, "Interrupted by IndexExtractor for {0}", zipFileLock.getAbsolutePath());
                                }
                            }
                        }
                        zipFileLock = null;
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                try {
                    if (reader != null) {
                        readerHandler.closeSearcher(dir);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        }

        return facet.getFacetResultObj();
    }

    /**
     * Get the Hits vs Time values.
     * @param queryString the query
     * @param startTime start time
     * @param endTime end time
     * @return {@link FacetHitsResultStorer} the result cache
     * @throws Exception
     */
    public static FacetHitsResultStorer getTimeVsHitsValues(String queryString, long startTime, long endTime, boolean extractAll) throws Exception
    {
        return getTimeVsHitsValues(queryString, startTime, endTime, extractAll, null);
    }

    /**
     * Get the Hits vs Time values.
     * @param queryString the query
     * @param startTime start time
     * @param endTime end time
     * @param extractAll true if need to search inside zip files also
     * @param flagId uuid for the search query to cancel the graph if requested
     * @return {@link FacetHitsResultStorer} the result cache
     * @throws Exception
     */
    public static FacetHitsResultStorer getTimeVsHitsValues(String queryString, long startTime, long endTime, boolean extractAll, String flagId) throws Exception {
        return getTimeVsHitsValues(queryString, startTime, endTime, extractAll, flagId, LogIndexingAPI.getInstance().getIndexTypeOf(1));
    }

    /**
     * Get the Hits vs Time values.
     * @param queryString query string used
     * @param startTime seartch start time
     * @param endTime search end time
     * @param extractAll true if need to search inside zip files also
     * @param flagId uuid for the search query to cancel the graph if requested
     * @param indexType indexType
     * @return {@link FacetHitsResultStorer} the result cache
     * @throws Exception
     */
    public static FacetHitsResultStorer getTimeVsHitsValues(String queryString, long startTime, long endTime, boolean extractAll, String flagId, String indexType) throws Exception {
        FacetingImpl facet = new FacetingImpl(queryString, startTime, endTime, "TIME");
        // The time graph always asks for 100 buckets or results, and every doSearch call below
        // passes the same 100.
        facet.setRequiredResultCount(100);

        String actualIndexDirs[] = SearchData.getIndexDir(startTime/1000, endTime/1000, indexType);
        LOGGER.log(Level.INFO, "{0} Number of Index Dirs for the time range {1} to {2} to get TimeVsHitsValues & the Dir List : {3}", new Object[]{actualIndexDirs.length, startTime, endTime, Arrays.asList(actualIndexDirs)});

        IndexReader reader = null;
        IndexReaderHandler readerHandler = IndexReaderHandler.getInstance();

        String dir = null;
        boolean completeGraphData = true;
        int s = actualIndexDirs.length - 1;
        if (flagId != null) {
            // Registers "<flagId>_Graph" so that another caller can cancel this graph. The flag is
            // removed after the loop, but only when no exception escapes before that point.
            SearchSessionChecker.getInstance().addFlag(flagId + "_Graph");
        }
        File zipFileLock = null;
        for (; s >= 0; s--) {

            try {
                long time = System.currentTimeMillis();
                dir = actualIndexDirs[s];

                LOGGER.log(Level.FINER, "Dir to search : {0}", dir);
                // For the time graph, compressed indexes are opened only when extractAll is set.
                // Otherwise the loop stops at the first compressed directory, and the graph is
                // marked incomplete.
                if (dir.endsWith(".gz") || dir.endsWith(".zip")) {
                    if (!extractAll) {
                        LOGGER.log(Level.FINER, "BREAKING THE FACETING AS EXTRACTALL = {0}", extractAll);
                        completeGraphData = false;
                        break;
                    } else if (flagId != null && !SearchSessionChecker.getInstance().isAlive(flagId + "_Graph")) { // check if the request has been cancelled
                        break;
                    }
                    if (dir.endsWith("gz")) {
                        dir = SearchData.extractGZFiles(LogIndexingAPI.getInstance().getBaseIndexDirName(indexType), actualIndexDirs[s]);
                    } else if (dir.endsWith("zip")) {
                        File fileObject = new File(dir);
                        String zipIndexName = fileObject.getName();
                        String dirWithoutExtn = zipIndexName.substring(0, zipIndexName.length() - 4);
                        SearchData.extractZipFiles(dir, LogIndexingAPI.getInstance().getBaseIndexDirName(indexType) + File.separator + "warm" + File.separator + dirWithoutExtn);
                        // A ".zip" index is unpacked into "<base>/warm/<name without .zip>", and
                        // that directory is the one searched. The substring drops the four
                        // characters of ".zip".
                        dir = LogIndexingAPI.getInstance().getBaseIndexDirName(indexType) + File.separator + "warm" + File.separator + dirWithoutExtn;
                    }
                    LOGGER.log(Level.FINER, "Dir after unzip : {0}", dir);
                }
                if (flagId != null && !SearchSessionChecker.getInstance().isAlive(flagId + "_Graph")) { // check if the request has been cancelled
                    break;
                }
                // start extracting the next compressed index in the background
                if (s > 0 && isCompressedFile(actualIndexDirs[s - 1])) {
                    zipFileLock = IndexExtractor.getInstance().addFileToExtract(actualIndexDirs[s - 1]);
                }

                reader = readerHandler.getIndexSearcher(dir, indexType).getIndexReader();
                if (reader != null) {
                    facet.doSearch(reader, 100);
                    LOGGER.log(Level.FINER, "{0} mSecs Taken for TopN Results for Search Query {1} for dir {2}", new Object[]{System.currentTimeMillis() - time, queryString, dir});

                    // wait for the background extraction of the next index to finish
                    if (zipFileLock != null) {
                        while (IndexExtractor.getInstance().isOngoing(zipFileLock.getAbsolutePath())) {
                            synchronized (zipFileLock) {
                                try {
                                    LOGGER.log(Level.INFO, "Going to wait for extracting {0}", zipFileLock.getAbsolutePath());
                                    zipFileLock.wait(2000L);
                                } catch (InterruptedException ex) {
                                    LOGGER.log(Level.INFO, "Interrupted by IndexExtractor for {0}", zipFileLock.getAbsolutePath());
                                }
                            }
                        }
                        zipFileLock = null;
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                try {
                    if (reader != null) {
                        readerHandler.closeSearcher(dir);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        }
        // Set before the result is read, so callers can tell when compressed indexes were left
        // out.
        facet.setCompleteGraph(completeGraphData);
        if (flagId != null) {
            SearchSessionChecker.getInstance().removeFlag(flagId + "_Graph");
        }
        // After a break, s still holds the index of the directory where the loop stopped. When the
        // loop runs to the end, s is -1, so the logged value is 0.
        LOGGER.log(Level.INFO, "Faceting calculated for {0} index files", s + 1);
        return facet.getFacetResultObj();
    }

    /**
     * Same walk as getTimeVsHitsValues but without cancellation. It returns the facet object
     * itself so that more directories can be added later.
     */
    public static FacetingImpl doTimeVsHitsFaceting(String queryString, long startTime, long endTime, boolean extractAll) throws Exception {
        String indexType = LogIndexingAPI.getInstance().getIndexTypeOf(1);
        FacetingImpl facet = new FacetingImpl(queryString, startTime, endTime, "TIME");
        facet.setRequiredResultCount(100);

        String actualIndexDirs[] = SearchData.getIndexDir(startTime/1000, endTime/1000, indexType);
        LOGGER.log(Level.INFO, "{0} Number of Index Dirs for the time range {1} to {2} to get TimeVsHitsValues & the Dir List : {3}", new Object[]{actualIndexDirs.length, startTime, endTime, Arrays.asList(actualIndexDirs)});

        IndexReader reader = null;
        IndexReaderHandler readerHandler = IndexReaderHandler.getInstance();

        String dir = null;
        boolean completeGraphData = true;
        int s = actualIndexDirs.length - 1;
        File zipFileLock = null;
        for (; s >= 0; s--) {

            try {
                long time = System.currentTimeMillis();
                dir = actualIndexDirs[s];

                LOGGER.log(Level.FINER, "Dir to search : {0}", dir);
                if (dir.endsWith(".gz") || dir.endsWith(".zip")) {
                    if (!extractAll) {
                        LOGGER.log(Level.FINER, "BREAKING THE FACETING AS EXTRACTALL = {0}", extractAll);
                        completeGraphData = false;
                        break;
                    }
                    if (dir.endsWith("gz")) {
                        dir = SearchData.extractGZFiles(LogIndexingAPI.getInstance().getBaseIndexDirName(indexType), actualIndexDirs[s]);
                    } else if (dir.endsWith("zip")) {
                        File fileObject = new File(dir);
                        String zipIndexName = fileObject.getName();
                        String dirWithoutExtn = zipIndexName.substring(0, zipIndexName.length() - 4);
                        SearchData.extractZipFiles(dir, LogIndexingAPI.getInstance().getBaseIndexDirName(indexType) + File.separator + "warm" + File.separator + dirWithoutExtn);
                        dir = LogIndexingAPI.getInstance().getBaseIndexDirName(indexType) + File.separator + "warm" + File.separator + dirWithoutExtn;
                    }
                    LOGGER.log(Level.FINER, "Dir after unzip : {0}", dir);
                }
                // start extracting the next compressed index in the background
                if (s > 0 && isCompressedFile(actualIndexDirs[s - 1])) {
                    zipFileLock = IndexExtractor.getInstance().addFileToExtract(actualIndexDirs[s - 1]);
                }

                reader = readerHandler.getIndexSearcher(dir, indexType).getIndexReader();
                if (reader != null) {
                    facet.doSearch(reader, 100);
                    LOGGER.log(Level.FINER, "{0} mSecs Taken for TopN Results for Search Query {1}", new Object[]{System.currentTimeMillis() - time, queryString});

                    // wait for the background extraction of the next index to finish
                    if (zipFileLock != null) {
                        while (IndexExtractor.getInstance().isOngoing(zipFileLock.getAbsolutePath())) {
                            synchronized (zipFileLock) {
                                try {
                                    LOGGER.log(Level.INFO, "Going to wait for extracting {0}", zipFileLock.getAbsolutePath());
                                    zipFileLock.wait(2000L);
                                } catch (InterruptedException ex) {
                                    LOGGER.log(Level.INFO, "Interrupted by IndexExtractor for {0}", zipFileLock.getAbsolutePath());
                                }
                            }
                        }
                        zipFileLock = null;
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                try {
                    if (reader != null) {
                        readerHandler.closeSearcher(dir);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        }
        facet.setCompleteGraph(completeGraphData);
        LOGGER.log(Level.INFO, "Faceting calculated for {0} index files", s + 1);
        return facet;
    }

    public static FacetHitsResultStorer doTimeVsHitsFaceting(FacetingImpl facet, long startTime, long endTime, boolean extractAll) throws Exception {
        String indexType = LogIndexingAPI.getInstance().getIndexTypeOf(1);

        String actualIndexDirs[] = SearchData.getIndexDir(startTime/1000, endTime/1000, indexType);
        LOGGER.log(Level.INFO, "{0} Number of Index Dirs for the time range {1} to {2} to get TimeVsHitsValues & the Dir List : {3}", new Object[]{actualIndexDirs.length, startTime, endTime, Arrays.asList(actualIndexDirs)});

        IndexReader reader = null;
        IndexReaderHandler readerHandler = IndexReaderHandler.getInstance();

        String dir = null;
        boolean completeGraphData = true;
        int s = actualIndexDirs.length - 1;
        File zipFileLock = null;
        for (; s >= 0; s--) {

            try {
                long time = System.currentTimeMillis();
                dir = actualIndexDirs[s];

                LOGGER.log(Level.FINER, "Dir to search : {0}", dir);
                if (dir.endsWith(".gz") || dir.endsWith(".zip")) {
                    if (!extractAll) {
                        LOGGER.log(Level.INFO, "BREAKING THE FACETING AS EXTRACTALL = {0}", extractAll);
                        completeGraphData = false;
                        break;
                    }
                    if (dir.endsWith("gz")) {
                        dir = SearchData.extractGZFiles(LogIndexingAPI.getInstance().getBaseIndexDirName(indexType), actualIndexDirs[s]);
                    } else if (dir.endsWith("zip")) {
                        File fileObject = new File(dir);
                        String zipIndexName = fileObject.getName();
                        String dirWithoutExtn = zipIndexName.substring(0, zipIndexName.length() - 4);
                        SearchData.extractZipFiles(dir, LogIndexingAPI.getInstance().getBaseIndexDirName(indexType) + File.separator + "warm" + File.separator + dirWithoutExtn);
                        dir = LogIndexingAPI.getInstance().getBaseIndexDirName(indexType) + File.separator + "warm" + File.separator + dirWithoutExtn;
                    }
                    LOGGER.log(Level.FINER, "Dir after unzip : {0}", dir);
                }
                // start extracting the next compressed index in the background
                if (s > 0 && isCompressedFile(actualIndexDirs[s - 1])) {
                    zipFileLock = IndexExtractor.getInstance().addFileToExtract(actualIndexDirs[s - 1]);
                }

                reader = readerHandler.getIndexSearcher(dir, indexType).getIndexReader();
                if (reader != null) {
                    facet.doSearch(reader, 100);

                    // wait for the background extraction of the next index to finish
                    if (zipFileLock != null) {
                        while (IndexExtractor.getInstance().isOngoing(zipFileLock.getAbsolutePath())) {
                            synchronized (zipFileLock) {
                                try {
                                    LOGGER.log(Level.INFO, "Going to wait for extracting {0}", zipFileLock.getAbsolutePath());
                                    zipFileLock.wait(2000L);
                                } catch (InterruptedException ex) {
                                    LOGGER.log(Level.INFO, "Interrupted by IndexExtractor for {0}", zipFileLock.getAbsolutePath());
                                }
                            }
                        }
                        zipFileLock = null;
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                try {
                    if (reader != null) {
                        readerHandler.closeSearcher(dir);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        }
        facet.setCompleteGraph(completeGraphData);
        LOGGER.log(Level.INFO, "Faceting calculated for {0} index files", s + 1);
        return facet.getFacetResultObj();
    }

    /**
     * Get the Top N values versus Hits vs Time values.
     * @param queryString query string
     * @param startTime start time
     * @param endTime end time
     * @param fieldName field name
     * @param topCount top count
     * @return {@link FacetHitsResultStorer} the result cache
     * @throws Exception
     */
    public static FacetHitsResultStorer getTimeVsTopNVsHits(String queryString, long startTime, long endTime, String fieldName, int topCount) throws Exception
    {
        return getTimeVsTopNVsHits(queryString, startTime, endTime, fieldName, topCount, LogIndexingAPI.getInstance().getIndexTypeOf(1));
    }

    /**
     * Get the Top N values versus Hits vs Time values.
     * @param queryString query string
     * @param startTime start time
     * @param endTime end time
     * @param fieldName field name
     * @param topCount top count
     * @param indexType indexType
     * @return {@link FacetHitsResultStorer} the result cache
     * @throws Exception 
     */
    public static FacetHitsResultStorer getTimeVsTopNVsHits(String queryString, long startTime, long endTime, String fieldName, int topCount, String indexType) throws Exception {
        FacetingImpl facet = new FacetingImpl(queryString, startTime, endTime, "TIME", fieldName);
        facet.setRequiredResultCount(topCount);

        String actualIndexDirs[] = null;
        
        try {
            actualIndexDirs = SearchData.getIndexDir(startTime/1000, endTime/1000, indexType);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (topCount > 500) {
            topCount = 500;
        }

        // The starting count is 6 * topCount whenever at least one directory exists. With topCount
        // 10 that gives 60, which then grows by 20 per directory up to the 10000 bound.
        int facetCount = topCount;
        if (actualIndexDirs.length > 0) {
            facetCount += topCount * 5;
        }

        IndexReader reader = null;
        IndexReaderHandler readerHandler = IndexReaderHandler.getInstance();
        File zipFileLock = null;
        for (int s = actualIndexDirs.length - 1; s >= 0; s--) {
            // Declared inside the loop, unlike the other methods, so the finally block always
            // closes the directory from this iteration.
            String dir = null;
            try {
                long time = System.currentTimeMillis();
                dir = actualIndexDirs[s];
                LOGGER.log(Level.FINE, "Dir to search : {0}", dir);
                if (dir.endsWith(".gz")) {
                    dir = SearchData.extractGZFiles(LogIndexingAPI.getInstance().getBaseIndexDirName(indexType), actualIndexDirs[s]);
                    LOGGER.log(Level.FINE, "Dir after unzip from gz: {0}", dir);
                } else if (dir.endsWith(".zip")) {
                    String zipFileName = new File(dir).getName();
                    String dirWithoutExtn = zipFileName.substring(0, zipFileName.length() - 4);
                    SearchData.extractZipFiles(dir, LogIndexingAPI.getInstance().getBaseIndexDirName(indexType) + File.separator + "warm" + File.separator + dirWithoutExtn);
                    dir = LogIndexingAPI.getInstance().getBaseIndexDirName(indexType) + File.separator + "warm" + File.separator + dirWithoutExtn;
                    LOGGER.log(Level.FINE, "Dir after unzip from zip: {0}", dir);
                }
                // start extracting the next compressed index in the background
                if (s > 0 && isCompressedFile(actualIndexDirs[s - 1])) {
                    zipFileLock = IndexExtractor.getInstance().addFileToExtract(actualIndexDirs[s - 1]);
                }
                reader = readerHandler.getIndexSearcher(dir, indexType).getIndexReader();
                if (reader != null) {
                    facet.doSearch(reader, facetCount);
                    if (facetCount < 10000) {  // To restrict the number of documents to be analyzed
                        facetCount += topCount * 2;
                    }
                    LOGGER.log(Level.FINER, "{0} mSecs Taken for TimeVsTopNVsHits Results for Search Query {1}", new Object[]{System.currentTimeMillis() - time, queryString});
                    // wait for the background extraction of the next index to finish
                    if (zipFileLock != null) {
                        while (IndexExtractor.getInstance().isOngoing(zipFileLock.getAbsolutePath())) {
                            synchronized (zipFileLock) {
                                try {
                                    LOGGER.log(Level.INFO, "Going to wait for extracting {0}", zipFileLock.getAbsolutePath());
                                    zipFileLock.wait(2000L);
                                } catch (InterruptedException ex) {
                                    LOGGER.log(Level.INFO, "Interrupted by IndexExtractor for {0}", zipFileLock.getAbsolutePath());
                                }
                            }
                        }
                        zipFileLock = null;
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                try {
                    if (reader != null) {
                        readerHandler.closeSearcher(dir);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return facet.getFacetResultObj();
    }

    public static Query formSearchQueryForFacetSearch(String queryString, boolean isNDVFieldAvailInIndex) throws Exception {
        QueryParser parser = getQueryParserInstance(defaultSearchFields, isNDVFieldAvailInIndex);
        Query searchQuery = null;

        // A query that starts with "-(" is negated as a whole. The leading '-' is stripped, the
        // rest is parsed, and it is combined as MUST_NOT with a match-all MUST clause. A purely
        // negative BooleanQuery would match nothing.
        if (queryString.startsWith("-(")) { // to handle -(...) case

            queryString = queryString.substring(1);
            Query sQuery = parser.parse(queryString);
            BooleanQuery.Builder builder = new BooleanQuery.Builder();
            builder.add(sQuery, BooleanClause.Occur.MUST_NOT);
            builder.add(new MatchAllDocsQuery(), BooleanClause.Occur.MUST);
            BooleanQuery booQuery;
            booQuery = builder.build();
            searchQuery = booQuery;
            return searchQuery;
        }

        // Both flags are fixed at false, so every query other than "-(..." reaches
        // getTunedBasicSearchQuery and is parsed directly. A ParseException there propagates to
        // the caller.
        boolean onlyNOTQuery = false;
        boolean notStrMatch = false;

        if (onlyNOTQuery) {
            Query sQuery = null;
            try {

                queryString = SearchData.removeNOTStrFromQuery(queryString, notStrMatch);
                sQuery = parser.parse(queryString);
            } catch (ParseException pe) {
                pe.printStackTrace();
                try {
                    throw new LogSearchException("unable to parse the query", pe);
                } catch (LogSearchException ex) {
                    Logger.getLogger(LogSearchAPI.class.getName()).log(Level.SEVERE, null, ex);
                }
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    throw new LogSearchException(e);
                } catch (LogSearchException ex) {
                    Logger.getLogger(LogSearchAPI.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
            if (sQuery != null) {
                BooleanQuery.Builder builder = new BooleanQuery.Builder();
                builder.add(sQuery, BooleanClause.Occur.MUST_NOT);
                builder.add(new MatchAllDocsQuery(), BooleanClause.Occur.MUST);
                BooleanQuery booQuery;
                booQuery = builder.build();
                searchQuery = booQuery;
            }
        } else {
            queryString = getTunedBasicSearchQuery(queryString);
            searchQuery = parser.parse(queryString);
        }
        LOGGER.log(Level.FINER, "In formSearchQueryForFacetSearch, searchQuery : {0}", searchQuery);
        return searchQuery;
    }
    
    /**
     * Each MESSAGE:<value> clause becomes "(MSGFIELD:<value> OR RAWLOG:<value>)". The value may be
     * a bracketed group, a quoted phrase, a range in square brackets, or a bare token. For
     * example, MESSAGE:error becomes (MSGFIELD:error OR RAWLOG:error).
     */
    public static String getTunedBasicSearchQuery(String searchQueryStr) {
        // Rewrites every MESSAGE:<value> clause to search both MSGFIELD and RAWLOG
        
        Pattern pattern = Pattern.compile("(MESSAGE\\s*:\\s*(\\(+.+?\\)+|\".+?\"|\\[.+?\\]|[^\\s\\)]*))");
        Matcher matcher = pattern.matcher(searchQueryStr);
        // A query without MESSAGE is returned unchanged. Any failure during the rewrite is
        // printed, and the partly rewritten string is returned.
        if (matcher.find()) {
            try {
                int start = 0;
                String matchedStr = null;
                String val = null;
                while (matcher.find(start)) {
                    matchedStr = matcher.group(1);
                    val = matcher.group(2);
                    // replace() rewrites every occurrence of the matched text in the whole string,
                    // not just this match. Later matches are still searched from the end offset in
                    // the updated string.
                    searchQueryStr = searchQueryStr.replace(matchedStr, "(MSGFIELD:" + val + " OR RAWLOG:" + val + ")");
                    start = matcher.end();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return searchQueryStr;
    }

    /**
     * Get documents from indexes for the given UUIDs
     * @param indexUUIDMap  indexName vs array of uuids
     * @return Array of documents
     */
    public static List<Map<String, String>> getDocsForUUID(HashMap<String, ArrayList<String>> indexUUIDMap) {
        return getDocsForUUID(indexUUIDMap, new ArrayList<String>());
    }
    
    /**
     * Get documents from indexes for the given UUIDs
     * @param indexUUIDMap  indexName vs array of uuids
     * @param viewFields List of fields to be returned. Empty for all
     * @return Array of documents
     */
    public static List<Map<String, String>> getDocsForUUID(HashMap<String, ArrayList<String>> indexUUIDMap, ArrayList<String> viewFields) {
        String baseIndexDir = LogIndexingAPI.getInstance().getBaseIndexDirName("basic");
        List<Map<String, String>> docList = new ArrayList<>();
        if (indexUUIDMap.isEmpty()) {
            return docList;
        }
        try {
            for (Map.Entry<String, ArrayList<String>> entry : indexUUIDMap.entrySet()) {
                String indexName = entry.getKey();
                // Each index is looked up first in "hot" and then in "warm". If neither exists,
                // "cold/<name>.zip" is extracted into the warm path. An index found in none of
                // these is logged and skipped.
                File indexFile = new File(baseIndexDir + File.separator + "hot" + File.separator + indexName);
                if (!indexFile.exists()) {
                    indexFile = new File(baseIndexDir + File.separator + "warm" + File.separator + indexName);
                    if (!indexFile.exists()) {

                        File coldIndexFile = new File(baseIndexDir + File.separator + "cold" + File.separator + indexName + ".zip");
                        if (!coldIndexFile.exists()) {
                            LOGGER.log(Level.WARNING, "IndexDir not found : {0}", indexName);
                            continue;
                        }
                        // Extraction goes into the warm path, so later lookups find the index
                        // there without unzipping again.
                        SearchData.extractZipFiles(coldIndexFile.getAbsolutePath(), indexFile.getAbsolutePath());
                    }
                }
                /*
                 * Do an index search
                 */
                IndexReader reader = IndexReaderHandler.getInstance().getIndexSearcher(indexFile.getAbsolutePath(), LogIndexingAPI.getInstance().getIndexTypeOf(1)).getIndexReader();
                if (reader == null) {
                    continue;
                }
                List<LeafReaderContext> readerContextList = reader.leaves();
                Iterator<LeafReaderContext> leavesIterator = readerContextList.iterator();
                ArrayList<String> uuidList = entry.getValue();
                while (leavesIterator.hasNext()) {
                    LeafReaderContext arc = leavesIterator.next();
                    LeafReader atomicReader = arc.reader();
                    for (Iterator<String> uuidListIterator = uuidList.iterator(); uuidListIterator.hasNext();) {
                        String uuidValOrig = uuidListIterator.next();
                        String uuidVal = uuidValOrig;
                        /*
                         * If it starts with '#', remove it
                         */
                        if (uuidVal.startsWith("#")) {
                            uuidVal = uuidVal.substring(1, uuidVal.length());
                        }
                        PostingsEnum de = atomicReader.postings(new Term("UUID", new BytesRef(uuidVal.getBytes())), PostingsEnum.NONE);
                        if (de != null) {
                            // Only the first posting is taken, which assumes one document per UUID
                            // in each segment.
                            int docNum = de.nextDoc();
                            Document doc = atomicReader.document(docNum);
                            /*
                             * Check if the doc is the right one ?
                             */
                            String uuidInDoc = doc.get("UUID");
                            // The stored UUID is compared case-insensitively before the document
                            // is accepted.
                            if (uuidVal.equalsIgnoreCase(uuidInDoc)) {
                                HashMap<String, String> documentMap = new HashMap<>();
                                // An empty viewFields returns every stored field. Otherwise only
                                // the listed fields are returned, and a field missing from the
                                // document becomes "-".
                                if (!viewFields.isEmpty()) {
                                    for (String field : viewFields) {
                                        String fieldValue = doc.get(field);
                                        fieldValue = (fieldValue != null) ? fieldValue : "-";
                                        documentMap.put(field, fieldValue);
                                    }
                                }
                                else {
                                    List<IndexableField> fields = doc.getFields();
                                    for (IndexableField field: fields) {
                                        documentMap.put(field.name(), doc.get(field.name()));
                                    }
                                }
                                docList.add(documentMap);
                            }
                            // A UUID is removed once its term has been found in some segment,
                            // whether or not the comparison matched. It is not looked for again in
                            // later segments.
                            uuidListIterator.remove();
                        }
                    }
                }
                // The searcher is closed only on the normal path. An exception jumps to the outer
                // catch, which ends processing of all remaining indexes.
                IndexReaderHandler.getInstance().closeSearcher(indexFile.getAbsolutePath());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        LOGGER.log(Level.FINER, "Returning docs for UUIDs : {0}", docList);
        return docList;
    }

    /**
     * A path counts as compressed only when its immediate parent directory is named "cold". The
     * file extension is not checked, so a ".gz" or ".zip" outside "cold" is not prefetched.
     */
    public static boolean isCompressedFile(String dirName) {
        String indexName = new File(dirName).getParentFile().getName();
        return "cold".equals(indexName);
    }
    
    /**
     * Uses an AND default operator, so bare terms must all match, and allows leading wildcards
     * such as "*fail".
     */
    public static QueryParser getQueryParserInstance(String[] fields, boolean isNDVFieldAvailInIndex) {
       QueryParser parser = new MEQueryParser(fields, LogIndexingAPI.getInstance().getAnalyzer(isNDVFieldAvailInIndex), LogIndexingAPI.getInstance().getNumericSearchFields());
       parser.setAllowLeadingWildcard(true);
       parser.setDefaultOperator(QueryParser.Operator.AND);
       return parser;
    }
    
    /**
     * These are the default fields for unqualified terms. The setter replaces the shared array for
     * all later parses in the process.
     */
    static String[] defaultSearchFields = {"MSGFIELD", "FIELD", "RAWLOG"};

    public static void setDefaultSearchFields(String[] fields) {
        LogSearchAPI.defaultSearchFields = fields;
    }

    /**
     * The "InSec" arguments are divided by 1000 before the lookup. Returns null when no directory
     * exists or the last one is cold.
     */
    private static String getIndexDirForSuggest(String indexType, long fromInSec, long toInSec) {
        String indexDir = null;
        try {
            String[] indexDirs = SearchData.getIndexDir(fromInSec / 1000, toInSec / 1000, indexType);
            int indexDirCount = indexDirs.length;
            if (indexDirCount < 1) {
                LOGGER.log(Level.INFO, "No index directories to suggest for indexType {0} and timeRange from {1} to {2}", new Object[]{indexType, fromInSec, toInSec});
                return indexDir;
            }
            // Suggestions come only from the last directory returned for the range. If that
            // directory is under "cold", nothing is suggested, so no extraction happens.
            indexDir = indexDirs[indexDirCount - 1];
            File indexDirFile = new File(indexDir);
            if (indexDirFile.getParentFile().getName().equals("cold")) {
                LOGGER.log(Level.INFO, "Nothing to suggest since {0} is in cold", indexDir);
                indexDir = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return indexDir;
    }

    /**
     * Returns null when the searcher cannot be opened. The reader is not closed here; callers
     * close it by directory path.
     */
    private static LuceneDictionary getDictionary(String indexDir, String indexType, String fieldName) {
        IndexReader reader = null;
        LuceneDictionary dictionary = null;
        LOGGER.log(Level.INFO, "Trying to get dictionary for {0}", fieldName);

        try {
            IndexReaderHandler readerHandler = IndexReaderHandler.getInstance();
            reader = readerHandler.getIndexSearcher(indexDir, indexType).getIndexReader();
            dictionary = new LuceneDictionary(reader, fieldName);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return dictionary;
    }

    /** This API is to fetch the distinct values of fieldName. 
     * This API makes sure that it doesnot suggest anything that is in cold. 
     * This API will read the values synchronously and hence the 
     * upper limit should be made sure.
     *
     * @param indexType LogIndexingAPI.FULLDATATYPE / LogIndexingAPI.BASICTYPE
     * @param fromInSec 
     * @param toInSec 
     * @param fieldName 
     * @param suggestCount
     * 
     * @return {@link JSONStringer} Returns {"indexName" :  , "values" : [], "hasMore" : }
     */
    public static JSONStringer getDistinctFieldValues (String indexType, long fromInSec, long toInSec, String fieldName, int suggestCount) {
        
        JSONStringer result = new JSONStringer();
        ArrayList<String> distinctValues = new ArrayList<>();
        boolean hasMore = false;

        String indexDir = getIndexDirForSuggest(indexType, fromInSec, toInSec);

        try {
            if (indexDir != null) {

                LuceneDictionary dictionary = getDictionary(indexDir, indexType, fieldName);
                if (dictionary != null) {

                    InputIterator entryIterator = dictionary.getEntryIterator();
                    BytesRef bytesRef;
                    while ((bytesRef = entryIterator.next()) != null) {
                        distinctValues.add(bytesRef.utf8ToString());
                        // Collects up to suggestCount + 1 values. The extra value only signals
                        // hasMore and is kept in the returned list.
                        if (distinctValues.size()>suggestCount) {
                            hasMore = true;
                            break;
                        }
                    }

                    // The index name is the part of the directory name after the first '_'. A name
                    // without '_' throws, which is caught, and the stringer is left empty.
                    result.object().                                                            // outer object
                        key("indexName").value((new File(indexDir)).getName().split("_")[1]).    // Index Name
                        key("values").value(new JSONArray(distinctValues)).                     // array of values
                        key("hasMore").value(hasMore).                                            // whether more values present
                        endObject();                                                            // end of outer object
                
                }
            }
        }
        catch(Exception ex) {
            ex.printStackTrace();
        } finally {
            if (indexDir != null) {
                // The searcher opened by getDictionary is released by path, even when building the
                // JSON failed.
                IndexReaderHandler.getInstance().closeSearcher(indexDir);
            }
        }
        return result;
    }

    /** This API is to fetch suggestion for fieldName given a prefix. 
     * This API makes sure that it doesnot suggest anything that is in cold. 
     * This API will read all the values synchronously and hence the upper limit should be made sure.
     *
     * @param indexType LogIndexingAPI.FULLDATATYPE / LogIndexingAPI.BASICTYPE
     * @param fromInSec 
     * @param toInSec 
     * @param fieldName 
     * @param fieldValue 
     * @param suggestCount
     * 
     * @return {@link JSONStringer} Returns {"indexName" :  , "values" : [], "hasMore" : }
     */

    public static JSONStringer getFieldValueSuggestion(String indexType, long fromInSec, long toInSec, String fieldName, String fieldValue, int suggestCount) {
        List<LookupResult> suggestionList = new ArrayList<>();
        JSONStringer result = new JSONStringer();
        AnalyzingInfixSuggester suggester = null;
        Directory directory = null;
        Path suggestDir = null;
        String indexDir = null;
        boolean hasMore = false;
        try {
            indexDir = getIndexDirForSuggest(indexType, fromInSec, toInSec);
            suggestDir = Files.createTempDirectory("suggest");
            directory = FSDirectory.open(suggestDir);

            if (indexDir != null) {

                LuceneDictionary dictionary = getDictionary(indexDir, indexType, fieldName);

                if (dictionary != null) {
                    
                    // The infix suggester is built in a temporary Directory, apart from the searched index.
                    suggester = new AnalyzingInfixSuggester(directory, new WhitespaceAnalyzer());
                    suggester.build(dictionary);
                    // Asks for suggestCount + 2 results, so a longer list signals hasMore. All the
                    // returned keys, including the extra ones, go into "values".
                    suggestionList = suggester.lookup(fieldValue, false, suggestCount+2);
                    if (suggestionList.size()>suggestCount) {
                        hasMore = true;
                    }
                    List<String> lookupResults = new ArrayList<>();
                    for (LookupResult lookupResult : suggestionList) {
                        lookupResults.add(lookupResult.key.toString());
                    }

                    result.object().                                                            // outer object
                        key("indexName").value((new File(indexDir)).getName().split("_")[1]).    // Index Name
                        key("values").value(new JSONArray(lookupResults)).                     // array of values
                        key("hasMore").value(hasMore).                                            // whether more values present
                        endObject();  
                }
            }
        }
        catch(Exception ex) {
            ex.printStackTrace();
        } finally {
            if (indexDir != null) {
                IndexReaderHandler.getInstance().closeSearcher(indexDir);
            }
            try {
                if (suggester != null) {
                    suggester.close();
                }
                if (directory != null) {
                    directory.close();
                }
                if (suggestDir != null) {
                    IOUtils.rm(suggestDir);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /** Get time facet for the given queryString, startTime, and endTime as mentioned by the users.
     * @params queryString Raw string passed by the user. no processing on this string required.
     * @params startTime search start time provided by the user.
     * @params endTime search end time provided by the user.
     * @params flagId unique id for this query, used to cancel the faceting
     * @return {@link MEFacetResult} facet result.
     * 
     */ 
    public static MEFacetResult getTimeFacetResult(String queryString, long startTime, long endTime, String flagId) {
        return LogSearchAPI.doNewFaceting(null, queryString, startTime, endTime, new String[]{"TIME"}, flagId);
    }

    /** Get unique value facet for the given queryString, startTime, endTime and field as mentioned by the users.
     * @params queryString Raw string passed by the user. no processing on this string required.
     * @params startTime search start time provided by the user.
     * @params endTime search end time provided by the user.
     * @params fieldName Unique value field provided by the user.
     * @params flagId unique id for this query, used to cancel the faceting
     * @return {@link MEFacetResult} facet result.
     * 
     */ 
    public static MEFacetResult getUniqueValueFacetResult(String queryString, long startTime, long endTime, String fieldName, String flagId) {
        return LogSearchAPI.doNewFaceting(null, queryString, startTime, endTime, new String[]{fieldName}, flagId);
    }

    /** Get multiple value facet for the given queryString, startTime, endTime and fields as mentioned by the users.
     * @params queryString Raw string passed by the user. no processing on this string required.
     * @params startTime search start time provided by the user.
     * @params endTime search end time provided by the user.
     * @params fieldName Multiple value fields provided by the user.
     * @params flagId unique id for this query, used to cancel the faceting
     * @return {@link MEFacetResult} facet result.
     * 
     */ 
    public static MEFacetResult getMultipleValueFacetResult(String queryString, long startTime, long endTime, String[] fieldName, String flagId) {
        return LogSearchAPI.doNewFaceting(null, queryString, startTime, endTime, fieldName, flagId);
    }

    /** Get multiple value facet for the given queryString, startTime, endTime and fields as mentioned by the users.
     * @params resName Resource identifier used to select the index directories.
     * @params queryString Raw string passed by the user. no processing on this string required.
     * @params startTime search start time provided by the user.
     * @params endTime search end time provided by the user.
     * @params fieldName Multiple value fields provided by the user.
     * @params flagId unique id for this query, used to cancel the faceting
     * @return {@link MEFacetResult} facet result.
     * 
     */ 
    public static MEFacetResult getMultipleValueFacetResult(Object resName, String queryString, long startTime, long endTime, String[] fieldName, String flagId) {
        return LogSearchAPI.doNewFaceting(resName, queryString, startTime, endTime, fieldName, flagId);
    }

    private static MEFacetResult doNewFaceting(Object resName, String queryString, long startTime, long endTime, String[] fields, String flagId) {
        long start = System.currentTimeMillis();
        NewFacetingImpl facet = new NewFacetingImpl(queryString, startTime, endTime, fields);
        
        String indexType = LogIndexingAPI.getInstance().getIndexTypeOf(1);

        String actualIndexDirs[] = null;
        try {
            // If listing the directories fails, an empty facet result is returned, and no cancel
            // flag has been registered yet.
            actualIndexDirs = SearchData.getFacetDir(resName, startTime/1000, endTime/1000, indexType);
        } catch (Exception e) {
            e.printStackTrace();
            // return an empty facet result on failure
            return facet.getFacetResultObj();
        }

        LOGGER.log(Level.INFO, "{0} Number of Index Dirs for the time range {1} to {2} to get TimeVsHitsValues & the Dir List : {3}", new Object[]{actualIndexDirs.length, startTime, endTime, Arrays.asList(actualIndexDirs)});

        IndexReader reader = null;
        IndexReaderHandler readerHandler = IndexReaderHandler.getInstance();

        String dir = null;
        boolean completeGraphData = true;
        int s = actualIndexDirs.length - 1;
        if (flagId != null) {
            SearchSessionChecker.getInstance().addFlag(flagId + "_Graph");
        }
        List<IndexReader> readerList = new ArrayList<IndexReader>();
        List<FSDirectory> fsdirList = new ArrayList<FSDirectory>();
        File zipFileLock = null;
        for (; s >= 0; s--) {

            try {
                long time = System.currentTimeMillis();
                dir = actualIndexDirs[s];

                LOGGER.log(Level.FINER, "Dir to search : {0}", dir);
                if (dir.endsWith(".gz") || dir.endsWith(".zip")) {
                    if (flagId != null && !SearchSessionChecker.getInstance().isAlive(flagId + "_Graph")) { // check if the request has been cancelled
                        break;
                    }
                    if (dir.endsWith("gz")) {
                        dir = SearchData.extractGZFiles(LogIndexingAPI.getInstance().getBaseIndexDirName(indexType), actualIndexDirs[s]);
                    } else if (dir.endsWith("zip")) {
                        File fileObject = new File(dir);
                        String zipIndexName = fileObject.getName();
                        String dirWithoutExtn = zipIndexName.substring(0, zipIndexName.length() - 4);
                        SearchData.extractZipFiles(dir, LogIndexingAPI.getInstance().getBaseIndexDirName(indexType) + File.separator + "warm" + File.separator + dirWithoutExtn);
                        dir = LogIndexingAPI.getInstance().getBaseIndexDirName(indexType) + File.separator + "warm" + File.separator + dirWithoutExtn;
                    }
                    LOGGER.log(Level.FINER, "Dir after unzip : {0}", dir);
                }
                if (flagId != null && !SearchSessionChecker.getInstance().isAlive(flagId + "_Graph")) { // check if the request has been cancelled
                    break;
                }
                // start extracting the next compressed index in the background
                if (s > 0 && isCompressedFile(actualIndexDirs[s - 1])) {
                    zipFileLock = IndexExtractor.getInstance().addFileToExtract(actualIndexDirs[s - 1]);
                }
                // Through the handler, this step only logs and waits for the background
                // extraction. The actual search uses a separate DirectoryReader opened below.
                if (readerHandler != null && readerHandler.getIndexSearcher(dir, indexType) != null) {
                    reader = readerHandler.getIndexSearcher(dir, indexType).getIndexReader();
                    if (reader != null) {
                        LOGGER.log(Level.FINER, "{0} mSecs Taken for TopN Results for Search Query {1} for dir {2}", new Object[]{System.currentTimeMillis() - time, queryString, dir});
           
                        // wait for the background extraction of the next index to finish
                        if (zipFileLock != null) {
                            while (IndexExtractor.getInstance().isOngoing(zipFileLock.getAbsolutePath())) {
                                synchronized (zipFileLock) {
                                    try {
                                        LOGGER.log(Level.INFO, "Going to wait for extracting {0}", zipFileLock.getAbsolutePath());
                                        zipFileLock.wait(2000L);
                                    } catch (InterruptedException ex) {
                                        LOGGER.log(Level.INFO, "Interrupted by IndexExtractor for {0}", zipFileLock.getAbsolutePath());
                                    }
                                }
                            }
                            zipFileLock = null;
                        }
                    }
                }
                // A raw reader is opened for every directory, including those that the handler
                // returned no reader for. If the open fails, that directory is simply left out of
                // the MultiReader.
                FSDirectory fsdir = FSDirectory.open(Paths.get(dir));
                fsdirList.add(fsdir);
                DirectoryReader dirreader = DirectoryReader.open(fsdir);
                //The reader needs to remain open until the query returns. So, shouldn't close here.
                readerList.add(dirreader);
            } 
            catch (Exception ex) {
                ex.printStackTrace();
            } 
            finally {
                try {
                    if (reader != null) {
                        readerHandler.closeSearcher(dir);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        MultiReader multiReader = null;
        try {
            // Passing true makes the MultiReader own the sub-readers, so closing it closes every
            // DirectoryReader in readerList.
            multiReader= new MultiReader(readerList.toArray(new IndexReader[readerList.size()]), true);
            facet.doNewSearch(multiReader, queryString, fields);
        } catch (Exception w) {
            // A search failure is logged, and the result holds whatever the facet object had
            // collected so far.
            LOGGER.log(Level.SEVERE, "Exception while searching facet", w.getMessage());
        }
        
        facet.setCompleteGraph(completeGraphData);
        if (flagId != null) {
            SearchSessionChecker.getInstance().removeFlag(flagId + "_Graph");
        }
        // shutdownTask runs after the search and before the result is read, whether or not the
        // search succeeded.
        facet.shutdownTask();
        // Logs the number of directories listed, not the number actually searched.
        LOGGER.log(Level.INFO, "Faceting calculated for {0} index files", actualIndexDirs.length);
        LOGGER.log(Level.INFO, "Time taken for New Faceting : {0}mSec", System.currentTimeMillis()-start);
        MEFacetResult facetResult = facet.getFacetResultObj();
        try {
            if (multiReader != null) {
                multiReader.close();
            } else {
                for (IndexReader r : readerList) {
                    r.close();
                }
            }
            for (FSDirectory d : fsdirList) {
                d.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return facetResult;
    }
}
