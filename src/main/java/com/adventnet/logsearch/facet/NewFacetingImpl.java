/*
 * Computes facet counts over a Lucene index for the documents that match a search string within a
 * timestamp range. The constructor picks a FacetingType from the requested field names and, for
 * every mode except single-field faceting, loads time-bucket queries from FacetTimeQueryManager.
 * doSearch builds one filter query and turns each segment's matches into a FixedBitSet. It submits
 * one SubReaderFacetTask per segment to a four-thread pool, and each task merges its own
 * MEFacetResult into the shared finalResultObj. The static helpers count values per term in one of
 * three ways: reading stored fields, summing index term statistics, or intersecting postings with
 * the hit bits; severity counts are split into Windows and syslog labels, and multi-token values
 * are rebuilt through FieldTokenType. doNewSearch is a separate path that sums a COUNT doc value
 * per drill-down facet label, and a shutdown hook stops new segment tasks and the pool.
 */
package com.adventnet.logsearch.facet;

import com.adventnet.logsearch.index.api.LogIndexingAPI;
import com.adventnet.logsearch.search.FacetTimeQueryManager;
import com.adventnet.logsearch.search.LogSearchAPI;
import com.adventnet.logsearch.search.SearchData;
import com.adventnet.logsearch.search.TreeMultimapAlter;
import com.google.common.collect.HashMultimap;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.LongPoint;
import org.apache.lucene.facet.DrillDownQuery;
import org.apache.lucene.facet.FacetsConfig;
import org.apache.lucene.index.CorruptIndexException;
import org.apache.lucene.index.DocValues;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.LeafReader;
import org.apache.lucene.index.LeafReaderContext;
import org.apache.lucene.index.PostingsEnum;
import org.apache.lucene.index.SortedDocValues;
import org.apache.lucene.index.SortedSetDocValues;
import org.apache.lucene.index.Term;
import org.apache.lucene.index.Terms;
import org.apache.lucene.index.TermsEnum;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.DocIdSetIterator;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.Scorer;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.search.Weight;
import org.apache.lucene.util.Bits;
import org.apache.lucene.util.BytesRef;
import org.apache.lucene.util.FixedBitSet;

/**
 * Calculates Facets using Inverted Indexes (Postings) from the result of the normal search
 */

public class NewFacetingImpl {

    /**
     * Raw search text parsed in getSearchQueryFilterObj; when null, the filter holds only the
     * timestamp range clause.
     */
    private String searchQueryStr = null;

    /**
     * Point range on "timestamp" in seconds: the millisecond bounds are divided by 1000, so a
     * startDate of 5500 becomes 5 and the sub-second part is dropped.
     */
    private Query timeRangeQuery = null;

    /**
     * Shared accumulator that every segment task merges into from pool threads; doNewSearch
     * replaces it outright on success.
     */
    private MEFacetResult finalResultObj = null;

    /**
     * Source of the stored time-bucket queries and their time pattern details, fetched as a
     * singleton in init.
     */
    private FacetTimeQueryManager tqManager = null;

    /**
     * Size of the fixed pool, so at most four segments are faceted at the same time.
     */
    private static final int MAX_FACET_THREADS = 4;

    /**
     * Single facet field used by every mode except multi-field; init overwrites it for non-time
     * modes, while pure time faceting keeps "TIME".
     */
    private String facetField = "TIME";

    /**
     * Time-bucket queries, filled only when the mode is not single-field; the time helpers cast
     * each element to TermQuery to read the bucket label.
     */
    private Query[] timeQueryArr = null;

    /**
     * All requested field names; init replaces a null argument with an empty array, so this is
     * never null after construction.
     */
    private String[] facetFields = null;

    /**
     * Lower-case names of fields that are never given multi-token reconstruction, even when the
     * index is treated as multi-token; lookups lower-case the field name first.
     */
    private static final HashSet SINGLE_TOKEN_FIELDS = new HashSet( Arrays.asList( "eventid", "facility", "logontype", "jobnumber", "msgid", "sessionid", "entryid", "userid", "port", "docid", "changetype" ) );

    private static final Logger LOGGER = Logger.getLogger( NewFacetingImpl.class.getName() );

    /**
     * Created per instance in the constructor and only shut down through shutdownTask.
     */
    private ExecutorService subReaderBasedTaskExecutor = null;

    /**
     * Chosen by init; decides which doFacting overload each segment task calls and is passed to
     * every MEFacetResult.
     */
    private FacetingType facetMethod = FacetingType.SINGLE_FIELD_FACETING;

    /**
     * Set by the shutdown hook and checked by doSearch before each segment, so no further tasks
     * are submitted once the JVM is exiting.
     */
    private boolean onShuttingDown = false;

    /**
     * Runtime.addShutdownHook throws IllegalStateException once the JVM is already shutting down;
     * in that case the flag is set directly, so doSearch submits nothing.
     */
    private void addShutdownHook()
    {
        try
        {
            Runtime.getRuntime().addShutdownHook( new Thread( new Runnable()
            {
                @Override
                public void run()
                {
                    // The flag is raised before the pool is shut down, so a doSearch loop still
                    // running stops submitting rather than handing tasks to a pool that rejects
                    // them.
                    onShuttingDown = true;
                    shutdownTask();
                }
            } ) );
        }
        catch ( IllegalStateException ex )
        {
            LOGGER.log( Level.FINER, "Caught an Illegal State exception, ignoring it" );
            onShuttingDown = true;
        }
    }

    /**
     * Facets one segment: it runs the chosen FacetingType against the segment's hit bits and then
     * merges the segment result into the shared finalResultObj from a pool thread.
     */
    private class SubReaderFacetTask implements Runnable
    {

        private IndexReader subreader = null;

        private FixedBitSet searchTermBits = null;

        private MEFacetResult subReaderResultObj = null;

        private SubReaderFacetTask( IndexReader subreader, FixedBitSet searchTermBits, MEFacetResult subReaderResultObj )
        {
            this.subreader = subreader;
            this.searchTermBits = searchTermBits;
            this.subReaderResultObj = subReaderResultObj;
        }

        @Override
        public void run()
        {
            LOGGER.log( Level.FINER, "facetField..{0} ", Arrays.asList( facetFields ) );
            LOGGER.log( Level.FINER, " timeQueryArr.. {0} ", timeQueryArr );
            // Multi-field faceting receives every requested field name; all other modes receive
            // only the single resolved facetField.
            if ( facetMethod == FacetingType.MULTIPLE_FIELD_FACETING )
            {
                facetMethod.doFacting( subreader, searchTermBits, timeQueryArr, subReaderResultObj, facetFields );
            }
            else
            {
                facetMethod.doFacting( subreader, searchTermBits, timeQueryArr, subReaderResultObj, facetField );
            }
            // The per-segment result is closed before it is merged, and the merge target is the
            // one object shared by all concurrently running tasks.
            subReaderResultObj.closeWriter();
            finalResultObj.mergeSubReaderFacetResult( subReaderResultObj );
        }

    }

