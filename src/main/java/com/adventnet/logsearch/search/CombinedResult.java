package com.adventnet.logsearch.search;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a combined log search (CombinedSearchHandler): the rows, the total count and the
 * cursors the next page passes back in its CombinedCriteria. Cursor pairs are "a_b" strings.
 */
public class CombinedResult
{
    /**
     * The lists are handed out live, and CombinedSearchHandler fills them through the getters.
     */
    private final List<ArrayList> searchResultList = new ArrayList<>();
    private final List groupbyFieldData = new ArrayList();
    private long totalCount = 0;
    private long basicSearchCount = 0;
    private int prevStartIndexId = -1;
    private int prevEndIndexId = -1;
    /**
     * The defaults below are the cursors of a first page, which has no position yet.
     */
    private String startDoc_Row_Ids = "0_0";
    private String endDoc_Row_Ids = "0_0";
    /**
     * Three totals joined by "_", so a value that is not set reads "0_0_0".
     */
    private String realDoc_Current_Approx_total = "0_0_0";
    /**
     * "-1_-1" means there is no stored index or document.
     */
    private String stored_Index_Doc_Ids = "-1_-1";
    /**
     * -1 as the highest and Integer.MAX_VALUE as the lowest doc id mark an empty range, since no
     * page has been shown.
     */
    private String prevDocIdArrForBasicSearch = "-1_" + Integer.MAX_VALUE;
    private String basicPartialCountDetails = "0_" + Integer.MAX_VALUE;
    /**
     * Covers the whole handler run, the group-by query included.
     */
    private long searchTimeInMillis = 0;

    /** The rows; with LIST_OF_LIST each row is the list of the view field values. */
    public List getSearchResultList()
    {
        return searchResultList;
    }

    /** The values of the group-by field, one per row, for the group-by second query. */
    public List getGroupbyFieldData()
    {
        return groupbyFieldData;
    }

    public long getTotalCount()
    {
        return totalCount;
    }

    public void setTotalCount(long totalCount)
    {
        this.totalCount = totalCount;
    }

    public long getBasicSearchCount()
    {
        return basicSearchCount;
    }

    public void setBasicSearchCount(long basicSearchCount)
    {
        this.basicSearchCount = basicSearchCount;
    }

    public int getPrevStartIndexId()
    {
        return prevStartIndexId;
    }

    public void setPrevStartIndexId(int id)
    {
        this.prevStartIndexId = id;
    }

    public int getPrevEndIndexId()
    {
        return prevEndIndexId;
    }

    public void setPrevEndIndexId(int id)
    {
        this.prevEndIndexId = id;
    }

    public String getStartDoc_Row_Ids()
    {
        return startDoc_Row_Ids;
    }

    public void setStartDoc_Row_Ids(String ids)
    {
        this.startDoc_Row_Ids = ids;
    }

    public String getEndDoc_Row_Ids()
    {
        return endDoc_Row_Ids;
    }

    public void setEndDoc_Row_Ids(String ids)
    {
        this.endDoc_Row_Ids = ids;
    }

    public String getRealDoc_Current_Approx_total()
    {
        return realDoc_Current_Approx_total;
    }

    public void setRealDoc_Current_Approx_total(String totals)
    {
        this.realDoc_Current_Approx_total = totals;
    }

    public String getStored_Index_Doc_Ids()
    {
        return stored_Index_Doc_Ids;
    }

    public void setStored_Index_Doc_Ids(String ids)
    {
        this.stored_Index_Doc_Ids = ids;
    }

    /** "startDoc_endDoc" of the basic index page: the highest and the lowest doc id shown. */
    public String getPrevDocIdArrForBasicSearch()
    {
        return prevDocIdArrForBasicSearch;
    }

    public void setPrevDocIdArrForBasicSearch(String ids)
    {
        this.prevDocIdArrForBasicSearch = ids;
    }

    /** "exactCount_indexPointer" of a partial exact count. */
    public String getBasicPartialCountDetails()
    {
        return basicPartialCountDetails;
    }

    public void setBasicPartialCountDetails(String details)
    {
        this.basicPartialCountDetails = details;
    }

    public long getSearchTimeInMillis()
    {
        return searchTimeInMillis;
    }

    public void setSearchTimeInMillis(long searchTimeInMillis)
    {
        this.searchTimeInMillis = searchTimeInMillis;
    }
}
