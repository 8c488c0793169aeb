/*
 * Counts the distinct non-empty string values of one field across all segments a search visits.
 * For each segment, setNextReader picks one of three sources in turn: sorted doc values, an
 * ordinal table built from the indexed terms, or stored fields read up front. The first two paths
 * only mark ordinals in a per-segment BitSet. Those ordinals are turned into strings and moved
 * into seenStrings at the next segment switch, a merge, or getResult. The stored-fields path adds
 * strings to seenStrings directly.
 */
package com.adventnet.logsearch.search;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.lucene.document.Document;
import org.apache.lucene.index.IndexableField;
import org.apache.lucene.index.LeafReaderContext;
import org.apache.lucene.index.PostingsEnum;
import org.apache.lucene.index.SortedDocValues;
import org.apache.lucene.index.StoredFields;
import org.apache.lucene.index.Terms;
import org.apache.lucene.index.TermsEnum;
import org.apache.lucene.util.BytesRef;

public class CountDistinctStringAggregation implements AggregationProcessor {
    private final String field;
    private final String fieldLowerCase;
    private SortedDocValues sortedValues;
    // Ordinal to term, built from the terms enum when there are no doc values
    private String[] currentOrdToTerm;
    // Document to ordinal, built from the term postings when there are no doc values
    private int[] termOrdCache;
    // Pending ordinals to drain into seenStrings at the segment boundary
    private BitSet seenOrds;
    // Per-document string cache for stored-fields fallback
    private String[] segmentStringCache;
    // Whether to use stored fields fallback (no doc values and no usable terms)
    private boolean useStoredFieldsFallback;
    // Committed distinct strings across all segments
    private final Set<String> seenStrings = new HashSet<>();
    
    public CountDistinctStringAggregation(String field) {
        this.field = field;
        // The lower-cased name is the second name tried, both for terms and for stored fields,
        // when the field is not found under its given name.
        this.fieldLowerCase = field != null ? field.toLowerCase() : null;
    }
    
    public String getFieldName() {
        return field;
    }
    
