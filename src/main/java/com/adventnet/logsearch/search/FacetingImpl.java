/*
 * Computes facet counts over log documents in a Lucene index. For the documents that match a
 * search string inside a time range, it counts hits per time bucket, per value of one field, or
 * per value of a second field within each time bucket. The constructor and init choose the mode
 * from the facet field names and fetch the bucket queries. doSearch builds one filter, turns it
 * into a bit set for each index segment and passes that set to the time or term counting methods,
 * which pick a counting strategy from the number of matches. Every count goes into a single
 * FacetHitsResultStorer, which keeps bounded lists sorted by count or by time; callers read it
 * through getFacetResultObj.
 */
package com.adventnet.logsearch.search;

import com.adventnet.logsearch.index.api.LogIndexingAPI;
import com.google.common.collect.HashMultimap;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.tokenattributes.CharTermAttribute;
import org.apache.lucene.document.Document;
import org.apache.lucene.index.CorruptIndexException;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.LeafReader;
import org.apache.lucene.index.LeafReaderContext;
import org.apache.lucene.index.PostingsEnum;
import org.apache.lucene.index.Term;
import org.apache.lucene.index.Terms;
import org.apache.lucene.index.TermsEnum;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.DocIdSetIterator;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.ScoreMode;
import org.apache.lucene.search.Scorer;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.search.TermRangeQuery;
import org.apache.lucene.search.Weight;
import org.apache.lucene.util.Bits;
import org.apache.lucene.util.BytesRef;
import org.apache.lucene.util.FixedBitSet;

/**
 * Per-search faceting state. Construct it, optionally call setCompleteGraph and
 * setRequiredResultCount, then call one doSearch overload and read getFacetResultObj. The storer
 * only accumulates, so a second doSearch on the same instance adds its counts and totals to the
 * first.
 */
public class FacetingImpl {

    /**
     * Search text that getSearchQueryFilterObj parses into a required clause; when null, the
     * filter is only the time range.
     */
    private String searchQueryStr = null;

    /**
     * One query per time bucket, as returned by the time query manager. The counting code casts
     * each one to TermQuery and uses its term text as the bucket label.
     */
    private Query[] timeQueryArr = null;
    /**
     * Inclusive range over the TIME field, built once in the constructor from the formatted start
     * and end dates.
     */
    private Query searchTimeRangeQuery = null;

    /**
     * Receives every count and total; created in init and configured before any search runs.
     */
    private FacetHitsResultStorer resultObj = null;
    /**
     * True when any requested facet field is named "TIME".
     */
    private boolean isTimeFaceting = false;
    /**
     * True when exactly two facet fields are given, whatever they are.
     */
    private boolean isStackedFaceting = false;
    /**
     * Facet field names in the order given; never null after init.
     */
    private String[] facetFields = null;

    /**
     * Shared instance of the time query manager; the constructor uses it to get the bucket queries
     * for the date range.
     */
    private FacetTimeQueryManager tqManager = null;

    //Time Based Faceting :: 
    //Perform Search for the given searchTerm for given period of time
    //Perform faceting by the internal Time Field (TIME)
    private enum ResultType {
        /**
         * TOP keeps the highest counts and LEAST the lowest; TOP_AND_LEAST fills both list pairs.
         * NUTRAL takes the same branch as TOP in the storer's add, and no doSearch overload
         * selects it.
         */
        TOP, LEAST, NUTRAL, TOP_AND_LEAST
    };
    
    /**
     * Lower-case names of fields whose values are not split into several tokens. Faceting on these
     * fields skips the multi-token regrouping step.
     */
    private static final HashSet SINGLE_TOKEN_FIELDS = new HashSet(Arrays.asList("eventid", "facility", "logontype", "jobnumber", "msgid", "sessionid", "entryid", "userid", "port", "docid", "changetype"));
    private static final Logger LOGGER = Logger.getLogger(FacetingImpl.class.getName());
    /**
     * Read once when the class loads. Unless the "multiTokenFacet" property is unset or equal to
     * "true" in any case, multi-token regrouping is disabled.
     */
    private static final boolean USE_MULTIMAP = Boolean.parseBoolean(System.getProperty("multiTokenFacet","true"));

    /**
     * Dates are epoch values that SearchData formats into TIME terms. init must run before the
     * time details are fetched, because it decides whether time faceting is on and it creates
     * resultObj.
     */
    public FacetingImpl(String searchQueryStr, long startDate, long endDate, String... facetFieldNames) {
        this.searchQueryStr = searchQueryStr;

        init(facetFieldNames);		//No I18N
        if (isTimeFaceting) {
            // The list is positional: element 0 is the bucket query array, element 1 the time
            // pattern and element 2 the time field name.
            List timeDetails = tqManager.getStoredTimeDetails(startDate, endDate);

            timeQueryArr = (Query[]) timeDetails.get(0);

            resultObj.setTimePattern((String) timeDetails.get(1));
            resultObj.setTimeFieldName((String) timeDetails.get(2));

            for (Query val : timeQueryArr) {
                LOGGER.log(Level.FINER, "timeQueryArr vals = {0}", val.toString());
            }
        }

        // The range is built in every mode, including pure field faceting, because
        // getSearchQueryFilterObj always requires it.
        searchTimeRangeQuery = new TermRangeQuery("TIME", new BytesRef(SearchData.getFormatedTime(startDate).getBytes()), new BytesRef(SearchData.getFormatedTime(endDate).getBytes()), true, true);
    }

    /**
     * Order matters: the storer is built last, so that the stacked and time-series flags it
     * receives are already final.
     */
    private void init(String... facetFieldNames) {
        //This method is used for making few initializations which are commonly useful for the FacetingImpl class
        tqManager = FacetTimeQueryManager.getInstance();

        // A null varargs array becomes empty. doSearch then sees no time, stacked or single field
        // and breaks at the first segment that has matches.
        facetFields = facetFieldNames == null ? new String[0] : facetFieldNames;
        // Stacking depends only on the count. With two fields and one of them TIME, bucketed
        // faceting of the other field runs; with two fields and no TIME, the empty fields method
        // runs.
        if (facetFields.length == 2) {
            isStackedFaceting = true;
        }

        // TIME may appear in any position; the first match is enough to enable time faceting.
        for (String facetFldname : facetFields) {
            if ("TIME".equals(facetFldname)) {		//No I18N
                isTimeFaceting = true;
                break;
            }
        }

        resultObj = new FacetHitsResultStorer();
        resultObj.setStacked(isStackedFaceting);
        // Time-series ordering, which sorts by the number in each key, applies only to plain time
        // faceting. Stacked time faceting sorts each bucket's values by count.
        resultObj.setTimeSeries(isTimeFaceting && !isStackedFaceting);
    }

    /**
     * Stores a flag on the storer that callers read back through isCompleteGraph; nothing in the
     * counting code reads it.
     */
    public void setCompleteGraph(boolean graphInfo) {
        resultObj.setCompleteGraph(graphInfo);
    }

    /**
     * Limits how many entries the storer's getters return. It is separate from the facet list
     * size, which limits how many entries are kept while counting.
     */
    public void setRequiredResultCount(int count) {
        resultObj.setRequiredResultSize(count);
    }

    /**
     * Both clauses are MUST, so a document needs a TIME term in range and a match on the parsed
     * search. The flag tells the query builder whether a TIME_SORT numeric doc-values field
     * exists.
     */
    private Query getSearchQueryFilterObj(boolean isNDVFieldAvail) {
        BooleanQuery.Builder bquery = new BooleanQuery.Builder();	
        bquery.add(searchTimeRangeQuery, BooleanClause.Occur.MUST);

        if (searchQueryStr != null) {
            Query searchQuery = null;
            // If parsing throws, the stack trace is printed and the filter keeps only the time
            // range, so every document in the range counts as a hit.
            try {
                searchQuery = LogSearchAPI.formSearchQueryForFacetSearch(searchQueryStr, isNDVFieldAvail);	//No I18N
                bquery.add(searchQuery, BooleanClause.Occur.MUST);
            } catch (Exception ee) {
                ee.printStackTrace();
            }
        }
        Query searchQueryFilter = bquery.build();
        LOGGER.log(Level.FINER, "QUERY STRING : {0}", searchQueryFilter.toString());		//No I18N
        return searchQueryFilter;
    }

