/*
 * Counts hits per facet value for a log search, keeping the counts in memory until a map grows
 * past the facetMemoryLimit system property (5000 entries by default), then spilling them into a
 * Lucene index in a grouping folder under the directory LogIndexingAPI returns for "basic".
 * Callers feed counts through add, decrementHits and mergeSubReaderFacetResult, which folds
 * per-sub-reader instances into a main instance, and read them through getResultsInJSON or page
 * through getResultsListForExport. The faceting type picks one of three in-memory shapes: a flat
 * value-to-count map, or a map of time bucket or outer key to such a map. CreateDocument turns
 * counts into index documents and back into rows, FacetResultOrder returns them as top, least,
 * unsorted or both, and WriterOperation adds or sums documents when indexes merge. Closing a
 * result writer registers the instance with a shared timer that deletes result indexes idle for
 * more than ten minutes.
 */
package com.adventnet.logsearch.facet;

import com.adventnet.logsearch.index.api.LogIndexingAPI;
import com.adventnet.logsearch.index.util.LuceneConstants;
import com.adventnet.logsearch.index.util.MapUtils;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.tokenattributes.CharTermAttribute;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.NumericDocValuesField;
import org.apache.lucene.document.StringField;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.index.LeafReader;
import org.apache.lucene.index.LeafReaderContext;
import org.apache.lucene.index.LogByteSizeMergePolicy;
import org.apache.lucene.index.PostingsEnum;
import org.apache.lucene.index.Term;
import org.apache.lucene.index.Terms;
import org.apache.lucene.index.TermsEnum;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.MatchAllDocsQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.Sort;
import org.apache.lucene.search.SortField;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.search.TopDocs;
import org.apache.lucene.search.TopFieldDocs;
import org.apache.lucene.store.FSDirectory;
import org.apache.lucene.util.Bits;
import org.apache.lucene.util.BytesRef;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An instance is a main result or a sub-reader result, depending on the public constructor used;
 * add, decrementHits, mergeSubReaderFacetResult and the export method synchronize on the instance,
 * while the cleanup list, timer and lock are static and shared by all instances.
 */
public class MEFacetResult
{

  /**
   * Set at construction and never changed; calls into FacetingType use it for sorting, formatting
   * and merging sub-reader maps.
   */
  private FacetingType         facetImplType                   = null;

  /**
   * Together with multipleFieldFacet, set once from the faceting type; at most one of them is
   * true, and the pair picks which of the three in-memory maps exists.
   */
  private boolean              stackedTimeFacet                = false;

  private boolean              multipleFieldFacet              = false;

  /**
   * Becomes true the first time a result writer is opened and stays true, so from then on reads go
   * through the on-disk index instead of the memory maps.
   */
  private boolean              resultIndexAvail                = false;

  /**
   * Opened lazily on the first spill or merge; closeWriter closes it and sets it to null, and the
   * next spill opens a new writer on the same directory, keeping documents already committed.
   */
  private IndexWriter          resultWriter                    = null;

  /**
   * Full directory path of this instance's result index, built in the constructor;
   * removeResultIndex deletes it, and a main result reads it when merging this sub-reader.
   */
  private String               writerName                      = null;

  /**
   * Used only for flat faceting, value to hit count; counters are AtomicLong so add can bump them
   * in place without putting the key again.
   */
  private Map<String, AtomicLong>   inMemoryResultMap               = null;

  /**
   * Stacked-time faceting: time bucket to (value to count); as a LinkedHashMap it iterates buckets
   * in the order they first appeared.
   */
  private Map<String, Map<String, AtomicLong>> inMemoryStackedTimeMap          = null;

  /**
   * Multiple-field faceting: outer key, passed as timeVal to add, to (value to count).
   */
  private Map<String, Map<String, AtomicLong>> inMemoryStackedFieldMap         = null;

  private String               timePattern                     = null;

  private String               timeFieldName                   = null;

  private String               keyFieldName                    = null;

  /**
   * Denominator for every percentage; setSearchTotal and fixTokenizedTerm add to it and
   * decrementHits subtracts from it.
   */
  private long                 totalResults                    = 0;

  /**
   * Only stored and returned here; nothing in this class reads it.
   */
  private boolean              completeGraph                   = true;

  /**
   * Enum constants are singletons, so the field name set on this constant in the constructor is
   * shared with every other instance holding the same constant.
   */
  private CreateDocument       docCreatorObj                   = null;

  /**
   * Refreshed by touchUsageTime during reads from the index; the cleaner deletes the result index
   * once this is more than ten whole minutes old.
   */
  private long                 recentCallTime                  = System.currentTimeMillis();

  /**
   * Read once, when the class loads; a non-numeric property value makes class initialization fail.
   * A map spills when its size goes above this, so at the default the 5001st distinct value
   * triggers a write.
   */
  private static final int     FACET_MEMEORY_LIMIT             = Integer.parseInt(System.getProperty("facetMemoryLimit", "5000"));

  /**
   * Instances whose writer has been closed and whose index still waits for deletion; shared by all
   * instances and scanned by the cleaner timer.
   */
  private static List<MEFacetResult> facetResultsToClean       = new ArrayList<MEFacetResult>(20);

  /**
   * Created by the first addToCleanupTask and set back to null when the cleaner finds the list
   * empty, or on shutdown.
   */
  private static Timer         timer                           = null;

  /**
   * Last hit of the previous export page; handed to searchAfter so the next
   * getResultsListForExport call continues where the last one stopped.
   */
  private ScoreDoc             prevScoreDoc                    = null;

  /**
   * Set only by the main-result constructor; it stays zero for sub-reader results.
   */
  private long                 mainResultCreationTime          = 0l;

  /**
   * Built from timePattern in setTimePattern and passed to FacetingType.formatData when keys
   * become output.
   */
  private SimpleDateFormat     existingTimeSDF                 = null;

  /**
   * Built in setTimePatternForDisplay and passed only into export rows; JSON output passes null in
   * its place.
   */
  private SimpleDateFormat     expectedTimeSDF                 = null;

  /**
   * Main result: with creation time 42 and facet field host the suffix is 42_main_, and the index
   * directory ends in grouping, then 42_main_host.
   */
  public MEFacetResult(FacetingType facetingType, String facetFieldName, long mainResultCreationTime)
  {
    this(facetingType, facetFieldName, mainResultCreationTime + "_main_");
    this.mainResultCreationTime = mainResultCreationTime;
  }

  /**
   * Sub-reader result: creation time 42 and sub-reader count 3 give the suffix 42_sub_3, so each
   * sub-reader gets its own directory; mainResultCreationTime stays zero.
   */
  public MEFacetResult(FacetingType facetingType, String facetFieldName, long mainResultCreationTime, int subReaderCount)
  {
    this(facetingType, facetFieldName, mainResultCreationTime + "_sub_" + subReaderCount);
  }

