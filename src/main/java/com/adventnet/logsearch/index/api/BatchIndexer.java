package com.adventnet.logsearch.index.api;

import com.adventnet.logsearch.LogSearchException;

import java.util.Date;
import java.util.logging.Logger;

import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.FieldType;
import org.apache.lucene.document.TextField;
import org.apache.lucene.index.IndexWriter;

/**
 * Indexing class that stores start time, end time and the actual log, together
 * with any additional fields passed in.
 */
public class BatchIndexer extends LogIndexer {

  private static final String        INDEXTYPE      = "batch";
  private static final Logger        LOG             = Logger.getLogger(BatchIndexer.class.getName());
  private String                     indexerDate    = null;
  FieldType logFieldType;
  FieldType timeFieldType;

  /**
   * Constructor for LogIndexer
   * 
   * @param bucket index bucket identifier
   */
  public BatchIndexer(String bucket) {
    super(bucket);
    mergeFactorKey = "mergeFactor";
    this.indexerDate = bucket;
    logFieldType=getFieldType(false);
    timeFieldType=getFieldType(true);
  }

  /**
   * Indexes the log message
   * 
   * @param log
   *          Log message as a <code>String</code>
   * @param sTime
   *          Start time as a <code>String</code>
   * @param endTime
   *          end time as a <code>String</code>
   * @param fields
   *          Additional fields to add to the document
   * @throws com.adventnet.logsearch.LogSearchException
   *           LogSearchException.
   */
  public void indexRecord(String log, String sTime, String endTime, Field[] fields) throws LogSearchException {
    // Both times are epoch-millisecond strings. A non-numeric value throws NumberFormatException
    // before any writer is chosen.
    long sTimeLong = Long.parseLong(sTime);
    long endtimeLong = Long.parseLong(endTime);
    // Keeps the start no later than the end. For example, start "200" and end "100" become start
    // "100" and end "200". sTimeLong still holds the old start, which becomes the new end.
    if (sTimeLong > endtimeLong) {
      sTime = endTime;
      endTime = sTimeLong + "";
    }

    // The writer is chosen from the start time formatted with this thread's "dateTime" pattern, so
    // a record is filed under the period its start falls in.
    String tsVal = LogIndexingAPI.getInstance().getThreadLocalPatternMap().get("dateTime")
    		.format(new Date(Long.parseLong(sTime)));
    IndexWriter writer;

    try {
      writer = getAppropriateWriter(tsVal);
      // A null writer means the record is not indexed and no error is raised.
      if (writer != null) {
        updateIndex(writer, log, sTime, endTime, fields);
      }
    } catch (Exception e) {
      e.printStackTrace();
      throw new LogSearchException(e);
    }
  }

  /**
   * Index Date
   */
  @Override
  protected String getIndexerDate() {
    return this.indexerDate;
  }

  @Override
  protected int getMaxFieldLength() {
    return 15000;
  }

  /**
   * Builds a tokenized, stored field type. The time fields pass true to skip norms.
   */
  private FieldType getFieldType(boolean omitNorms){
    FieldType type = new FieldType(TextField.TYPE_STORED); //Indexed
    type.setTokenized(true); //Analysed
    type.setStored(true);//Stored
    type.setOmitNorms(omitNorms);//if true norms will not be used in the document. This saves memory for field type which are not needed for searching
    return type;
  }

  private void updateIndex(IndexWriter writer, String log, String sTime,
      String endTime,  Field[] fields) throws LogSearchException{
    Document doc = new Document();
    doc.add(new Field("FIELD", log, logFieldType));
    doc.add(new Field("STARTTIME", getFormatedTime(Long.parseLong(sTime)),timeFieldType ));
    doc.add(new Field("ENDTIME", getFormatedTime(Long.parseLong(endTime)),timeFieldType ));
    for (int i=0;i<fields.length;i++) {//No I18N
      doc.add(fields[i]);
    }
    try {
      writer.addDocument(doc);
    } catch (Exception e) {
      e.printStackTrace();
      throw new LogSearchException(e);
    }
  }

  @Override
  protected long getMaxDocLimit() {
    // The property is counted in thousands, so "5" gives a limit of 5000 documents. A missing or
    // non-numeric property makes parseLong throw.
    return Long.parseLong(LogIndexingAPI.getInstance().getProperties().getProperty("maxDocLimit")) * 1000;
  }

  @Override
  protected String getIndexType() {
    return INDEXTYPE;
  }
}
