/*
 * Extends Lucene's multi-field query parser so that fields registered as numeric, either in the
 * config for the current search log type or in the set given to the constructor, are searched both
 * as point values and as plain indexed strings. getFieldQuery builds a two-clause SHOULD query
 * (point exact match OR lowercased term) for a numeric value, and getBooleanQuery recognises a
 * disjunction of exactly that shape on one field and folds it into a point set query plus a
 * TermInSetQuery. getRangeQuery adds point ranges for open-ended numeric ranges. Non-numeric text
 * gets custom wildcard and prefix handling.
 */
package com.adventnet.logsearch.search;

import com.adventnet.logsearch.index.api.FieldConfig;
import com.adventnet.logsearch.index.api.LogIndexingAPI;
import com.adventnet.logsearch.index.util.LuceneConstants;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.miscellaneous.PerFieldAnalyzerWrapper;
import org.apache.lucene.document.DoublePoint;
import org.apache.lucene.document.FloatPoint;
import org.apache.lucene.document.IntPoint;
import org.apache.lucene.document.LongPoint;
import org.apache.lucene.index.Term;
import org.apache.lucene.queryparser.classic.MultiFieldQueryParser;
import org.apache.lucene.queryparser.classic.ParseException;
import org.apache.lucene.queryparser.classic.QueryParser;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.PrefixQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.TermInSetQuery;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.search.WildcardQuery;
import org.apache.lucene.util.BytesRef;

public class MEQueryParser extends MultiFieldQueryParser
{

    /**
     * Extra field names treated as numeric even when the config has no type for them. Such a
     * field, having no configured type, is always parsed as a long. The set is empty unless the
     * third constructor supplies one.
     */
    private Set<String> numericFields = new HashSet<>();

    public MEQueryParser(String[] fields, Analyzer analyzer)
    {
        super(fields, analyzer);
    }

    public MEQueryParser(String[] fields, Analyzer analyzer, Map<String, Float> boosts)
    {
        super(fields, analyzer, boosts);
    }

    /**
     * Constructs a new parser with an explicit set of numeric fields.
     * Queries on these fields are built as point queries.
     */
    public MEQueryParser(String[] fields, Analyzer analyzer, Set<String> numericFields)
    {
        super(fields, analyzer);
        // The caller's set is kept by reference, so later changes to it affect parsing. A null set
        // makes every later contains call throw.
        this.numericFields = numericFields;
    }