  /**
   * Picks the live map and document builder from the faceting type, and stacked-time results name
   * their directory stackedTime instead of the field name. Flat and multiple-field maps start at
   * 1.5 times the limit (7500 at the default), so they do not resize before the 5001st entry
   * forces a spill.
   */
  private MEFacetResult(FacetingType facetingType, String facetFieldName, String indexsuffix)
  {
    facetImplType = facetingType;
    keyFieldName = facetFieldName;
    stackedTimeFacet = facetingType == FacetingType.STACKED_TIME_FACETING;
    multipleFieldFacet = facetingType == FacetingType.MULTIPLE_FIELD_FACETING;
    String uniqueWriterName = keyFieldName;
    if (stackedTimeFacet)
    {
      inMemoryStackedTimeMap = new LinkedHashMap<String, Map<String, AtomicLong>>(48);
      uniqueWriterName = "stackedTime";
      docCreatorObj = CreateDocument.STACKED_TIME;
    }
    else if (multipleFieldFacet)
    {
      inMemoryStackedFieldMap = new LinkedHashMap<String, Map<String, AtomicLong>>((int) (FACET_MEMEORY_LIMIT * 1.5));
      docCreatorObj = CreateDocument.OTHERS;
    }
    else
    {
      inMemoryResultMap = new LinkedHashMap<String, AtomicLong>((int) (FACET_MEMEORY_LIMIT * 1.5));
      docCreatorObj = CreateDocument.OTHERS;
    }
    docCreatorObj.setField1Name(facetFieldName);
    // The suffix and name are joined with no separator between them.
    writerName = LogIndexingAPI.getInstance().getBaseIndexDirName("basic") + File.separator + "grouping" + File.separator + indexsuffix + uniqueWriterName;
  }

  public long getMainResultCreationTime()
  {
    return mainResultCreationTime;
  }

  /**
   * Stops the cleaner and deletes every index still registered for cleanup, whatever its idle
   * time.
   */
  public static void shutdown()
  {
    if (timer != null)
    {
      timer.purge();
      timer.cancel();
      timer = null;
    }
    removeAllResultIndexes();
  }

  /**
   * Builds chart JSON for the chosen order. On the index path it flushes what is left in memory,
   * closes the writer, reads the result and then deletes the index, so a later call on that path
   * finds no directory and returns an empty object.
   */
  public JSONObject getResultsInJSON(FacetResultOrder facetOrder, int requiredCount, boolean hitsPercentReq)
  {
    LOGGER.log(Level.INFO, "New Facet Search Total Count = {0}", getSearchTotal());
    if (facetOrder == FacetResultOrder.ALL)
    {
      LOGGER.log(Level.WARNING, "Don't use FacetResultOrder.ALL to get results in JSON. This type is only for LIST_OF_LIST results during export");
      facetOrder = FacetResultOrder.TOP;
    }
    // Nothing has spilled to disk, so results come straight from memory. Stacked-time and
    // multiple-field faceting return null on this path.
    if (!resultIndexAvail)
    {
      JSONObject resultJson = null;
      if (stackedTimeFacet || multipleFieldFacet)
      {
        LOGGER.log(Level.SEVERE, "JSON result formation for StackedTimeFacet will be handled later");
      }
      else
      {
        LOGGER.log(Level.FINER, "inMemoryResultMap.size = {0} and inMemoryResultMap = {1}", new Object[] { inMemoryResultMap.size(), inMemoryResultMap });
        resultJson = facetOrder.getFacetResultInJSON(inMemoryResultMap, requiredCount, totalResults, facetImplType, existingTimeSDF, hitsPercentReq);
      }
      return resultJson;
    }
    touchUsageTime();
    JSONObject resultJson = new JSONObject();
    // Anything added since the last spill is still in memory and must reach the index before the
    // read.
    Map memMap = getInMemoryResultMap();
    if (!memMap.isEmpty())
    {
      writeIntoIndex(memMap);
    }
    // Closing commits the writer; the reader below opens the directory, not the writer, so it sees
    // only committed documents.
    closeWriter();
    File dir = new File(writerName);
    if (!dir.exists())
    {
      return resultJson;
    }
    IndexReader reader = null;
    try
    {
      reader = DirectoryReader.open(FSDirectory.open(java.nio.file.Paths.get(dir.getAbsolutePath())));
      // If this throws, the empty object created above is returned; if the order returns null,
      // null is returned.
      resultJson = facetOrder.getFacetResultInJSON(reader, keyFieldName, requiredCount, totalResults, facetImplType, existingTimeSDF, hitsPercentReq);
    }
    catch (Exception ee)
    {
      ee.printStackTrace();
    }
    finally
    {
      if (reader != null)
      {
        try
        {
          reader.close();
        }
        catch (IOException ex)
        {
          LOGGER.log(Level.SEVERE, null, ex);
        }
      }
      // The index is deleted even when reading failed.
      removeResultIndex();
      MEFacetResult.facetResultsToClean.remove(this);
    }
    return resultJson;
  }

  /**
   * Returns one page of export rows, each a list of formatted key, count and optional percentage,
   * with stacked time adding the value after the time. Results that fit in one page, or everything
   * on a final call, come from memory and the map is cleared; otherwise memory is spilled and
   * pages are read from the index after prevScoreDoc.
   */
  public synchronized List<List> getResultsListForExport(FacetResultOrder facetOrder, int requiredCount, boolean percentageReq, boolean finalCall)
  {
    List<List> finalResultList = new ArrayList<List>(requiredCount * 2);
    if (!resultIndexAvail)
    {
      // Counts inner entries for nested maps: with requiredCount 100, 40 buckets of 3 values (120
      // entries) go to the index, while 2 buckets of 30 are returned directly.
      long s = getMemoryMapCumulativeSize();
      if (s < requiredCount || finalCall)
      {
        Map m = getInMemoryResultMap();
        Map sortedMap = facetOrder.getSortedMap(m, facetImplType, requiredCount);
        Iterator<Entry<String, Object>> itr = sortedMap.entrySet().iterator();
        while (itr.hasNext())
        {
          Entry<String, Object> entry = itr.next();
          docCreatorObj.fillDataToListOfList(entry.getKey(), entry.getValue(), finalResultList, totalResults, facetImplType, existingTimeSDF, expectedTimeSDF, percentageReq);
        }
        // After clearing, a second call on this path returns an empty list.
        m.clear();
        return finalResultList;
      }
      // Spilling everything lets the export page through it in sorted order across calls.
      writeIntoIndex(getInMemoryResultMap());
      closeWriter();
    }
    else
    {
      if (!getInMemoryResultMap().isEmpty())
      {
        writeIntoIndex(getInMemoryResultMap());
      }
      closeWriter();
    }
    touchUsageTime();
    File dir = new File(writerName);
    if (!dir.exists())
    {
      // Collections.EMPTY_LIST is immutable, so callers must not add to the returned list.
      return Collections.EMPTY_LIST;
    }
    IndexReader reader = null;
    try
    {
      reader = DirectoryReader.open(FSDirectory.open(java.nio.file.Paths.get(dir.getAbsolutePath())));
      // prevScoreDoc is null on the first page; every page must use the same order because
      // searchAfter continues from that hit's sort values.
      TopDocs td = facetOrder.getTopDocsForExport(reader, facetImplType, requiredCount, prevScoreDoc);

      if (td != null)
      {
        ScoreDoc[] sdArr = td.scoreDocs;
        for (ScoreDoc sd : sdArr)
        {
          Document doc = reader.document(sd.doc);
          List rowList = new ArrayList();
          docCreatorObj.fillDataToListFromDoc(doc, rowList, facetImplType, existingTimeSDF, expectedTimeSDF, totalResults, percentageReq);
          finalResultList.add(rowList);
        }
        if (sdArr.length > 0)
        {
          // The next call starts right after this hit; an empty page leaves prevScoreDoc
          // unchanged.
          prevScoreDoc = sdArr[sdArr.length - 1];
        }
      }
    }
    catch (Exception ee)
    {
      ee.printStackTrace();
    }
    finally
    {
      if (reader != null)
      {
        try
        {
          reader.close();
        }
        catch (IOException ex)
        {
          LOGGER.log(Level.SEVERE, null, ex);
        }
      }
    }
    touchUsageTime();
    // A short page means the end was reached: with requiredCount 100 and 250 documents, pages hold
    // 100, 100 and 50, and the third call deletes the index.
    if (finalCall || finalResultList.size() < requiredCount)
    {
      removeResultIndex();
    }
    return finalResultList;
  }

