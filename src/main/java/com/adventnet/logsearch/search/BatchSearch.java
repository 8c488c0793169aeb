package com.adventnet.logsearch.search;

import com.adventnet.logsearch.LogSearchException;
import com.adventnet.logsearch.index.api.LogIndexingAPI;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.lucene.document.Document;
import org.apache.lucene.index.LeafReaderContext;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.QueryVisitor;
import org.apache.lucene.search.ScoreMode;
import org.apache.lucene.search.SimpleCollector;

/**
 * Search of the indexes a batch at a time. The batch index holds, per day, documents of many log
 * rows each (FIELD, one row a line; LOGTYPE); a page is filled by filtering the rows of the
 * documents the batch query matches (FilterResult) from the newest to the oldest: index days from
 * the newest, documents from the last, rows from the end. A position is the index (0 the newest
 * day of the search's time range), the document id in it and the row counted from the document's
 * end; a search back (prevSearch) goes from the start of the previous page towards newer rows.
 */
public class BatchSearch {

    private static final Logger LOGGER = Logger.getLogger(BatchSearch.class.getName());

    private static final String INDEX_TYPE = "batch";

    /**
     * The day (yyyy-MM-dd) of a time in seconds, as the per-day indexes are named.
     */
    public static String getDateValue(long seconds) {
        // A new SimpleDateFormat is made per call because the class is not thread-safe. It uses
        // the default time zone; for example, 86400 seconds is 1970-01-02 in UTC.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(seconds * 1000L));
    }

    public BatchResult searchResults(LuceneCriteria lCriteria, int pageLength, int indexID, int docID, int rowIdentifier, int storedIndexIDVal, int storedDocIDVal, int realTotal, int currentTotal, int approxTot, boolean prevSearch) throws LogSearchException {
        return searchResults(lCriteria, pageLength, indexID, docID, rowIdentifier, storedIndexIDVal, storedDocIDVal, realTotal, currentTotal, approxTot, prevSearch, null);
    }

    /**
     * One page of at most pageLength rows. A search forward starts after the row rowIdentifier of
     * document docID of index indexID (a rowIdentifier of 0 or less: at the newest document of that
     * index); a search back ends before the row rowIdentifier of document storedDocIDVal of index
     * storedIndexIDVal. realTotal, currentTotal and approxTot are the counts of the search so far,
     * only logged here.
     *
     * @param moreFields fields returned besides the criteria's selected fields (may be null)
     */
    public BatchResult searchResults(LuceneCriteria lCriteria, int pageLength, int indexID, int docID, int rowIdentifier, int storedIndexIDVal, int storedDocIDVal, int realTotal, int currentTotal, int approxTot, boolean prevSearch, String[] moreFields) throws LogSearchException {
        LOGGER.log(Level.FINE, "Batch search: page {0}, from {1}/{2}/{3}, stored {4}/{5}, totals {6}/{7}/{8}, back {9}",
                new Object[]{pageLength, indexID, docID, rowIdentifier, storedIndexIDVal, storedDocIDVal, realTotal, currentTotal, approxTot, prevSearch});
        if (moreFields != null) {
            // The extra fields are written back into the criteria itself, so they stay selected
            // for later uses of it. A field already selected is not added twice.
            List selected = new ArrayList(lCriteria.getSelectedFields());
            for (String field : moreFields) {
                if (!selected.contains(field)) {
                    selected.add(field);
                }
            }
            lCriteria.setSelectedFields(selected);
        }
        BatchResult batchRes = new BatchResult();
        String[] dirs = getIndexDirsNewestFirst(lCriteria);
        Query query;
        try {
            // false parses the query in the form for indexes without TIME_SORT doc values (see
            // IndexBasedQuery), and this one query is used for every index.
            query = LogSearchAPI.getQueryParserInstance(LogSearchAPI.defaultSearchFields, false).parse(lCriteria.getDirectQuery());
        } catch (Exception e) {
            throw new LogSearchException(e);
        }
        // Only the fields of the query's terms are highlighted. The set is empty when highlighting
        // is off.
        Set<String> highlightFields = lCriteria.isHighlightResults() ? getQueryFields(query) : Collections.EMPTY_SET;

        // The folders are newest first, so forward (+1) moves to older days and back (-1) to newer
        // ones.
        int direction = prevSearch ? -1 : 1;
        int index = prevSearch ? storedIndexIDVal : indexID;
        int startDoc = prevSearch ? storedDocIDVal : docID;
        // A search back also takes rowIdentifier, as the row in the stored document.
        int startRow = rowIdentifier;
        for (; index >= 0 && index < dirs.length; index += direction) {
            searchIndex(batchRes, dirs[index], index, query, lCriteria, pageLength, direction, startDoc, startRow, highlightFields);
            if (isPageFull(batchRes, pageLength, prevSearch)) {
                break;
            }
            // the next index is searched whole
            startDoc = -1;
            startRow = 0;
        }
        return batchRes;
    }

    private static boolean isPageFull(BatchResult batchRes, int pageLength, boolean prevSearch) {
        // Going forward, the page is full once a filter has cleared endOfSearch. Going back, rows
        // are counted against pageLength instead.
        return prevSearch ? batchRes.getSearchCount() >= pageLength : !batchRes.isEndOfSearch();
    }