    /**
     * Override getFieldQuery to route numeric field queries (INT, LONG, DOUBLE, FLOAT)
     * to an exact point query, combined with a term query on the same text.
     * 
     * The value is bound to {@code [value, value]} in the point query
     * for an exact match.
     */
    @Override
    protected Query getFieldQuery(String field, String queryText, int slop) throws ParseException
    {
        // A null field is the unqualified form. It skips the numeric handling and goes straight to
        // the text paths below.
        if (field != null)
        {
            String logtype = LogIndexingAPI.getSearchLogType();
            // Non-null only when the config registers this field as numeric for the log type
            // currently being searched.
            FieldConfig.Type numType = LogIndexingAPI.getNumericFieldType(logtype, field);
            boolean inNumericSet = numericFields.contains(field);
            // If the field is explicitly in our numeric fields list
            // or it's registered as a numeric field in the config
            if (inNumericSet || numType != null)
            {
                try
                {
                    Query numericQuery = null;
                    // Picks the point type from the configured type. For example, "42" on an INT
                    // field becomes IntPoint exact 42. A value that does not parse, such as "abc",
                    // throws NumberFormatException and falls through to the text handling.
                    if (numType == FieldConfig.Type.INT)
                    {
                        numericQuery = IntPoint.newExactQuery(field, Integer.parseInt(queryText.trim()));
                    }
                    else if (numType == FieldConfig.Type.DOUBLE)
                    {
                        numericQuery = DoublePoint.newExactQuery(field, Double.parseDouble(queryText.trim()));
                    }
                    else if (numType == FieldConfig.Type.FLOAT)
                    {
                        numericQuery = FloatPoint.newExactQuery(field, Float.parseFloat(queryText.trim()));
                    }
                    else
                    {
                        numericQuery = LongPoint.newExactQuery(field, Long.parseLong(queryText.trim()));
                    }
                    // Match both point-indexed values and values indexed as plain strings.
                    Query termQuery = new TermQuery(new Term(field, queryText.trim().toLowerCase()));
                    // The exact two-SHOULD-clause shape built here is what getBooleanQuery looks
                    // for when it folds OR-ed numeric values.
                    BooleanQuery combinedQuery = new BooleanQuery.Builder()
                            .add(numericQuery, BooleanClause.Occur.SHOULD)
                            .add(termQuery, BooleanClause.Occur.SHOULD)
                            .build();
                    return combinedQuery;
                }
                catch (NumberFormatException e)
                {
                    // Fall back to string parse if parse fails.
                }
            }
        }
        
        // Default message fields are kept out of the direct wildcard path below and go to the
        // token-based wildcard path instead.
        String[] result = LogIndexingAPI.getInstance().getDefaultMessageFields();
        HashSet<String> set = new HashSet<String>(Arrays.asList(result));
        // From here on the text is trimmed and lowercased. Wildcard and prefix terms built from it
        // are not passed through any analyzer.
        queryText = queryText.trim().toLowerCase();
        // Direct handling applies only to a named field that is not a default message field, and
        // only when the analyzer is per-field.
        if (getAnalyzer() instanceof PerFieldAnalyzerWrapper && field != null && !set.contains(field)) {
            if (queryText.contains("*") || queryText.contains("?"))
            {
                // Doubles every backslash in the text before it is used as a wildcard term.
                queryText = queryText.replaceAll("\\\\", "\\\\\\\\");
                int len = queryText.length();
                char endChar = queryText.charAt(len - 1);
                // Uses a prefix query when the last character is '*' or '?' and that character
                // appears nowhere else. For example, "err*" (length 4, only '*' at index 3)
                // becomes prefix "err", while "e*r*" and a lone "*" stay wildcard queries.
                if (len > 1 && ((endChar == '*' && queryText.indexOf("*") == (len - 1)) || (endChar == '?' && queryText.indexOf("?") == (len - 1))))
                {
                    // Removes every '*' and '?', so a '?' earlier in the text, as in "a?b*", is
                    // dropped as well and gives prefix "ab".
                    String term =  queryText.replace("*", "").replace("?", "");
                    return new PrefixQuery(new Term(field, term)); 
                }
                return  new WildcardQuery(new Term(field, queryText));
            }
            else
            {
                // Text with no wildcard is analyzed normally by the parent parser.
                return super.getFieldQuery(field, queryText, slop);
            }
        }
        else
        {
            int asteriskPos = queryText.indexOf("*");
            int questionPos = queryText.indexOf("?");
            // A '*' counts only when a field is named, but a '?' triggers this path even without
            // one.
            if ((field != null && asteriskPos>-1) || (questionPos>-1)){
                String analyzedStr=null;
                try {
                    // An IOException is logged and leaves analyzedStr null, which selects the
                    // plain wildcard query below.
                    analyzedStr = JSONCriteriaHandler.formTokenBasedWildCardSearchStr(field, queryText , true);
                } catch (IOException ex) {
                   Logger.getLogger(MEQueryParser.class.getName()).log(Level.SEVERE,null,ex);
                }
                if(analyzedStr!=null){
                    // The returned string is parsed as query syntax by a fresh parser. It uses
                    // this field as the default, allows leading wildcards, and uses AND so that
                    // every produced token must match.
                    QueryParser parser = new QueryParser(field, LuceneConstants.STANDARD_ANALYZER);
                    parser.setAllowLeadingWildcard(true);
                    parser.setDefaultOperator(AND_OPERATOR);
                    return parser.parse(analyzedStr);
                }else{
                    // Fallback keeps the lowercased text as one raw wildcard term.
                    return  new WildcardQuery(new Term(field, queryText));
                }
            }
            else
            {
                // No wildcard characters: the parent builds the normal analyzed field query.
                return super.getFieldQuery(field, queryText, slop);
            }
        }
    }

