package com.adventnet.logsearch.search;

import com.adventnet.logsearch.index.api.LogIndexingAPI;
import com.adventnet.logsearch.index.util.LuceneConstants.ResultFormat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * The criteria of a log search (built by CombinedCriteria.setBatchSearchInputs, read by SearchData):
 * the resource and time constraints, the query strings, and what to return (selected/excluded
 * fields, view columns per log type, group-by field, highlighting, doc ids, result format).
 */
public class LuceneCriteria
{
    /** True when the search runs over the batch (raw log) index. */
    public boolean isBatch = false;

    /**
     * Never null after the constructor; a null argument becomes an empty array.
     */
    private final Constraint[] resourceCriteria;
    private final Constraint[] timeCriteria;
    private final String searchQueryStr;
    private final String batchQueryStr;
    private final JSONCriteriaHandler jsonCritHandler;

    /**
     * Raw map; getViewFieldPosForLogType uses a value only when it is a List.
     */
    private Map viewColumns = Collections.EMPTY_MAP;
    /**
     * True only after a non-empty map was set; every setViewColumns call recomputes it.
     */
    private boolean viewColumnsConfigured = false;
    private boolean searchOnDocIdASC = false;
    private boolean highlightResults = false;
    /**
     * -1 means no row gets all its fields returned.
     */
    private int resultRowNumber = -1;
    private boolean indexDocIdsReq = false;
    private List selectedFields = new ArrayList();
    private Set<String> excludeFields = new HashSet<>();
    private String groupByField = null;
    private Map<Long, String> formatIdVsTypeNameMap = new HashMap<>();
    private List<String> calculateFields = null;
    private ResultFormat resultFormat = ResultFormat.NONE;
    private boolean approxCountNeeded = true;
    private Constraint searchCriteria = null;
    private boolean simpleSearch = false;
    /**
     * Tab and newline defaults, replaced by setBatchDelimitors when the properties set them.
     */
    private String fieldDelimiter = "\t";
    private String lineDelimiter = "\n";
    private String msgDelimiter = "\n";
    /**
     * Null means the search is not limited to log types.
     */
    private Constraint[] logTypeCrit = null;

    public LuceneCriteria(Constraint[] resourceCriteria, Constraint[] timeCriteria, String searchQueryStr, String batchQueryStr, JSONCriteriaHandler jsonCritHandler)
    {
        this.resourceCriteria = resourceCriteria == null ? new Constraint[0] : resourceCriteria;
        this.timeCriteria = timeCriteria == null ? new Constraint[0] : timeCriteria;
        this.searchQueryStr = searchQueryStr;
        this.batchQueryStr = batchQueryStr;
        this.jsonCritHandler = jsonCritHandler;
    }

    /**
     * Criteria of a search with one search constraint (several are combined into one Constraint by
     * the caller); simpleSearch marks a plain term search over the whole row.
     */
    public LuceneCriteria(Constraint[] timeCriteria, Constraint searchCriteria, String searchQueryStr, boolean simpleSearch)
    {
        // One query string serves as both the search query and the batch query. There are no
        // resource criteria and no JSON handler.
        this(null, timeCriteria, searchQueryStr, searchQueryStr, null);
        this.searchCriteria = searchCriteria;
        this.simpleSearch = simpleSearch;
    }

    public Constraint getSearchCriteria()
    {
        return searchCriteria;
    }

    public boolean isSimpleSearch()
    {
        return simpleSearch;
    }

    /** The term of a simple search: the search query itself. */
    public String getSimpleSearchTerm()
    {
        return searchQueryStr;
    }

    public Constraint[] getResourceCriteria()
    {
        return resourceCriteria;
    }

    /** The start and end time constraints, in that order. */
    public Constraint[] getTimeCriteria()
    {
        return timeCriteria;
    }

    public String getSearchQueryStr()
    {
        return searchQueryStr;
    }

    public String getBatchQueryStr()
    {
        return batchQueryStr;
    }

    public JSONCriteriaHandler getJsonCritHandler()
    {
        return jsonCritHandler;
    }

    /** Log type -> list of field names to show for it. */
    public Map getViewColumns()
    {
        return viewColumns;
    }

    public void setViewColumns(Map viewColumns)
    {
        this.viewColumns = viewColumns == null ? Collections.EMPTY_MAP : viewColumns;
        this.viewColumnsConfigured = !this.viewColumns.isEmpty();
    }

    public boolean isViewColumnsConfigured()
    {
        return viewColumnsConfigured;
    }

    public boolean isSearchOnDocIdASC()
    {
        return searchOnDocIdASC;
    }

    public void searchOnDocIdASC(boolean asc)
    {
        this.searchOnDocIdASC = asc;
    }

    public boolean isHighlightResults()
    {
        return highlightResults;
    }

    public void setHighlightResults(boolean highlightResults)
    {
        this.highlightResults = highlightResults;
    }

    /** The row (counted from the page end) whose fields are all returned; -1 for none. */
    public int getResultRowNumber()
    {
        return resultRowNumber;
    }

    public void setResultRowNumberForAllFieldData(int resultRowNumber)
    {
        this.resultRowNumber = resultRowNumber;
    }

    public boolean isIndexDocIdsReq()
    {
        return indexDocIdsReq;
    }

    public void setIndexDocIdsReq(boolean indexDocIdsReq)
    {
        this.indexDocIdsReq = indexDocIdsReq;
    }

    public List getSelectedFields()
    {
        return selectedFields;
    }

    public void setSelectedFields(List selectedFields)
    {
        // Null becomes an empty list, so getSelectedFields and getSearchFields never return null.
        this.selectedFields = selectedFields == null ? new ArrayList() : selectedFields;
    }

