/*
 * Searches the rows packed into one stored Lucene document. It splits the document's FIELD value
 * into rows, indexes each row as its own document in a throwaway in-memory index, and runs the
 * criteria's query plus a TIME range against it. Matched row positions are filtered by
 * rowIdentifier and direction, then added to the shared BatchResult until hitsLimit is reached,
 * together with start and end positions. getMatchCount drives a run, and search must run before
 * any row is formatted because it sets the scorer the highlighter is built from. The constructor
 * resolves field names to column positions, and isSearchable reports whether that happened.
 */
package com.adventnet.logsearch.search;

import com.adventnet.logsearch.index.api.LogIndexingAPI;

import java.io.IOException;
import java.io.StringReader;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.FieldType;
import org.apache.lucene.document.StoredField;
import org.apache.lucene.document.TextField;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.IndexOptions;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.index.LogDocMergePolicy;
import org.apache.lucene.queryparser.classic.QueryParser;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.Sort;
import org.apache.lucene.search.TopDocs;
import org.apache.lucene.search.TotalHits;
import org.apache.lucene.search.highlight.Fragmenter;
import org.apache.lucene.search.highlight.Highlighter;
import org.apache.lucene.search.highlight.InvalidTokenOffsetsException;
import org.apache.lucene.search.highlight.QueryScorer;
import org.apache.lucene.search.highlight.SimpleFragmenter;
import org.apache.lucene.search.highlight.SimpleHTMLFormatter;
import org.apache.lucene.store.ByteBuffersDirectory;
import org.apache.lucene.store.Directory;

/**
 * This class extends the FilterResult class and is used for filtering the search
 * results contained in an in memory index.
 * 
 */
public class RAMFilterResult extends FilterResult {

  /**
   * Leaves every field at its default, including a null indexedFields, so isSearchable returns
   * false.
   */
  public RAMFilterResult() {
  }

  private Document mainDoc;
  private LuceneCriteria luceneCriteria = null;
  /**
   * Row count, measured from the end of the packed document, that splits the rows the two
   * directions visit; matchRows clamps it to the number of rows.
   */
  private int rowIdentifier = 0;
  /**
   * Upper bound on batchRes.getSearchCount() during matchRows; once it is reached, the pass stops.
   */
  private int hitsLimit;
  private BatchResult batchRes = null;
  /**
   * Rows this object added to batchRes; it is not reset between runs, so it grows with each
   * getMatchCount call.
   */
  private int matchCount = 0;
  /**
   * 1 walks matched rows forward, before the split; any other value walks them backward, from the
   * split on.
   */
  private int direction = 1;
  private int indexID = 0;
  private int docID = 0;
  private String msgField = null;
  private TimeFilter timeFilter = null;
  private List indexedFields;
  private List searchFields;
  private List viewFields;

  /**
   * Column position of each search field within a row, parallel to searchFields; -1 marks a field
   * that is not among the type's columns, which createDocument then takes from mainDoc.
   */
  int[] searchFieldIndexes;
  /**
   * The same mapping for the view fields, returned by getViewFieldIndexes.
   */
  int[] viewFieldIndexes;

  /**
   * Built by search from the rewritten query; the highlighter created in matchRows scores
   * fragments with it.
   */
  private QueryScorer scorer = null;
  private Highlighter highlighter = null;
  /**
   * Shared by every per-row field that createDocument builds: indexed for document matching only
   * and not stored.
   */
  private FieldType fieldType = new FieldType();

