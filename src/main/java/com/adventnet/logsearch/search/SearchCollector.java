/*
 * Collects matching document IDs for one page of results on one side of a previous position,
 * prevDocId. A forward search keeps the last pageLength IDs at or below prevDocId in a sliding
 * window and counts every such hit. A backward search keeps the first pageLength IDs at or above
 * it and counts nothing. After the search, callers read the page through getDocIdArr and the
 * counts through the two getters.
 */
package com.adventnet.logsearch.search;

import java.io.IOException;

import org.apache.lucene.index.LeafReaderContext;
import org.apache.lucene.search.Collector;
import org.apache.lucene.search.LeafCollector;
import org.apache.lucene.search.Scorable;
import org.apache.lucene.search.ScoreMode;

public class SearchCollector implements Collector {

  private int hitsLength = 0;
  private int prevDocId = Integer.MAX_VALUE;
  private int pageLength = 0;
  private TopDocIdQueue docIdQueue = null;

  private boolean isForwardSearch = true;
  private int docBase = 0;

  public SearchCollector(int prevDocId, int pageLength, boolean isForwardSearch) {
    this.pageLength = pageLength;
    this.prevDocId = prevDocId;
    docIdQueue = new TopDocIdQueue(pageLength);
    this.isForwardSearch = isForwardSearch;
  }

  /**
   * Number of IDs a backward search has kept so far; collect stops adding once it reaches
   * pageLength.
   */
  private int temp = 0;

  public int getAbsoluteCount() {
    // Counts forward hits only, so it stays 0 for a backward search.
    return hitsLength;
  }

  public int getCurrentlyMatchedDocCount() {
    return docIdQueue.size();
  }

  public Object[] getDocIdArr() {
    return docIdQueue.getData();
  }

  private class TopDocIdQueue {
    private Object[] data = null;
    private int pos = 0;
    private int size = 0;

    TopDocIdQueue(int size) {
      this.size = size;
      data = new Object[size];
    }

    /**
     * Once full, drops the oldest entry by shifting left and appends the new one at the end.
     * Example: capacity 3 holding [2, 5, 7], inserting 9 gives [5, 7, 9].
     */
    private void insert(Object obj) {
      if (this.size == 1) {
        this.data[0] = obj;
        this.pos = 1;
      }
      else if (this.pos < this.size) {
        this.data[this.pos] = obj;
        this.pos++;
      }
      else {
        System.arraycopy(this.data, 1, this.data, 0, this.pos - 1);
        this.data[this.pos - 1] = obj;
      }
    }

    private int size() {
      return this.pos;
    }

    private Object[] getData() {
      if (this.pos == 0) {
        return new Object[0];
      }
      else if (this.pos < this.size) {
        Object[] temp = new Object[this.pos];
        System.arraycopy(this.data, 0, temp, 0, this.pos);
        return temp;
      }
      else {
        // When full, the backing array itself is returned rather than a copy.
        return this.data;
      }
    }
  }

  public ScoreMode scoreMode() {
      return ScoreMode.COMPLETE;
  }
  
  @Override
  public LeafCollector getLeafCollector(LeafReaderContext readerContext) throws IOException {
      // docBase turns the leaf-relative IDs given to collect into index-wide IDs; collect reads
      // this field when it runs, so it holds for the leaf most recently handed out.
      docBase = readerContext.docBase;
      return new LeafCollector(){
          
          private Scorable scorer;

          @Override
          public void setScorer(Scorable scorer) throws IOException {
              this.scorer = scorer;
          }

          @Override
          public void collect(int id) {
              id = docBase + id;
              if (isForwardSearch) {
                if (id <= prevDocId) {
                  docIdQueue.insert(id);
                  hitsLength++;
                }
              }
              else if (id >= prevDocId) {
                if (temp >= pageLength) {
                  return;
                }
                temp++;
                docIdQueue.insert(id);
              }
          }
      };
  }
}