    /**
     * init must run before finalResultObj is built, because facetMethod and facetField come from
     * it. For non-single modes, the list from getStoredTimeDetails is read by position: the Query
     * array at index 0, the time pattern at 1, the time field name at 2 and the display pattern at
     * 3.
     */
    public NewFacetingImpl( String searchQueryStr, long startDate, long endDate, String... facetFieldNames )
    {
        this.subReaderBasedTaskExecutor = Executors.newFixedThreadPool( MAX_FACET_THREADS );
        this.searchQueryStr = searchQueryStr;
        // Both bounds are inclusive in a LongPoint range, and the integer division truncates each
        // toward zero.
        this.timeRangeQuery = LongPoint.newRangeQuery( "timestamp", ( startDate / 1000 ), ( endDate / 1000 ) );
        init( facetFieldNames );
        finalResultObj = new MEFacetResult( facetMethod, facetField, System.currentTimeMillis() );
        if ( facetMethod != FacetingType.SINGLE_FIELD_FACETING )
        {
            List timeDetails = tqManager.getStoredTimeDetails( startDate, endDate );
            this.timeQueryArr = ( Query[] ) timeDetails.get( 0 );
            finalResultObj.setTimePattern( ( String ) timeDetails.get( 1 ) );

            finalResultObj.setTimeFieldName( ( String ) timeDetails.get( 2 ) );

            finalResultObj.setTimePatternForDisplay( ( String ) timeDetails.get( 3 ) );

            for ( Query val : timeQueryArr )
            {
                LOGGER.log( Level.FINER, "timeQueryArr vals = {0}", val.toString() );
            }

        }
        // Each instance registers its own hook, so every constructed object adds one more thread
        // to the JVM's shutdown hooks.
        addShutdownHook();
    }

    /**
     * Resolves the mode from the order of names; the local facetField keeps only the last non-TIME
     * name seen before the first "TIME". Examples: ["host","TIME"] gives stacked time faceting on
     * host; ["TIME"] gives time faceting with facetField left as "TIME"; ["host","user"] gives
     * multi-field faceting with facetField "user"; ["host"] gives single-field faceting;
     * ["a","b","TIME"] stays time faceting, because no branch below matches three names with TIME.
     */
    private void init( String... facetFieldNames )
    {
        tqManager = FacetTimeQueryManager.getInstance();

        this.facetFields = ( facetFieldNames == null ) ? new String[ 0 ] : facetFieldNames;

        // This local shadows the field of the same name and is only copied into the field by the
        // branches below.
        String facetField = null;
        for ( String facetFldname : facetFields )
        {
            if ( "TIME".equals( facetFldname ) )
            {
                facetMethod = FacetingType.TIME_FACETING;
                // The loop stops at the first "TIME", so names after it are never assigned to the
                // local.
                break;
            }
            else
            {
                facetField = facetFldname;
            }
        }

        // Only exactly two names with TIME become stacked faceting; the field name is whatever
        // preceded TIME.
        if ( facetFields.length == 2 && facetMethod == FacetingType.TIME_FACETING )
        {
            facetMethod = FacetingType.STACKED_TIME_FACETING; // time + one facet field
            this.facetField = facetField;
        }
        else if ( facetMethod != FacetingType.TIME_FACETING && facetFields.length >= 2 ) // no Time field
        {
            facetMethod = FacetingType.MULTIPLE_FIELD_FACETING;
            this.facetField = facetField;
        }
        else if ( facetMethod != FacetingType.TIME_FACETING )
        {
            facetMethod = FacetingType.SINGLE_FIELD_FACETING;
            this.facetField = facetField;
        }

    }

    /**
     * Delegates to finalResultObj, so it has effect only on the object built by the constructor; a
     * later doNewSearch replaces that object.
     */
    public void setCompleteGraph( boolean graphInfo )
    {
        finalResultObj.setCompleteGraph( graphInfo );
    }

    /**
     * Every clause is MUST, so documents must fall in the time range and match the parsed search.
     * If parsing throws, the error is logged and only the time clause remains, so faceting then
     * covers every document in the range.
     */
    private Query getSearchQueryFilterObj( boolean isNDVFieldAvail )
    {

        BooleanQuery.Builder bquery = new BooleanQuery.Builder();
        bquery.add( timeRangeQuery, BooleanClause.Occur.MUST );

        if ( searchQueryStr != null )
        {
            Query searchQuery = null;
            try
            {
                // isNDVFieldAvail tells the parser whether the segment carries TIME_SORT numeric
                // doc values.
                searchQuery = LogSearchAPI.formSearchQueryForFacetSearch( searchQueryStr, isNDVFieldAvail );
                bquery.add( searchQuery, BooleanClause.Occur.MUST );

            }
            catch ( Exception ee )
            {
                LOGGER.log( Level.SEVERE, "searchquery error ", ee );
            }

        }

        BooleanQuery searchQueryFilter = bquery.build();

        LOGGER.log( Level.FINER, "QUERY STRING : {0}", searchQueryFilter.toString() );

        return searchQueryFilter;
    }

    /*
     Performs a Search on the IndexReader and use the Search results to find Facets
     */
    public void doSearch( IndexReader reader )
    {

        try
        {
            // Each leaf is one index segment; doc ids from its scorer are segment-local, starting
            // at 0, which matches the FixedBitSet sized by that segment's maxDoc.
            List<LeafReaderContext> readerContextList = reader.leaves();

            LOGGER.log( Level.FINER, "readerContextList...{0}", reader.leaves() );
            Iterator<LeafReaderContext> leavesIterator = readerContextList.iterator();

            List<Future> futureTaskList = new ArrayList( readerContextList.size() );

            // Sequence number given to each per-segment result, starting at 1 and advanced only
            // for segments that actually get a task.
            int loopCount = 1;

            Query searchQueryFilter = null;
            while ( leavesIterator.hasNext() )
            {
                // On shutdown, the pending futures are dropped, so the wait loop below returns at
                // once instead of waiting on tasks the pool may never finish.
                if ( onShuttingDown )
                {
                    futureTaskList.clear();
                    break;
                }
                LeafReaderContext arc = leavesIterator.next();

                LOGGER.log( Level.FINER, "leaves..{0}", arc );
                final LeafReader subreader = arc.reader();
                Integer maxDoc = arc.reader().maxDoc();

                // The filter is built once, from whichever segment is visited first, and TIME_SORT
                // availability is judged from that segment alone for all the others.
                if ( searchQueryFilter == null )
                {
                    boolean isNDVFieldAvail = subreader.getNumericDocValues( "TIME_SORT" ) != null;
                    searchQueryFilter = getSearchQueryFilterObj( isNDVFieldAvail );
                }

                LOGGER.log( Level.FINER, "arc.reader maxdoc is {0}", maxDoc );
                Bits acceptDocs = new Bits.MatchAllBits( maxDoc );
                DocIdSetIterator docIdSetIterator = null;

                // The searcher wraps the whole reader, but the scorer is requested per leaf
                // context, so each iterator yields only that segment's doc ids.
                IndexSearcher searcher = new IndexSearcher( reader );

                Weight weight = searcher.createWeight( searchQueryFilter, org.apache.lucene.search.ScoreMode.COMPLETE_NO_SCORES, 1.0f );
                Scorer scorer = weight.scorer( arc );
                // A null scorer means the segment has no matching documents, and the segment is
                // skipped without a task.
                if ( scorer != null )
                {
                    docIdSetIterator = scorer.iterator();
                }

                FixedBitSet searchTermBits = null;
                if ( docIdSetIterator == null )
                {
                    continue;
                }
                searchTermBits = new FixedBitSet( maxDoc );
                // OR-ing the iterator into an empty set of maxDoc bits materialises every matching
                // segment-local doc id.
                searchTermBits.or( docIdSetIterator );
                if ( searchTermBits.cardinality() == 0 )
                {
                    continue;
                }

                // Each task gets its own result object carrying the main result's creation time,
                // so tasks never write to the same sub-result.
                final MEFacetResult subReaderResultObj = new MEFacetResult( facetMethod, facetField, finalResultObj.getMainResultCreationTime(), loopCount++ );
                futureTaskList.add( subReaderBasedTaskExecutor.submit( new SubReaderFacetTask( subreader, searchTermBits, subReaderResultObj ) ) );

            }
            LOGGER.log( Level.FINER, "futuretask list..{0}", futureTaskList.toString() );
            // Busy-polls until every future reports done. A task that throws also counts as done,
            // and because get is never called, its exception is not seen here.
            while ( !futureTaskList.isEmpty() )
            {
                Iterator<Future> itr = futureTaskList.iterator();
                while ( itr.hasNext() )
                {
                    Future f = itr.next();
                    if ( f.isDone() || f.isCancelled() )
                    {
                        itr.remove();
                    }
                }
            }
        }
        catch ( Exception e )
        {
            LOGGER.log( Level.SEVERE, "Error in doSearch ", e );
        }
    }

