package com.adventnet.logsearch.search;

import com.adventnet.logsearch.LogSearchException;
import com.adventnet.logsearch.index.util.LuceneConstants.SearchCount;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Runs one page of a log search described by a CombinedCriteria over the basic index (SearchData),
 * runs the group-by second query when one is set, and returns the rows with the cursors for the
 * next page.
 */
public class CombinedSearchHandler
{
    private static final Logger LOGGER = Logger.getLogger(CombinedSearchHandler.class.getName());

    public CombinedResult getSearchResults(CombinedCriteria combCrit) throws LogSearchException
    {
        long start = System.currentTimeMillis();
        CombinedResult combinedRes = new CombinedResult();
        long[] timeRange = combCrit.getTimeRangeInMillis();
        String[] dirs = SearchData.getIndexDir(timeRange[0] / 1000, timeRange[1] / 1000, "basic");
        // Ascending name order. prevIndexId and the binary search below index into this same
        // order, so both depend on this sort.
        Arrays.sort(dirs);

        int prevIndexId = combCrit.getPrevIndexId();
        // An id outside the folders of this range, such as -1 on a first page, means there is no
        // previous index.
        String prevIndexName = (prevIndexId >= 0 && prevIndexId < dirs.length) ? dirs[prevIndexId] : null;

        LuceneCriteria lCrit = combCrit.getLuceneCriteria();
        // A LuceneCriteria from the caller is used as given. The view fields and flags below only
        // fill a new one.
        if (lCrit == null)
        {
            lCrit = new LuceneCriteria(null, null, combCrit.getBasicSearchQueryStr(), null, null);
            lCrit.setSelectedFields(combCrit.getViewFields());
            lCrit.setResultFormat(combCrit.getResultFormat());
            lCrit.setHighlightResults(combCrit.isHighLightResults());
            lCrit.searchOnDocIdASC(combCrit.isSearchOnDocIdASC());
            lCrit.setIndexDocIdsReq(combCrit.isIndexDocIdsReq());
            lCrit.setResultRowNumberForAllFieldData(combCrit.getResultRowNumber());
            if (combCrit.isGroupBy())
            {
                lCrit.setGroupBy(combCrit.getGroupByField());
            }
        }

        SearchData searchData = new SearchData();
        searchData.setLuceneCriteria(lCrit);
        // The defaults are an APPROX count, no previous doc ids and no view fields.
        SearchCount countType = combCrit.getRequiredCountType() == null ? SearchCount.APPROX : combCrit.getRequiredCountType();
        int[] prevDocIdArr = combCrit.getPrevBasicDocIdArr() == null ? new int[0] : combCrit.getPrevBasicDocIdArr();
        List viewFields = combCrit.getViewFields() == null ? new ArrayList() : combCrit.getViewFields();

        LuceneResult luceneRes = searchData.getSearchResultsinList(combCrit.getIndexSpecificQuery(), combCrit.getDefaultSearchFields(),
                timeRange, dirs, prevIndexName, prevDocIdArr, countType, viewFields, combCrit.getResultFormat(),
                combCrit.getPageLength(), combCrit.isForwardSearch());

        // Only rows that are Lists are kept; rows in any other form are dropped. Each kept row
        // goes into a new ArrayList, so changing the result list does not change the
        // LuceneResult's.
        for (Object row : luceneRes.getResultList())
        {
            if (row instanceof List)
            {
                combinedRes.getSearchResultList().add(new ArrayList((List) row));
            }
        }
        combinedRes.getGroupbyFieldData().addAll(luceneRes.getGroupbyFieldData());

        // The count is taken again only when the criteria asks for it; otherwise the count of the
        // first page is kept.
        long count = combCrit.isBasicCountReq() || combCrit.getBasicSearchCount() <= 0 ? luceneRes.getTotalMatches() : combCrit.getBasicSearchCount();
        // Only the basic index is searched here, so the total is the basic count.
        combinedRes.setBasicSearchCount(count);
        combinedRes.setTotalCount(count);

        int pageIndexId = prevIndexId;
        if (luceneRes.getPrevIndexDirName() != null)
        {
            // binarySearch needs the ascending order sorted above. A name that is not found keeps
            // the caller's prevIndexId.
            int pos = Arrays.binarySearch(dirs, luceneRes.getPrevIndexDirName());
            if (pos >= 0)
            {
                pageIndexId = pos;
            }
        }
        combinedRes.setPrevStartIndexId(pageIndexId);
        combinedRes.setPrevEndIndexId(pageIndexId);
        // Uses this page's doc ids when the search gave any, otherwise the caller's pair. With
        // neither, the default "-1_MAX_VALUE" stays.
        if (luceneRes.getPrevStartDocNo() >= 0 || luceneRes.getPrevEndDocNo() >= 0)
        {
            combinedRes.setPrevDocIdArrForBasicSearch(luceneRes.getPrevStartDocNo() + "_" + luceneRes.getPrevEndDocNo());
        }
        else if (prevDocIdArr.length == 2)
        {
            combinedRes.setPrevDocIdArrForBasicSearch(prevDocIdArr[0] + "_" + prevDocIdArr[1]);
        }

        // The batch cursors are handed back as they came.
        combinedRes.setStartDoc_Row_Ids(combCrit.getBatch_Start_Doc_row_ids());
        combinedRes.setEndDoc_Row_Ids(combCrit.getBatch_End_Doc_row_ids());
        combinedRes.setStored_Index_Doc_Ids(combCrit.getStored_Index_DocIdStr());
        // Anything other than three totals leaves "0_0_0".
        int[] totals = combCrit.getPrevDoc_current_approx_total();
        if (totals != null && totals.length == 3)
        {
            combinedRes.setRealDoc_Current_Approx_total(totals[0] + "_" + totals[1] + "_" + totals[2]);
        }
        combinedRes.setBasicPartialCountDetails(combCrit.getBasicPartialExactCount() + "_" + combCrit.getBasicPartialCountIndexPtr());

        // The group-by query runs only when this page produced group-by values, and it gets the
        // folders in ascending order.
        if (combCrit.isGroupBy() && !combinedRes.getGroupbyFieldData().isEmpty())
        {
            SearchData.doRelativeSearch(combCrit, Arrays.asList(dirs), combinedRes);
        }
        // Measured after the group-by query, so its time is included.
        combinedRes.setSearchTimeInMillis(System.currentTimeMillis() - start);
        LOGGER.log(Level.FINE, "Combined search found {0} rows of {1} in {2} ms", new Object[]{combinedRes.getSearchResultList().size(), count, combinedRes.getSearchTimeInMillis()});
        return combinedRes;
    }
}