  public long getSearchTotal()
  {
    return totalResults;
  }

  public String getTimePattern()
  {
    return timePattern;
  }

  /**
   * Also builds the parser used to format time keys; a null or invalid pattern makes the
   * SimpleDateFormat constructor throw.
   */
  public void setTimePattern(String timePattern)
  {
    this.timePattern = timePattern;
    this.existingTimeSDF = new SimpleDateFormat(timePattern);
  }

  public void setTimeFieldName(String timeFieldName)
  {
    this.timeFieldName = timeFieldName;
  }
  
  public void setTimePatternForDisplay(String timePatternForDisplay)
  {
    this.expectedTimeSDF = new SimpleDateFormat(timePatternForDisplay);
  }

  public String getTimeFieldName()
  {
    return timeFieldName;
  }

  public void setCompleteGraph(boolean graphInfo)
  {
    this.completeGraph = graphInfo;
  }

  public boolean isCompleteGraph()
  {
    return this.completeGraph;
  }

  public String getFacetFieldName()
  {
    return keyFieldName;
  }

  /**
   * Adds to the running total rather than replacing it: calls with 10 and then 5 leave 15. Main
   * results receive each sub-reader's total this way.
   */
  public synchronized void setSearchTotal(long totalResults)
  {
    this.totalResults += totalResults;
  }

  /**
   * Returns the live map, not a copy; the merge and export code change or clear it directly.
   */
  public Map getInMemoryResultMap()
  {
    return stackedTimeFacet ? inMemoryStackedTimeMap : multipleFieldFacet ? inMemoryStackedFieldMap : inMemoryResultMap;
  }

  public boolean isResultIndexAvailable()
  {
    return resultIndexAvail;
  }

  /**
   * Folds a finished sub-reader result into this one: its total is added, its memory map is merged
   * by the faceting type, and its on-disk index, if any, is merged document by document with
   * counts summed. The local map is flushed first so every count ends up in one index. The
   * sub-reader's index is deleted afterwards.
   */
  public synchronized void mergeSubReaderFacetResult(MEFacetResult subreaderFacetResult)
  {
    setSearchTotal(subreaderFacetResult.getSearchTotal());
    Map subReaderResultMap = subreaderFacetResult.getInMemoryResultMap();
    Map thisMap = getInMemoryResultMap();
    if (!subReaderResultMap.isEmpty())
    {
      facetImplType.mergeSubreaderMap(thisMap, subReaderResultMap);
    }
    if (subreaderFacetResult.isResultIndexAvailable())
    {
      if (!thisMap.isEmpty())
      {
        writeIntoIndex(thisMap);
      }
      mergeSubReaderIndex(subreaderFacetResult.writerName);
    }
    else if (getMemoryMapCumulativeSize() > FACET_MEMEORY_LIMIT)
    {
      // Without a sub-reader index, the merged map spills only once its entries pass the memory
      // limit.
      writeIntoIndex(thisMap);
    }
    subreaderFacetResult.removeResultIndex();
  }

  /**
   * Counts hits for a value inside an outer key, a time bucket or the multiple-field outer key; a
   * null key falls back to flat counting. Each inner map spills on its own, with the outer key as
   * the time value, when it passes the limit. Failures are logged and the hits are dropped.
   */
  public synchronized void add(String timeVal, String fieldVal, int hits)
  {
    try
    {
      if (hits == 0)
      {
        return;
      }
      if (timeVal == null)
      {
        add(fieldVal, hits);
        return;
      }
      LOGGER.log(Level.FINER, "timeval.." + timeVal);
      if (timeVal != null)
      {
        if (multipleFieldFacet)
        {
          if (inMemoryStackedFieldMap != null)
          {
            Map<String, AtomicLong> valMap = new LinkedHashMap<String, AtomicLong>((int) (FACET_MEMEORY_LIMIT * 1.5));
            if (inMemoryStackedFieldMap.get(timeVal) == null)
            {
              inMemoryStackedFieldMap.put(timeVal, valMap);
            }
            else
            {
              valMap = inMemoryStackedFieldMap.get(timeVal);
            }
            add(valMap, fieldVal, hits);
            if (valMap.size() > FACET_MEMEORY_LIMIT)
            {
              writeIntoIndex(valMap, timeVal);
            }
          }
          else
          {
            Map<String, AtomicLong> valMap = new LinkedHashMap<String, AtomicLong>((int) (FACET_MEMEORY_LIMIT * 1.5));
            inMemoryStackedFieldMap.put(timeVal, valMap);
            add(valMap, fieldVal, hits);
            if (valMap.size() > FACET_MEMEORY_LIMIT)
            {
              writeIntoIndex(valMap, timeVal);
            }
          }
        }
        else
        {
          // Stacked-time inner maps use default capacity and are created on the first hit for a
          // bucket.
          Map<String, AtomicLong> valMap = inMemoryStackedTimeMap.get(timeVal);
          LOGGER.log(Level.FINER, "inMemoryStackedTimeMap1.." + inMemoryStackedTimeMap);
          if (valMap == null)
          {
            valMap = new LinkedHashMap<String, AtomicLong>();
            inMemoryStackedTimeMap.put(timeVal, valMap);
          }
          add(valMap, fieldVal, hits);
          if (valMap.size() > FACET_MEMEORY_LIMIT)
          {
            writeIntoIndex(valMap, timeVal);
          }
        }
      }
    }
    catch (Exception ex)
    {
      LOGGER.log(Level.SEVERE, null, ex);
    }
  }

  /**
   * Zero-hit values are skipped except for TIME_FACETING, where an entry with count 0 is still
   * created. Past the limit the map is written to the index and cleared.
   */
  public synchronized void add(String fieldVal, int hits)
  {
    try
    {
      if (hits == 0 && facetImplType != FacetingType.TIME_FACETING)
      {
        return;
      }
      if (inMemoryResultMap != null)
      {
        add(inMemoryResultMap, fieldVal, hits);
        if (inMemoryResultMap.size() > FACET_MEMEORY_LIMIT)
        {
          writeIntoIndex(inMemoryResultMap, null);
        }
      }
    }
    catch (IOException ex)
    {
      LOGGER.log(Level.SEVERE, null, ex);
    }
  }

  /**
   * Takes hits away from a value, in the given time bucket for stacked time and in the flat map
   * otherwise; a counter reaching zero or below is removed. If the value is not in memory but an
   * index exists, a document with the negative amount is merged, so a stored 7 minus 3 becomes 4,
   * and with no match the negative document is added as is.
   */
  public synchronized void decrementHits(String timeVal, String fieldVal, int decrement)
  {
    Map<String, AtomicLong> facetValMap = stackedTimeFacet ? inMemoryStackedTimeMap.get(timeVal) : inMemoryResultMap;
    AtomicLong existingHits = null;
    if (facetValMap != null)
    {
      existingHits = facetValMap.get(fieldVal);
    }
    if (existingHits != null)
    {
      long newVal = existingHits.longValue() - decrement;
      if (newVal <= 0)
      {
        facetValMap.remove(fieldVal);
      }
      else
      {
        existingHits.set(newVal);
      }
    }
    else if (resultIndexAvail)
    {// the value is not in memory, so apply the decrement to the result index
      WriterOperation writerOpr = WriterOperation.UPDATE;
      Document doc = docCreatorObj.getNewDocument(fieldVal, (long) decrement * (-1), timeVal);
      writerOpr.writeIntoMainResultIndex(resultWriter, doc, docCreatorObj);
    }
    totalResults -= decrement;
  }