    /**
     * Extracts only the first field:("value") pair from the query string into a one-value
     * drill-down on that dimension. If nothing matches, the DrillDownQuery is returned with no
     * dimension added.
     */
    private DrillDownQuery getFacetQueryObj( String queryString )
    {
        DrillDownQuery drillDownQuery = null;
        try
        {
            FacetsConfig facetsConfig = new FacetsConfig();
            drillDownQuery = new DrillDownQuery( facetsConfig );
            // Create a regular expression pattern to match the structure
            String regex = "(\\w+):\\(\"([^\"]*)\"\\)";

            Pattern pattern = Pattern.compile( regex );
            Matcher matcher = pattern.matcher( queryString );

            // Example: the string host:("web01") gives key "host" and value "web01"; host:(web01),
            // without quotes, does not match.
            if ( matcher.find() )
            {
                String key = matcher.group( 1 );
                String value = matcher.group( 2 );
                drillDownQuery.add( key, new String[]
                {
                    value
                } );

            }
        }
        catch ( Exception e )
        {
            LOGGER.log( Level.SEVERE, "Error occured in Facet searchQuery formation" );
        }
        return drillDownQuery;
    }

    /**
     * Sums, per facet label, the COUNT numeric doc value of every document matching the drill-down
     * query, reading the labels from the "$facets" sorted-set doc values. finalResultObj is
     * replaced only when the whole computation finishes without an exception.
     */
    public void doNewSearch( IndexReader reader, String queryString, String[] fields )
    {
        MEFacetResult resultObj = new MEFacetResult( facetMethod, facetField, System.currentTimeMillis() );
        long before = System.currentTimeMillis();
        try
        {
            DrillDownQuery drillDownQuery = getFacetQueryObj( queryString );
            IndexSearcher searcher = new IndexSearcher( reader );
            // The query is rewritten first because IndexSearcher.createWeight works on the
            // rewritten form.
            Query query = searcher.rewrite( drillDownQuery );
            Weight weight = searcher.createWeight( query, org.apache.lucene.search.ScoreMode.COMPLETE_NO_SCORES, 1.0f );

            Map<String, Long> totals = new HashMap<>();
            for ( var leafCtx : reader.leaves() )
            {
                var leaf = leafCtx.reader();
                var scorer = weight.scorer( leafCtx );
                if ( scorer == null )
                    continue;
                var it = scorer.iterator();
                var facets = leaf.getSortedSetDocValues( "$facets" );
                var counts = leaf.getNumericDocValues( "COUNT" );
                // Segments missing either doc-values field contribute nothing.
                if ( facets == null || counts == null )
                    continue;
                int docId;
                while ( ( docId = it.nextDoc() ) != DocIdSetIterator.NO_MORE_DOCS )
                {
                    // Both doc-values iterators only move forward, and the doc ids arrive in
                    // increasing order, so advanceExact is valid here; documents lacking either
                    // value are skipped.
                    if ( !counts.advanceExact( docId ) )
                        continue;
                    if ( !facets.advanceExact( docId ) )
                        continue;
                    long countVal = counts.longValue();
                    // A document with several facet ordinals adds its COUNT to each of their
                    // labels, so one document can raise several totals.
                    for ( long ord; ( ord = facets.nextOrd() ) != SortedSetDocValues.NO_MORE_ORDS; )
                    {
                        BytesRef term = facets.lookupOrd( ord );
                        String label = term.utf8ToString();
                        // Example: two matching docs with COUNT 3 and 4 on the same label give a
                        // total of 7.
                        totals.merge( label, countVal, Long::sum );
                    }
                }
            }
            totals.forEach( ( key, sum ) ->
            {
                String[] ori = key.split( "\u001F", 2 );
                // intValue keeps only the low 32 bits, so a sum above Integer.MAX_VALUE wraps.
                resultObj.add( ori[ 0 ], ori[ 1 ], sum.intValue() );
            } );
            finalResultObj = resultObj;
        }
        catch ( Exception e )
        {
            LOGGER.log( Level.SEVERE, "Error occured in searching Facet", e );
        }
        LOGGER.log( Level.INFO, "time taken for doNewSearch ::: {0}", System.currentTimeMillis() - before );

    }

    /**
     * Counts, for each time bucket, how many hit documents fall in that bucket, and records the
     * bucket's term text as the label; the search total is the number of hit documents.
     */
    public static void doTimeFaceting( IndexReader reader, FixedBitSet searchTermBits, Query[] timeQueryArr, MEFacetResult resultObj )
    {
        try
        {
            long startTime = System.currentTimeMillis();

            Integer maxDoc = reader.maxDoc();
            BooleanQuery.Builder builder = new BooleanQuery.Builder();
            for ( Query tQuery : timeQueryArr )
            {
                // With no hit bits, every bucket is skipped and the total is set to 0 below.
                if ( searchTermBits == null )
                {
                    continue;
                }
                builder = new BooleanQuery.Builder();
                builder.add( tQuery, BooleanClause.Occur.FILTER );
                Query timeQueryFilter = builder.build();
                IndexSearcher searcher = new IndexSearcher( reader );
                // This cast succeeds only when reader is a LeafReader; its leaves() then holds
                // that one context, so the loop below yields that segment's iterator.
                LeafReaderContext arc = ( LeafReaderContext ) reader.getContext();

                Bits acceptDocs = new Bits.MatchAllBits( maxDoc );
                DocIdSetIterator timeQueryIterator = null;

                Weight weight = searcher.createWeight( timeQueryFilter, org.apache.lucene.search.ScoreMode.COMPLETE_NO_SCORES, 1.0f );
                for ( LeafReaderContext context : reader.leaves() )
                {

                    Scorer scorer = weight.scorer( context );
                    if ( scorer != null )
                    {
                        timeQueryIterator = scorer.iterator();
                    }
                }

                if ( timeQueryIterator != null )
                {
                    FixedBitSet timerBits = new FixedBitSet( maxDoc );
                    timerBits.or( timeQueryIterator );
                    // Intersecting with the hit bits leaves the hits inside this bucket, which is
                    // the count reported for it.
                    timerBits.and( searchTermBits );
                    LOGGER.log( Level.FINER, "TIME QUERY : {0} & timerBitSet.cardinality Val : {1} ", new Object[]
                    {
                        tQuery.toString(), timerBits.cardinality()
                    } );
                    // The label is the TermQuery's term text; a bucket query of any other type
                    // throws ClassCastException, and the outer catch then abandons the remaining
                    // buckets.
                    resultObj.add( ( ( TermQuery ) tQuery ).getTerm().text(), timerBits.cardinality() );

                }
            }

            if ( searchTermBits != null )
            {
                LOGGER.log( Level.FINER, "In doTimeFaceting, searchTermBits.cardinality = {0}", new Object[]
                {
                    searchTermBits.cardinality()
                } );
                resultObj.setSearchTotal( searchTermBits.cardinality() );
            }
            else
            {
                resultObj.setSearchTotal( 0L );
            }
            LOGGER.log( Level.FINER, "Time Taken for doTimeFaceting :: {0}", System.currentTimeMillis() - startTime );
        }
        catch ( Exception e )
        {
            LOGGER.log( Level.SEVERE, "Error in doTimeFaceting ", e );
        }

    }