  /**
   * 
   * @param batchRes
   *        The batchRes containing the search results.
   * @param mainDoc
   *        The Lucene document which stores the CSV values in a field.
   * @param criteria
   *        The Criteria object.
   * @param hitsLimit
   *        The maximum no. of hits to fetch.
   * @param indexID
   *        The ID of the index used to access the Lucene document.
   * @param docID
   *        The ID of the document used to access the Lucene document.
   * @param rowIdentifier
   *        The row position, counted from the end of the document, that
   *        separates the rows of the two search directions.
   * @param direction
   *        The direction of the search.
   * @param type
   *        The datatype name of the log file.
   */
  public RAMFilterResult(BatchResult batchRes, Document mainDoc, LuceneCriteria criteria, int hitsLimit, int indexID,
      int docID, int rowIdentifier, int direction, String type) {
    this.batchRes = batchRes;
    this.mainDoc = mainDoc;
    this.luceneCriteria = criteria;
    this.hitsLimit = hitsLimit;
    this.indexID = indexID;
    this.docID = docID;
    this.rowIdentifier = rowIdentifier;
    this.direction = direction;
    this.searchFields = luceneCriteria.getSearchFields();
    Map viewColumns = luceneCriteria.getViewColumns();
    Map<String, List> allColumnMap = LogIndexingAPI.getInstance().getFieldNameMap();
    // Positions are resolved only when LogIndexingAPI knows the type; otherwise indexedFields,
    // both index arrays and viewFields stay null and isSearchable returns false.
    if (allColumnMap.containsKey(type)) {
      this.indexedFields = allColumnMap.get(type);
      this.searchFieldIndexes = new int[searchFields.size()];
      int i = 0;
      for (Iterator searchIter = searchFields.iterator(); searchIter.hasNext();) {
        Object field = searchIter.next();
        // indexOf yields -1 for a name absent from the columns. Example: columns [TIME, LEVEL,
        // MSG] and search fields [MSG, SOURCE] give [2, -1].
        searchFieldIndexes[i++] = indexedFields.indexOf((String) field);
      }
      LOGGER.log(Level.FINER, "Search Fields : {0}", searchFields);
      // viewColumns must hold a list for this type; without one, viewFields is null and the size
      // call below throws.
      this.viewFields = (List) viewColumns.get(type);
      luceneCriteria.setSelectedFields(this.viewFields);
      this.viewFieldIndexes = new int[viewFields.size()];
      i = 0;
      for (Iterator viewIter = viewFields.iterator(); viewIter.hasNext();) {
        Object field = viewIter.next();
        viewFieldIndexes[i++] = indexedFields.indexOf((String) field);
      }
      LOGGER.log(Level.FINER, "View Fields : " + this.viewFields);
    }
  }

  /**
   * True only when the constructor found the type, which is also the only case where the field
   * index arrays that matchRows reads are set.
   */
  public boolean isSearchable() {
    return indexedFields != null;
  }

  public void setTimeFilter(TimeFilter timeFilter) {
    this.timeFilter = timeFilter;
  }

  /**
   * Builds a fresh config on each call, because Lucene lets one IndexWriterConfig serve only one
   * IndexWriter. LogDocMergePolicy merges adjacent segments only, so document IDs keep the order
   * in which rows were added, and search relies on that order when it reads IDs as row indexes.
   */
  private synchronized IndexWriterConfig getIndexWriterConfig() {
    IndexWriterConfig indexWriterConfig = new IndexWriterConfig(LogIndexingAPI.getInstance().getAnalyzer(false));
    indexWriterConfig.setRAMBufferSizeMB(32);
    LogDocMergePolicy policy = new LogDocMergePolicy();
    indexWriterConfig.setMergePolicy(policy);
    indexWriterConfig.setOpenMode(IndexWriterConfig.OpenMode.CREATE_OR_APPEND);
    return indexWriterConfig;
  }