  /**
   * Closing commits pending documents. Whether or not it succeeds, the instance is registered for
   * idle cleanup; nothing happens when no writer is open.
   */
  public void closeWriter()
  {
    if (resultWriter != null)
    {
      try
      {
        resultWriter.close();
        resultWriter = null;
      }
      catch (IOException ex)
      {
        LOGGER.log(Level.SEVERE, null, ex);
      }
      finally
      {
        this.addToCleanupTask(this);
      }
    }
  }

  /**
   * Creates the counter on the first hit and bumps it in place afterwards, so a value seen with 3
   * and then 4 hits holds 7. A null map is ignored.
   */
  private void add(Map<String, AtomicLong> valMap, String fieldVal, int hits)
  {
    AtomicLong prevCount = new AtomicLong(0);
    if (valMap != null)
    {
      if (valMap.get(fieldVal) == null)
      {
        valMap.put(fieldVal, prevCount);
      }
      else
      {
        prevCount = valMap.get(fieldVal);
      }
      prevCount.addAndGet(hits);
    }
  }

  private void touchUsageTime()
  {
    this.recentCallTime = System.currentTimeMillis();
  }

  /**
   * Adds one document per entry without looking for existing ones, which is correct only when the
   * index holds no documents. The map is cleared even if adding fails, so those counts are not
   * retried.
   */
  private void addMapDataIntoNewWriter(Map<String, AtomicLong> valMap, String stackedTimeVal)
  {
    try
    {
      for (String k : valMap.keySet())
      {
        resultWriter.addDocument(docCreatorObj.getNewDocument(k, valMap.get(k).longValue(), stackedTimeVal));
      }
    }
    catch (Exception ex)
    {
      LOGGER.log(Level.SEVERE, null, ex);
    }
    valMap.clear();
  }

  /**
   * Routes a map of either shape into the index: nested maps go inner map by inner map with their
   * outer key, flat maps in one pass. Inner maps are cleared, but outer keys stay with empty maps.
   */
  private void writeIntoIndex(Map map)
  {
    try
    {
      if (stackedTimeFacet)
      {
        Iterator<Map.Entry> itr = map.entrySet().iterator();
        while (itr.hasNext())
        {
          Map.Entry entry = itr.next();
          String time = (String) entry.getKey();
          Map<String, AtomicLong> valMap = (Map) entry.getValue();
          writeIntoIndex(valMap, time);
        }
      }
      else if (multipleFieldFacet)
      {
        Iterator<Map.Entry> itr = map.entrySet().iterator();
        while (itr.hasNext())
        {
          Map.Entry entry = itr.next();
          String field = (String) entry.getKey();
          Map<String, AtomicLong> valMap = (Map) entry.getValue();
          writeIntoIndex(valMap, field);
        }
      }
      else
      {
        writeIntoIndex(map, null);
      }
    }
    catch (IOException ex)
    {
      LOGGER.log(Level.SEVERE, null, ex);
    }
  }

  /**
   * Returns null when the directory is missing and creation is not asked for, or when opening
   * fails. File.mkdir creates only the last directory, so the grouping parent must already exist.
   * Up to 10 MB of documents are buffered in RAM before being flushed to a segment.
   */
  private IndexWriter getResultWriterObj(String writerPath, boolean createIfNotExists)
  {
    IndexWriter writer = null;
    File f = new File(writerPath);
    if (!f.exists())
    {
      if (!createIfNotExists)
      {
        return writer;
      }
      f.mkdir();
    }
    try
    {
      IndexWriterConfig wconfig = new IndexWriterConfig(LuceneConstants.KEYWORD_ANALYZER);
      wconfig.setRAMBufferSizeMB(10);
      LogByteSizeMergePolicy policy = new LogByteSizeMergePolicy();
      policy.setMinMergeMB(100);
      writer = new IndexWriter(FSDirectory.open(java.nio.file.Paths.get(f.getAbsolutePath())), wconfig);
    }
    catch (Exception ee)
    {
      ee.printStackTrace();
    }
    return writer;
  }

  /**
   * Writes one map into the result index and clears it. The writer is opened lazily, and
   * resultIndexAvail becomes true from then on. Existing keys are replaced by a document with the
   * summed count; new keys are added as documents.
   */
  private void writeIntoIndex(Map<String, AtomicLong> valMap, String stackedTimeVal) throws IOException
  {
    if (resultWriter == null)
    {
      resultWriter = getResultWriterObj(writerName, true);
      resultIndexAvail = true;
    }
    // A reader opened from the writer also sees documents added but not yet committed, so counts
    // spilled earlier through this writer are found and summed. An index with no documents takes
    // the fast path without lookups.
    if (DirectoryReader.indexExists(resultWriter.getDirectory()))
    {
      DirectoryReader reader = DirectoryReader.open(resultWriter);
      int existingDocs = reader.maxDoc();
      reader.close();
      if (existingDocs == 0)
      {
        addMapDataIntoNewWriter(valMap, stackedTimeVal);
        return;
      }
    }
    // else check for each field whether existing doc is avaialble and based on
    // its result we will add doc or update the doc if already exists

    IndexReader reader = null;
    try
    {
      // Reached when no commit exists yet or the index already holds documents; a reader with no
      // segments still takes the fast path.
      reader = DirectoryReader.open(resultWriter);
      List<LeafReaderContext> atomReaderCtxList = reader.getContext().leaves();
      if (atomReaderCtxList.isEmpty())
      {
        addMapDataIntoNewWriter(valMap, stackedTimeVal);
        return;
      }

      // The index may have several segments; the lookups below search all of them.
      IndexSearcher searcher = new IndexSearcher(reader);

      for (String key : valMap.keySet())
      {
        // The lookup matches the key and, for stacked time, its time bucket.
        Document newDoc = docCreatorObj.getNewDocument(key, valMap.get(key).longValue(), stackedTimeVal);
        BooleanQuery query = docCreatorObj.getQueryToMergeExistingDoc(newDoc);
        TopDocs td = searcher.search(query, 1);
        if (td.scoreDocs.length > 0)
        {
          // Summing example: 5 in memory for a value stored with 12 replaces that document with
          // one holding 17. The reader is opened once, before the loop, and does not see writes
          // made inside it; map keys are unique, so no key is looked up twice.
          Long newCount = valMap.get(key).longValue() + Long.parseLong(reader.document(td.scoreDocs[0].doc).get("STORED_COUNT"));
          resultWriter.deleteDocuments(query);
          resultWriter.addDocument(docCreatorObj.getNewDocument(key, newCount, stackedTimeVal));
        }
        else
        {
          resultWriter.addDocument(newDoc);
        }
      }
    }
    catch (Exception ee)
    {
      ee.printStackTrace();
    }
    finally
    {
      // The map is cleared even when writing failed partway, which drops the counts not yet
      // written.
      valMap.clear();
      if (reader != null)
      {
        try
        {
          reader.close();
        }
        catch (IOException ex)
        {
          LOGGER.log(Level.SEVERE, null, ex);
        }
      }
    }
  }