    /** The batch index folders of the criteria's time range (its two TIME constraints, in ms), newest first. */
    private static String[] getIndexDirsNewestFirst(LuceneCriteria lCriteria) throws LogSearchException {
        Constraint[] time = lCriteria.getTimeCriteria();
        long from = 0;
        long to = System.currentTimeMillis();
        if (time.length == 2) {
            // The values are read through their text, so any constraint value whose text is a
            // whole number works; anything else throws NumberFormatException. Any count other than
            // two falls back to 0..now.
            from = Long.parseLong(String.valueOf(time[0].getValue()));
            to = Long.parseLong(String.valueOf(time[1].getValue()));
        }
        // getIndexDir takes seconds, hence the division by 1000.
        String[] dirs = SearchData.getIndexDir(from / 1000, to / 1000, INDEX_TYPE);
        // Reverse string order puts the newest day first, since yyyy-MM-dd day names sort
        // lexically like the dates.
        Arrays.sort(dirs, Collections.reverseOrder());
        return dirs;
    }

    /**
     * Filters the matched documents of one index into batchRes, from startDoc (all documents when
     * startDoc is negative, or startRow is 0 or less going forward) in the search's direction.
     */
    private void searchIndex(BatchResult batchRes, String dir, int index, Query query, LuceneCriteria lCriteria, int pageLength, int direction,
            int startDoc, int startRow, Set<String> highlightFields) throws LogSearchException {
        IndexReaderHandler readerHandler = IndexReaderHandler.getInstance();
        String indexDir = dir;
        try {
            // A compressed index is unpacked before it is searched. A .zip goes to warm/<name
            // without .zip> under the batch base folder.
            if (dir.endsWith(".gz")) {
                indexDir = SearchData.extractGZFiles(LogIndexingAPI.getInstance().getBaseIndexDirName(INDEX_TYPE), dir);
            } else if (dir.endsWith(".zip")) {
                String name = new File(dir).getName();
                // The substring drops the four characters of ".zip"; for example, "idx.zip" gives
                // "idx".
                indexDir = LogIndexingAPI.getInstance().getBaseIndexDirName(INDEX_TYPE) + File.separator + "warm" + File.separator + name.substring(0, name.length() - 4);
                SearchData.extractZipFiles(dir, indexDir);
            }
            IndexSearcher searcher = readerHandler.getIndexSearcher(indexDir, INDEX_TYPE);
            // An index that cannot be opened is skipped and adds no rows.
            if (searcher == null) {
                return;
            }
            try {
                List<Integer> docIds = getMatchedDocIds(searcher, query);
                // A forward search resumes only when startRow > 0. With 0 or less it starts at the
                // newest document, and a negative startDoc never resumes.
                boolean resume = startDoc >= 0 && (direction == -1 || startRow > 0);
                // Ids are ascending. Forward walks from the last id (the newest document) down;
                // back walks from the first id up.
                for (int i = direction == 1 ? docIds.size() - 1 : 0; i >= 0 && i < docIds.size(); i -= direction) {
                    int doc = docIds.get(i);
                    // Rows count from the document's end. 0 going forward and Integer.MAX_VALUE
                    // going back cover the whole document.
                    int rowId = direction == 1 ? 0 : Integer.MAX_VALUE;
                    if (resume) {
                        // skip the documents before the position; in its own document, start at its row
                        if (direction == 1 ? doc > startDoc : doc < startDoc) {
                            continue;
                        }
                        if (doc == startDoc) {
                            rowId = startRow;
                        }
                    }
                    Document mainDoc = searcher.storedFields().document(doc);
                    // A document without FIELD has no rows to filter.
                    if (mainDoc.get("FIELD") == null) {
                        continue;
                    }
                    FilterResult filter = new FilterResult(batchRes, mainDoc, lCriteria, pageLength, index, doc, rowId, direction, mainDoc.get("LOGTYPE"), query, highlightFields);
                    // Called for its effect of filling batchRes; the returned count is not used.
                    filter.getMatchCount();
                    if (isPageFull(batchRes, pageLength, direction == -1)) {
                        return;
                    }
                }
            } finally {
                // The searcher is released on every path, including the early return on a full
                // page and exceptions.
                readerHandler.closeSearcher(indexDir);
            }
        } catch (LogSearchException e) {
            // A LogSearchException passes through as it is instead of being wrapped again.
            throw e;
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Batch search failed in " + dir, e);
            throw new LogSearchException(e);
        }
    }

    /** The ids of the documents the query matches, in ascending order. */
    private static List<Integer> getMatchedDocIds(IndexSearcher searcher, Query query) throws java.io.IOException {
        List<Integer> docIds = new ArrayList<>();
        searcher.search(query, new SimpleCollector() {
            private int docBase;

            @Override
            protected void doSetNextReader(LeafReaderContext context) {
                // Doc ids restart at 0 in each leaf; adding docBase makes them ids across the
                // whole index.
                docBase = context.docBase;
            }

            @Override
            public void collect(int doc) {
                docIds.add(docBase + doc);
            }

            @Override
            public ScoreMode scoreMode() {
                // No scores are needed, so Lucene can skip computing them.
                return ScoreMode.COMPLETE_NO_SCORES;
            }
        });
        // Sorted so the walk in searchIndex can rely on ascending ids, whatever order the leaves
        // arrive in.
        Collections.sort(docIds);
        return docIds;
    }

    /** The fields the query's terms are searched in (the fields to highlight). */
    private static Set<String> getQueryFields(Query query) {
        Set<String> fields = new HashSet<>();
        query.visit(new QueryVisitor() {
            // Only the term-based parts of the query report here; fields of other query kinds are
            // not collected.
            @Override
            public void consumeTerms(Query q, Term... terms) {
                for (Term term : terms) {
                    fields.add(term.field());
                }
            }
        });
        return fields;
    }
}