    /**
     * For each time bucket, narrows the hit bits to that bucket and facets the requested field
     * inside it through doAdvTermFaceting, with the bucket's term text as the stacked key. The
     * result therefore holds counts per bucket and field value.
     */
    public static void doStackedTimeFaceting( IndexReader reader, FixedBitSet searchTermBits, Query[] timeQueryArr, MEFacetResult resultObj, String... facetField )
    {
        try
        {
            LeafReaderContext arc = ( LeafReaderContext ) reader.getContext();
            Bits acceptDocs = new Bits.MatchAllBits( arc.docBase );
            for ( Query timeQuery : timeQueryArr )
            {
                BooleanQuery.Builder builder = new BooleanQuery.Builder();
                builder.add( timeQuery, BooleanClause.Occur.FILTER );
                Query timeFilter = builder.build();
                IndexSearcher searcher = new IndexSearcher( reader );
                DocIdSetIterator disIterator = null;
                Weight weight = searcher.createWeight( timeFilter, org.apache.lucene.search.ScoreMode.COMPLETE_NO_SCORES, 1.0f );
                for ( LeafReaderContext context : reader.leaves() )
                {
                    Scorer scorer = weight.scorer( context );
                    if ( scorer != null )
                    {
                        disIterator = scorer.iterator();
                    }
                }

                // When no scorer exists, timerBits stays empty, the intersection is empty, and
                // doAdvTermFaceting takes its stored-field path over no documents, adding nothing.
                FixedBitSet timerBits = new FixedBitSet( reader.maxDoc() );
                if ( disIterator != null )
                {
                    timerBits.or( disIterator );
                }
                timerBits.and( searchTermBits );
                String facetTimeVal = ( ( TermQuery ) timeQuery ).getTerm().text();
                LOGGER.log( Level.FINER, "facetTimeVal.. {0} ", facetTimeVal );
                doAdvTermFaceting( reader, timerBits, facetTimeVal, resultObj, facetField );
            }
        }
        catch ( Exception e )
        {
            LOGGER.log( Level.SEVERE, "Error in doStackedTimeFaceting ", e );
        }

    }

    private void doStackedFieldsFaceting( LeafReader reader, FixedBitSet searchTermBits )
    {

    }

    /**
     * Chooses a counting strategy per requested field from the number of hit documents. When two
     * or more names are given, each field's own name becomes the stacked key; otherwise the
     * caller's key, such as a time bucket label, is used.
     */
    public static void doAdvTermFaceting( IndexReader reader, FixedBitSet termBits, String stackedField1Value, MEFacetResult resultObj, String... facetFieldName )
    {
        for ( String reqField : facetFieldName )
        {
            if ( facetFieldName.length >= 2 )
            {
                stackedField1Value = reqField;
            }
            // When the hits cover all but at most one of the live documents, term statistics for
            // the whole index are used and the hit bits are ignored. Example: with numDocs 500,
            // 499 hits take this path. The second part of the returned "terms#docFreqSum" string
            // becomes the search total.
            if ( ( termBits.cardinality() >= ( reader.numDocs() - 1 ) ) )
            {
                String[] tots = findAdvFacetingTermsInIndex( reader, reqField, stackedField1Value, true, resultObj ).split( "#" );

                resultObj.setSearchTotal( Integer.parseInt( tots[ 1 ] ) );
            }
            else if ( termBits.cardinality() <= 1000 )
            {
                int totalTermFreq = 0;
                int docNo = 0;

                boolean handleSeverity = "severity".equalsIgnoreCase( reqField );
                final HashSet reqFields = new HashSet( Arrays.asList( facetFieldName ) );
                LOGGER.log( Level.FINER, "reqFields.... {0} ", reqFields );

                // FixedBitSet.nextSetBit reports exhaustion with DocIdSetIterator.NO_MORE_DOCS
                // rather than -1, so the maxDoc check below is what ends this loop.
                while ( ( docNo = termBits.nextSetBit( docNo ) ) != -1 )
                {
                    try
                    {
                        if ( docNo > reader.maxDoc() )
                        {
                            break;
                        }
                        // Loads only the stored fields named in facetFieldName for this document.
                        Document doc = reader.document( docNo, reqFields );

                        String val = doc.get( reqField );

                        // A missing value or "-" means the document has no value; it is skipped
                        // and not counted in the total.
                        if ( val == null || "-".equals( val ) )
                        {
                            docNo++;
                            continue;
                        }
                        // Lower-casing and trimming make "Error " and "error" count as the same
                        // value.
                        val = val.toLowerCase().trim();
                        totalTermFreq++;

                        if ( handleSeverity )
                        {
                            try
                            {
                                // Numeric severities map to Windows names when the value is 4 or
                                // less and the HOSTTYPE stored value is "windows", and to syslog
                                // names otherwise; a non-numeric value keeps its text.
                                int sevInt = Integer.parseInt( val );
                                LOGGER.log( Level.FINER, "doAdvTermFaceting... sevInt = {0}", sevInt );
                                if ( sevInt <= 4 && "windows".equalsIgnoreCase( doc.get( "HOSTTYPE" ) ) )
                                {
                                    val = SearchData.getWinSeverityStr( sevInt );
                                }
                                else
                                {
                                    val = SearchData.getSysSeverityStr( sevInt );
                                }
                            }
                            catch ( NumberFormatException nex )
                            {
                                LOGGER.log( Level.FINER, "NumberFormatException for Severity value -> {0} & Exception -> {1}", new Object[]
                                {
                                    val, nex.getMessage()
                                } );
                            }
                            catch ( Exception ee )
                            {
                                LOGGER.log( Level.SEVERE, "inside handleSeverity ", ee );
                            }
                        }
                        LOGGER.log( Level.FINER, "stackedField1Value...{0} ", stackedField1Value );
                        LOGGER.log( Level.FINER, "..val..{0} ", val );
                        // Each document adds 1 under the pair of stacked key and value.
                        resultObj.add( stackedField1Value, val, 1 );

                        docNo++;

                    }
                    catch ( CorruptIndexException ee )
                    {
                        LOGGER.log( Level.SEVERE, "CorruptIndexException ", ee );

                        break;
                    }
                    catch ( Exception e )
                    {
                        LOGGER.log( Level.SEVERE, "Exception in AdvTermFaceting", e );
                        docNo++;
                    }
                }
                // The total is set only when at least one value was counted, so a result with no
                // values keeps any earlier total.
                if ( totalTermFreq > 0 )
                {
                    resultObj.setSearchTotal( totalTermFreq );
                    LOGGER.log( Level.FINER, "totalTermFreq {0}", totalTermFreq );
                }
            }
            else
            {
                // Larger hit sets are counted from the postings against the hit bits.
                findAdvFacetingTermsByBitSet( reader, termBits, reqField, stackedField1Value, resultObj );

            }
        }
    }