  /**
   * Copies every live document of a sub-reader index into this result's index, summing counts for
   * keys already present. The writer is closed at the end, which commits the merge and registers
   * this instance for cleanup. A missing directory means there is nothing to merge.
   */
  private void mergeSubReaderIndex(String subReaderIndexPath)
  {
    File subReaderFile = new File(subReaderIndexPath);
    if (!subReaderFile.exists())
    {
      return;
    }
    if (resultWriter == null)
    {
      resultWriter = getResultWriterObj(writerName, true);
      resultIndexAvail = true;
    }
    IndexReader reader = null;
    try
    {
      reader = DirectoryReader.open(FSDirectory.open(java.nio.file.Paths.get(subReaderFile.getAbsolutePath())));
      WriterOperation writerOpr = WriterOperation.UPDATE;
      // With no documents the loop writes nothing; otherwise UPDATE checks each document against
      // the main index.
      if (reader.maxDoc() <= 0)
      {
        writerOpr = WriterOperation.ADD;
      }
      // This iterates the live documents of every segment.
      for (LeafReaderContext ctx : reader.leaves())
      {
        LeafReader leaf = ctx.reader();
        Bits liveDocs = leaf.getLiveDocs();
        for (int i = 0; i < leaf.maxDoc(); i++)
        {
          if (liveDocs != null && !liveDocs.get(i))
          {
            continue;
          }
          Document docTobeMerged = leaf.document(i);
          writerOpr.writeIntoMainResultIndex(resultWriter, docTobeMerged, docCreatorObj);
        }
      }
    }
    catch (Exception ee)
    {
      ee.printStackTrace();
    }
    finally
    {
      if (reader != null)
      {
        try
        {
          reader.close();
        }
        catch (IOException ex)
        {
          LOGGER.log(Level.SEVERE, null, ex);
        }
      }
      closeWriter();
    }
  }

  /**
   * Flat map size, or the total of inner entries for nested maps: buckets with 2 and 3 values give
   * 5.
   */
  private long getMemoryMapCumulativeSize()
  {
    if (!stackedTimeFacet && !multipleFieldFacet)
    {
      return inMemoryResultMap.size();
    }
    long s = 0;
    Iterator<Entry<String, Map<String, AtomicLong>>> itr = (stackedTimeFacet ? inMemoryStackedTimeMap : inMemoryStackedFieldMap).entrySet().iterator();
    while (itr.hasNext())
    {
      Entry<String, Map<String, AtomicLong>> entry = itr.next();
      s += entry.getValue().size();
    }
    return s;
  }

  /**
   * Idle time is counted in whole minutes and must exceed ten: 10 minutes 59 seconds gives 10 and
   * keeps the index, while 11 minutes removes it.
   */
  private boolean removeOlderResultIndex()
  {
    if (((System.currentTimeMillis() - recentCallTime) / (60 * 1000)) > 10)
    {
      removeResultIndex();
      return true;
    }
    return false;
  }

  /**
   * The writer is closed first so none is open on the directory being deleted; closeWriter
   * registers the instance, which is why the removal from the list comes last.
   */
  private void removeResultIndex()
  {
    closeWriter();
    File f = new File(writerName);
    if (f.exists())
    {
      LogIndexingAPI.getInstance().deleteFiles(f);
    }
    MEFacetResult.facetResultsToClean.remove(this);
  }

  /**
   * Replaces the counts of a term's tokens with one count for the whole term. Each token from the
   * stream loses completeTermCount hits in the field1Val bucket, then the whole term gains them;
   * for two tokens and count 4, totalResults falls by 8 and rises by 4. The stream is reset before
   * reading and closed afterwards, as TokenStream requires.
   */
  public void fixTokenizedTerm(String field1Val, String completeTerm, TokenStream tokenStream, int completeTermCount)
  {
    CharTermAttribute charTermAttribute = tokenStream.addAttribute(CharTermAttribute.class);
    try
    {
      tokenStream.reset();
      while (tokenStream.incrementToken())
      {
        String str = charTermAttribute.toString();
        decrementHits(field1Val, str, completeTermCount);
      }
    }
    catch (Exception ee)
    {
      ee.printStackTrace();
    }
    finally
    {
      if (tokenStream != null)
      {
        try
        {
          tokenStream.close();
        }
        catch (Exception ex)
        {
          LOGGER.log(Level.SEVERE, null, ex);
        }
      }
    }
    // Runs even when tokenizing failed.
    add(field1Val, completeTerm, completeTermCount);
    totalResults += completeTermCount;
  }

  /**
   * Turns counts into index documents, and documents or map entries back into export rows;
   * STACKED_TIME adds a STACKED_TIME field to each document and a time column to each row, while
   * OTHERS keeps only key and count.
   */
  private enum CreateDocument
  {
    STACKED_TIME
    {
      @Override
      public void fillDataToListOfList(String field1Val, Object countOrMap, List<List> resultList, long totalResults, FacetingType facetImplType,
          SimpleDateFormat existingTimeSDF, SimpleDateFormat expectedTimeSDF, boolean percReq)
      {
        Map<String, AtomicLong> m = (Map<String, AtomicLong>) countOrMap;
        Iterator<Entry<String, AtomicLong>> itr = m.entrySet().iterator();
        while (itr.hasNext())
        {
          List row = new ArrayList();
          row.add(facetImplType.formatData(field1Val, existingTimeSDF, expectedTimeSDF));
          Entry<String, AtomicLong> entry = itr.next();
          row.add(entry.getKey());
          long count = entry.getValue().longValue();
          row.add(count);
          if (percReq)
          {
            double perc = (count * 100f) / totalResults;
            row.add(df.format(perc));
          }
          resultList.add(row);
        }
      }

      @Override
      public void fillDataToListFromDoc(Document doc, List row, FacetingType facetImplType, SimpleDateFormat existingTimeSDF, SimpleDateFormat expectedTimeSDF,
          long totalResults, boolean percReq)
      {
        row.add(facetImplType.formatData(doc.get("STACKED_TIME"), existingTimeSDF, expectedTimeSDF));
        row.add(doc.get(fieldName));
        long count = Long.parseLong(doc.get("STORED_COUNT"));
        row.add(count);
        if (percReq)
        {
          double perc = (count * 100f) / totalResults;
          row.add(df.format(perc));
        }
      }

      @Override
      Document getNewDocument(String key, Long count, String stackedTimeVal)
      {
        Document doc = new Document();
        doc.add(new StringField("STACKED_TIME", stackedTimeVal, Field.Store.YES));
        addDataIntoDoc(doc, this.fieldName, key, count);
        return doc;
      }

      @Override
      Document getNewMergedDocument(Document subResultDoc)
      {
        Document doc = new Document();
        doc.add(new StringField("STACKED_TIME", subResultDoc.get("STACKED_TIME"), Field.Store.YES));
        addDataIntoDoc(doc, this.fieldName, subResultDoc.get(fieldName), Long.parseLong(subResultDoc.get("STORED_COUNT")));
        return doc;
      }

      @Override
      Document getNewMergedDocument(Document subResultDoc, long count)
      {
        Document doc = new Document();
        doc.add(new StringField("STACKED_TIME", subResultDoc.get("STACKED_TIME"), Field.Store.YES));
        addDataIntoDoc(doc, this.fieldName, subResultDoc.get(fieldName), count);
        return doc;
      }

      @Override
      BooleanQuery getQueryToMergeExistingDoc(Document docTobeMerged)
      {
        // Both terms use the values as indexed, because StringField is not analyzed.
        TermQuery tq1 = new TermQuery(new Term(fieldName, docTobeMerged.get(fieldName)));
        TermQuery tq2 = new TermQuery(new Term("STACKED_TIME", docTobeMerged.get("STACKED_TIME")));
        BooleanQuery.Builder boo = new BooleanQuery.Builder();
        // Both clauses must match, so the same value in two buckets stays as two documents.
        boo.add(new BooleanClause(tq1, BooleanClause.Occur.MUST));
        boo.add(new BooleanClause(tq2, BooleanClause.Occur.MUST));
        BooleanQuery bquery = boo.build();
        return bquery;
      }
    },
    OTHERS;

