/*
 * Collects the index-wide IDs of documents whose sorted doc value in groupField equals one of the
 * given values. For each segment, doSetNextReader turns those values into that segment's ordinals,
 * and collect keeps a document whose ordinal is in that set. Results build up in getResultList in
 * collection order.
 */
package com.adventnet.logsearch.search;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.apache.lucene.index.DocValues;
import org.apache.lucene.index.LeafReaderContext;
import org.apache.lucene.index.SortedDocValues;
import org.apache.lucene.search.ScoreMode;
import org.apache.lucene.search.SimpleCollector;
import org.apache.lucene.util.BytesRef;

public class SessionSearchCollector extends SimpleCollector {

  private SortedDocValues index;
  private HashSet<Integer> ordVals;
  String groupField;
  List<String> groupByFieldVals;
  private List<Integer> resultList;
  private int docBase = 0;

  public SessionSearchCollector(String groupField, List<String> groupByFieldList) {
    this.groupField = groupField;
    this.groupByFieldVals = groupByFieldList;
    this.ordVals = new HashSet<>();
    this.resultList = new ArrayList<>();
  }

  public List<Integer> getResultList() {
    return resultList;
  }

  public boolean acceptsDocsOutOfOrder() {
      return false;
  }

  public void collect(int id) throws IOException {
    // -1 marks a document without a value for the group field
    int ord = -1;
    // advanceExact only moves forward, so IDs must arrive in increasing order within a segment.
    if(index.advanceExact(id)) {
      ord = index.ordValue();
    }
    // Only ordinals of 0 or more are stored, so a document without a value is never kept.
    if (ordVals.contains(ord)) {
      this.resultList.add(docBase + id);
    }
  }

  public void doSetNextReader(LeafReaderContext readerContext) throws IOException {
    this.docBase = readerContext.docBase;
    // Ordinals are per segment, so the set is rebuilt for each leaf.
    ordVals.clear();
    index = DocValues.getSorted(readerContext.reader(), groupField);

    for (String grpByValue : groupByFieldVals) {
      // Values are lowercased before lookup, so only lowercase indexed values can match;
      // lookupTerm returns a negative number for an absent value, which is skipped.
      int ord = index.lookupTerm(new BytesRef(grpByValue.toLowerCase().getBytes()));
      if (ord >= 0) {
        ordVals.add(ord);
      }
    }
  }
  
  @Override
  public ScoreMode scoreMode() {
    return ScoreMode.COMPLETE;
  }

}