    /**
     * Per segment, counts how many hit documents carry each term of the field and adds the counts
     * to resultObj, splitting severity into Windows and syslog labels. If any leaf lacks the
     * field, the method returns at once.
     */
    private static void findAdvFacetingTermsByBitSet( IndexReader reader, FixedBitSet searchTermBits, String facetFieldName, String stackedField1Value, MEFacetResult resultObj )
    {
        TermsEnum te = null;
        PostingsEnum td = null;
        int searchTotal = 0;
        try
        {
            for ( LeafReaderContext context : reader.leaves() )
            {
                LeafReader leafReader = context.reader();
                Terms allTerms = leafReader.terms( facetFieldName );
                if ( allTerms == null )
                {
                    return;
                }

                // The reader is cast to LeafReader, and the presence of TIME_SORT numeric doc
                // values marks the field as single-token; otherwise it is treated as multi-token.
                FieldTokenType tokenType = ( ( LeafReader ) reader ).getNumericDocValues( "TIME_SORT" ) != null ? FieldTokenType.SINGLE_TOKEN : FieldTokenType.MULTI_TOKEN;
                LOGGER.log( Level.FINER, "FieldTokenType :: {0}", tokenType );

                TreeMultimapAlter<Integer, Integer> mainMultimap = null;
                boolean handleSeverity = "severity".equalsIgnoreCase( facetFieldName );

                FixedBitSet windowsHostBitSet = null;

                int numDocs = reader.numDocs();
                // For severity, a bit set of documents whose HOSTTYPE term is "windows" is built,
                // so severities 0 to 4 can be split between Windows and syslog names.
                if ( handleSeverity )
                {
                    try
                    {
                        BooleanQuery.Builder builder = new BooleanQuery.Builder();
                        builder.add( new TermQuery( new Term( "HOSTTYPE", "windows" ) ), BooleanClause.Occur.MUST );

                        Query qwFilter = builder.build();
                        IndexSearcher searcher = new IndexSearcher( reader );

                        Bits acceptDocs = new Bits.MatchAllBits( numDocs );
                        DocIdSetIterator disItr = null;

                        Weight weight = searcher.createWeight( qwFilter, org.apache.lucene.search.ScoreMode.COMPLETE_NO_SCORES, 1.0f );
                        for ( LeafReaderContext ctxt : reader.leaves() )
                        {
                            Scorer scorer = weight.scorer( ctxt );
                            if ( scorer != null )
                            {
                                disItr = scorer.iterator();
                            }
                        }

                        if ( disItr != null )
                        {
                            windowsHostBitSet = new FixedBitSet( numDocs );
                            windowsHostBitSet.or( disItr );
                        }
                    }
                    catch ( Exception e )
                    {
                        LOGGER.log( Level.SEVERE, "Exception in findAdvTermFaceting", e );
                    }
                }
                else
                {
                    // Multi-token reconstruction is prepared only for multi-token indexes and for
                    // fields not listed in SINGLE_TOKEN_FIELDS.
                    if ( tokenType == FieldTokenType.MULTI_TOKEN && ( !SINGLE_TOKEN_FIELDS.contains( facetFieldName.toLowerCase() ) ) )
                    {
                        mainMultimap = tokenType.getNewMultiMap();
                    }
                }

                te = allTerms.iterator();
                long totalUniqueFacetValues = allTerms.size();

                // When the field reports a positive term count, every term is walked by
                // findFacetsByUniqueTermBitSet on a clone, leaving the caller's hit bits
                // untouched, and the method returns. The code after this runs only when Terms.size
                // reports zero or -1, Lucene's value for an unknown count.
                if ( totalUniqueFacetValues > 0 )
                {
                    searchTotal = searchTotal + findFacetsByUniqueTermBitSet( reader, te, searchTermBits.clone(), windowsHostBitSet, facetFieldName, stackedField1Value, resultObj, tokenType, mainMultimap );
                    resultObj.setSearchTotal( searchTotal );
                    return;
                }

                // Evaluates to 10000 for any numDocs, since the second argument is always 0.
                final int docFreqLimit = Math.max( 10000, numDocs * 0 );
                long searchTermCount = searchTermBits.cardinality();

                int threeQuarterDocs = ( numDocs * 3 ) / 4;
                if ( ( searchTermCount >= threeQuarterDocs ) && ( totalUniqueFacetValues > docFreqLimit ) )
                {
                    searchTotal = searchTotal + findFacetsByMixedIterator( reader, te, searchTermBits, windowsHostBitSet, facetFieldName, stackedField1Value, resultObj, tokenType, mainMultimap );
                    resultObj.setSearchTotal( searchTotal );
                    LOGGER.log( Level.FINER, "findFacetsByMixedIterator" );
                    return;
                }

                int termCount;
                BytesRef currTerm = null;
                int sevInt;
                int termId = 0;
                // The walk stops early once no hits remain; for single-token fields, each counted
                // document is cleared from searchTermBits, so later terms see fewer hits.
                while ( ( ( currTerm = te.next() ) != null ) && ( searchTermCount > 0 ) )
                {

                    termCount = 0;
                    int windowsSeverityCount = 0;
                    sevInt = -1;
                    try
                    {
                        if ( handleSeverity )
                        {
                            sevInt = Integer.parseInt( currTerm.utf8ToString() );
                            LOGGER.log( Level.FINER, "findAdvFacetingTermsByBitSet... sevInt = {0}", sevInt );
                        }
                    }
                    catch ( NumberFormatException nex )
                    {
                        LOGGER.log( Level.FINER, "NumberFormatException for Severity value -> {0} & Exception -> {1}", new Object[]
                        {
                            currTerm.utf8ToString(), nex.getMessage()
                        } );
                    }
                    catch ( Exception e )
                    {
                        LOGGER.log( Level.SEVERE, "Exception in findAdvTermFaceting handleSeverity", e );
                    }
                    td = te.postings( null, 0 );
                    termId++;
                    if ( searchTermCount < Math.min( docFreqLimit, te.docFreq() ) || te.docFreq() < Math.min( docFreqLimit, searchTermCount ) )
                    {
                        FixedBitSet facetBits = new FixedBitSet( numDocs );
                        facetBits.and( searchTermBits );
                        termCount = termCount + facetBits.cardinality();

                        if ( handleSeverity && windowsHostBitSet != null && sevInt <= 4 )
                        {
                            facetBits.and( windowsHostBitSet );
                            windowsSeverityCount = windowsSeverityCount + facetBits.cardinality();
                        }
                        else
                        {
                            if ( mainMultimap != null )
                            {
                                int prevSetBit = 0;
                                while ( ( prevSetBit = facetBits.nextSetBit( prevSetBit ) ) > -1 )
                                {
                                    tokenType.putDocIdVsTermId( mainMultimap, prevSetBit, termId );
                                }
                            }
                        }

                        if ( tokenType == FieldTokenType.SINGLE_TOKEN )
                        {
                            searchTermBits.andNot( facetBits );
                        }
                    }
                    else if ( ( searchTermCount > docFreqLimit ) && ( te.docFreq() < ( searchTermCount / 2 ) ) )
                    {
                        int matchedDocId = 0;

                        while ( ( matchedDocId = td.nextDoc() ) != DocIdSetIterator.NO_MORE_DOCS )
                        {
                            if ( matchedDocId > -1 )
                            {
                                if ( searchTermBits.get( matchedDocId ) )
                                {
                                    termCount++;
                                    if ( tokenType == FieldTokenType.SINGLE_TOKEN )
                                    {
                                        searchTermBits.clear( matchedDocId );
                                    } //handle windows severity

                                    // nextSetBit returning the same id means this document is a
                                    // Windows host, so it is counted as a Windows severity rather
                                    // than recorded for multi-token handling.
                                    if ( handleSeverity && windowsHostBitSet != null && sevInt <= 4 && ( matchedDocId == windowsHostBitSet.nextSetBit( matchedDocId ) ) )
                                    {
                                        windowsSeverityCount++;
                                    }
                                    else
                                    {
                                        tokenType.putDocIdVsTermId( mainMultimap, matchedDocId, termId );
                                    }
                                }
                            }
                        }
                    }
                    else
                    {
                        FixedBitSet facetTermBitSetDISI = new FixedBitSet( numDocs );
                        facetTermBitSetDISI.and( searchTermBits );
                        termCount = termCount + facetTermBitSetDISI.cardinality();

                        if ( handleSeverity && windowsHostBitSet != null && sevInt <= 4 )
                        {
                            facetTermBitSetDISI.and( windowsHostBitSet );
                            windowsSeverityCount = windowsSeverityCount + facetTermBitSetDISI.cardinality();
                        }
                        else
                        {
                            int prevSetBit = 0;
                            while ( ( prevSetBit = facetTermBitSetDISI.nextSetBit( prevSetBit ) ) > -1 )
                            {
                                tokenType.putDocIdVsTermId( mainMultimap, prevSetBit, termId );
                            }
                        }

                        if ( tokenType == FieldTokenType.SINGLE_TOKEN )
                        {
                            searchTermBits.andNot( facetTermBitSetDISI );
                        }
                    }

                    // The remaining hit count is refreshed after each term, which drives the
                    // loop's stopping test.
                    searchTermCount = searchTermBits.cardinality();

                    if ( termCount > 0 )
                    {
                        searchTotal = searchTotal + termCount;
                        // The Windows share goes under the Windows severity name and the rest
                        // under the syslog name. Example: a termCount of 10 with 3 Windows docs
                        // adds 3 and 7.
                        if ( handleSeverity )
                        {
                            int sysSevCount = termCount - windowsSeverityCount;

                            resultObj.add( stackedField1Value, SearchData.getWinSeverityStr( sevInt ), windowsSeverityCount );
                            resultObj.add( stackedField1Value, SearchData.getSysSeverityStr( sevInt ), sysSevCount );
                        }
                        else
                        {
                            resultObj.add( stackedField1Value, currTerm.utf8ToString(), termCount );
                        }
                    }
                }
                resultObj.setSearchTotal( searchTotal );
                // After all terms are counted, documents that matched several terms are reconciled
                // into their full stored values.
                if ( mainMultimap != null )
                {
                    tokenType.handleMultiTokenValues( reader, stackedField1Value, facetFieldName, mainMultimap, resultObj );
                }

            }

            return;
        }
        catch ( Exception e )
        {
            LOGGER.log( Level.SEVERE, "Exception in findAdvTermFaceting", e );
            return;
        }
    }

