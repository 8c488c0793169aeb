/*
 * Builds Lucene query-syntax strings from search criteria and also tests raw log column values
 * against the same criteria. A leaf constraint takes a key, a lowercased and trimmed value and a
 * numeric condition code, and handleConstraint fills two strings from them: leafStr, a form
 * without the field name, and keyValQueryStr, a form qualified by the field name. Several codes
 * first pass the value through the shared index analyzer. A compound constraint joins
 * already-built children with AND or OR and wraps nested compounds in parentheses. match and
 * matchMsgString compare one column value with the stored value under the condition code, without
 * using Lucene.
 */
package com.adventnet.logsearch.search;

import com.adventnet.logsearch.index.api.LogIndexingAPI;

import java.io.IOException;
import java.io.StringReader;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.tokenattributes.CharTermAttribute;

public class Constraint {

    private static final Logger LOGGER = Logger.getLogger(Constraint.class.getName());

    protected String key = null;
    protected String value = null;
    /**
     * Condition code chosen by the caller; codes that handleConstraint does not list fall to its
     * quoted-phrase branch.
     */
    protected int condition = 1;
    protected List columnList = null;
    /**
     * Query text without the field name; negated codes leave it empty, so they add nothing to a
     * compound's leaf string.
     */
    protected String leafStr = "";
    /**
     * Join code of a compound: 0 means OR and any other value means AND, per getConditionalStr; a
     * leaf keeps -1.
     */
    private int searchCondition = -1;
    private Constraint[] ConstraintArr = null;
    protected String keyValQueryStr = "";
    /**
     * True only for a compound with more than one child; a parent compound then parenthesises this
     * one's leaf string.
     */
    private boolean isArrayOfConstraints = false;

    public Constraint() {
    }

    /**
     * value must not be null because it is lowercased here. Both query strings are built at once,
     * so a later setValue does not rebuild them.
     */
    public Constraint(String key, String value, int condition, List columnList) throws IOException
    {
        this.key = key;
        this.value = value.toLowerCase().trim();
        this.condition = condition;
        this.columnList = columnList;
        handleConstraint();
    }

    public Constraint(Constraint[] advCrit, int condition) {
        searchCondition = condition;
        ConstraintArr = advCrit;
        // If ConstraintArr length greater than 1 there is possibility of further nesting
        isArrayOfConstraints = (advCrit.length > 1);      
        StringBuilder buff = new StringBuilder();
        StringBuilder keyValBuff = new StringBuilder();
        // Example: join 1, child A with key k, code 1, value x (leaf ("x"), kv (k:("x"))), then
        // child B with code 2, value y (empty leaf, kv NOT k:"y"). The result is leaf (("x")) and
        // kv ( (k:("x")) AND  (*:* NOT k:"y") ).
        for (int i = 0; i < advCrit.length; i++) {
            String str = advCrit[i].getLeafSearchStr();
            // The default of 2 only stands in for a predecessor on the first child; any code other
            // than 7 lets the connector through.
            int condVal = 2;
            if (i > 0) {
                condVal = advCrit[i - 1].getCondition();
            }
            // After a child with condition 7, or while the leaf string is still empty, no connector
            // goes into the leaf string, since a connector there would have nothing on its left.
            if (str.length() > 0 && buff.length() > 0 && condVal != 7) {
                buff.append(" ").append(getConditionalStr(condition)).append(" ");
            }
            // Codes 2 and 16 produce a bare NOT clause, so it is paired with *:* to give the
            // negation a set of all documents to subtract from.
            boolean notConditiion = ((advCrit[i].getCondition() == 2) || (advCrit[i].getCondition() == 16));
            // Every child after the first is preceded by the join connector, NOT children included.
            if (i > 0) {
                keyValBuff.append(" ").append(getConditionalStr(condition)).append(" ");
            }
            if (notConditiion) {
                keyValBuff.append(" (*:* ").append(advCrit[i].getKeyValQueryStr()).append(") ");
            } else {
                keyValBuff.append(" ").append(advCrit[i].getKeyValQueryStr());
            }
            if (str.length() > 0) {
                if (advCrit[i].isArrayOfConstraints) {
                    buff.append("(").append(str).append(")");
                } else {
                    buff.append(str);
                }
            }
        }
        // If every child's key-value string is blank, both strings of the compound stay empty.
        if ("".equals(keyValBuff.toString().trim())) {
            setLeafStr("");
            setKeyValQueryStr("");
        } else {
            String buffStr = buff.toString();
            // Only negated children gave text: there is no leaf form, but the key-value form still
            // carries the NOT clauses, without outer parentheses.
            if (buffStr.isEmpty()) {
                setLeafStr("");
                setKeyValQueryStr(keyValBuff.toString());
            } else {
                setLeafStr("(" + buffStr + ")");
                setKeyValQueryStr("(" + keyValBuff.toString() + ")");
            }
        }
    }

