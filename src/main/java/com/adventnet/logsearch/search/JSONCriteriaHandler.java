package com.adventnet.logsearch.search;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.lucene.document.Document;

/**
 * Holds the search query of a batch (raw log) search and rewrites wildcard terms so that they
 * match the tokens the analyzer indexed.
 */
public class JSONCriteriaHandler
{
    private final String searchQueryStr;
    private String messageVal = null;

    public JSONCriteriaHandler(String searchQueryStr)
    {
        this.searchQueryStr = searchQueryStr;
    }

    /** The Lucene query string for the batch index: the search query, or match-all when empty. */
    public String getBatchSearchQuery()
    {
        if (searchQueryStr == null || searchQueryStr.trim().isEmpty())
        {
            return "*:*";
        }
        return searchQueryStr.trim();
    }

    /** The message of the row being matched by a batch search filter. */
    public void setMessageVal(String messageVal)
    {
        this.messageVal = messageVal;
    }

    public String getMessageVal()
    {
        return messageVal;
    }

    public void resetMessageVal()
    {
        this.messageVal = null;
    }

    /**
     * Splits a wildcard term the way the standard analyzer splits text (at characters that are not
     * letters or digits; '*' and '?' stay in their token), lower-cases the pieces and joins them with
     * AND (or OR when isAnd is false), each with the field when one is given. Returns null when
     * the term has no piece to search for.
     */
    public static String formTokenBasedWildCardSearchStr(String field, String queryText, boolean isAnd) throws IOException
    {
        if (queryText == null)
        {
            return null;
        }
        List<String> tokens = new ArrayList<>();
        StringBuilder current = new StringBuilder();
        for (int i = 0; i < queryText.length(); i++)
        {
            char c = queryText.charAt(i);
            if (Character.isLetterOrDigit(c) || c == '*' || c == '?')
            {
                current.append(c);
            }
            else if (current.length() > 0)
            {
                tokens.add(current.toString());
                current.setLength(0);
            }
        }
        if (current.length() > 0)
        {
            tokens.add(current.toString());
        }
        StringBuilder result = new StringBuilder();
        for (String token : tokens)
        {
            if (token.replace("*", "").replace("?", "").isEmpty() && tokens.size() > 1)
            {
                continue; // a lone wildcard between separators adds nothing
            }
            if (result.length() > 0)
            {
                result.append(isAnd ? " AND " : " OR ");
            }
            if (field != null)
            {
                result.append(field).append(':');
            }
            result.append(token.toLowerCase(Locale.ROOT));
        }
        return result.length() == 0 ? null : result.toString();
    }

    /**
     * Whether a batch row matches the search: every bare term of the query (words that are not
     * field:value pairs or operators, wildcards stripped) occurs, ignoring case, in the message set
     * by setMessageVal or in one of the row's columns, except that a bare term after NOT must not
     * occur. A query with no bare terms matches.
     */
    public boolean isCriteriaMatched(String[] cols, String logType, Document doc)
    {
        String query = getBatchSearchQuery();
        StringBuilder text = new StringBuilder();
        if (messageVal != null)
        {
            text.append(messageVal).append(' ');
        }
        if (cols != null)
        {
            for (String col : cols)
            {
                text.append(col).append(' ');
            }
        }
        String haystack = text.toString().toLowerCase(Locale.ROOT);
        boolean negated = false;
        for (String word : query.split("\\s+"))
        {
            String w = word.replaceAll("[()\"]", "");
            if ("NOT".equals(w))
            {
                negated = true;
                continue;
            }
            if (w.isEmpty())
            {
                continue;
            }
            if (w.contains(":") || "AND".equals(w) || "OR".equals(w) || w.startsWith("-"))
            {
                negated = false;
                continue;
            }
            w = w.replace("*", "").replace("?", "").toLowerCase(Locale.ROOT);
            if (!w.isEmpty() && haystack.contains(w) == negated)
            {
                return false;
            }
            negated = false;
        }
        return true;
    }
}