    /**
     * Returns the number of hit documents it attributes to facet values; it reads a per-document
     * ordinal from the sorted doc values of the result object's facet field and seeks that value
     * in te. It is only called from findAdvFacetingTermsByBitSet under its three-quarter test.
     */
    private static int findFacetsByMixedIterator( IndexReader reader, TermsEnum te, FixedBitSet clonedSearchTermBits, FixedBitSet windowsHostBitSet, String facetFieldName, String stackedField1Value, MEFacetResult resultObj, FieldTokenType tokenType, TreeMultimapAlter<Integer, Integer> mainMultimap )
    {

        int searchCount = 0;
        int termCount;
        int sevInt = -1;
        SortedDocValues facetDV = null;
        BytesRef facetVal = null;
        PostingsEnum docsEnum = null;
        int termId = 0;

        try
        {
            // DocValues.getSorted needs a LeafReader, so the cast fails for a composite reader and
            // the ClassCastException goes to the caller's handler.
            facetDV = DocValues.getSorted( ( LeafReader ) reader, resultObj.getFacetFieldName() );

            // Severity splitting is also switched on when a Windows host bit set is supplied, even
            // if the field name differs.
            boolean handleSeverity = ( windowsHostBitSet != null || "severity".equals( facetFieldName.toLowerCase() ) );

            while ( clonedSearchTermBits.cardinality() > 0 )
            {
                int searchTermDoc = clonedSearchTermBits.nextSetBit( 0 );
                facetDV.advance( searchTermDoc );
                int ord = facetDV.ordValue();
                facetDV.lookupOrd( ord );
                if ( facetVal == null )
                {
                    LOGGER.log( Level.WARNING, "NULL value got from facet field BinaryDocValues" );
                    continue;
                }
                boolean termStatus = te.seekExact( facetVal );
                if ( !termStatus )
                {
                    continue;
                }

                termId++;
                docsEnum = te.postings( null, 0 );
                FixedBitSet facetTermBitSetDISI = new FixedBitSet( reader.numDocs() );
                facetTermBitSetDISI.and( clonedSearchTermBits );
                termCount = facetTermBitSetDISI.cardinality();
                searchCount = searchCount + termCount;

                if ( handleSeverity )
                {
                    sevInt = Integer.parseInt( facetVal.utf8ToString() );

                    int windowsSeverityCount = 0;
                    // The syslog count starts at the full term count and loses the Windows share
                    // only for severities 0 to 4 when Windows hosts exist.
                    int sysSevCount = termCount;
                    if ( windowsHostBitSet != null && sevInt <= 4 )
                    {
                        facetTermBitSetDISI.and( windowsHostBitSet );
                        windowsSeverityCount = windowsSeverityCount + facetTermBitSetDISI.cardinality();
                        sysSevCount = sysSevCount - windowsSeverityCount;
                    }

                    resultObj.add( stackedField1Value, SearchData.getWinSeverityStr( sevInt ), windowsSeverityCount );
                    resultObj.add( stackedField1Value, SearchData.getSysSeverityStr( sevInt ), sysSevCount );
                }
                else
                {
                    resultObj.add( stackedField1Value, facetVal.utf8ToString(), termCount );
                    int prevSetBit = 0;
                    while ( ( prevSetBit = facetTermBitSetDISI.nextSetBit( prevSetBit ) ) > -1 )
                    {
                        tokenType.putDocIdVsTermId( mainMultimap, prevSetBit, termId );
                        prevSetBit++;
                    }
                }
                if ( tokenType == FieldTokenType.SINGLE_TOKEN )
                {
                    clonedSearchTermBits.andNot( facetTermBitSetDISI );
                }
            }
        }
        catch ( IOException ex )
        {
            Logger.getLogger( NewFacetingImpl.class.getName() ).log( Level.SEVERE, null, ex );
        }

        return searchCount;
    }