    /**
     * Override getRangeQuery to use point range queries for numeric fields.
     */
    @Override
    public Query getRangeQuery(String field, String start, String end, boolean startInclusive, boolean endInclusive) throws ParseException
    {
        // Numeric detection is the same as in getFieldQuery: a configured type or membership in
        // numericFields.
        String logtype = LogIndexingAPI.getSearchLogType();
        FieldConfig.Type numType = LogIndexingAPI.getNumericFieldType(logtype, field);
        boolean isNumeric = numericFields.contains(field) || numType != null;
        if (!isNumeric)
        {
            // Not a numeric field — use standard range query
            return super.getRangeQuery(field, start, end, startInclusive, endInclusive);
        }
        
        // Check if end is "*" or start is "*"
        boolean startUnbounded = (start == null || "*".equals(start));
        boolean endUnbounded = (end == null || "*".equals(end));

        // Only open-ended ranges get a point query here. Ranges with both bounds go to the long
        // path at the end.
        if (startUnbounded || endUnbounded)
        {
            try
            {
                Query pointRangeQuery;
                if (numType == FieldConfig.Type.INT)
                {
                    // An open side becomes the type's extreme value. The point range always
                    // includes both ends, so "[* TO 100}" on an INT field matches 100 through the
                    // point clause, while the inclusive flags only reach the legacy clause.
                    int lo = startUnbounded ? Integer.MIN_VALUE : Integer.parseInt(start);
                    int hi = endUnbounded ? Integer.MAX_VALUE : Integer.parseInt(end);
                    pointRangeQuery = IntPoint.newRangeQuery(field, lo, hi);
                }
                else if (numType == FieldConfig.Type.DOUBLE)
                {
                    // -Double.MAX_VALUE is the lowest finite double, because Double.MIN_VALUE is
                    // the smallest positive one. The float branch follows the same rule.
                    double lo = startUnbounded ? -Double.MAX_VALUE : Double.parseDouble(start);
                    double hi = endUnbounded ? Double.MAX_VALUE : Double.parseDouble(end);
                    pointRangeQuery = DoublePoint.newRangeQuery(field, lo, hi);
                }
                else if (numType == FieldConfig.Type.FLOAT)
                {
                    float lo = startUnbounded ? -Float.MAX_VALUE : Float.parseFloat(start);
                    float hi = endUnbounded ? Float.MAX_VALUE : Float.parseFloat(end);
                    pointRangeQuery = FloatPoint.newRangeQuery(field, lo, hi);
                }
                else
                {
                    long lo = startUnbounded ? Long.MIN_VALUE : Long.parseLong(start);
                    long hi = endUnbounded ? Long.MAX_VALUE : Long.parseLong(end);
                    pointRangeQuery = LongPoint.newRangeQuery(field, lo, hi);
                }
                
                // The parent's range on the raw bounds covers values indexed as strings. Either
                // clause may match.
                Query legacyQuery = super.getRangeQuery(field, start, end, startInclusive, endInclusive);
                return new BooleanQuery.Builder()
                        .add(pointRangeQuery, BooleanClause.Occur.SHOULD)
                        .add(legacyQuery, BooleanClause.Occur.SHOULD)
                        .build();
            }
            catch (NumberFormatException e)
            {
                // fall back
            }
        }
        
        // Both bounds given: build a long range query with [start, end]
        long longStart = 0;
        // Reached when both bounds are given, or when an open range failed to parse above. In that
        // case the "*" or null bound fails Long.parseLong and the standard range is returned.
        long longEnd = 0;
        try {
            longStart = Long.parseLong(start);
            longEnd = Long.parseLong(end);
        } catch (Exception e) {
             // if start / end are not longs, fall back to the standard range query
             return super.getRangeQuery(field, start, end, startInclusive, endInclusive);
        }

        // Both bounds must parse as longs. A decimal bound such as "1.5" already returned the
        // standard range above.
        return new MELongRangeQuery(field, longStart, longEnd, startInclusive, endInclusive);
    }
    private static final Logger LOGGER = Logger.getLogger(MEQueryParser.class.getName());