    /**
     * Facet field name used in documents; set by the constructor and shared by every instance
     * using this constant.
     */
    public String             fieldName;

    /**
     * At most two fraction digits and no grouping: 33.3333 becomes 33.33.
     */
    private static DecimalFormat df = new DecimalFormat("###.##");

    private void setField1Name(String name)
    {
      this.fieldName = name;
    }

    /**
     * One row per value: formatted key, count and optional percentage.
     */
    public void fillDataToListOfList(String field1Val, Object countOrMap, List<List> resultList, long totalResults, FacetingType facetImplType,
        SimpleDateFormat existingTimeSDF, SimpleDateFormat expectedTimeSDF, boolean percReq)
    {
      List row = new ArrayList();
      AtomicLong count = (AtomicLong) countOrMap;
      row.add(facetImplType.formatData(field1Val, existingTimeSDF, expectedTimeSDF));
      row.add(count.longValue());
      if (percReq)
      {
        double perc = (count.longValue() * 100f) / totalResults;
        row.add(df.format(perc));
      }
      resultList.add(row);
    }

    public void fillDataToListFromDoc(Document doc, List row, FacetingType facetImplType, SimpleDateFormat existingTimeSDF, SimpleDateFormat expectedTimeSDF,
        long totalResults, boolean percReq)
    {
      row.add(facetImplType.formatData(doc.get(fieldName), existingTimeSDF, expectedTimeSDF));
      long count = Long.parseLong(doc.get("STORED_COUNT"));
      row.add(count);
      if (percReq)
      {
        double perc = (count * 100f) / totalResults;
        row.add(df.format(perc));
      }
    }

    /**
     * OTHERS stores only key and count; stackedTimeVal is not used.
     */
    Document getNewDocument(String key, Long count, String stackedTimeVal)
    {
      Document doc = new Document();
      addDataIntoDoc(doc, this.fieldName, key, count.longValue());
      return doc;
    }

    /**
     * The count is kept twice. STORED_COUNT is a stored string used when rows are read back.
     * "count" is a doc value used for sorting.
     */
    private static void addDataIntoDoc(Document doc, String fieldName, String fieldVal, long count)
    {
      // StringField is indexed as one untokenized term, which the term queries used for merging
      // rely on.
      doc.add(new StringField(fieldName, fieldVal, Field.Store.YES));
      doc.add(new StringField("STORED_COUNT", "" + count, Field.Store.YES));
      doc.add(new NumericDocValuesField("count", count));
    }

    /**
     * Rebuilt rather than reused because a read-back document has no count doc value, which the
     * sorted searches need.
     */
    Document getNewMergedDocument(Document subResultDoc)
    {
      Document doc = new Document();
      addDataIntoDoc(doc, this.fieldName, subResultDoc.get(fieldName), Long.parseLong(subResultDoc.get("STORED_COUNT")));
      return doc;
    }

    Document getNewMergedDocument(Document subResultDoc, long count)
    {
      Document doc = new Document();
      addDataIntoDoc(doc, this.fieldName, subResultDoc.get(fieldName), count);
      return doc;
    }

    /**
     * Matches by key alone, since flat documents have no time field.
     */
    BooleanQuery getQueryToMergeExistingDoc(Document docTobeMerged)
    {
      TermQuery tq = new TermQuery(new Term(fieldName, docTobeMerged.get(fieldName)));
      BooleanQuery.Builder boo = new BooleanQuery.Builder();
      boo.add(new BooleanClause(tq, BooleanClause.Occur.MUST));
      BooleanQuery bquery = boo.build();
      return bquery;
    }
  }