    /**
     * Walks every term of the field in order. For each term, it intersects the term's postings
     * with the cloned hit bits, adds the count under the term text or its severity names, and
     * returns the sum of all counts. Example: postings {1,4,7} against hits {4,7,9} count 2.
     */
    private static int findFacetsByUniqueTermBitSet( IndexReader reader, TermsEnum te, FixedBitSet clonedSearchTermBits, FixedBitSet windowsHostBitSet, String facetFieldName, String stackedField1Value, MEFacetResult resultObj, FieldTokenType tokenType, TreeMultimapAlter<Integer, Integer> mainMultimap )
    {
        int searchCount = 0;
        int termCount;

        BytesRef currTerm = null;
        PostingsEnum docsEnum = null;

        int sevInt = -1;
        int termId = 0;
        final int maxDocsInSubReader = reader.numDocs();
        // Severity splitting applies when a Windows host set exists or the field is named
        // severity, in any case.
        boolean handleSeverity = ( windowsHostBitSet != null || "severity".equals( facetFieldName.toLowerCase() ) );
        try
        {
            while ( ( ( currTerm = te.next() ) != null ) )
            {
                docsEnum = te.postings( null, 0 );
                FixedBitSet facetTermBitSetDISI = new FixedBitSet( maxDocsInSubReader );
                facetTermBitSetDISI.or( docsEnum );
                facetTermBitSetDISI.and( clonedSearchTermBits );
                termCount = facetTermBitSetDISI.cardinality();
                searchCount = searchCount + termCount;
                int windowsSeverityCount = 0;
                int sysSevCount = termCount;
                if ( handleSeverity )
                {
                    // A non-numeric severity term throws NumberFormatException, which the
                    // IOException handler here does not catch, so it reaches the caller's general
                    // handler.
                    sevInt = Integer.parseInt( currTerm.utf8ToString() );
                    if ( windowsHostBitSet != null && sevInt <= 4 )
                    {
                        facetTermBitSetDISI.and( windowsHostBitSet );
                        windowsSeverityCount = windowsSeverityCount + facetTermBitSetDISI.cardinality();
                        sysSevCount = sysSevCount - windowsSeverityCount;
                    }

                    resultObj.add( stackedField1Value, SearchData.getWinSeverityStr( sevInt ), windowsSeverityCount );
                    resultObj.add( stackedField1Value, SearchData.getSysSeverityStr( sevInt ), sysSevCount );
                }
                else
                {
                    resultObj.add( stackedField1Value, currTerm.utf8ToString(), termCount );
                    if ( mainMultimap != null )
                    {
                        // Term ids advance only while a multi-token map is kept, numbering the
                        // terms 1, 2, 3 in the order they are walked.
                        termId++;
                        int prevSetBit = 0;
                        // The bound check stops nextSetBit from being called with an index past
                        // the set's length after the last bit is visited and prevSetBit is moved
                        // on.
                        while ( prevSetBit < maxDocsInSubReader && ( prevSetBit = facetTermBitSetDISI.nextSetBit( prevSetBit ) ) != DocIdSetIterator.NO_MORE_DOCS )
                        {
                            tokenType.putDocIdVsTermId( mainMultimap, prevSetBit, termId );
                            prevSetBit++;
                        }
                    }

                }

                // A single-token document belongs to exactly one term, so counted documents are
                // removed, and the walk ends once every hit has been assigned.
                if ( tokenType == FieldTokenType.SINGLE_TOKEN )
                {
                    clonedSearchTermBits.andNot( facetTermBitSetDISI );
                    if ( clonedSearchTermBits.cardinality() == 0 )
                    {
                        break;
                    }
                }

            }
            // Only after every term is walked does each document's full set of term ids exist, so
            // reconstruction must come last.
            if ( mainMultimap != null )
            {
                tokenType.handleMultiTokenValues( reader, stackedField1Value, facetFieldName, mainMultimap, resultObj );
            }
        }
        catch ( IOException ex )
        {
            LOGGER.log( Level.SEVERE, null, ex );
        }
        return searchCount;
    }

    /**
     * Stops the pool from accepting new tasks; tasks already running finish. The shutdown hook
     * calls it, and it can also be called directly once doSearch has returned.
     */
    public void shutdownTask()
    {
        if ( subReaderBasedTaskExecutor != null )
        {
            subReaderBasedTaskExecutor.shutdown();
        }
    }

    /**
     * Counts each term of the field from index statistics across the reader's leaves, without
     * looking at any hit bits. It returns "termCount#docFreqSum"; for example, terms with docFreq
     * 3 and 5 give "2#8", and doAdvTermFaceting parses the part after "#".
     */
    private static String findAdvFacetingTermsInIndex( IndexReader reader, String facetFieldName, String stackedField1Value, boolean updateResultObj, MEFacetResult resultObj )
    {
        TermsEnum te = null;
        int totalTerms = 0;
        int termCount = 0;
        try
        {
            // The reader is cast to LeafReader here too; on failure, the outer catch logs the
            // exception and returns "0#0".
            FieldTokenType tokenType = ( ( LeafReader ) reader ).getNumericDocValues( "TIME_SORT" ) != null ? FieldTokenType.SINGLE_TOKEN : FieldTokenType.MULTI_TOKEN;
            for ( LeafReaderContext context : reader.leaves() )
            {

                LeafReader leafReader = context.reader();
                Terms allTerms = leafReader.terms( facetFieldName );
                if ( allTerms == null )
                {
                    continue;
                }
                boolean handleSeverity = "severity".equalsIgnoreCase( facetFieldName );
                FixedBitSet windowsBitSet = null;
                TreeMultimapAlter<Integer, Integer> multimap = null;
                if ( handleSeverity )
                {
                    BooleanQuery.Builder builder = new BooleanQuery.Builder();
                    builder.add( new TermQuery( new Term( "HOSTTYPE", "windows" ) ), BooleanClause.Occur.MUST );
                    Query qwFilter = builder.build();
                    IndexSearcher searcher = new IndexSearcher( reader );
                    Bits acceptDocs = new Bits.MatchAllBits( reader.maxDoc() );

                    DocIdSetIterator disItr = null;
                    Weight weight = searcher.createWeight( qwFilter, org.apache.lucene.search.ScoreMode.COMPLETE_NO_SCORES, 1.0f );
                    for ( LeafReaderContext ctxt : reader.leaves() )
                    {
                        Scorer scorer = weight.scorer( ctxt );
                        if ( scorer != null )
                        {
                            disItr = scorer.iterator();
                        }
                    }
                    if ( disItr != null )
                    {
                        windowsBitSet = new FixedBitSet( reader.maxDoc() );
                        windowsBitSet.or( disItr );
                    }
                }
                else if ( tokenType == FieldTokenType.MULTI_TOKEN && ( !SINGLE_TOKEN_FIELDS.contains( facetFieldName.toLowerCase() ) ) )
                {
                    multimap = tokenType.getNewMultiMap();
                }

                te = allTerms.iterator();
                BytesRef currTerm = null;
                int sysSevCount;
                int sevInt;
                int windowsSeverityCount;
                int termId = 0;
                while ( ( ( currTerm = te.next() ) != null ) )
                {
                    String termStr = currTerm.utf8ToString();
                    totalTerms++;
                    termCount = termCount + te.docFreq();
                    // Terms with docFreq 0, or any term when updateResultObj is false, still add
                    // to both totals but add nothing to resultObj.
                    if ( ( te.docFreq() == 0 ) || ( !updateResultObj ) )
                    {
                        continue;
                    }

                    sevInt = -1;

                    if ( handleSeverity )
                    {
                        try
                        {
                            sevInt = Integer.parseInt( termStr );
                            LOGGER.log( Level.FINER, "findAdvFacetingTermsIndex... sevInt = {0}", sevInt );
                        }
                        catch ( NumberFormatException nex )
                        {
                            LOGGER.log( Level.FINER, "NumberFormatException for Severity value -> {0} & Exception -> {1}", new Object[]
                            {
                                termStr, nex.getMessage()
                            } );
                        }
                        catch ( Exception e )
                        {
                            LOGGER.log( Level.SEVERE, "Exception in findAdvFacetingTermsIndex", e );
                        }
                    }

                    // A severity term that fails to parse keeps sevInt at -1 and is counted under
                    // its own text in the plain branch.
                    if ( handleSeverity && sevInt > -1 )
                    {
                        sysSevCount = te.docFreq();
                        windowsSeverityCount = 0;

                        // Only severities 0 to 4 are split; for higher values, the Windows count
                        // stays 0 and the whole docFreq goes under the syslog name.
                        if ( sevInt > -1 && sevInt <= 4 )
                        {

                            PostingsEnum pe = te.postings( null, 0 );

                            FixedBitSet sevTermBitSet = null;
                            if ( pe != null )
                            {
                                sevTermBitSet = new FixedBitSet( reader.maxDoc() );
                                sevTermBitSet.or( pe );
                                if ( windowsBitSet != null )
                                {
                                    sevTermBitSet.and( windowsBitSet );
                                    windowsSeverityCount = windowsSeverityCount + sevTermBitSet.cardinality();
                                }
                            }
                            sysSevCount = sysSevCount - windowsSeverityCount;
                        }

                        resultObj.add( stackedField1Value, SearchData.getWinSeverityStr( sevInt ), windowsSeverityCount );
                        resultObj.add( stackedField1Value, SearchData.getSysSeverityStr( sevInt ), sysSevCount );
                    }
                    else
                    {
                        int termFreq = te.docFreq();
                        // For multi-token fields, each document id in the term's postings is
                        // mapped to this term's id for later reconstruction.
                        if ( multimap != null )
                        {
                            termId++;
                            PostingsEnum td = te.postings( null, 0 );

                            int matchedDocId = 0;

                            while ( ( ( matchedDocId = td.nextDoc() ) != DocIdSetIterator.NO_MORE_DOCS ) && ( matchedDocId > -1 ) )
                            {
                                tokenType.putDocIdVsTermId( multimap, matchedDocId, termId );
                            }
                        }
                        resultObj.add( stackedField1Value, termStr, termFreq );
                    }
                }
                // Reconstruction runs once per leaf after all its terms are mapped.
                if ( multimap != null )
                {
                    tokenType.handleMultiTokenValues( reader, stackedField1Value, facetFieldName, multimap, resultObj );
                }
            }
        }
        catch ( Exception e )
        {
            LOGGER.log( Level.SEVERE, "Exception in findAdvFacetingTermsIndex", e );

        }
        return totalTerms + "#" + termCount;
    }

