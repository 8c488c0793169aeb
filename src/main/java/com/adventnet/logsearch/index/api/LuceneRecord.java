package com.adventnet.logsearch.index.api;

import java.util.Hashtable;
import java.util.List;

/*****
* This interface will encapsulate all the configuration parameter which
* needed by the Lucene Indexer to get the Relational Data, RawLog location
* and its Format
****/

public interface LuceneRecord {

  /**
   * Supplies the column names and values that are indexed for this record.
   */
  public LuceneData getRelationalData();

  public boolean toBeIndexed();
   
  public boolean updateBatch();

  public String getLogType();

  public String getRawLogPointer();

  public Hashtable getNonDBHash();
  public List getLogFormat();

}
