package com.adventnet.logsearch.search;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One page of a batch (raw log) search, filled row by row by FilterResult / RAMFilterResult: the
 * matched rows (as maps, lists or raw lines with their row numbers and messages) and the cursor of
 * the first and the last matched row (index id, doc id, row id). A forward search appends rows; a
 * backward search inserts them at the front (the index 0 forms).
 */
public class BatchResult
{
    private final List<Map> rows = new ArrayList<>();
    private final List<List> listResults = new ArrayList<>();
    private final List<String> matchedRows = new ArrayList<>();
    private final List<Integer> matchedIds = new ArrayList<>();
    private final List<String> messageVals = new ArrayList<>();
    /**
     * Starts true, so a page on which no filler cleared it counts as the end of the search.
     */
    private boolean endOfSearch = true;
    /**
     * -1 in every cursor field means no row has been matched yet.
     */
    private int startIndexID = -1;
    private int startDocID = -1;
    private int startRowId = -1;
    private int indexID = -1;
    private int docID = -1;
    private int rowId = -1;

    /** The number of rows matched so far, whatever form they are kept in. */
    public int getSearchCount()
    {
        // Rows go into one of three lists depending on their form, and the largest list gives the
        // count. matchedIds and messageVals sit alongside matchedRows and are not counted.
        return Math.max(rows.size(), Math.max(listResults.size(), matchedRows.size()));
    }

    public void addRow(Map row)
    {
        rows.add(row);
    }

    /**
     * pos 0 puts the row before those already added, as a backward search does. Every positional
     * add needs 0 <= pos <= size, or it throws IndexOutOfBoundsException.
     */
    public void addRow(int pos, Map row)
    {
        rows.add(pos, row);
    }

    /**
     * Returns the live list, not a copy, so a caller's changes show in this result.
     */
    public List<Map> getRows()
    {
        return rows;
    }

    public void addListResultsInList(List row)
    {
        listResults.add(row);
    }

    public void addListResultsInList(int pos, List row)
    {
        listResults.add(pos, row);
    }

    public List<List> getListResults()
    {
        return listResults;
    }

    public void addMatchedRow(String row)
    {
        matchedRows.add(row);
    }

    public void addMatchedRow(int pos, String row)
    {
        matchedRows.add(pos, row);
    }

    public List<String> getMatchedRows()
    {
        return matchedRows;
    }

    public void addMatchedID(int id)
    {
        matchedIds.add(id);
    }

    public void addMatchedID(int pos, int id)
    {
        matchedIds.add(pos, id);
    }

    public List<Integer> getMatchedIDs()
    {
        return matchedIds;
    }

    public void setMessageVal(String msgVal)
    {
        messageVals.add(msgVal);
    }

    public void setMessageVal(int pos, String msgVal)
    {
        messageVals.add(pos, msgVal);
    }

    public List<String> getMessageVals()
    {
        return messageVals;
    }

    /** False when the page filled up before the indexes were searched to the end. */
    public boolean isEndOfSearch()
    {
        return endOfSearch;
    }

    public void setEndOfSearch(boolean endOfSearch)
    {
        this.endOfSearch = endOfSearch;
    }

    public int getStartIndexID()
    {
        return startIndexID;
    }

    public void setStartIndexID(int startIndexID)
    {
        this.startIndexID = startIndexID;
    }

    public int getStartDocID()
    {
        return startDocID;
    }

    public void setStartDocID(int startDocID)
    {
        this.startDocID = startDocID;
    }

    public int getStartRowId()
    {
        return startRowId;
    }

    public void setStartRowId(int startRowId)
    {
        this.startRowId = startRowId;
    }

    public int getIndexID()
    {
        return indexID;
    }

    public void setIndexID(int indexID)
    {
        this.indexID = indexID;
    }

    public int getDocID()
    {
        return docID;
    }

    public void setDocID(int docID)
    {
        this.docID = docID;
    }

    public int getRowId()
    {
        return rowId;
    }

    public void setRowId(int rowId)
    {
        this.rowId = rowId;
    }
}