    /**
     * Closes the writer of the shared result before returning it, so it should be called only
     * after doSearch or doNewSearch has finished.
     */
    public MEFacetResult getFacetResultObj()
    {
        finalResultObj.closeWriter();
        return finalResultObj;
    }

    /**
     * Decides whether documents can hold several terms of a facet field. SINGLE_TOKEN turns both
     * hooks into no-ops, while MULTI_TOKEN records document-to-term ids and later rebuilds the
     * full field values.
     */
    enum FieldTokenType
    {

        /**
         * With one term per document, counts per term are already exact, so nothing is recorded
         * and nothing is reconciled.
         */
        SINGLE_TOKEN
        {
            @Override
            public void handleMultiTokenValues( IndexReader reader, String stackedField1Value, String fieldName, TreeMultimapAlter<Integer, Integer> multimap, MEFacetResult resultObj )
            {

            }

            @Override
            public void putDocIdVsTermId( TreeMultimapAlter<Integer, Integer> multimap, int docId, int termId )
            {

            }

        },
        MULTI_TOKEN
        {
            // Groups documents that share the same set of two or more term ids and loads the
            // stored value of one document per group. It re-tokenises that value with the indexing
            // analyzer and passes the value, its tokens and the group size to fixTokenizedTerm so
            // the result can replace the split token counts.
            @Override
            public void handleMultiTokenValues( IndexReader reader, String stackedField1Value, String fieldName, TreeMultimapAlter<Integer, Integer> multimap, MEFacetResult resultObj )
            {
                long startTime = System.currentTimeMillis();
                // The context's docBaseInParent is added to each segment-local id before the
                // stored document is loaded.
                int baseDoc = reader.getContext().docBaseInParent;

                HashMultimap<TreeSet<Integer>, Integer> inversedMap = getMultimapByInversingMap( multimap );
                LOGGER.log( Level.FINER, "inversedMap.size = {0} &&& multimap.size = {1}", new Object[]
                {
                    inversedMap.size(), multimap.size()
                } );
                // The forward map is cleared once it has been inverted, since only the grouped
                // form is needed from here on.
                multimap.clear();

                Iterator<TreeSet<Integer>> inverseItr = inversedMap.keySet().iterator();
                HashSet fieldsToVisit = new HashSet();
                fieldsToVisit.add( fieldName );
                while ( inverseItr.hasNext() )
                {
                    TreeSet<Integer> multiVals = inverseItr.next();
                    Set<Integer> docIds = inversedMap.get( multiVals );
                    int newCompleteTermCount = docIds.size();
                    if ( docIds.isEmpty() )
                    {
                        continue;
                    }
                    try
                    {
                        int docId = docIds.iterator().next();
                        Document doc = reader.document( baseDoc + docId, fieldsToVisit );
                        String newCompleteTerm = doc.get( fieldName );
                        if ( newCompleteTerm != null )
                        {
                            TokenStream ts = LogIndexingAPI.getInstance().getAnalyzer().tokenStream( fieldName, new StringReader( newCompleteTerm ) );
                            resultObj.fixTokenizedTerm( stackedField1Value, newCompleteTerm, ts, newCompleteTermCount );
                        }
                        // Removing the key drops the whole group from the inverted map once it is
                        // handled; a group whose load fails stays until the map is cleared below.
                        inverseItr.remove();
                    }
                    catch ( Exception ee )
                    {
                        LOGGER.log( Level.SEVERE, "Exception in handleMultiToken ", ee );
                    }

                }

                inversedMap.clear();
                inversedMap = null;
                LOGGER.log( Level.FINER, "Time taken for complete MultiTokenValues Handling (incl inversemap construction) for the subreader is {0} && for numDocs = {1}", new Object[]
                {
                    System.currentTimeMillis() - startTime, reader.numDocs()
                } );
            }

            @Override
            public void putDocIdVsTermId( TreeMultimapAlter<Integer, Integer> multimap, int docId, int termId )
            {
                multimap.put( docId, termId );
            }

        };

        public abstract void handleMultiTokenValues( IndexReader reader, String stackedField1Value, String fieldName, TreeMultimapAlter<Integer, Integer> multimap, MEFacetResult resultObj );

        public abstract void putDocIdVsTermId( TreeMultimapAlter<Integer, Integer> multimap, int docId, int termId );

        /**
         * Each call returns a fresh, empty map, so no state is shared between faceting runs.
         */
        private TreeMultimapAlter<Integer, Integer> getNewMultiMap()
        {
            TreeMultimapAlter<Integer, Integer> multimap = new TreeMultimapAlter<>();
            return multimap;
        }

        /**
         * Keys the inverted map by a TreeSet copy of each document's term ids, so equal sets match
         * regardless of insertion order. Example: doc 4 with {7,2} and doc 9 with {2,7} both fall
         * under [2,7], while doc 5 with only {3} is left out because a single term needs no
         * reconstruction.
         */
        private static HashMultimap<TreeSet<Integer>, Integer> getMultimapByInversingMap( TreeMultimapAlter<Integer, Integer> multimap )
        {
            long startTime = System.currentTimeMillis();
            Iterator<Integer> itr = multimap.keySet().iterator();
            HashMultimap<TreeSet<Integer>, Integer> inversedMap = HashMultimap.create();
            while ( itr.hasNext() )
            {
                int docId = itr.next();
                Set<Integer> vals = multimap.get( docId );
                if ( vals.size() > 1 )
                {
                    inversedMap.put( new TreeSet( vals ), docId );
                }
            }
            LOGGER.log( Level.FINER, "Time taken for InverseMap Construction for subreader = {0} & inverseMap.size() = ", new Object[]
            {
                ( System.currentTimeMillis() - startTime ), inversedMap.size()
            } );
            return inversedMap;

        }
    }

}