    @Override
    public void setNextReader(LeafReaderContext context) throws Exception {
        // Pending ordinals only make sense against the segment that produced them, so they are
        // turned into strings before sortedValues and currentOrdToTerm are replaced below.
        drainPendingOrds();
        segmentStringCache = null;
        termOrdCache = null;
        currentOrdToTerm = null;
        // Fast path: fields with sorted doc values
        sortedValues = context.reader().getSortedDocValues(field);
        if (sortedValues != null) {
            // ordValue returns ordinals from 0 to getValueCount()-1, so the BitSet is sized to
            // hold every ordinal in this segment.
            seenOrds = new BitSet(sortedValues.getValueCount());
            useStoredFieldsFallback = false;
            return;
        }
        // Fallback path: fields without doc values, ordinals taken from the indexed terms
        TermOrdinalCache toc = buildTermOrdinalCache(context, field, fieldLowerCase);
        if (toc != null) {
            termOrdCache = toc.docToOrd;
            currentOrdToTerm = toc.ordToTerm;
            seenOrds = new BitSet(toc.ordToTerm.length);
            useStoredFieldsFallback = false;
        } else {
            // Last resort: read each document's stored value via storedFields()
            useStoredFieldsFallback = true;
            int maxDoc = context.reader().maxDoc();
            // Indexed by document id and filled for every document up front, so collect only needs
            // an array lookup.
            segmentStringCache = new String[maxDoc];
            try {
                StoredFields sf = context.reader().storedFields();
                for (int i = 0; i < maxDoc; i++) {
                    Document document = sf.document(i);
                    if (document != null) {
                        IndexableField f = document.getField(field);
                        if (f == null && fieldLowerCase != null) {
                            f = document.getField(fieldLowerCase);
                        }
                        if (f != null) {
                            String strVal = f.stringValue();
                            // Null and empty values stay null in the cache and are never counted.
                            if (strVal != null && !strVal.isEmpty()) {
                                segmentStringCache[i] = strVal;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Stored fields not available, leave cache null
                segmentStringCache = null;
            }
        }
    }
    private void drainPendingOrds() {
        // Both cases clear the field, so a later drain cannot replay ordinals from an earlier
        // segment.
        if (seenOrds == null || seenOrds.isEmpty()) {
            seenOrds = null;
            return;
        }
        try {
            for (int ord = seenOrds.nextSetBit(0); ord >= 0; ord = seenOrds.nextSetBit(ord + 1)) {
                String term = null;
                if (sortedValues != null) {
                    // lookupOrd is resolved against the segment that sortedValues still points at,
                    // which is why draining must come before it is reassigned.
                    BytesRef br = sortedValues.lookupOrd(ord);
                    term = br != null ? br.utf8ToString() : null;
                } else if (currentOrdToTerm != null && ord < currentOrdToTerm.length) {
                    term = currentOrdToTerm[ord];
                }
                if (term != null) {
                    seenStrings.add(term);
                }
            }
        } catch (Exception e) {
            // skip
        }
        seenOrds = null;
    }
    private static final class TermOrdinalCache {
        int[] docToOrd;
        String[] ordToTerm;
    }
    /**
     * Walks the terms in enum order and gives each term that has at least one document an ordinal.
     * It fills docToOrd with that ordinal for each of the term's documents.
     */
    private static TermOrdinalCache buildTermOrdinalCache(LeafReaderContext context, String field, String fieldLower) {
        try {
            String actualField = field;
            Terms terms = context.reader().terms(actualField);
            if (terms == null && fieldLower != null && !fieldLower.equals(field)) {
                actualField = fieldLower;
                terms = context.reader().terms(actualField);
            }
            if (terms == null) return null;
            int maxDoc = context.reader().maxDoc();
            int[] docToOrd = new int[maxDoc];
            // -1 marks a document that no term covers, and collect skips those documents.
            java.util.Arrays.fill(docToOrd, -1);
            List<String> ordToTermList = new ArrayList<>();
            TermsEnum te = terms.iterator();
            PostingsEnum postings = null;
            int ord = 0;
            boolean anyPosting = false;
            BytesRef termRef;
            while ((termRef = te.next()) != null) {
                postings = te.postings(postings, PostingsEnum.NONE);
                if (postings == null) continue;
                boolean thisTermHasDoc = false;
                int docId;
                while ((docId = postings.nextDoc()) != org.apache.lucene.search.DocIdSetIterator.NO_MORE_DOCS) {
                    if (docId < maxDoc) {
                        // A document under several terms keeps the ordinal of the last such term,
                        // so only one value per document is counted.
                        docToOrd[docId] = ord;
                        thisTermHasDoc = true;
                        anyPosting = true;
                    }
                }
                ordToTermList.add(termRef.utf8ToString());
                // Terms without documents are removed and do not use up an ordinal, so ordinals
                // stay dense and match ordToTerm positions. For example, a (doc 0), b (no docs), c
                // (doc 1) gives a=0, c=1 and ordToTerm [a, c].
                if (thisTermHasDoc) {
                    ord++;
                } else {
                    ordToTermList.remove(ordToTermList.size() - 1);
                }
            }
            if (!anyPosting) return null;
            TermOrdinalCache cache = new TermOrdinalCache();
            cache.docToOrd = docToOrd;
            cache.ordToTerm = ordToTermList.toArray(new String[0]);
            return cache;
        } catch (Exception e) {
            return null;
        }
    }
    @Override
    public void collect(int doc) throws Exception {
        // The checks follow the same order as setNextReader, so only the source chosen for this
        // segment is used.
        if (sortedValues != null) {
            if (sortedValues.advanceExact(doc)) {
                int ord = sortedValues.ordValue();
                seenOrds.set(ord);
            }
            return;
        }
        if (termOrdCache != null && doc < termOrdCache.length) {
            int ord = termOrdCache[doc];
            if (ord >= 0) {
                seenOrds.set(ord);
            }
            return;
        }
        // Stored-fields fallback (no doc values, no usable terms)
        if (useStoredFieldsFallback && segmentStringCache != null && doc < segmentStringCache.length) {
            String val = segmentStringCache[doc];
            if (val != null) {
                seenStrings.add(val);
            }
        }
    }
    @Override
    public void merge(AggregationProcessor other) {
        CountDistinctStringAggregation o = (CountDistinctStringAggregation) other;
        // Both sides are drained first, so each side's pending ordinals are resolved against its
        // own current segment before the string sets are combined.
        drainPendingOrds();
        o.drainPendingOrds();
        seenStrings.addAll(o.seenStrings);
    }
    @Override
    public Object getResult() {
        drainPendingOrds();
        // Returns the number of distinct strings as an Integer.
        return seenStrings.size();
    }
    @Override
    public String getName() {
        return "COUNT_DISTINCT_" + field;
    }
}