    /**
     * Converts a disjunction of numeric field queries on the same field
     * into a point set query + TermInSetQuery, and a disjunction of plain
     * TermQueries on the same field into a single TermInSetQuery.
     */
    @Override
    protected Query getBooleanQuery(java.util.List<BooleanClause> clauses) throws ParseException
    {
        // A single clause or none has nothing to fold, so it goes straight to the parent.
        if (clauses != null && clauses.size() >= 2)
        {
            boolean isNumericInSet = true;
            String sharedField = null;
            List<String> termTexts = new ArrayList<>();

            // First pass: every clause must be SHOULD and must be a two-clause BooleanQuery
            // holding a SHOULD TermQuery, the shape getFieldQuery builds for numeric values, all
            // on one field. Any mismatch stops the scan.
            for (BooleanClause outer : clauses)
            {
                if (outer.getOccur() != BooleanClause.Occur.SHOULD)
                {
                    isNumericInSet = false;
                    break;
                }
                Query outerQ = outer.getQuery();
                if (!(outerQ instanceof BooleanQuery))
                {
                    isNumericInSet = false;
                    break;
                }
                List<BooleanClause> inner = ((BooleanQuery) outerQ).clauses();
                if (inner.size() != 2)
                {
                    isNumericInSet = false;
                    break;
                }
                
                // Find the TermQuery SHOULD clause
                TermQuery tq = null;
                for (BooleanClause ic : inner)
                {
                    // Takes the first SHOULD TermQuery. Its text is the trimmed, lowercased value,
                    // which is reparsed below.
                    if (ic.getOccur() == BooleanClause.Occur.SHOULD && ic.getQuery() instanceof TermQuery)
                    {
                        tq = (TermQuery) ic.getQuery();
                        break;
                    }
                }
                if (tq == null)
                {
                    isNumericInSet = false;
                    break;
                }
                
                String f = tq.getTerm().field();
                if (sharedField == null)
                {
                    sharedField = f;
                }
                else if (!sharedField.equals(f))
                {
                    isNumericInSet = false;
                    break;
                }
                termTexts.add(tq.getTerm().text());
            }
            
            // sharedField is set only after at least one clause passed, so this holds only if
            // every clause fit the shape.
            if (isNumericInSet && sharedField != null && !termTexts.isEmpty())
            {
                String logtype = LogIndexingAPI.getSearchLogType();
                FieldConfig.Type numType = LogIndexingAPI.getNumericFieldType(logtype, sharedField);
                // Folding happens only for numeric fields. Otherwise the second pass runs, and it
                // fails on these nested clauses, leaving the parent's result.
                if (numType != null || numericFields.contains(sharedField))
                {
                    try {
                        BooleanQuery.Builder builder = new BooleanQuery.Builder();
                        
                        // 1. Point query set
                        if (numType == FieldConfig.Type.INT)
                        {
                            int[] vals = new int[termTexts.size()];
                            // For example, texts "200" and "404" on an INT field become
                            // IntPoint.newSetQuery(field, 200, 404). Any unparsable text aborts
                            // the whole fold through the catch below.
                            for (int idx = 0; idx < termTexts.size(); idx++) vals[idx] = Integer.parseInt(termTexts.get(idx));
                            builder.add(IntPoint.newSetQuery(sharedField, vals), BooleanClause.Occur.SHOULD);
                        }
                        else if (numType == FieldConfig.Type.DOUBLE)
                        {
                            double[] vals = new double[termTexts.size()];
                            for (int idx = 0; idx < termTexts.size(); idx++) vals[idx] = Double.parseDouble(termTexts.get(idx));
                            builder.add(DoublePoint.newSetQuery(sharedField, vals), BooleanClause.Occur.SHOULD);
                        }
                        else if (numType == FieldConfig.Type.FLOAT)
                        {
                            float[] vals = new float[termTexts.size()];
                            for (int idx = 0; idx < termTexts.size(); idx++) vals[idx] = Float.parseFloat(termTexts.get(idx));
                            builder.add(FloatPoint.newSetQuery(sharedField, vals), BooleanClause.Occur.SHOULD);
                        }
                        else
                        {
                            long[] vals = new long[termTexts.size()];
                            for (int idx = 0; idx < termTexts.size(); idx++) vals[idx] = Long.parseLong(termTexts.get(idx));
                            builder.add(LongPoint.newSetQuery(sharedField, vals), BooleanClause.Occur.SHOULD);
                        }
                        
                        // 2. String term set (for values indexed as plain strings)
                        List<BytesRef> bytesRefs = new ArrayList<>(termTexts.size());
                        for (String txt : termTexts) bytesRefs.add(new BytesRef(txt));
                        // The string set matches the same values where they were indexed as plain
                        // terms. It is OR-ed with the point set.
                        builder.add(new TermInSetQuery(sharedField, bytesRefs), BooleanClause.Occur.SHOULD);
                        
                        // One query replaces the whole list of per-value combined queries.
                        return builder.build();
                    } catch (NumberFormatException e)
                    {
                        // fall back to standard
                    }
                }
            }

            // Plain SHOULD term queries on one field become a single TermInSetQuery
            boolean isStringInSet = true;
            String stringField = null;
            List<BytesRef> stringTermBytes = new ArrayList<>();
            // Second pass: every clause must be a bare SHOULD TermQuery on one field. For example,
            // terms "error" and "warn" on the same field collapse into TermInSetQuery{error,
            // warn}.
            for (BooleanClause bc : clauses)
            {
                if (bc.getOccur() != BooleanClause.Occur.SHOULD || !(bc.getQuery() instanceof TermQuery))
                {
                    isStringInSet = false;
                    break;
                }
                Term t = ((TermQuery) bc.getQuery()).getTerm();
                if (stringField == null)
                {
                    stringField = t.field();
                }
                else if (!stringField.equals(t.field()))
                {
                    isStringInSet = false;
                    break;
                }
                stringTermBytes.add(new BytesRef(t.text()));
            }
            if (isStringInSet && stringField != null && !stringTermBytes.isEmpty())
            {
                return new TermInSetQuery(stringField, stringTermBytes);
            }
        }
        // Mixed occurs, mixed fields or other query kinds keep the parent's normal boolean query.
        return super.getBooleanQuery(clauses);
    }
    