  /**
   * Chooses which end of the counts is returned, with each constant working both on the on-disk
   * index and on an in-memory map.
   */
  public enum FacetResultOrder
  {
    TOP
    {
      // Takes the first reqResults documents under the faceting type's sort for flag true; an
      // IOException is logged and null returned.
      @Override
      JSONObject getFacetResultInJSON(IndexReader reader, String fieldName, int reqResults, long searchCount, FacetingType facetingType,
          SimpleDateFormat existingTimeSDF, boolean hitsPercentReq)
      {
        IndexSearcher s = new IndexSearcher(reader);
        Sort sort = facetingType.getSortObjForSearch(true);
        TopFieldDocs resdocs = null;
        try
        {
          resdocs = s.search(new MatchAllDocsQuery(), reqResults, sort);
          return getJsonForScoreDocs(reader, resdocs, facetingType, existingTimeSDF, fieldName, searchCount, hitsPercentReq);
        }
        catch (IOException ex)
        {
          LOGGER.log(Level.SEVERE, null, ex);
        }
        return null;
      }

      // Sorts and trims the map through the faceting type with flag true, then builds the same
      // JSON shape as the index path.
      @Override
      JSONObject getFacetResultInJSON(Map<String, AtomicLong> resultMap, int reqResults, long searchCount, FacetingType facetingType,
          SimpleDateFormat existingTimeSDF, boolean hitsPercentReq)
      {
        Map<String, AtomicLong> finalMap = facetingType.getSortedResultMap(resultMap, reqResults, true);
        return getJsonForSortedMap(finalMap, searchCount, hitsPercentReq, facetingType, existingTimeSDF);
      }

      @Override
      Map getSortedMap(Map origResultMap, FacetingType facetingType, int reqCount)
      {
        return facetingType.getSortedResultMap(origResultMap, reqCount, true);
      }

      // searchAfter with a Sort expects the previous hit to be the FieldDoc from a search with the
      // same sort, which is how prevScoreDoc is obtained. Failures are logged and null returned,
      // which the export treats as an empty page and then deletes the index.
      @Override
      TopDocs getTopDocsForExport(IndexReader reader, FacetingType facetingType, int reqResults, ScoreDoc prevScoreDoc)
      {
        IndexSearcher s = new IndexSearcher(reader);
        Sort sort = facetingType.getSortObjForSearch(true);
        Object o = null;
        try
        {
          o = (prevScoreDoc != null) ? s.searchAfter(prevScoreDoc, new MatchAllDocsQuery(), reqResults, sort) : s.search(new MatchAllDocsQuery(), reqResults,
              sort);
        }
        catch (Exception ex)
        {
          LOGGER.log(Level.SEVERE, null, ex);
        }
        return (TopDocs) o;
      }

    },
    /**
     * Same as TOP, with the sort flag false.
     */
    LEAST
    {
      @Override
      JSONObject getFacetResultInJSON(IndexReader reader, String fieldName, int reqResults, long searchCount, FacetingType facetingType,
          SimpleDateFormat existingTimeSDF, boolean hitsPercentReq)
      {
        IndexSearcher s = new IndexSearcher(reader);
        Sort sort = facetingType.getSortObjForSearch(false);

        TopFieldDocs resdocs = null;
        try
        {
          resdocs = s.search(new MatchAllDocsQuery(), reqResults, sort);
          return getJsonForScoreDocs(reader, resdocs, facetingType, existingTimeSDF, fieldName, searchCount, hitsPercentReq);
        }
        catch (IOException ex)
        {
          LOGGER.log(Level.SEVERE, null, ex);
        }
        return null;
      }

      @Override
      JSONObject getFacetResultInJSON(Map<String, AtomicLong> resultMap, int reqResults, long searchCount, FacetingType facetingType,
          SimpleDateFormat existingTimeSDF, boolean hitsPercentReq)
      {
        Map<String, AtomicLong> finalMap = facetingType.getSortedResultMap(resultMap, reqResults, false);
        return getJsonForSortedMap(finalMap, searchCount, hitsPercentReq, facetingType, existingTimeSDF);
      }

      @Override
      Map getSortedMap(Map origResultMap, FacetingType facetingType, int reqCount)
      {
        return facetingType.getSortedResultMap(origResultMap, reqCount, false);
      }

      @Override
      TopDocs getTopDocsForExport(IndexReader reader, FacetingType facetingType, int reqResults, ScoreDoc prevScoreDoc)
      {
        IndexSearcher s = new IndexSearcher(reader);
        Sort sort = facetingType.getSortObjForSearch(false);
        Object o = null;
        try
        {
          o = (prevScoreDoc != null) ? s.searchAfter(prevScoreDoc, new MatchAllDocsQuery(), reqResults, sort) : s.search(new MatchAllDocsQuery(), reqResults,
              sort);
        }
        catch (Exception ex)
        {
          LOGGER.log(Level.SEVERE, null, ex);
        }
        return (TopDocs) o;
      }
    },
    /**
     * Meant only for export: the JSON methods return null, maps come back unsorted and index pages
     * follow document order.
     */
    ALL
    {

      @Override
      JSONObject getFacetResultInJSON(IndexReader reader, String fieldName, int reqResults, long searchCount, FacetingType facetingType,
          SimpleDateFormat existingTimeSDF, boolean hitsPercentReq)
      {
        return null;
      }

      @Override
      JSONObject getFacetResultInJSON(Map<String, AtomicLong> resultMap, int reqResults, long searchCount, FacetingType facetingType,
          SimpleDateFormat existingTimeSDF, boolean hitsPercentReq)
      {
        return null;
      }

      @Override
      Map getSortedMap(Map origResultMap, FacetingType facetingType, int reqCount)
      {
        return origResultMap;
      }

      @Override
      TopDocs getTopDocsForExport(IndexReader reader, FacetingType facetingType, int reqResults, ScoreDoc prevScoreDoc)
      {
        IndexSearcher s = new IndexSearcher(reader);
        TopDocs resdocs = null;
        try
        {
          resdocs = (prevScoreDoc != null) ? s.searchAfter(prevScoreDoc, new MatchAllDocsQuery(), reqResults) : s.search(new MatchAllDocsQuery(), reqResults);
        }
        catch (Exception ex)
        {
          LOGGER.log(Level.SEVERE, null, ex);
        }
        return resdocs;
      }
    },
    /**
     * Returns two lists, under Top_Results and Least_Results; for export it behaves like ALL.
     */
    TOP_AND_LEAST
    {
      @Override
      JSONObject getFacetResultInJSON(IndexReader reader, String fieldName, int reqResults, long searchCount, FacetingType facetingType,
          SimpleDateFormat existingTimeSDF, boolean hitsPercentReq)
      {
        IndexSearcher s = new IndexSearcher(reader);

        TopFieldDocs resdocs = null;
        JSONObject json = new JSONObject();
        try
        {
          // Sorts directly on the count doc value, reversed for highest first; with 5 documents
          // and reqResults 3, both lists hold 3 and share the middle one.
          Sort sort = new Sort(new SortField[] { new SortField("count", SortField.Type.LONG, true) });
          resdocs = s.search(new MatchAllDocsQuery(), reqResults, sort);
          JSONObject top = getJsonForScoreDocs(reader, resdocs, facetingType, existingTimeSDF, fieldName, searchCount, hitsPercentReq);
          sort = new Sort(new SortField[] { new SortField("count", SortField.Type.LONG, false) });
          resdocs = s.search(new MatchAllDocsQuery(), reqResults, sort);
          JSONObject least = getJsonForScoreDocs(reader, resdocs, facetingType, existingTimeSDF, fieldName, searchCount, hitsPercentReq);
          try
          {
            json.put("Top_Results", top);
            json.put("Least_Results", least);
          }
          catch (Exception e)
          {
            e.printStackTrace();
          }
        }
        catch (IOException ex)
        {
          LOGGER.log(Level.SEVERE, null, ex);
        }
        return json;
      }

      @Override
      JSONObject getFacetResultInJSON(Map<String, AtomicLong> resultMap, int reqResults, long searchCount, FacetingType facetingType,
          SimpleDateFormat existingTimeSDF, boolean hitsPercentReq)
      {
        // Element 0 is used as the top map and element 1 as the least map.
        List<Map<String, AtomicLong>> topLeastResultList = MapUtils.getTopAndLeastMapsInList(resultMap, reqResults);
        JSONObject topJson = getJsonForSortedMap(topLeastResultList.get(0), searchCount, hitsPercentReq, facetingType, existingTimeSDF);
        JSONObject leastJson = getJsonForSortedMap(topLeastResultList.get(1), searchCount, hitsPercentReq, facetingType, existingTimeSDF);
        JSONObject json = new JSONObject();
        try
        {
          json.put("Top_Results", topJson);
          json.put("Least_Results", leastJson);
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
        return json;
      }

      @Override
      Map getSortedMap(Map origResultMap, FacetingType facetingType, int reqCount)
      {
        return origResultMap;
      }

      @Override
      TopDocs getTopDocsForExport(IndexReader reader, FacetingType facetingType, int reqResults, ScoreDoc prevScoreDoc)
      {
        IndexSearcher s = new IndexSearcher(reader);
        TopDocs resdocs = null;
        try
        {
          resdocs = (prevScoreDoc != null) ? s.searchAfter(prevScoreDoc, new MatchAllDocsQuery(), reqResults) : s.search(new MatchAllDocsQuery(), reqResults);
        }
        catch (Exception ex)
        {
          LOGGER.log(Level.SEVERE, null, ex);
        }
        return resdocs;
      }
    };

    private static DecimalFormat df = new DecimalFormat("###.##");

    /**
     * @param prevScoreDoc last hit of the previous page when paging through results (e.g. export), null for the first page
     */
    abstract TopDocs getTopDocsForExport(IndexReader reader, FacetingType facetingType, int reqResults, ScoreDoc prevScoreDoc);

    /**
     * Returns the map in output order, trimmed to reqCount by the constants that sort.
     */
    abstract Map getSortedMap(Map origResultMap, FacetingType facetingType, int reqCount);

    /**
     * Builds chart JSON from a closed result index.
     */
    abstract JSONObject getFacetResultInJSON(IndexReader reader, String fieldName, int reqResults, long searchCount, FacetingType facetingType,
        SimpleDateFormat existingTimeSDF, boolean hitsPercentReq);

    /**
     * Builds the same JSON from an in-memory flat map.
     */
    abstract JSONObject getFacetResultInJSON(Map<String, AtomicLong> memResultMap, int reqResults, long searchCount, FacetingType facetingType,
        SimpleDateFormat existingTimeSDF, boolean hitsPercentReq);

    /**
     * Fills parallel arrays of keys, counts and, when asked, percentages of searchCount. The
     * arrays are put into the object first and filled afterwards, which works because the object
     * keeps references. Documents with 12 and 5 and a total of 20 give counts [12, 5] and
     * percentages [60, 25]. Time keys get no display format, and a failure partway keeps the rows
     * already added.
     */
    private static JSONObject getJsonForScoreDocs(IndexReader reader, TopFieldDocs resdocs, FacetingType facetingType, SimpleDateFormat existingTimeSDF,
        String fieldName, long searchCount, boolean hitsPercentReq)
    {
      JSONObject json = new JSONObject();
      JSONArray keyJson = new JSONArray();
      JSONArray countJson = new JSONArray();
      JSONArray percentJson = null;
      try
      {
        json.put("xColumn", keyJson);
        json.put("yColumn_count", countJson);
        if(hitsPercentReq)
        {
          percentJson = new JSONArray();
          json.put("yColumn_percent", percentJson);
        } 
      }
      catch (JSONException ex)
      {
        ex.printStackTrace();
      }

      Document doc = null;
      try
      {
        for (ScoreDoc scoreDoc : resdocs.scoreDocs)
        {
          doc = reader.document(scoreDoc.doc);
          keyJson.put(facetingType.formatData(doc.get(fieldName), existingTimeSDF, null));
          long count = Long.parseLong(doc.get("STORED_COUNT"));
          countJson.put(count);
          if(hitsPercentReq)
          {
            double perc = (count * 100f) / searchCount;
            percentJson.put(df.format(perc));
          }
        }
      }
      catch (Exception ee)
      {
        ee.printStackTrace();
      }
      return json;
    }

    /**
     * Same shape as the index version, in the map's iteration order, so sorting must happen before
     * this call.
     */
    private static JSONObject getJsonForSortedMap(Map<String, AtomicLong> finalMap, long searchCount, boolean hitsPercentReq, FacetingType facetingType, SimpleDateFormat existingTimeSDF)
    {
      JSONObject json = new JSONObject();
      Iterator<Entry<String, AtomicLong>> itr = finalMap.entrySet().iterator();
      JSONArray keyJson = new JSONArray();
      JSONArray countJson = new JSONArray();
      JSONArray percentJson = null;
      try
      {
        json.put("xColumn", keyJson);
        json.put("yColumn_count", countJson);
        if(hitsPercentReq)
        {
          percentJson = new JSONArray();
          json.put("yColumn_percent", percentJson);
        } 
      }
      catch (JSONException ex)
      {
        ex.printStackTrace();
      }
      while (itr.hasNext())
      {
        Entry<String, AtomicLong> entry = itr.next();
        keyJson.put(facetingType.formatData(entry.getKey(), existingTimeSDF, null));
        long val = entry.getValue().longValue();
        countJson.put(val);
        if(hitsPercentReq)
        {
          double perc = (val * 100f) / searchCount;
          percentJson.put(df.format(perc));
        }
      }
      return json;
    }
  }