    public Set getExcludeFields()
    {
        return excludeFields;
    }

    public void setExcludeFields(HashSet<String> excludeFields)
    {
        // Null becomes an empty set, so getExcludeFields never returns null.
        this.excludeFields = excludeFields == null ? new HashSet<>() : excludeFields;
    }

    public boolean isGroupBy()
    {
        // An empty string counts as no group-by, the same as null.
        return groupByField != null && !groupByField.isEmpty();
    }

    public String getGroupByField()
    {
        return groupByField;
    }

    public void setGroupBy(String groupByField)
    {
        this.groupByField = groupByField;
    }

    public Map<Long, String> getFormatIdVsTypeNameMap()
    {
        return formatIdVsTypeNameMap;
    }

    public void setFormatIdVsTypeNameMap(Map<Long, String> formatIdVsTypeNameMap)
    {
        // Unlike the other collection setters, null is stored as given.
        this.formatIdVsTypeNameMap = formatIdVsTypeNameMap;
    }

    public boolean isCalculate()
    {
        // Null or an empty list means no calculation.
        return calculateFields != null && !calculateFields.isEmpty();
    }

    public List<String> getCalculateFields()
    {
        return calculateFields;
    }

    public void setCalculateField(List<String> calculateFields)
    {
        this.calculateFields = calculateFields;
    }

    public ResultFormat getResultFormat()
    {
        return resultFormat;
    }

    public void setResultFormat(ResultFormat resultFormat)
    {
        // Null becomes NONE, so getResultFormat never returns null.
        this.resultFormat = resultFormat == null ? ResultFormat.NONE : resultFormat;
    }

    public boolean isApproxCountNeeded()
    {
        return approxCountNeeded;
    }

    public void setApproxCountNeeded(boolean approxCountNeeded)
    {
        this.approxCountNeeded = approxCountNeeded;
    }

    /** The delimiter between the fields of a row of a batch document's FIELD value. */
    public String getFieldDelimiter()
    {
        return fieldDelimiter;
    }

    /** The delimiter between the rows of a batch document's FIELD value. */
    public String getLineDelimiter()
    {
        return lineDelimiter;
    }

    /** The delimiter between the messages of a batch document's MSGFIELD value. */
    public String getMsgDelimiter()
    {
        return msgDelimiter;
    }

    /** Takes FIELD_DELIMITER, LINE_DELIMITER and MSG_DELIMITER from the properties when set. */
    public void setBatchDelimitors(Properties prop)
    {
        // A property that is not set keeps the current delimiter.
        fieldDelimiter = prop.getProperty("FIELD_DELIMITER", fieldDelimiter);
        lineDelimiter = prop.getProperty("LINE_DELIMITER", lineDelimiter);
        msgDelimiter = prop.getProperty("MSG_DELIMITER", msgDelimiter);
    }

    /** The search constraint when it is on the message field, else null. */
    public Constraint getMsgFieldCriteria()
    {
        // The key is matched ignoring case, so "message" and "MsgField" both count.
        if (searchCriteria != null && searchCriteria.getKey() != null
                && ("MESSAGE".equalsIgnoreCase(searchCriteria.getKey()) || "MSGFIELD".equalsIgnoreCase(searchCriteria.getKey())))
        {
            return searchCriteria;
        }
        return null;
    }

    /** Log type constraints (OR-ed); null when the search is not limited to log types. */
    public Constraint[] getLogTypeCrit()
    {
        return logTypeCrit;
    }

    public void setLogTypeCrit(Constraint[] logTypeCrit)
    {
        this.logTypeCrit = logTypeCrit;
    }

    /** The fields to search: the selected fields. */
    public List getSearchFields()
    {
        return selectedFields;
    }

    /**
     * The positions of the selected fields in the indexed field list of the log type (-1 for a
     * field that the log type does not index).
     */
    public int[] getViewFieldPosForLogType(String logType)
    {
        List fields = selectedFields;
        // Columns configured for the log type replace the selected fields; without them the
        // selected fields are used.
        if (viewColumns.get(logType) instanceof List)
        {
            fields = (List) viewColumns.get(logType);
        }
        List indexed = LogIndexingAPI.getInstance().getFieldNameMap().get(logType);
        int[] pos = new int[fields.size()];
        for (int i = 0; i < pos.length; i++)
        {
            // Example: indexed [time, host, msg] and fields [msg, user] give [2, -1]. A log type
            // with no indexed list gives all -1.
            pos[i] = indexed == null ? -1 : indexed.indexOf(fields.get(i));
        }
        return pos;
    }

    /** The Lucene query string of the search, as given (batch query when there is one). */
    public String getDirectQuery()
    {
        // A non-blank batch query wins and is returned untrimmed. Only a blank search query
        // becomes match-all.
        if (batchQueryStr != null && !batchQueryStr.trim().isEmpty())
        {
            return batchQueryStr;
        }
        return (searchQueryStr == null || searchQueryStr.trim().isEmpty()) ? "*:*" : searchQueryStr;
    }

    /** True when the query filters on SEVERITY. */
    public boolean hasSeverity()
    {
        String q = getDirectQuery();
        // Upper-cased first, so "severity:" counts too. It is a plain substring test, so the text
        // inside a quoted phrase also counts.
        return q != null && q.toUpperCase(java.util.Locale.ROOT).contains("SEVERITY:");
    }

    /** The value searched in the message field (the message constraint's value), else null. */
    public String getMessagePart()
    {
        Constraint msg = getMsgFieldCriteria();
        return (msg == null || msg.getValue() == null) ? null : String.valueOf(msg.getValue());
    }
}