    /**
     * With time buckets, the list size equals the bucket count, so no bucket is trimmed. Otherwise
     * 48 entries are kept.
     */
    public void doSearch(IndexReader reader) {
        int maxSize = timeQueryArr != null ? timeQueryArr.length : 48;
        doSearch(reader, maxSize);
    }

    /**
     * Both flags true gives TOP_AND_LEAST, only leastResults gives LEAST, and any other
     * combination gives TOP. The type must be set before counting, because add uses it to choose
     * the target lists.
     */
    public void doSearch(IndexReader reader, int facetSizeVal, boolean topResults, boolean leastResults) {
        ResultType requiredType = ResultType.TOP;

        if (topResults) {
            if (leastResults) {
                requiredType = ResultType.TOP_AND_LEAST;
            } else {
                requiredType = ResultType.TOP;
            }
        } else if (leastResults) {
            requiredType = ResultType.LEAST;
        }

        resultObj.setRequiredResultType(requiredType);
        doSearch(reader, facetSizeVal);
    }

    /**
     * facetSizeVal caps every sorted list in the storer during counting. For each segment, the
     * matching documents are collected into a segment-relative bit set and handed to the
     * mode-specific counter.
     */
    public void doSearch(IndexReader reader, int facetSizeVal) {
        resultObj.setFacetListSize(facetSizeVal);

        //Finding out the hits(search result) per subreader
        try {
            // Each leaf is a segment. Document ids inside the loop are relative to the leaf, and
            // that is how all later bit sets are sized and indexed.
            List<LeafReaderContext> readerContextList = reader.leaves();

            Iterator<LeafReaderContext> leavesIterator = readerContextList.iterator();

            IndexSearcher searcher = new IndexSearcher(reader);

            Query searchQueryFilter = null;
            while (leavesIterator.hasNext()) {
                LeafReaderContext arc = leavesIterator.next();

                Integer maxDoc = arc.reader().maxDoc();

                LOGGER.log(Level.FINER, "arc.reader maxdoc is {0}", maxDoc);

                // The filter is built only once, from the first segment. Whether TIME_SORT doc
                // values exist in that segment decides the query form for all segments.
                if (searchQueryFilter == null) {
                    LeafReader subreader = arc.reader();

                    boolean isNDVFieldAvail = subreader.getNumericDocValues("TIME_SORT") != null;		//No I18N

                    searchQueryFilter = getSearchQueryFilterObj(isNDVFieldAvail);
                }

                Bits bits = new Bits.MatchAllBits(maxDoc);

                DocIdSetIterator docIdSetIterator = null;

                // The filter is rewritten for every segment. Without scores, the weight only
                // enumerates matching documents.
                Weight weight = searcher.createWeight(searcher.rewrite(searchQueryFilter), ScoreMode.COMPLETE_NO_SCORES, 1f);
                // A null scorer means the query cannot match anything in this segment, so the
                // segment is skipped below.
                Scorer scorer = weight.scorer(arc);
                if (scorer != null) {
                    docIdSetIterator = scorer.iterator();
                }

                FixedBitSet searchTermBits = null;

                if (docIdSetIterator == null) {
                    continue;
                }

                // The bit set holds one bit per document in the segment; or() drains the iterator
                // and sets a bit for each match.
                searchTermBits = new FixedBitSet(maxDoc);
                searchTermBits.or(docIdSetIterator);
                // Segments with no hits add nothing to counts or totals.
                if (searchTermBits.cardinality() == 0) {
                    continue;
                }

                // With TIME as a facet field, TIME wins over any other field: one field gives
                // bucket counts, and two fields give bucketed counts of facetFields[1].
                if (isTimeFaceting) {
                    if (isStackedFaceting) {
                        doStackedTimeFaceting(arc.reader(), searchTermBits);
                    } else {
                        doTimeFaceting(arc.reader(), searchTermBits);
                    }
                } else if (isStackedFaceting) {
                    // Counts are recorded only through the single-field path and the two time
                    // paths.
                    doStackedFieldsFaceting(arc.reader(), searchTermBits);
                } else if (facetFields.length == 1) {
                    LOGGER.log(Level.FINER, "It's TOP N Search");

                    long startTime = System.currentTimeMillis();
                    // A null stacked value means keys are stored bare, without a bucket prefix.
                    doAdvTermFaceting(arc.reader(), searchTermBits, facetFields[0], null);
                    LOGGER.log(Level.FINER, "Time taken for Faceting for the subreader is {0} &&& SubReaders maxDoc = {1}", new Object[]{(System.currentTimeMillis() - startTime), arc.reader().maxDoc()});
                } else {
                    // No mode applies (for example, zero fields, or three or more without TIME),
                    // so the rest of the segments are not visited.
                    break;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called once per segment with a leaf reader, so reader.leaves() holds only this segment and
     * the bucket bit sets line up with searchTermBits. Each bucket's count is the size of the
     * intersection of its bucket bits and searchTermBits.
     */
    private void doTimeFaceting(IndexReader reader, FixedBitSet searchTermBits) {
        try {
            long startTime = System.currentTimeMillis();
            Bits bits = null;
            Integer maxDoc = reader.maxDoc();

            BooleanQuery.Builder builder = new BooleanQuery.Builder();

            IndexSearcher searcher = new IndexSearcher(reader);

            // A new builder is made for each bucket, so every query holds exactly one FILTER
            // clause.
            for (Query timeQueries : timeQueryArr) {
                builder = new BooleanQuery.Builder();

                if (searchTermBits == null) {
                    continue;
                }
                // FILTER matches without scoring, which is all the bit set needs.
                builder.add(timeQueries, BooleanClause.Occur.FILTER);

                Query timeQueryFilter = builder.build();

                LeafReaderContext arc = (LeafReaderContext) reader.getContext();

                bits = new Bits.MatchAllBits(maxDoc);

                DocIdSetIterator timeQueryIterator = null;

                // The weight is built from the bucket query without rewriting it, unlike the
                // search filter in doSearch.
                Weight weight = searcher.createWeight(timeQueryFilter, ScoreMode.COMPLETE_NO_SCORES, 1f);
                // On a leaf reader this loop runs once, and it leaves the iterator null when the
                // bucket has no documents here.
                for (LeafReaderContext context : reader.leaves()) {
                    Scorer scorer = weight.scorer(context);
                    if (scorer != null) {
                        timeQueryIterator = scorer.iterator();
                    }
                }

                if (timeQueryIterator == null) {
                    continue;
                }

                // Sized to this segment's maxDoc, the same size as searchTermBits, so the AND that
                // follows is position for position.
                FixedBitSet timerBits = new FixedBitSet(maxDoc);
                timerBits.or(timeQueryIterator);

                //Appliying and operation to bring only the hits, which falls only under the search term criteria.
                timerBits.and(searchTermBits);
                LOGGER.log(Level.FINER, "TIME QUERY : {0} & timerBitSet.cardinality Val : {1} ", new Object[]{timeQueries.toString(), timerBits.cardinality()});
                // The label is the bucket term's text. Empty intersections are ignored by add, so
                // empty buckets get no entry. A non-TermQuery bucket throws here, which ends this
                // segment's loop in the outer catch.
                resultObj.add(((TermQuery) timeQueries).getTerm().text(), timerBits.cardinality());
            }

            if (searchTermBits != null) {
                LOGGER.log(Level.FINER, "In doTimeFaceting, searchTermBits.cardinality = {0}", searchTermBits.cardinality());
                // setSearchTotal adds, so the total sums over segments. For example, 40 hits in
                // one segment and 25 in the next give 65.
                resultObj.setSearchTotal(searchTermBits.cardinality());
            } else {
                resultObj.setSearchTotal(0);
            }

            LOGGER.log(Level.FINER, "Time Taken for doTimeFaceting :: {0}", (System.currentTimeMillis() - startTime));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * For each time bucket, it narrows searchTermBits to the bucket, points the storer at that
     * bucket's lists, and then runs term faceting on the second field into those lists. The keys
     * become bucket text, then "|#@|", then the field value.
     */
    private void doStackedTimeFaceting(IndexReader reader, FixedBitSet searchTermBits) {
        try {
            LeafReaderContext arc = (LeafReaderContext) reader.getContext();

            Bits bits = new Bits.MatchAllBits(arc.docBase);

            BooleanQuery.Builder builder = new BooleanQuery.Builder();

            IndexSearcher searcher = new IndexSearcher(reader);

            // The counter must be called after the storage switch and inside the same iteration,
            // because the storer's keys and counts lists are reassigned for each bucket.
            for (Query timeQueries : timeQueryArr) {
                builder = new BooleanQuery.Builder();

                builder.add(timeQueries, BooleanClause.Occur.FILTER);

                Query timeFilter = builder.build();

                DocIdSetIterator disIterator = null;

                Weight weight = searcher.createWeight(timeFilter, ScoreMode.COMPLETE_NO_SCORES, 1f);

                for (LeafReaderContext context : reader.leaves()) {
                    Scorer scorer = weight.scorer(context);
                    if (scorer != null) {
                        disIterator = scorer.iterator();
                    }
                }

                // A bucket with no documents here leaves the set empty instead of skipping. The
                // term counter then sees zero hits and adds nothing.
                FixedBitSet timerBites = new FixedBitSet(reader.maxDoc());
                if (disIterator != null) {
                    timerBites.or(disIterator);
                }
                timerBites.and(searchTermBits);

                // Time queries must be TermQuery instances; the term text serves both as the
                // stacked map key and as the key prefix.
                String facetTimeVal = ((TermQuery) timeQueries).getTerm().text();

                // The first call for a bucket creates fresh lists, and later segments attach to
                // the same lists again. Counts for a bucket therefore merge across segments.
                resultObj.initStackedFacetStorage(facetTimeVal);

                doAdvTermFaceting(reader, timerBites, facetFields[1], facetTimeVal);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void doStackedFieldsFaceting(LeafReader reader, FixedBitSet searchTermBits) {

    }

    /**
     * It picks one of three counting strategies from the number of set bits. When nearly every
     * document matches, it reads term document frequencies. When 1000 or fewer match, it loads
     * stored fields. Otherwise it walks postings against the bit set. A non-null
     * stackedField1Value prefixes every stored key.
     */
    private void doAdvTermFaceting(IndexReader reader, FixedBitSet termBits, String facetFieldName, String stackedField1Value) {
        // Example: with 500 live documents, 499 or more hits take the index path. numDocs excludes
        // deleted documents, while the bit set spans maxDoc.
        if (termBits.cardinality() >= (reader.numDocs() - 1)) {
            // The returned string is "termCount#docFreqSum". Only the document frequency sum is
            // added to the search total, and the counts come from the whole segment's frequencies,
            // not from termBits.
            String[] tots = findAdvFacetingTermsInIndex(reader, facetFieldName, stackedField1Value, true).split("#"); //No I18N
            resultObj.setSearchTotal(Integer.parseInt(tots[1]));
        } else if (termBits.cardinality() <= 1000) {
            // Counts documents that have a usable value, so documents without the field are not in
            // the total.
            int totalTermFreq = 0;
            HashMap<String, SimpleResultMap> tempMap = new HashMap<>();
            int docNo = 0;
            // For severity, numeric values become display strings, and the choice depends on
            // whether the document's HOSTTYPE is windows.
            boolean handleSeverity = "severity".equalsIgnoreCase(facetFieldName);
            // Only the facet field and HOSTTYPE are loaded from each stored document, which keeps
            // the per-document read small.
            HashSet reqFields = new HashSet(Arrays.asList(new String[]{facetFieldName, "HOSTTYPE"}));
            
            // nextSetBit returns the first set index at or after docNo, and docNo++ below moves
            // past the document just handled. Example: bits {2, 7} visit 2, then 7, then stop at
            // -1.
            while ((docNo = termBits.nextSetBit(docNo)) != -1) {
                try {
                	if (docNo > reader.maxDoc()) {
                        break;
                    }
                    // Stored-field lookup uses leaf-relative ids, which match the bit positions
                    // because reader is the segment.
                    Document doc = reader.document(docNo, reqFields);
                    String val = doc.get(facetFieldName);
                    // Documents whose value is missing or a single dash are skipped and not
                    // counted toward the total.
                    if (val == null || "-".equals(val)) { 		//No I18N
                        docNo++;
                        continue;
                    }
                    totalTermFreq++;
                    if (handleSeverity) {
                        try {
                            int sevInt = Integer.parseInt(val);
                            LOGGER.log(Level.FINER, "doAdvTermFaceting... sevInt = {0}", sevInt);
                            // Values 4 and below on windows hosts map through the Windows severity
                            // table, and all other numbers through the system table. A non-numeric
                            // value keeps its raw text, because the parse fails first.
                            val = sevInt<=4 && "windows".equalsIgnoreCase(doc.get("HOSTTYPE")) ? SearchData.getWinSeverityStr(sevInt) : SearchData.getSysSeverityStr(sevInt);
                        } catch (NumberFormatException nex) {
                            LOGGER.log(Level.FINER, "NumberFormatException for Severity value -> {0} & Exception -> {1}", new Object[]{val, nex.getMessage()});
                        } catch (Exception ee) {
                            ee.printStackTrace();
                        }
                    }
                    
                    // Grouping is exact and case-sensitive here. The storer's later lookups are
                    // case-insensitive.
                    SimpleResultMap srm = tempMap.get(val);
                    if (srm == null) {
                        srm = new SimpleResultMap(val);
                        tempMap.put(val, srm);
                    }
                    srm.incrementHits();
                    docNo++;
                } catch (CorruptIndexException ee) {
                    // A corrupt index ends the scan. Counts gathered so far are still sorted and
                    // stored.
                    ee.printStackTrace();
                    break;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // With no usable values, neither the total nor any entry is recorded for this segment.
            if (totalTermFreq > 0) {
                resultObj.setSearchTotal(totalTermFreq);

                List<SimpleResultMap> l = new ArrayList<>(tempMap.values());
                Comparator c = null;
                // LEAST sorts by ascending count. TOP, NUTRAL and TOP_AND_LEAST sort descending,
                // so that the slice below takes the entries that matter most.
                if (resultObj.requiredResultType == ResultType.LEAST) {
                    c = new Comparator() {
                        @Override
                        public int compare(Object o1, Object o2) {
                            SimpleResultMap m1 = (SimpleResultMap) o1;
                            SimpleResultMap m2 = (SimpleResultMap) o2;
                            return new Integer(m1.getCount()).compareTo(new Integer(m2.getCount()));
                        }
                    };
                } else {
                    c = new Comparator() {
                        @Override
                        public int compare(Object o1, Object o2) {
                            SimpleResultMap m1 = (SimpleResultMap) o1;
                            SimpleResultMap m2 = (SimpleResultMap) o2;
                            return new Integer(m2.getCount()).compareTo(new Integer(m1.getCount()));
                        }
                    };
                }
                
                // Sorting first means that only the first facetListSize values reach the storer.
                // Example: counts {a=9, b=3, c=5} with a size of 2 pass a and c under TOP.
                Collections.sort(l, c);
                int end = Math.min(resultObj.getResultStorerSize(), l.size());
                if (stackedField1Value != null) {
                    for (int i = 0; i < end; i++) {
                        SimpleResultMap srm = l.get(i);
                        resultObj.add(stackedField1Value, srm.getFieldValue(), srm.getCount());
                    }
                } else {
                    for (int i = 0; i < end; i++) {
                        SimpleResultMap srm = l.get(i);
                        resultObj.add(srm.getFieldValue(), srm.getCount());
                    }
                }
            }
        } else {
            // Used for sets larger than 1000 hits that are still below nearly all documents.
            findAdvFacetingTermsByBitSet(reader, termBits, facetFieldName, stackedField1Value);
        }
    }

    /**
     * Counts, for every term of the field in the segment, how many documents in searchTermBits
     * contain it. The number of matches and the number of unique terms decide whether postings or
     * a bit set intersection is used. Severity splits each numeric term into Windows and system
     * labels. Other multi-token fields record, for each document, the ids of the counted terms,
     * for the regrouping that follows.
     */
    private void findAdvFacetingTermsByBitSet(IndexReader reader, FixedBitSet searchTermBits, String facetFieldName, String stackedField1Value) {
        TermsEnum te = null;
        PostingsEnum td = null;

        int searchTotal = 0;
        Weight weight = null;
        Bits liveDocs = null;

        IndexSearcher searcher = new IndexSearcher(reader);
        try {
            // The limit works out to 10000, because the second operand is always zero.
            int docFreqLimit = Math.max(10000, reader.numDocs() * 0);
            // reader is a single segment here, so this loop body runs once.
            for (LeafReaderContext context : reader.leaves()) {
                LeafReader leafReader = context.reader();
                Terms allTerms = leafReader.terms(facetFieldName);
                // Returning skips the final total update, so a segment without the field adds
                // nothing to the search total.
                if (allTerms == null) {
                    return;
                }
                
                TreeMultimapAlter<Integer, Integer> multimap = null;
                boolean handleSeverity = "severity".equalsIgnoreCase(facetFieldName);
                FixedBitSet windowsHostBitSet = null;
                DocIdSetIterator disItr = null;
                // The Windows host set is sized to maxDoc, so a plain bit test on a matched
                // document id tells which severity table applies.
                if (handleSeverity) { //This is required to handle the case of System and Windows severity values
                	try {
                        Query qwFilter = new TermQuery(new Term("HOSTTYPE", "windows"));
                        liveDocs = new Bits.MatchAllBits(reader.maxDoc());
                        weight = searcher.createWeight(qwFilter, ScoreMode.COMPLETE_NO_SCORES, 1f);
                        for (LeafReaderContext ctxt : reader.leaves()) {
                            Scorer scorer = weight.scorer(ctxt);
                            if (scorer != null) {
                                disItr = scorer.iterator();
                            }
                        }
                        
                        if (disItr != null) {
                            windowsHostBitSet = new FixedBitSet(reader.maxDoc());
                            windowsHostBitSet.or(disItr);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (USE_MULTIMAP && !SINGLE_TOKEN_FIELDS.contains(facetFieldName.toLowerCase())) {
                    // Maps each document id to the ids of the terms it contains. It is filled only
                    // for terms that may enter the result list.
                    multimap = new TreeMultimapAlter<>();
                }
                te = allTerms.iterator();

                // Number of hits in the segment. It is compared with each term's document
                // frequency to choose a counting strategy.
                long searchTermCount = searchTermBits.cardinality();

                BytesRef currTerm = null;

                // Used as a threshold for a very high number of distinct values. Terms.size() may
                // be -1 when the codec does not report it, and -1 fails each greater-than-1000
                // test.
                long totalUniqueFacetValues = allTerms.size();

                // A sequential id per term visited. Each distinct term gets a distinct integer in
                // the multimap, without storing the term text.
                int termId = 0;

                // Terms come in sorted byte order, and each one is counted independently into
                // termCount and windowsSeverityCount.
                while ((currTerm = te.next()) != null) {
                    int termCount = 0;
                    int windowsSeverityCount = 0;
                    int sevInt = -1;
                    
                    try {
                        // The severity number is parsed only when a Windows host set exists.
                        // Otherwise sevInt stays -1 and the raw term is reported.
                        if (handleSeverity && windowsHostBitSet!=null) {
                            sevInt = Integer.parseInt(currTerm.utf8ToString());
                            LOGGER.log(Level.FINER, "findAdvFacetingTermsByBitSet... sevInt = {0}", sevInt);
                        }
                    } catch (NumberFormatException nex) {
                        LOGGER.log(Level.FINER, "NumberFormatException for Severity value -> {0} & Exception -> {1}", new Object[]{currTerm.utf8ToString(), nex.getMessage()});
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Decoded once, because the raw term is reported below when severity splitting
                    // does not apply.
                    String completeTerm = currTerm.utf8ToString();
                    
                    TreeMultimapAlter<Integer, Integer> tempmultimap = null;
                    // Each term gets its own temporary map, so its documents are merged into the
                    // shared multimap only if the term proves addable.
                    if (multimap != null) {
                        tempmultimap = new TreeMultimapAlter<>();
                        termId++;
                    }

                    // Leapfrog intersection, used when there are fewer hits than the term has
                    // documents and either the field has many distinct values or there are fewer
                    // than 10000 hits.
                    if (searchTermCount < te.docFreq() && (totalUniqueFacetValues > 1000 || searchTermCount < 10000)) {
                        td = te.postings(null, 0);
                        // Starts from the first hit. The postings and hit cursors then jump past
                        // each other until one side runs out.
                        int searchTermDocNo = searchTermBits.nextSetBit(0);

                        int termDocNo = 0;

                        // Example: hits {3, 8, 20} and postings {5, 8, 30}. Advancing to 3 lands
                        // on 5, so the hit cursor moves to 8. Advancing to 8 matches, and the
                        // count becomes 1. Advancing to 20 lands on 30, so the hit cursor finds
                        // nothing further.
                        while ((termDocNo = td.advance(searchTermDocNo)) != DocIdSetIterator.NO_MORE_DOCS) {
                        	// nextSetBit returns -1 once the hits are exhausted, which ends the
                        	// intersection for this term.
                        	if (searchTermDocNo <= -1) {
                                break;
                            }
                            // The postings cursor overshot, so the hit cursor jumps to the first
                            // hit at or after it.
                            if (termDocNo > searchTermDocNo) {
                                searchTermDocNo = searchTermBits.nextSetBit(termDocNo);
                            }

                            // Both cursors are on the same document, so it contains this term.
                            if (searchTermDocNo == termDocNo) {     // match
                                termCount++;
                                
                                // A set bit at termDocNo in the Windows set means the document is
                                // on a windows host, and it is counted under the Windows label.
                                if (handleSeverity && windowsHostBitSet!=null && sevInt<=4 && termDocNo == windowsHostBitSet.nextSetBit(termDocNo)) {
                                    windowsSeverityCount++;
                                } else if (tempmultimap != null) {
                                    tempmultimap.put(termDocNo, termId);
                                }
                                // Moves past the matched hit, so that the next advance looks for a
                                // later document.
                                searchTermDocNo = searchTermBits.nextSetBit(searchTermDocNo + 1);
                            }
                        }
                    } else if (totalUniqueFacetValues > 1000 && te.docFreq() <= docFreqLimit && searchTermCount <= docFreqLimit) {
                        // Used for terms with many distinct values, a term frequency of at most
                        // 10000 and at most 10000 hits. Each posting is tested against the hit set
                        // with a constant-time bit lookup.
                        td = te.postings(null, 0);
                        int matchedDocId = 0;
                        while ((matchedDocId = td.nextDoc()) != DocIdSetIterator.NO_MORE_DOCS) {
                            if (matchedDocId > -1 && searchTermBits.get(matchedDocId)) {
                                termCount++;
                                if(handleSeverity && windowsHostBitSet!=null && sevInt<=4 && matchedDocId == windowsHostBitSet.nextSetBit(matchedDocId)) {
                                    windowsSeverityCount++;
                                } else if(tempmultimap !=null) {
                                    tempmultimap.put(matchedDocId, termId);
                                }
                            }
                        }
                    } else {
                        // The fallback intersects a bit set of the term's documents with the hit
                        // set, and pays for a query per term.
                        Query qwFilter = new TermQuery(new Term(facetFieldName, currTerm.utf8ToString()));
                        liveDocs = new Bits.MatchAllBits(reader.maxDoc());
                        ((LeafReader) reader).getContext();
                        DocIdSetIterator docIdSetIterator = null;
                        weight = searcher.createWeight(qwFilter, ScoreMode.COMPLETE_NO_SCORES, 1f);
                        for (LeafReaderContext ctxt : reader.leaves()) {
                            Scorer scorer = weight.scorer(ctxt);
                            if (scorer != null) {
                                docIdSetIterator = scorer.iterator();
                            }
                        }
                        if (docIdSetIterator != null) {
                            // Sized to maxDoc, like searchTermBits, so the AND keeps only hits
                            // that contain this term.
                            FixedBitSet facetTermBitSetDISI = new FixedBitSet(reader.maxDoc());
                            facetTermBitSetDISI.or(docIdSetIterator);
                            facetTermBitSetDISI.and(searchTermBits);

                            termCount += facetTermBitSetDISI.cardinality();
                            // The AND is in place, so once the Windows count is taken the set no
                            // longer holds the term's full hit list. That is why the multimap
                            // branch is the alternative and not a step that follows.
                            if (handleSeverity && windowsHostBitSet!=null && sevInt<=4) {
                                facetTermBitSetDISI.and(windowsHostBitSet);
                                windowsSeverityCount += facetTermBitSetDISI.cardinality();
                            } else if(tempmultimap !=null) {
                                // Starts at -1 and moves one step ahead before each nextSetBit
                                // call, so every set bit is visited exactly once.
                                int docNo = -1;
                                while (true) {
                                    docNo++;
                                    if ((docNo = facetTermBitSetDISI.nextSetBit(docNo)) < 0) {
                                        break;
                                    }
                                    tempmultimap.put(docNo, termId);
                                }
                            }
                        }
                    }

                    // Terms with no hits among the search results produce no entry and add nothing
                    // to the total.
                    if (termCount > 0) {

                        // The search total sums term counts. A document with several terms in the
                        // field is counted once per term.
                        searchTotal += termCount;
                        if (handleSeverity && windowsHostBitSet!=null && sevInt > -1) {
                            // System entries get the hits that are not on windows. Example: 12
                            // hits with 5 on windows give a Windows label with 5 and a system
                            // label with 7.
                            int sysSevCount = termCount - windowsSeverityCount;
                            if (stackedField1Value != null) {
                                resultObj.add(stackedField1Value, SearchData.getWinSeverityStr(sevInt), windowsSeverityCount);
                                resultObj.add(stackedField1Value, SearchData.getSysSeverityStr(sevInt), sysSevCount);
                            } else {
                                resultObj.add(SearchData.getWinSeverityStr(sevInt), windowsSeverityCount);
                                resultObj.add(SearchData.getSysSeverityStr(sevInt), sysSevCount);
                            }
                        } else {
                            // Without severity splitting, the term text is stored as it is,
                            // prefixed with the bucket when stacked.
                            if (stackedField1Value != null) {
                                resultObj.add(stackedField1Value, completeTerm, termCount);
                            } else {
                                resultObj.add(completeTerm, termCount);
                            }
                            
                            // Only documents of terms that can still enter the storer's lists are
                            // kept for regrouping, which bounds the multimap's size.
                            if (tempmultimap != null && resultObj.isAddable(termCount)) {
                                multimap.putAll(tempmultimap);
                            }
                        }
                    }
                }

                // Regrouping runs after all terms are counted, because it subtracts counts that
                // must already be in the storer.
                if (multimap != null) {
                    handleMultiTokenValues(reader, stackedField1Value, facetFieldName, multimap);
                }
            }

            // Adds this segment's summed term counts to the storer's running total.
            resultObj.setSearchTotal(searchTotal);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
    }

    /**
     * Turns per-token counts back into whole field values. Documents that contain the same set of
     * two or more counted terms form a group. One member's stored value is re-tokenized, each of
     * its tokens loses the group size, and the whole value is added with that size. Every document
     * in a group counts under the stored value read from one of them.
     */
    private void handleMultiTokenValues(IndexReader reader, String stackedField1Value, String fieldName, TreeMultimapAlter<Integer, Integer> multimap) {

        long startTime = System.currentTimeMillis();
        // Document ids in the multimap are segment-relative, and stored documents are read at this
        // base plus the id.
        final int baseDoc = reader.getContext().docBaseInParent;

        // The inverted map is keyed by term id sets, so documents with identical token sets
        // collapse into one entry.
        HashMultimap<TreeSet<Integer>, Integer> inversedMap = getMultimapByInversingMap(multimap);
        // The per-document map is cleared here because only the inverted groups are needed from
        // this point on.
        multimap.clear();
        multimap = null;
        
        Iterator<TreeSet<Integer>> inverseItr = inversedMap.keySet().iterator();

        while (inverseItr.hasNext()) {
            TreeSet<Integer> multiVals = inverseItr.next();
            Set<Integer> docIds = inversedMap.get(multiVals);
            // The group size is the number of documents that share exactly this set of terms.
            int newCompleteTermCount = docIds.size();
            if (docIds.isEmpty()) {
                continue;
            }
            try {
                // Any member works as the representative, because all of them share the same
                // indexed tokens for this field.
                int docId = docIds.iterator().next();
                Document doc = reader.document(baseDoc + docId);
                String newCompleteTerm = doc.get(fieldName);

                if (newCompleteTerm != null) {
                    // The indexing analyzer is used so that the tokens produced match the terms
                    // that were counted.
                    final TokenStream ts = LogIndexingAPI.getInstance().getAnalyzer().tokenStream(fieldName, new StringReader(newCompleteTerm));
                    resultObj.fixTokenizedTerm(stackedField1Value, newCompleteTerm, ts, newCompleteTermCount);
                }
                // Processed groups are removed while iterating. A group whose processing threw
                // stays in the map until the map is cleared at the end.
                inverseItr.remove();
            } catch (Exception ee) {
                ee.printStackTrace();
            }
        }
		inversedMap.clear();
		inversedMap = null;
        LOGGER.log(Level.FINER, "Time taken for complete MultiTokenValues Handling (incl inversemap construction) for the subreader is {0} && for numDocs = {1}", new Object[]{(System.currentTimeMillis() - startTime), reader.numDocs()});
    }

    /**
     * Builds the groups that regrouping works on. Example: doc 4 with term ids {1, 3}, doc 9 with
     * {1, 3} and doc 11 with {2} give one group, {1, 3} mapped to {4, 9}.
     */
    private HashMultimap<TreeSet<Integer>, Integer> getMultimapByInversingMap(TreeMultimapAlter<Integer, Integer> multimap) {
        long startTime = System.currentTimeMillis();
        Set<Integer> vals;
        Iterator<Integer> itr = multimap.keySet().iterator();
        HashMultimap<TreeSet<Integer>, Integer> inversedMap = HashMultimap.create();
        while (itr.hasNext()) {
            int docId = itr.next();
            vals = multimap.get(docId);
            // Documents with a single counted term need no regrouping, because their term already
            // equals the whole value.
            if (vals.size() > 1) {
                inversedMap.put(new TreeSet<>(vals), docId);
            }
        }
        LOGGER.log(Level.FINER, "Time taken for InverseMap Construction for subreader = {0} & inverseMap.size() = {1}", new Object[]{System.currentTimeMillis() - startTime, inversedMap.size()});
        return inversedMap;

    }

    //Find the faceting terms in each subreader of the index
    private String findAdvFacetingTermsInIndex(IndexReader reader, String facetFieldName, String stackedField1Value, boolean updateResultObj) {
        // With updateResultObj true, each term's document frequency goes into the storer. Severity
        // is split by the Windows host set, and multi-token terms are collected for regrouping.
        // The returned string holds the number of terms and the document frequency sum, joined by
        // "#".
        TermsEnum te = null;
        Terms allTerms = null;
        BytesRef currTerm = null;

        int totalTerms = 0;
        int termCount = 0;

        try {
            // Called with a single segment from doAdvTermFaceting, so the loop body runs once per
            // call.
            for (LeafReaderContext context : reader.leaves()) {
                LeafReader leafReader = context.reader();
                allTerms = leafReader.terms(facetFieldName);
                if (allTerms != null) {
                    
                    // The Windows host set is built only for severity, and multimap tracking
                    // applies only to other fields that are not single-token.
                    boolean handleSeverity = "severity".equalsIgnoreCase(facetFieldName);
                    FixedBitSet windowsBitSet = null;
                    TreeMultimapAlter<Integer,Integer> multimap = null;
                    if (handleSeverity) {
                        Query qwFilter = new TermQuery(new Term("HOSTTYPE", "windows"));
                        Bits liveDocs = new Bits.MatchAllBits(reader.maxDoc());
                        IndexSearcher searcher = new IndexSearcher(reader);
                        DocIdSetIterator disItr = null;
                        Weight weight = searcher.createWeight(qwFilter, ScoreMode.COMPLETE_NO_SCORES, 1f);
                        for (LeafReaderContext ctxt : reader.leaves()) {
                            Scorer scorer = weight.scorer(ctxt);
                            if (scorer != null) {
                                disItr = scorer.iterator();
                            }
                        }
                        
                        if (disItr != null) {
                            windowsBitSet = new FixedBitSet(reader.maxDoc());
                            windowsBitSet.or(disItr);
                        }
                    } else if (USE_MULTIMAP && !SINGLE_TOKEN_FIELDS.contains(facetFieldName.toLowerCase())) {
                        multimap = new TreeMultimapAlter<>();
                    }
                    
                    te = allTerms.iterator();

                    currTerm = null;
                    int termId = 0;
                    // Every term counts toward the returned totals, even when nothing is stored
                    // for it.
                    while ((currTerm = te.next()) != null) {
                        String termStr = currTerm.utf8ToString();
                        totalTerms++;
                        // Document frequency counts every document holding the term in the
                        // segment, with no search filtering.
                        termCount += te.docFreq();

                        // With updateResultObj false, only the returned totals are computed.
                        if (te.docFreq() == 0 || !updateResultObj) {
                            continue;
                        }

                        int sevInt = -1;
                        if (handleSeverity) {
                            try {
                                sevInt = Integer.parseInt(termStr);
                                LOGGER.log(Level.FINER, "findAdvFacetingTermsIndex... sevInt = {0}", sevInt);
                            } catch (NumberFormatException nex) {
                                LOGGER.log(Level.FINER, "NumberFormatException for Severity value -> {0} & Exception -> {1}", new Object[]{termStr, nex.getMessage()});
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // Non-numeric severity terms fall through to the plain branch below and
                        // are stored under their raw text.
                        if (handleSeverity && sevInt > -1) {
                            int sysSevCount = te.docFreq();
                            int windowsSeverityCount = 0;
                            // Only levels 4 and below can be Windows severities. Higher levels
                            // keep the full frequency as system hits, with a Windows count of 0
                            // that add ignores.
                            if (sevInt > -1 && sevInt <= 4) {
                                // The postings iterator fills a bit set directly, and ANDing it
                                // with the Windows host set counts the term's windows documents.
                                PostingsEnum pe = te.postings(null, 0);
                                FixedBitSet sevTermBitSet = null;
                                if (pe != null) {
                                    sevTermBitSet = new FixedBitSet(reader.maxDoc());
                                    sevTermBitSet.or(pe);
                                    if (windowsBitSet != null) {
                                        sevTermBitSet.and(windowsBitSet);
                                        windowsSeverityCount = sevTermBitSet.cardinality();
                                    }
                                }
                                // Example: a document frequency of 30 with 12 windows documents
                                // leaves 18 system hits.
                                sysSevCount -= windowsSeverityCount;
                            }

                            if (stackedField1Value != null) {
                                resultObj.add(stackedField1Value, SearchData.getWinSeverityStr(sevInt), windowsSeverityCount);
                                resultObj.add(stackedField1Value, SearchData.getSysSeverityStr(sevInt), sysSevCount);
                            } else {
                                resultObj.add(SearchData.getWinSeverityStr(sevInt), windowsSeverityCount);
                                resultObj.add(SearchData.getSysSeverityStr(sevInt), sysSevCount);
                            }
                        } else {
                            int termFreq = te.docFreq();
                            // termId increases only for terms whose frequency can enter the
                            // storer, and only those terms' postings fill the multimap.
                            if (multimap != null && resultObj.isAddable(termFreq)) {
                                termId++;
                                PostingsEnum td = null;
                                td = te.postings(null, 0);
                                int matchedDocId = 0;
                                // Each posting records the term for that document. Documents with
                                // two or more recorded terms later form regroupable sets.
                                while ((matchedDocId = td.nextDoc()) != DocIdSetIterator.NO_MORE_DOCS && matchedDocId > -1) {
                                    multimap.put(matchedDocId, termId);
                                }
                            }
                            // A null prefix makes add store termStr alone.
                            resultObj.add(stackedField1Value, termStr, termFreq);
                        }
                    }
                    if (multimap != null) {
                        handleMultiTokenValues(reader, stackedField1Value, facetFieldName, multimap);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Both numbers sum over segments. The caller parses the part after "#".
        return totalTerms + "#" + termCount;
    }

    /**
     * The result is complete only after doSearch returns; until then it reflects partial counts.
     */
    public FacetHitsResultStorer getFacetResultObj() {
        return resultObj;
    }

    /**
     * Holds the facet results. keys and counts are parallel lists, sorted ascending by count, or
     * by the number in each key in time-series mode. TOP trims from the head, keeping the largest
     * counts at the tail. The least lists also ascend but are trimmed from the tail. In stacked
     * mode keys and counts point at the current bucket's lists, registered in the two maps.
     */
    public static final class FacetHitsResultStorer {

        //Matching facetKeys and facetCounts -->  For e.g keys[0] is for the time -> 1pm and it's matching count is counts[0]
        private LinkedHashMap<String, List> facetVsKeysMap = null;
        /**
         * Same keys as facetVsKeysMap, and its lists share positions with that map's lists. Both
         * maps exist only when stacked is true.
         */
        private LinkedHashMap<String, List> facetVsCountsMap = null;
        /**
         * The current key list, swapped per bucket in stacked mode. Positions match counts and, in
         * time-series mode, sortingTimeList.
         */
        private List<String> keys = null;
        /**
         * Counts that match keys by position, in ascending order outside time-series mode.
         */
        private List<Integer> counts = null;
        /**
         * Grows through setSearchTotal, which adds to it rather than replacing it, and is adjusted
         * again during regrouping.
         */
        private int totalResults = 0;
        private boolean stacked = false;
        /**
         * The most entries any list keeps while counting. doSearch overrides it.
         */
        private int facetListSize = 48;
        /**
         * How many entries the getters return, taken from the tail of main lists or the head of
         * least lists.
         */
        private int requiredResultSize = 10;
        /**
         * Epoch-like numbers parsed from each key, kept parallel to keys so that binary search can
         * order time buckets.
         */
        private List<Long> sortingTimeList = null;
        /**
         * Matches the first run of digits in a key, which becomes its time-series sort value.
         */
        private Pattern numberPattern = Pattern.compile("(\\d+)");
        private String timePattern = null;
        private String timeFieldName = null;
        private boolean completeGraph = true;
        /**
         * Values trimmed from a full least list. They are kept out so that a later small count for
         * the same value cannot return it to the list as if it were small. The set is capped at
         * 20000 and cleared when counts are read.
         */
        private HashSet removedTokensForLeast = null;

        /**
         * Private, so only FacetingImpl creates and configures storers.
         */
        private FacetHitsResultStorer() {
            initStorageLists();
        }

        private void setRequiredResultSize(int count) {
            requiredResultSize = count;
        }

        private void setTimeFieldName(String timeFieldName) {
            this.timeFieldName = timeFieldName;
        }

        public String getTimeFieldName() {
            return timeFieldName;
        }

        public String getTimePattern() {
            return timePattern;
        }

        public void setTimePattern(String timePattern) {
            this.timePattern = timePattern;
        }

        /**
         * Set only in init. When true, every main list operation also updates sortingTimeList.
         */
        private boolean timeSeries = false;

        /**
         * The time list is created only for time series. Code touching it checks timeSeries first.
         */
        private void setTimeSeries(boolean timeSeries) {
            this.timeSeries = timeSeries;

            if (this.timeSeries) {
                sortingTimeList = new ArrayList<>();
            }
        }

        /**
         * The maps are created only when stacked, and initStackedFacetStorage depends on them.
         */
        private void setStacked(boolean stacked) {
            this.stacked = stacked;
            if (this.stacked) {
                facetVsKeysMap = new LinkedHashMap<>();
                facetVsCountsMap = new LinkedHashMap<>();
            }
        }

        /**
         * Chooses the target lists in add, the sort direction in doAdvTermFaceting, and how the
         * getters slice the lists.
         */
        private ResultType requiredResultType = ResultType.TOP;
        /**
         * Created on first need by setRequiredResultType and never replaced, so in stacked mode
         * they are shared by all buckets.
         */
        private List<String> leastKeys = null;
        private List<Integer> leastCounts = null;

        private void setRequiredResultType(ResultType type) {
            requiredResultType = type;

            // Lists are created only once, so switching types later keeps earlier least entries.
            if (leastCounts == null && (type == ResultType.TOP_AND_LEAST || type == ResultType.LEAST)) {
                leastKeys = new ArrayList<>();
                leastCounts = new ArrayList<>();
            }
        }

        private void setFacetListSize(int listSize) {
            this.facetListSize = listSize;
        }

        /**
         * Also replaces the removed-values set, which starts fresh for each new stacked bucket.
         */
        private void initStorageLists() {
            keys = new ArrayList<>();
            counts = new ArrayList<>();
            this.removedTokensForLeast = new HashSet();
        }

        /**
         * Must run before the adds for a bucket. Example: the first call with "10" creates and
         * registers new lists, and a later call with "10" switches back to the same lists, so more
         * adds merge into them.
         */
        private void initStackedFacetStorage(String facet1Val) {
            if (facetVsKeysMap.get(facet1Val) == null) {
                initStorageLists();
                facetVsKeysMap.put(facet1Val, keys);
                facetVsCountsMap.put(facet1Val, counts);

            } else {
                keys = facetVsKeysMap.get(facet1Val);
                counts = facetVsCountsMap.get(facet1Val);
            }
        }

        /**
         * Returns the capacity limit, not the number of stored entries.
         */
        public int getResultStorerSize() {
            return facetListSize;
        }

        /**
         * Re-tokenizes a whole value and, for each token, subtracts the group size from that
         * token's entry in the least and main lists. An entry is removed if nothing remains, and
         * otherwise reinserted at its sorted place. Example: "disk" 10 and "full" 7 with a "disk
         * full" group of 4 become 6 and 3, and "disk full" is added with 4.
         */
        private void fixTokenizedTerm(String field1Val, String completeTerm, TokenStream tokenStream, int completeTermCount) {

            // In stacked mode the stored keys carry the bucket prefix, so tokens need the same
            // prefix to be found.
            String existingTokenPrefix = "";
            if (field1Val != null) {
                existingTokenPrefix = field1Val + "|#@|"; //No I18N
            }

            // LEAST updates only the least lists, TOP_AND_LEAST updates both, and other types
            // update only the main lists.
            boolean leastOnly = requiredResultType == ResultType.LEAST;
            boolean leastHandling = leastOnly || requiredResultType == ResultType.TOP_AND_LEAST;

            // The attribute must be added before reset, so that the stream fills it on each
            // incrementToken.
            CharTermAttribute charTermAttribute = tokenStream.addAttribute(CharTermAttribute.class);
            try {
                // Lucene's TokenStream contract requires reset before the first incrementToken and
                // close afterwards, which the finally block does.
                tokenStream.reset();
                while (tokenStream.incrementToken()) {
                    String str = existingTokenPrefix + charTermAttribute.toString();
                    if (leastHandling) {
                        // Matching ignores case, so a token matches a stored key that differs only
                        // in case.
                        int insertPosition = getIndexPos(leastKeys, str);
                        if (insertPosition >= 0) {
                            // Both lists must lose the same index, or keys and counts would drift
                            // apart.
                            int prevCount = leastCounts.remove(insertPosition);
                            leastKeys.remove(insertPosition);

                            int newCount = prevCount - completeTermCount;
                            totalResults -= prevCount;
                            if (newCount > 0) {
                                totalResults += newCount;
                                // The counts stay ascending. Example: counts [2, 5, 9] with a new
                                // count of 6 give binarySearch -3, which becomes 2, and the result
                                // is [2, 5, 6, 9].
                                insertPosition = Collections.binarySearch(leastCounts, newCount);

                                // Turns binarySearch's negative result, minus the insertion point
                                // minus one, into the insertion point.
                                insertPosition = insertPosition < 0 ? (insertPosition * -1) - 1 : insertPosition;
                                leastKeys.add(insertPosition, str);
                                leastCounts.add(insertPosition, newCount);
                            }
                        }
                    }

                    if (!leastOnly) {
                        int insertPosition = getIndexPos(keys, str);
                        if (insertPosition >= 0) {
                            int prevCount = counts.remove(insertPosition);
                            keys.remove(insertPosition);

                            int newCount = prevCount - completeTermCount;
                            totalResults -= prevCount;
                            if (newCount > 0) {
                                totalResults += newCount;
                                insertPosition = Collections.binarySearch(counts, newCount);
                                insertPosition = insertPosition < 0 ? (insertPosition * -1) - 1 : insertPosition;
                                keys.add(insertPosition, str);
                                counts.add(insertPosition, newCount);
                            }
                        }
                    }
                }
            } catch (Exception ee) {
                ee.printStackTrace();
            } finally {
                // Closing in finally releases the analyzer's stream even when tokenizing throws,
                // so later tokenStream calls on the same analyzer do not fail.
                if (tokenStream != null) {
                    try {
                        tokenStream.close();
                    } catch (IOException ex) {
                        Logger.getLogger(FacetingImpl.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
            }
            // The whole value goes through the normal add path, which may merge it with an
            // existing entry of the same name.
            add(existingTokenPrefix + completeTerm, completeTermCount);
            totalResults += completeTermCount;
        }

        /**
         * Updates both list pairs for one value: the least list is trimmed from its largest end
         * and the main list from its smallest end.
         */
        private synchronized void addForTopAndLeast(String fieldVal, int hits) {
            if (!removedTokensForLeast.contains(fieldVal)) { //Values already dropped from the least list are not added again
                addFacetTokenAndCountIntoLists(fieldVal, hits, leastKeys, leastCounts);

                // One entry over the limit after insertion, so only the tail, which holds the
                // largest count, is dropped.
                if (leastKeys.size() > facetListSize) {
                    int endIndex = leastKeys.size() - 1;
                    String removedValue = leastKeys.remove(endIndex);
                    leastCounts.remove(endIndex);

                    // The cap keeps the memory used by dropped values bounded. Values dropped
                    // after the cap can return.
                    if (removedTokensForLeast.size() < 20000) {
                        removedTokensForLeast.add(removedValue);
                    }
                }
            }

            // The main list gets the value whether or not the least list rejected it.
            addFacetTokenAndCountIntoLists(fieldVal, hits, keys, counts);

            // The head holds the smallest count, which is dropped to keep the largest entries.
            if (keys.size() > facetListSize) {
                keys.remove(0);
                counts.remove(0);

                if (timeSeries) {
                    sortingTimeList.remove(0);
                }
            }
        }

        /**
         * Builds the stacked key, bucket value then "|#@|" then field value. A null first value
         * stores the field value alone.
         */
        private synchronized void add(String field1Val, String field2Val, int hits) {
            String combinedField = field2Val;
            if (field1Val != null) {
                combinedField = field1Val + "|#@|" + field2Val;
            }
            add(combinedField, hits);
        }

        /**
         * The entry point for every count. Zero or negative hits are ignored, so empty buckets and
         * terms never create entries.
         */
        private synchronized void add(String fieldVal, int hits) {
            if (hits <= 0) {
                return;
            }
            if (requiredResultType == ResultType.TOP_AND_LEAST) {
                addForTopAndLeast(fieldVal, hits);
                return;
            }
            // LEAST uses only the least lists and drops values already trimmed from them.
            if (requiredResultType == ResultType.LEAST) {
                if (removedTokensForLeast.contains(fieldVal)) {
                    return;
                }
                addFacetTokenAndCountIntoLists(fieldVal, hits, leastKeys, leastCounts);

                // Over the limit by one, so the largest count at the tail is removed and
                // remembered as excluded.
                if (leastKeys.size() > facetListSize) {
                    int endIndex = leastKeys.size() - 1;
                    String removedValue = leastKeys.remove(endIndex);
                    leastCounts.remove(endIndex);

                    if (removedTokensForLeast.size() < 20000) {
                        removedTokensForLeast.add(removedValue);
                    }

                    // Keeps the time list the same length as the least list when time series and
                    // LEAST are combined.
                    if (timeSeries) {
                        sortingTimeList.remove(endIndex);
                    }
                }
            } else {
                // TOP and NUTRAL both use the main lists, which keep the largest counts.
                addFacetTokenAndCountIntoLists(fieldVal, hits, keys, counts);

                if (keys.size() > facetListSize) {
                    keys.remove(0);
                    counts.remove(0);

                    if (timeSeries) {
                        sortingTimeList.remove(0);
                    }
                }
            }
        }

        /**
         * A linear scan that ignores case and returns the first matching index, or -1. Every add
         * therefore costs time in proportion to the list length.
         */
        private int getIndexPos(List<String> keyList, String value) {
            value = value.toLowerCase();
            int pos = -1;
            for (int i = 0; i < keyList.size(); i++) {
                String lowerCaseVal = keyList.get(i).toLowerCase();
                if (lowerCaseVal.equals(value)) {
                    pos = i;
                    break;
                }
            }
            return pos;
        }

        /**
         * Inserts or merges one value and keeps the lists sorted. An existing entry is removed and
         * its count added, and the merged entry is placed again at its sorted position in the key,
         * count and time lists.
         */
        private void addFacetTokenAndCountIntoLists(String fieldVal, int hits, List<String> keyList, List<Integer> countList) {

            int insertPosition = getIndexPos(keyList, fieldVal);
            if (insertPosition >= 0) {
                int prevCount = countList.remove(insertPosition);
                keyList.remove(insertPosition);

                // Example: an existing count of 5 plus 3 new hits is reinserted as 8.
                hits = hits + prevCount;

                // The time entry at the same index goes too, because all three lists share
                // positions.
                if (timeSeries) {
                    sortingTimeList.remove(insertPosition);
                }

                insertPosition = -1;
            }

            Object sortingVal = null;

            // Always true at this point, because a found entry was reset to -1 above.
            if (insertPosition < 0 || timeSeries == false) {

                List sortingKeyList = countList;
                if (timeSeries) {
                    sortingKeyList = sortingTimeList;

                    // The first digit run of the key becomes its sort value, so buckets are
                    // ordered by time and not by hits.
                    Matcher timeMatcher = numberPattern.matcher(fieldVal);
                    if (timeMatcher.find()) {
                        sortingVal = Long.parseLong(timeMatcher.group(1));
                    }
                } else {
                    // Outside time series, entries are ordered by hits.
                    sortingVal = hits;
                }

                // sortingVal is an Integer for counts and a Long for times, matching the element
                // type of the list being searched.
                insertPosition = Collections.binarySearch(sortingKeyList, sortingVal);
                insertPosition = insertPosition < 0 ? (insertPosition * -1) - 1 : insertPosition;

                // The early return applies only when the list is already at capacity.
                if (keyList.size() == facetListSize) {
                    // Under TOP, a value whose place would be the head (a count at or below the
                    // smallest kept) would be trimmed at once, so it is not inserted. Example:
                    // kept counts [3, 7, 12] and a new count of 2 give position 0.
                    if ((requiredResultType == ResultType.LEAST && insertPosition > keyList.size()) || (requiredResultType == ResultType.TOP && insertPosition <= 0)) {
                        return;
                    }
                }

            }
            // All three lists take the same index, which keeps keys, counts and times paired.
            countList.add(insertPosition, hits);
            keyList.add(insertPosition, fieldVal);
            if (timeSeries && sortingVal != null) {
                sortingTimeList.add(insertPosition, (Long) sortingVal);
            }

            LOGGER.log(Level.FINER, "keys --> {0} && counts --> {1} && sortingTimeList --> {2}", new Object[]{keys, counts, sortingTimeList});
        }

        /**
         * Predicts whether a count could still enter a list. The term counting methods use it to
         * decide whether to track documents for regrouping.
         */
        private boolean isAddable(int termFreq) {

            // Time series always accepts, and so does any main list that has not yet grown past
            // capacity.
            if (timeSeries || counts.size() <= facetListSize) {
                return true;
            }

            boolean status = false;
            if (this.requiredResultType == ResultType.LEAST || this.requiredResultType == ResultType.TOP_AND_LEAST) {
                int insertPos = Collections.binarySearch(leastCounts, termFreq);
                insertPos = insertPos < 0 ? (insertPos * -1) - 1 : insertPos;
                // The count can enter the least list if its place falls before the capacity limit.
                status = insertPos < facetListSize;

                // LEAST looks only at the least list. TOP_AND_LEAST goes on to check the main list
                // when the least list rejects the count.
                if (this.requiredResultType == ResultType.LEAST) {
                    return status;
                }
            }

            if (status == false) {
                int insertPos = Collections.binarySearch(counts, termFreq);
                insertPos = insertPos < 0 ? (insertPos * -1) - 1 : insertPos;
                // Example: full counts [4, 9, 15]. A count of 3 gives position 0 and is rejected;
                // a count of 10 gives position 2 and is accepted.
                status = (insertPos > 0);
            }
            return status;

        }

        /**
         * Call with getStorerHitsCountList, because both slice the main lists the same way, so the
         * returned positions stay paired.
         */
        public List getStorerKeyList() {
            return getStorerKeyList(keys);
        }

        public List getStorerHitsCountList() {
            return getStorerHitsCountList(counts);
        }

        /**
         * Returns the least keys from the head, which are the smallest counts.
         */
        public List getStorerLeastKeyList() {
            return getStorerKeyList(leastKeys);
        }

        public List getStorerLeastHitsCountList() {
            return getStorerHitsCountList(leastCounts);
        }

        /**
         * Stacked results are read through getStackedResult, so this returns an empty list in that
         * mode.
         */
        private List getStorerKeyList(List<String> keyList) {
            if (stacked) {
                LOGGER.log(Level.SEVERE, "Use getStackedResult() method to get LinkedHashMap<String,List> for stacked Faceting");		//No I18N
                return new ArrayList<>();
            }

            // For LEAST or the least list, the head slice holds the smallest counts. Example: 15
            // entries with 10 required give indexes 0 to 9.
            if (keyList.size() > requiredResultSize) {
                int startLimit = 0;
                int endLimit = Math.min(keyList.size(), requiredResultSize);

                if (requiredResultType != ResultType.LEAST && keyList != leastKeys) {
                    // Except for LEAST or the least list, the best entries are at the tail of the ascending list.
                    // For example, with 15 entries and 10 required, indexes 5 to 14 are returned.
                    startLimit = Math.max(0, (keyList.size() - requiredResultSize));
                    endLimit = keyList.size();
                }
                // subList returns a view backed by the storer's list, so later adds change what
                // the caller sees.
                return keyList.subList(startLimit, endLimit);
            }
            return keyList;
        }

        /**
         * Slices counts exactly as getStorerKeyList slices keys, so the two results stay paired by
         * index.
         */
        private List getStorerHitsCountList(List<Integer> countList) {
            // Reading counts ends the counting phase, so the set of trimmed least values is
            // cleared here, even in stacked mode.
            removedTokensForLeast.clear();
            if (stacked) {
                LOGGER.log(Level.SEVERE, "Use getStackedResult() method to get LinkedHashMap<String,List> for stacked Faceting");		//No I18N
                return new ArrayList<>();
            }

            if (countList.size() > requiredResultSize) {
                int startLimit = 0;
                int endLimit = Math.min(countList.size(), requiredResultSize);

                if (requiredResultType != ResultType.LEAST && countList != leastCounts) {
                    startLimit = Math.max(0, (countList.size() - requiredResultSize));
                    endLimit = countList.size();
                }
                return countList.subList(startLimit, endLimit);
            }

            return countList;
        }

        /**
         * The size of the sliced key list, at most requiredResultSize, and 0 when stacked.
         */
        public int getResultsCount() {
            return getStorerKeyList().size();
        }

        /**
         * Maps each bucket, in first-seen order, to a flat list of alternating key and count for
         * its highest-ranked entries.
         */
        public LinkedHashMap<String, List> getStackedResult() {
            LinkedHashMap<String, List> result = new LinkedHashMap<>();
            Iterator<Map.Entry<String, List>> itr = facetVsCountsMap.entrySet().iterator();
            while (itr.hasNext()) {
                Map.Entry<String, List> entry = itr.next();

                String xVal = entry.getKey();
                List fieldValueVsHits = new ArrayList<>();
                List countValues = entry.getValue();
                List fieldValueList = facetVsKeysMap.get(xVal);

                // The lists ascend by count, so the last entries are the largest.
                int end = Math.min(requiredResultSize, countValues.size());
                // Example: 15 entries with 10 required use indexes 5 to 14 and give a flat list of
                // 20 elements.
                for (int i = countValues.size() - end; i < countValues.size(); i++) {
                    fieldValueVsHits.add(fieldValueList.get(i));
                    fieldValueVsHits.add(countValues.get(i));
                }
                result.put(xVal, fieldValueVsHits);
            }

            return result;
        }

        /**
         * Adds to the total instead of replacing it; each segment and path contributes its share.
         */
        private synchronized void setSearchTotal(int totalResults) {
            this.totalResults += totalResults;
        }

        public int getSearchTotal() {
            return totalResults;
        }

        private void setCompleteGraph(boolean isComplete) {
            completeGraph = isComplete;
        }

        public boolean isCompleteGraph() {
            return completeGraph;
        }

    }

    /**
     * A mutable counter for one field value, used only on the stored-field counting path.
     */
    private class SimpleResultMap {

        private String fieldValue = null;
        private int count = 0;

        /**
         * The count starts at zero and is raised by incrementHits once per matching document.
         */
        SimpleResultMap(String fieldValue) {
            this.fieldValue = fieldValue;
        }

        void incrementHits() {
            count++;
        }

        int getCount() {
            return count;
        }

        String getFieldValue() {
            return fieldValue;
        }

    }
}
