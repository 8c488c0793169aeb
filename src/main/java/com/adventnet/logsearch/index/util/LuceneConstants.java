/*
 * Holds shared Lucene analyzers, a global APM flag, numeric time-range codes, field names, and
 * enums for search counting, field indexing options and reading or writing result rows in several
 * shapes. PER_FIELD_ANALYZER combines the custom analyzers: the four message-like fields are
 * tokenized by the standard analyzer, and every other field stays one trimmed, lowercased token.
 */
package com.adventnet.logsearch.index.util;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.core.KeywordAnalyzer;
import org.apache.lucene.analysis.core.KeywordTokenizer;
import org.apache.lucene.analysis.core.LowerCaseFilter;
import org.apache.lucene.analysis.miscellaneous.PerFieldAnalyzerWrapper;
import org.apache.lucene.analysis.miscellaneous.TrimFilter;
import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.document.FieldType;
import org.apache.lucene.index.IndexOptions;
import org.json.JSONObject;

public class LuceneConstants {

    public static final Analyzer STANDARD_ANALYZER = new StandardAnalyzer();
    /**
     * Treats a whole field value as one token, trims surrounding whitespace and lowercases it, so
     * "  Error " is indexed as "error".
     */
    public static final Analyzer ME_LOWERCASE_ANALYZER = new Analyzer() {
        @Override
        protected Analyzer.TokenStreamComponents createComponents(String fieldName) {
            KeywordTokenizer kwTok = new KeywordTokenizer();
            TokenStream tok = new TrimFilter(kwTok);
            tok = new LowerCaseFilter(tok);
            return new Analyzer.TokenStreamComponents(kwTok, tok);
        }
    };

    /**
     * Mutable global set by DBUtil.setApplogConfigurations; DBUtil.getIndexConfigVals reads it to
     * choose in-memory settings over the database.
     */
    public static Boolean isAPM = false;

    /**
     * Static fields initialize in source order, so STANDARD_ANALYZER and ME_LOWERCASE_ANALYZER
     * must stay declared above this line or the wrapper would receive null.
     */
    public static final Analyzer PER_FIELD_ANALYZER = getPerFieldAnalyzer();

    private static Analyzer getPerFieldAnalyzer() {
        Map<String, Analyzer> analyzerPerField = new HashMap();
        // message-like fields use the standard analyzer, all others the lowercase keyword analyzer
        String[] defMsgFields = {"MESSAGE", "MSGFIELD", "RAWLOG", "FIELD"};
        for (String msgField : defMsgFields) {
            analyzerPerField.put(msgField, STANDARD_ANALYZER);
        }
        PerFieldAnalyzerWrapper aWrapper = new PerFieldAnalyzerWrapper(ME_LOWERCASE_ANALYZER, analyzerPerField);
        return aWrapper;
    }
    public static final Analyzer KEYWORD_ANALYZER = new KeywordAnalyzer();

    public static final int LAST_60_MINS = 1;
    public static final int LAST_HOUR = 2;
    public static final int LAST_24_HOURS = 3;
    public static final int LAST_DAY = 4;
    public static final int LAST_7_DAYS = 5;
    public static final int LAST_WEEK = 6;
    public static final int LAST_30_DAYS = 7;
    public static final int LAST_MONTH = 8;
    
    public static final String MI_TIME = "MI_TIME";
    public static final String H_TIME = "H_TIME";
    public static final String D_TIME = "D_TIME";
    public static final String E_TIME = "E_TIME";
    public static final String WM_TIME = "WM_TIME";
    public static final String MON_TIME = "MON_TIME";

    public static final String FACET_KEY_DELIMITER = "|#@|";
    public static final String NUMERIC_DV_TIME = "TIME_SORT";

    public static enum SearchCount {

        NO,
        EXACT,
        APPROX;
    }

    public static enum FieldTypes {

        ANALYZED_STORED(true, true, true),
        INDEXED_STORED(true, false, true),
        STORED_ONLY(false, false, true),
        INDEXD_ONLY(true, false, false),
        ANALYZED_ONLY(true, true, false);

        private FieldType fieldType = new FieldType();

        /**
         * Every constant gets the same index options; analyzed sets tokenization, stored sets
         * storage, and indexed only counts toward omitting norms and term vectors.
         */
        private FieldTypes(boolean indexed, boolean analyzed, boolean stored) {
            fieldType.setIndexOptions(IndexOptions.DOCS_AND_FREQS_AND_POSITIONS);
            fieldType.setStored(stored);
            fieldType.setTokenized(analyzed);

            if (indexed || analyzed) {
                fieldType.setOmitNorms(true);
                fieldType.setStoreTermVectors(false);
            }
        }

        /**
         * Returns the constant's single FieldType instance, so changing it affects every field
         * built from that constant.
         */
        public FieldType getFieldType() {
            return fieldType;
        }
    }

    public static enum ResultFormat {
        /*
         [ {  
         "key" : value,
         }
         ]
         */
        LIST_OF_MAP() {
            // The row is a list whose first element is a LinkedHashMap keyed by field name;
            // viewFields is ignored here.
            @Override
            public void setDataToRow(Object row, List viewFields, String key, String value) {
                ((LinkedHashMap) ((List) row).get(0)).put(key, value);
            }

            @Override
            public String getValueFromRow(Object row, List viewFields, String key) {
                return (String) ((LinkedHashMap) ((List) row).get(0)).get(key);
            }
        },
        JSON() {
            // The row is a JSONObject; errors, such as a row of another type, are printed and the
            // value is dropped.
            @Override
            public void setDataToRow(Object row, List viewFields, String key, String value) {
                try {
                    ((JSONObject) row).put(key, value);
                } catch (Exception ee) {
                    ee.printStackTrace();
                }
            }

            @Override
            public String getValueFromRow(Object row, List viewFields, String key) {
                try {
                    // optString yields an empty string for a missing key; "-" comes back only when
                    // an exception is caught.
                    return ((JSONObject) row).optString(key);
                } catch (Exception ee) {
                    ee.printStackTrace();
                }
                return "-";
            }
        },
        /*
         [
         [value1,value2],
         ]
         */
        LIST_OF_LIST,
        /**
         * LIST_OF_LIST and NONE use the positional methods below.
         */
        NONE;

        /**
         * The key's index in viewFields picks the slot, so with viewFields [A, B, C] the key B
         * writes slot 1; the row list must already reach that index, as List.set does not grow it.
         * An unknown key is logged and ignored.
         */
        public void setDataToRow(Object row, List viewFields, String key, String value) {
            int keyPos = viewFields.indexOf(key);
            if (keyPos < 0) {
                LOGGER.log(Level.WARNING, "ViewFields : {0} don't have the key : {1}. So I can't set the value : {2}", new Object[]{viewFields, key, value});
                return;
            }
            ((List) row).set(keyPos, value);
        }

        /**
         * A missing key logs a warning and returns "-", the same placeholder JSON returns on
         * error.
         */
        public String getValueFromRow(Object row, List viewFields, String key) {
            int keyPos = viewFields.indexOf(key);
            if (keyPos < 0) {
                LOGGER.log(Level.WARNING, "ViewFields : {0} don't have the key : {1}", new Object[]{viewFields, key});
                return "-";
            }
            return (String) ((List) row).get(keyPos);
        }
    }
    /**
     * Declared last but read only when a method runs, by which time class initialization has
     * finished.
     */
    private static final Logger LOGGER = Logger.getLogger(LuceneConstants.class.getName());
}