    /**
     * Override getFieldQuery(field, queryText, quoted) so that numeric fields
     * get the same point query + term query handling as unquoted queries.
     */
    @Override
    protected Query getFieldQuery(String field, String queryText, boolean quoted) throws ParseException
    {
        // Same numeric handling as the slop overload, so a quoted "200" on an INT field still gets
        // point plus term. Unlike that overload, non-numeric text skips the wildcard logic and
        // goes straight to the parent.
        if (field != null)
        {
            String logtype = LogIndexingAPI.getSearchLogType();
            FieldConfig.Type numType = LogIndexingAPI.getNumericFieldType(logtype, field);
            boolean inNumericSet = numericFields.contains(field);
            if (inNumericSet || numType != null)
            {
                try
                {
                    Query numericQuery = null;
                    if (numType == FieldConfig.Type.INT)
                    {
                        numericQuery = IntPoint.newExactQuery(field, Integer.parseInt(queryText.trim()));
                    }
                    else if (numType == FieldConfig.Type.DOUBLE)
                    {
                        numericQuery = DoublePoint.newExactQuery(field, Double.parseDouble(queryText.trim()));
                    }
                    else if (numType == FieldConfig.Type.FLOAT)
                    {
                        numericQuery = FloatPoint.newExactQuery(field, Float.parseFloat(queryText.trim()));
                    }
                    else
                    {
                        numericQuery = LongPoint.newExactQuery(field, Long.parseLong(queryText.trim()));
                    }
                    // Builds the same two-SHOULD shape that getBooleanQuery folds.
                    Query termQuery = new TermQuery(new Term(field, queryText.trim().toLowerCase()));
                    BooleanQuery combinedQuery = new BooleanQuery.Builder()
                            .add(numericQuery, BooleanClause.Occur.SHOULD)
                            .add(termQuery, BooleanClause.Occur.SHOULD)
                            .build();
                    return combinedQuery;
                }
                catch (NumberFormatException e)
                {
                    // Fall back to string parse if parse fails.
                }
            }
        }
        Query result = super.getFieldQuery(field, queryText, quoted);
        return result;
    }
}