    /**
     * Chooses the query shape by condition code. Most branches assign the two strings directly,
     * but the analyzer-based helpers append to them, which relies on their empty initial values.
     */
    private void handleConstraint() throws IOException {
        String value = (String) getValue();
        int condition = getCondition();
        // Code 13 matches documents that have no value for the key (all documents minus those with
        // the field); code 14 matches those that have one.
        if (condition == 13) {
            leafStr = "(*:* NOT " + getKey() + ":[* TO *])";
            keyValQueryStr = "(*:* NOT " + getKey() + ":[* TO *])";
        } else if (condition == 14) {
            leafStr = "(" + getKey() + ":[* TO *])";
            keyValQueryStr = leafStr;
        } else if (condition == 2) {
            keyValQueryStr = "NOT " + getKey() + ":\"" + value + "\"";
        } else if (condition == 8) {
            leafStr = "(\"" + value + "\")";
            keyValQueryStr = "(" + getKey() + ":\"" + value + "\")";
        } else if ((condition == 3) || (condition == 9)) {
            formTokenBasedSearchStr(value);
        } else if (condition == 4) {
            formWildcardBasedSearchStr(value, condition);
        } else if (condition == 11) {
            formWildcardBasedSearchStr(value, condition);
        } else if (condition == 12) {
            // Codes 12 and 10 are negated forms: the helper builds the positive clause, which is
            // then prefixed with NOT while the leaf string is cleared.
            formWildcardBasedSearchStr(value, condition);
            keyValQueryStr = "NOT " + getKeyValQueryStr();
            leafStr = "";
        } else if (condition == 10) {
            formTokenBasedSearchStr(value);
            keyValQueryStr = "NOT " + getKeyValQueryStr();
            leafStr = "";
        } else if (condition == 15) {
            // Comma-separated list with each item trimmed: value "a, b" with key k gives (k:"a" OR
            // k:"b").
            String[] vals = value.split(",");
            StringBuilder sb = new StringBuilder("(");
            for (int idx = 0; idx < vals.length; idx++) {
                if (idx > 0) sb.append(" OR ");
                sb.append(getKey()).append(":\"").append(vals[idx].trim()).append("\"");
            }
            sb.append(")");
            keyValQueryStr = sb.toString();
            leafStr = keyValQueryStr;
        } else if (condition == 16) {
            String[] vals = value.split(",");
            StringBuilder sb = new StringBuilder("NOT (");
            for (int idx = 0; idx < vals.length; idx++) {
                if (idx > 0) sb.append(" OR ");
                sb.append(getKey()).append(":\"").append(vals[idx].trim()).append("\"");
            }
            sb.append(")");
            keyValQueryStr = sb.toString();
            leafStr = "";
        } else if (condition == 5) {
            // Codes 5 and 6 are inclusive open-ended ranges and 17 and 18 are exclusive ones; code
            // 5 with value 10 on key n gives (n:[10 TO *]).
            keyValQueryStr = "(" + getKey() + ":[" + value + " TO *])";
            leafStr = keyValQueryStr;
        } else if (condition == 6) {
            keyValQueryStr = "(" + getKey() + ":[* TO " + value + "])";
            leafStr = keyValQueryStr;
        } else if (condition == 17) {
            keyValQueryStr = "(" + getKey() + ":{" + value + " TO *})";
            leafStr = keyValQueryStr;
        } else if (condition == 18) {
            keyValQueryStr = "(" + getKey() + ":{* TO " + value + "})";
            leafStr = keyValQueryStr;
        } else {
            //In case of wildcard("*") don't add extra quotation marks.
            value = "*".equals(value) ? value : "(\"" + value + "\")";
            // For example, value abc gives leaf ("abc") and key-value (k:("abc")), while * gives
            // leaf * and (k:*).
            leafStr = value;
            keyValQueryStr = "(" + getKey() + ":" + value + ")";
        }
    }