  /**
   * This method iterates over the Lucene document rows and stores the row
   * matches only into the BatchResult object.
   */
  private void matchRows() {
    // String.split drops trailing empty entries, so trailing empty rows are not counted.
    String[] rows = mainDoc.get("FIELD").split(luceneCriteria.getLineDelimiter());
    String[] msgs = null;
    if (mainDoc.get("MSGFIELD") != null) {
      // msgs[i] is paired with rows[i], so MSGFIELD must hold at least as many entries as there
      // are rows.
      msgs = mainDoc.get("MSGFIELD").split(luceneCriteria.getFieldDelimiter());
    }
    int numRows = rows.length;
    try {
      // Each row becomes one document in a fresh in-memory index, added in row order so that
      // document i is row i.
      Directory memIndex = new ByteBuffersDirectory();
      IndexWriter writer = new IndexWriter(memIndex, getIndexWriterConfig());
      for (int i = 0; i < rows.length; i++) {
        String[] rowFields = rows[i].split(luceneCriteria.getFieldDelimiter());
        if (msgs != null) {
          writer.addDocument(createDocument(rowFields, msgs[i], mainDoc, i));
        } else {
          writer.addDocument(createDocument(rowFields, null, mainDoc, i));
        }
      }
      // Closing the writer commits the added rows, so the reader opened next sees all of them.
      writer.close();
      IndexSearcher searcher = new IndexSearcher(DirectoryReader.open(memIndex));
      int[] matchedRows = search(searcher);
      memIndex.close();
      // With no hits, batchRes and matchCount are left unchanged.
      if (matchedRows.length == 0) {
        return;
      }
      // Clamping keeps start at 0 or above. Example: 10 rows with rowIdentifier 3 give start 7, so
      // a forward pass takes rows 0 to 6 and a backward pass takes rows 7 to 9.
      if (this.rowIdentifier > numRows) {
        this.rowIdentifier = numRows;
      }
      LOGGER.log(java.util.logging.Level.FINER, "Row identifier ::: " + this.rowIdentifier);
      int start = rows.length - this.rowIdentifier;
      // Matches are wrapped in <b> tags, in fragments of about 200 characters; this has to follow
      // search, which set scorer.
      SimpleHTMLFormatter formatter = new SimpleHTMLFormatter("<b>", "</b>");
      highlighter = new Highlighter(formatter, scorer);
      Fragmenter fragmenter = new SimpleFragmenter(200);
      highlighter.setTextFragmenter(fragmenter);
      if (direction == 1) {
        for (int i = 0; i < matchedRows.length; i++) {
          // Forward pass: rows before start, in ascending row order.
          if (start > matchedRows[i]) {
            String row = rows[matchedRows[i]];
            String msgVal = null;
            if (msgs != null) {
              msgVal = msgs[matchedRows[i]];
            }
            // The limit is checked before the row is added, so a full batch is flagged with
            // setEndOfSearch(false) and the current row is not added.
            if (this.batchRes.getSearchCount() == this.hitsLimit) {
              batchRes.setEndOfSearch(false);
              return;
            }
            Map fieldMap = getFieldMap(this.mainDoc, row, msgVal);
            this.batchRes.addRow(fieldMap);
            // The first row of the batch records the start position, and every later row
            // overwrites the end position. Row IDs count from the end: with 10 rows, row 2 gives a
            // start row ID of 7 as the first hit and a row ID of 8 as a later one.
            if (batchRes.getSearchCount() == 1) {
              this.batchRes.setStartIndexID(this.indexID);
              this.batchRes.setStartDocID(this.docID);
              this.batchRes.setStartRowId(rows.length - matchedRows[i] - 1);
            }
            else {
              this.batchRes.setIndexID(this.indexID);
              this.batchRes.setDocID(this.docID);
              this.batchRes.setRowId(rows.length - matchedRows[i]);
            }
            matchCount++;
          }
        }
        return;
      }
      // Backward pass: rows from start on, visited from last to first, each inserted at the front
      // of the batch so the batch stays in ascending row order.
      for (int i = matchedRows.length - 1; i >= 0; i--) {
        if (start <= matchedRows[i]) {
          String msgVal = null;
          if (msgs != null) {
            msgVal = msgs[matchedRows[i]];
          }
          Map fieldMap = getFieldMap(this.mainDoc, rows[matchedRows[i]], msgVal);
          this.batchRes.addRow(0, fieldMap);
          // Here the first row found is the last in row order, so it sets the end position, and
          // the row that brings the count to hitsLimit sets the start position before the pass
          // stops.
          if (batchRes.getSearchCount() == 1) {
            this.batchRes.setIndexID(this.indexID);
            this.batchRes.setDocID(this.docID);
            this.batchRes.setRowId(rows.length - matchedRows[i] - 1);
          }
          if (this.batchRes.getSearchCount() >= this.hitsLimit) {
            this.batchRes.setStartIndexID(this.indexID);
            this.batchRes.setStartDocID(this.docID);
            this.batchRes.setStartRowId(rows.length - matchedRows[i] - 1);
            matchCount++;
            return;
          }
          matchCount++;
        }
      }
      return;
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    return;
  }

  /**
   * Apart from id, only search fields are indexed, so the query can match only through them, and
   * the TIME clause from search matches only when TIME is one of them. A value comes from the row
   * column at the precomputed index; a field with no column takes mainDoc's value under its
   * upper-cased name, except MSGFIELD. Each row needs more columns than its largest search index,
   * or the lookup throws and matchRows abandons the pass.
   */
  private Document createDocument(String[] fields, String message, Document mainDoc, int id) {
    fieldType.setIndexOptions(IndexOptions.DOCS);
    fieldType.setStored(false);
    Document doc = new Document();
    for (int i = 0; i < searchFieldIndexes.length; i++) {
      if (searchFieldIndexes[i] >= 0) {
        doc.add(new Field((String) this.searchFields.get(i), fields[searchFieldIndexes[i]], fieldType));
      }
      else if (!"MSGFIELD".equals(this.searchFields.get(i))) {
        doc.add(new Field((String) this.searchFields.get(i), mainDoc.get(((String) this.searchFields.get(i)).toUpperCase()),
            fieldType));
      }
    }
    if (message != null) {
      doc.add(new StoredField("MSGFIELD", message));
    }
    doc.add(new TextField("id", "" + id, Field.Store.YES));
    return doc;
  }

  /**
   * This method returns the row ids of the matched lines in the log
   * 
   * @param searcher
   *        The searcher over the in memory index of the rows.
   * @return the row ids of the matched lines
   * @throws Exception
   *         if the query cannot be parsed or run
   */
  private int[] search(IndexSearcher searcher) throws Exception {
    QueryParser parser = LogSearchAPI.getQueryParserInstance(LogSearchAPI.defaultSearchFields, false);
    Constraint[] timeConstraint = this.luceneCriteria.getTimeCriteria();
    String queryString = this.luceneCriteria.getDirectQuery();
    // Severity names are turned into numeric codes before parsing; see getSeverityQuery.
    if (this.luceneCriteria.hasSeverity()) {
      queryString = this.getSeverityQuery(queryString);
    }
    // Example: a direct query level:error with time values 100 and 200 becomes (level:error) AND
    // (TIME:[100 TO 200]); the time criteria must hold at least two constraints.
    queryString = "(" + queryString + ") AND (TIME:[" + timeConstraint[0].getValue() + " TO "
        + timeConstraint[1].getValue() + "])";
    Query query = parser.parse(queryString);
    scorer = new QueryScorer(searcher.rewrite(query));
    LOGGER.log(java.util.logging.Level.FINER, "Query in RAMFilterResult : {0}", query);
    // All matching rows come back, in row order.
    TopDocs topDocs = searcher.search(query, Math.max(1, searcher.getIndexReader().maxDoc()), Sort.INDEXORDER);

    TotalHits totalHits = topDocs.totalHits;
    long hitCount = totalHits.value;
    LOGGER.log(java.util.logging.Level.FINER, "Hit count : {0}", hitCount);
    if (hitCount == 0) {
      LOGGER.log(java.util.logging.Level.FINER, "No matches were found ");
      return new int[0];
    }
    // Under Sort.INDEXORDER the IDs come back ascending, and since rows were added in order, each
    // ID is the row index itself.
    ScoreDoc[] scoreDoc = topDocs.scoreDocs;
    int matchedRows[] = new int[scoreDoc.length];
    for (int i = 0; i < scoreDoc.length; i++) {
      ScoreDoc doc = scoreDoc[i];
      int id = doc.doc;
      matchedRows[i] = id;
    }
    return matchedRows;
  }
  

  /**
   * Each call reruns the whole match, rebuilding the index and adding rows to batchRes again, and
   * returns the running total.
   */
  public int getMatchCount() {
    matchRows();
    return this.matchCount;
  }

  /**
   * Rewrites the severity names after each SEVERITY: into numeric codes, using the windows table
   * when the document's HOSTTYPE is windows and the other table otherwise. Group 1 takes
   * everything after SEVERITY: up to the next colon, so other words in that stretch are rewritten
   * too. Example outside windows: SEVERITY:warning becomes SEVERITY:4, and SEVERITY:(err OR crit)
   * becomes SEVERITY:(3 OR 2).
   */
  private String getSeverityQuery(String query) {
    String type = this.mainDoc.get("HOSTTYPE");
    Pattern p = Pattern.compile("SEVERITY:([^:]+)(\\w+:)?");
    Matcher m = p.matcher(query);
    String newQuery = query;
    String sevPart = null;
    while( m.find() ) {
        sevPart = m.group(1);        
        String replSev = new String(sevPart);
        if("windows".equals(type)) {
          replSev = replSev.replaceAll("(?i)err\\w*","0");
          replSev = replSev.replaceAll("(?i)warn\\w*","1");
          replSev = replSev.replaceAll("(?i)info\\w*","2");
          replSev = replSev.replaceAll("(?i)succ\\w*","3");
          replSev = replSev.replaceAll("(?i)fail\\w*","4");
        }
        else {
          replSev = replSev.replaceAll("(?i)emerg\\w*","0");
          // alert, notice and debug have no \w* suffix, so only that exact stem is replaced:
          // alerts becomes 1s.
          replSev = replSev.replaceAll("(?i)alert","1");
          replSev = replSev.replaceAll("(?i)crit\\w*","2");
          replSev = replSev.replaceAll("(?i)err\\w*","3");
          replSev = replSev.replaceAll("(?i)warn\\w*","4");
          replSev = replSev.replaceAll("(?i)notice","5");
          replSev = replSev.replaceAll("(?i)info\\w*","6");
          replSev = replSev.replaceAll("(?i)debug","7");          
        }
        // The matched text is replaced literally, only where it follows SEVERITY:.
        newQuery =  newQuery.replace("SEVERITY:" + sevPart, "SEVERITY:" + replSev);        
    }
      return newQuery;
  }

  /**
   * Returns up to five best-scoring fragments joined by ..., with matched terms in <b> tags, and
   * returns the text unchanged when nothing scores or highlighting fails. highlighter is set only
   * by matchRows after a successful search; before that, the call throws a NullPointerException,
   * which is not caught here.
   */
  protected String getFormattedText(String field, String text) {
    TokenStream tokenStream = null;
    try {
      tokenStream = LogIndexingAPI.getInstance().getAnalyzer(false).tokenStream(field, new StringReader(text));
      LOGGER.log(java.util.logging.Level.FINER, "highlighter : {0}", highlighter);
      String fragments = highlighter.getBestFragments(tokenStream, text, 5, "...");
      if (fragments.length() > 0) {
        return fragments;
      }
      return text;
    }
    catch (IOException e) {
      e.printStackTrace();
      return text;
    }
    catch (InvalidTokenOffsetsException e) {
      e.printStackTrace();
      return text;
    }
    finally {
      try {
        if (tokenStream != null) {
          tokenStream.close();
        }
      }
      catch (Exception ee) {
        ee.printStackTrace();
      }
    }
  }

  /**
   * Both this and getViewFields return null when the constructor did not find the type.
   */
  protected int[] getViewFieldIndexes() {
    return viewFieldIndexes;
  }

  protected List getViewFields() {
    return viewFields;
  }
  
  private static final Logger LOGGER = Logger.getLogger(RAMFilterResult.class.getName());

}