  /**
   * Guards the shared cleanup list between registration and the timer's removals.
   */
  private static ReentrantLock cleanerLock = new ReentrantLock();

  /**
   * Registers a result for idle cleanup and starts the shared timer if none runs; it first fires
   * ten minutes later and then every ten minutes. A Timer built with only a name runs a non-daemon
   * thread, which keeps going until the timer is cancelled.
   */
  private synchronized void addToCleanupTask(MEFacetResult result)
  {
    cleanerLock.lock();
    try
    {
      MEFacetResult.facetResultsToClean.add(result);
    }
    finally
    {
      cleanerLock.unlock();
    }
    if (timer == null)
    {
      timer = new Timer("FacetResultIndex_Cleaner");
      timer.schedule(new TimerTask()
      {
        @Override
        public void run()
        {
          // Deletes each registered index idle for over ten minutes, then removes those results
          // under the lock. When the list is empty, the task and timer are cancelled and the field
          // cleared, so the next registration starts a new timer.
          List<MEFacetResult> clearedResults = new ArrayList<MEFacetResult>();
          for (int i = 0; i < MEFacetResult.facetResultsToClean.size(); i++)
          {
            MEFacetResult fs = MEFacetResult.facetResultsToClean.get(i);
            boolean deleted = fs.removeOlderResultIndex();
            if (deleted)
            {
              clearedResults.add(fs);
            }
          }
          cleanerLock.lock();
          try
          {
            if (!clearedResults.isEmpty())
            {
              MEFacetResult.facetResultsToClean.removeAll(clearedResults);
            }
            if (MEFacetResult.facetResultsToClean.isEmpty())
            {
              this.cancel();
              timer.cancel();
              timer = null;
            }
          }
          catch (Exception ee)
          {
            ee.printStackTrace();
          }
          finally
          {
            cleanerLock.unlock();
          }
        }
      }, 10 * 60 * 1000, 10 * 60 * 1000);
    }
  }

  /**
   * Each removeResultIndex call removes its instance from the list, which lets the loop end.
   */
  private static void removeAllResultIndexes()
  {
    while (!MEFacetResult.facetResultsToClean.isEmpty())
    {
      MEFacetResult.facetResultsToClean.get(0).removeResultIndex();
    }
    MEFacetResult.facetResultsToClean.clear();
  }

  /**
   * How a sub-reader document enters the main index: ADD appends a rebuilt copy, UPDATE sums it
   * with a matching document.
   */
  private enum WriterOperation
  {
    ADD
    {
      @Override
      public void writeIntoMainResultIndex(IndexWriter mainWriter, Document tobeMergedDoc, CreateDocument docCreationObj)
      {
        try
        {
          mainWriter.addDocument(docCreationObj.getNewMergedDocument(tobeMergedDoc));
        }
        catch (IOException ex)
        {
          LOGGER.log(Level.SEVERE, null, ex);
        }
      }
    },
    UPDATE
    {
      @Override
      public void writeIntoMainResultIndex(IndexWriter mainWriter, Document tobeMergedDoc, CreateDocument docCreationObj)
      {
        // A fresh reader is opened from the writer for every document, so earlier merges in the
        // same pass are seen. A match holding 12 with an incoming 5, or an incoming -3 from
        // decrementHits, is replaced by one document holding 17 or 9; without a match the document
        // is added as it is.
        BooleanQuery boo = docCreationObj.getQueryToMergeExistingDoc(tobeMergedDoc);
        IndexReader mainResultReader = null;
        try
        {
          mainResultReader = DirectoryReader.open(mainWriter);
          IndexSearcher searcher = new IndexSearcher(mainResultReader);
          TopDocs td = searcher.search(boo, 1);
          ScoreDoc[] sdArr = td.scoreDocs;
          if (sdArr.length > 0)
          {
            Document matchedDoc = mainResultReader.document(sdArr[0].doc);
            long maincount = Long.parseLong(matchedDoc.get("STORED_COUNT"));
            long subReadercount = Long.parseLong(tobeMergedDoc.get("STORED_COUNT"));
            mainWriter.deleteDocuments(new Query[] { boo });
            mainWriter.addDocument(docCreationObj.getNewMergedDocument(tobeMergedDoc, maincount + subReadercount));
          }
          else
          {
            try
            {
              mainWriter.addDocument(docCreationObj.getNewMergedDocument(tobeMergedDoc));
            }
            catch (IOException ex)
            {
              LOGGER.log(Level.SEVERE, null, ex);
            }
          }
        }
        catch (IOException ex)
        {
          LOGGER.log(Level.SEVERE, null, ex);
        }
        finally
        {
          if (mainResultReader != null)
          {
            try
            {
              mainResultReader.close();
            }
            catch (IOException ex)
            {
              LOGGER.log(Level.SEVERE, null, ex);
            }
          }
        }
      }
    };

    public abstract void writeIntoMainResultIndex(IndexWriter mainWriter, Document tobeMergedDoc, CreateDocument docCreationObj);
  }

  private static final Logger LOGGER = Logger.getLogger(MEFacetResult.class.getName());


  /**
   * Returns the postings of one exact term in a single segment, or null when the field has no
   * terms there or the term is absent; document ids in the result are relative to that segment.
   */
  public PostingsEnum getTermDocsEnum(LeafReader leafReader, String keyFieldName, String key) throws IOException {
    Terms terms = leafReader.terms(keyFieldName);
    if (terms != null) {
      TermsEnum termsEnum = terms.iterator();
      BytesRef termBytes = new BytesRef(key);
      if (termsEnum.seekExact(termBytes)) {
        return (termsEnum.postings(null));
      }
    }
    return null;
  }
}