    /**
     * Runs the value through the index analyzer and returns the last token produced. It returns
     * the value itself when no token comes out or when analysis throws, and the stream is closed
     * in every case.
     */
    private String getLastAnalyzedToken(String value) throws IOException {
        Analyzer analyzer = LogIndexingAPI.getInstance().getAnalyzer(false);
        TokenStream ts = analyzer.tokenStream("text", new StringReader(value));
        CharTermAttribute charTermAttribute = ts.addAttribute(CharTermAttribute.class);
        String returnValue = value;
        try {
            ts.reset();
            while (ts.incrementToken()) {
                returnValue = charTermAttribute.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (ts != null) {
                try {
                    ts.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
        return returnValue;
    }

    /**
     * Each analyzer token becomes a term with a leading wildcard. With key msg, value "disk error"
     * and tokens disk and error, code 4 gives leaf  ( *disk *error*) and key-value  ( msg:*disk
     * msg:*error*). A blank value leaves both strings unchanged.
     */
    private void formWildcardBasedSearchStr(String value, int condition) {
        if (value.trim().length() == 0) {
            return;
        }
        Analyzer analyzer = LogIndexingAPI.getInstance().getAnalyzer(false);
        TokenStream ts = null;
        try {
            ts = analyzer.tokenStream("text", new StringReader(value));
            CharTermAttribute charTermAttribute = ts.addAttribute(CharTermAttribute.class);
            StringBuilder leafSbf = new StringBuilder(" (");
            StringBuilder kvSbf = new StringBuilder(" (");
            ts.reset();
            while (ts.incrementToken()) {
                String tokenText = charTermAttribute.toString();
                leafSbf.append(" *").append(tokenText);
                kvSbf.append(" ").append(getKey()+":*") .append(tokenText);
            }
            if (leafSbf.length() <= 0) {
                leafSbf.append(value);
                kvSbf.append(getKey()+":").append("*").append(value);
            }
            // The star is appended after the loop, so only the last token gets a trailing
            // wildcard.
            if (condition == 4 || condition == 7) {
                leafSbf.append("*");
                kvSbf.append("*");
            }
            leafStr += leafSbf.append(")").toString();
            kvSbf.append(")");
            keyValQueryStr += kvSbf.toString();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (ts != null) {
                try {
                    ts.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Tokens are kept as they are, with a * after the last one. With key msg, value "disk error"
     * and tokens disk and error, this gives leaf  ( disk error*) and key-value  ( msg:disk
     * msg:error*).
     */
    private void formTokenBasedSearchStr(String value) {
        if (value.trim().length() == 0) {
            return;
        }
        Analyzer analyzer = LogIndexingAPI.getInstance().getAnalyzer(false);
        TokenStream ts = null;
        try {
            ts = analyzer.tokenStream("text", new StringReader(value));
            CharTermAttribute charTermAttribute = ts.addAttribute(CharTermAttribute.class);
            StringBuilder leafSbf = new StringBuilder(" (");
            StringBuilder kvSbf = new StringBuilder(" (");
            ts.reset();
            while (ts.incrementToken()) {
                String tokenText = charTermAttribute.toString();
                leafSbf.append(" ").append(tokenText);
                kvSbf.append(" ").append(getKey()+":") .append(tokenText);
            }
            if (leafSbf.length() <= 0) {
                leafSbf.append(value);
                kvSbf.append(getKey()+":").append(value);
            }
            leafStr += leafSbf.append("*)").toString();
            kvSbf.append("*)");
            /**
             * For column based search prepare more than one key value query
             */
            if (!Arrays.asList(LogIndexingAPI.getInstance().getDefaultMessageFields()).contains(getKey())) {
                LOGGER.log(Level.FINER, "Classic Analyzer output based contains CRITERIA before single token value handling = {0}", kvSbf.toString());
                kvSbf.insert(0, "(").append(" OR ").append(" (").append(getKey()).append(": \"*").append(value).append("*\")").append(")");
                LOGGER.log(Level.FINER, "Classic Analyzer output based contains CRITERIA after single token value handling = {0}", kvSbf.toString());
            }
            keyValQueryStr += kvSbf.toString();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (ts != null) {
                try {
                    ts.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    private void setLeafStr(String str) {
        leafStr = str;
    }

    public String getSearchQueryStr() {
        return getLeafSearchStr();
    }

    protected String getLeafSearchStr() {
        return this.leafStr;
    }

    private void setKeyValQueryStr(String str) {
        this.keyValQueryStr = str;
    }

    public String getKeyValQueryStr() {
        return this.keyValQueryStr;
    }

    public int getSearchCondition() {
        return searchCondition;
    }

    public Constraint[] getSearchConstraintArr() {
        return ConstraintArr;
    }

    /**
     * Maps 0 to OR and every other code, including the -1 of a leaf, to AND.
     */
    public static String getConditionalStr(int condition) {
        String str = "AND";
        if (condition == 0) {
            str = "OR";
        }
        return str;
    }

    public String getKey() {
        return key;
    }

    public Object getValue() {
        return value;
    }

    public int getCondition() {
        return condition;
    }

    /**
     * Finds the key's position in columnList and tests cols at that position. Key HOSTTYPE with
     * value fim, or key *, always matches; a key missing from the list never matches and logs a
     * warning.
     */
    public boolean match(String[] cols, String logType) {
        String logValue = null;
        int index = -1;
        boolean matched = false;
        // The list looked up by logType is stored in the field, so later calls on this instance
        // ignore their logType.
        if (columnList == null) {
            columnList = LogIndexingAPI.getInstance().getFieldNameMap().get(logType);
            if (columnList == null) {
                return matched;
            }
        }
        if ((("HOSTTYPE".equalsIgnoreCase(key)) && ("fim".equalsIgnoreCase((String) getValue()))) || ("*".equals(key))) {
            return true;
        }
        index = columnList.indexOf(key);
        if (index < 0) {
            LOGGER.log(Level.WARNING, "Indexed Column List - {0} - don''t have the field - {1}", new Object[]{columnList, key});
            return matched;
        }
        // A row shorter than the column list is treated as the text "null", which codes 13 and 14
        // count as missing.
        if (index >= cols.length) {
            logValue = "null";
        } else {
            logValue = cols[index].toLowerCase().trim();
        }
        matched = isMatched(logValue);
        return matched;
    }

    /**
     * Unlike match, this tests the given text as is, with no lowercasing or trimming.
     */
    public boolean matchMsgString(String logValue) {
        boolean matched = isMatched(logValue);
        return matched;

    }

    /**
     * Plain string tests per code: 1 is equal, 2 is not equal, 4, 8 and 9 are substring, 7 is no
     * substring, 13 and 14 are empty or present, and 15 and 16 are list membership. Every other
     * code, including 3, is a prefix test.
     */
    private boolean isMatched(String logValue) {
        boolean matched;
        switch (condition) {
            case 1:
                matched = logValue.equals(value);
                break;
            case 2:
                matched = !(logValue.equals(value));
                break;
            case 4:
                matched = (logValue.indexOf(value) >= 0);
                break;
            case 7:
                matched = (logValue.indexOf(value) < 0);
                break;
            case 8:
                matched = (logValue.indexOf(value) >= 0);
                break;
            case 9:
                matched = (logValue.indexOf(value) >= 0);
                break;
            case 13:
                matched = (logValue == null || logValue.isEmpty() || "null".equals(logValue));
                break;
            case 14:
                matched = (logValue != null && !logValue.isEmpty() && !"null".equals(logValue));
                break;
            case 15: {
                Set<String> inSet = new HashSet<>();
                for (String v : value.split(",")) inSet.add(v.trim());
                matched = inSet.contains(logValue);
                break;
            }
            case 16: {
                Set<String> notInSet = new HashSet<>();
                for (String v : value.split(",")) notInSet.add(v.trim());
                matched = !notInSet.contains(logValue);
                break;
            }
            default:
                // An empty value never matches here, even though every string starts with the
                // empty string.
                matched = (logValue.startsWith(value) && value.length() > 0);
                break;
        }
        return matched;
    }

    public boolean isArrayOfConstraints() {
        return isArrayOfConstraints;
    }

    /**
     * Changes only the value used by the match methods; the query strings are not rebuilt, and the
     * new value is not lowercased or trimmed.
     */
    public void setValue(String value) {
        this.value = value;
    }
}
