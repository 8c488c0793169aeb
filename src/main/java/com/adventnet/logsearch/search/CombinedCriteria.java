/*
 * Carries the inputs and the paging state of one log search that has two halves: a basic query
 * string and a batch query run through a LuceneCriteria. The constructor records the query,
 * resources, time range, page size and direction, and builds an IndexBasedQuery from the tuned
 * query. setBatchSearchInputs then builds or adopts the LuceneCriteria, and setBasicSearchInputs
 * prepares the count flags and the resource prefix. Most setters store their value and also
 * forward it to the LuceneCriteria when one exists, and setBatchSearchInputs re-applies the stored
 * values to a criteria it builds. Because of this, those settings can be given before or after the
 * batch inputs.
 */
package com.adventnet.logsearch.search;

import com.adventnet.logsearch.index.util.LuceneConstants.ResultFormat;
import com.adventnet.logsearch.index.util.LuceneConstants.SearchCount;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds mutable per-search state with no synchronization, so each search request is expected to
 * own its own instance.
 */
@SuppressWarnings({ "unchecked", "rawtypes" })
public class CombinedCriteria
{
	/**
	 * Creates combined criteria.
	 * @param searchQueryStr
	 * @param resourceArr
	 * @param resourceField
	 * @param prevStartIndexId 
	 * @param prevEndIndexId 
	 * @param start_end_timeInMillis
	 * @param viewFields
	 * @param resultFormat
	 * @param pageLength 
	 * @param isForwardSearch to decide on the next resource id to search lying inside 
	 * the index region specified by prevIndexId and pageLength
	 * if the isForwardSearch is true, then the next search index id is equal to endIndexId, 
	 * else it is equal to startIndexId.
	 * @param refresh to fetch the latest records
	 */
	public CombinedCriteria(String searchQueryStr, String[] resourceArr, String resourceField, int prevStartIndexId,
			int prevEndIndexId, long[] start_end_timeInMillis, List viewFields, ResultFormat resultFormat, int pageLength, 
			boolean isForwardSearch, boolean refresh)
	{
		
		this.resourceArr = resourceArr;
		this.searchQueryStr = searchQueryStr;
		this.resourceField = resourceField;
		this.isForwardSearch = isForwardSearch;
		this.refresh = refresh;
		this.prevStartIndex = prevStartIndexId;
		this.prevEndIndex = prevEndIndexId;
		// A forward page that is not a refresh continues from the end of the previous page. A
		// backward page or a refresh continues from its start. For example, with start 20 and end
		// 29, a forward search gets prevIndexId 29.
		if(this.isForwardSearch && !refresh) 
		{
			this.prevIndexId = prevEndIndexId;
		}
		else
		{
			this.prevIndexId = prevStartIndexId;
		}
		// The flag is forced only after prevIndexId has been chosen, so a refresh still uses the
		// start index but is then treated as a forward search everywhere else.
		if (refresh)
		{
			this.isForwardSearch = true;
		}
		this.start_end_timeInMillis = start_end_timeInMillis;
		// A null or empty list leaves the immutable empty default in place, which later makes
		// setBatchSearchInputs skip adding its extra fields.
		if (viewFields != null && !viewFields.isEmpty())
		{
			this.viewFields = viewFields;
		}
		this.resultFormat = resultFormat;
		this.pageLength = pageLength;
		// The three slots are the previous-doc total, the current total and the approximate total,
		// as read by the getBatch* accessors.
		prevDoc_current_approx_total = new int[3];
		indexSpecificQuery = new IndexBasedQuery(LogSearchAPI.getTunedBasicSearchQuery(searchQueryStr),start_end_timeInMillis);
		LOGGER.log(Level.FINER, "In CombinedCriteria constructor, searchQueryStr ={0}", searchQueryStr);
	}
	
	// When luceneCriteria is null, a new criteria is built from the JSON-parsed query, the
	// resources and the time range. Either way, the stored view, highlight, exclude and format
	// settings are then pushed into it.
	public void setBatchSearchInputs(LuceneCriteria luceneCrit, int[] start_doc_row_ids, int[] end_doc_row_ids, int[] stored_index_doc_ids,int[] prevDoc_current_approx_total) throws Exception {
		lCrit = luceneCrit;
		if (lCrit == null) 
		{
			JSONCriteriaHandler jsonCritHandler = new JSONCriteriaHandler(searchQueryStr);
			String batchQueryStr = jsonCritHandler.getBatchSearchQuery();
			// Group 1 is the whole "MESSAGE : value" term and group 2 is the value: a
			// parenthesized group, a quoted phrase, a bracketed range or a bare token.
			Pattern pattern = Pattern.compile("(MESSAGE\\s*:\\s*(\\(+.+?\\)+|\".+?\"|\\[.+?\\]|[^\\s\\)]*))");
			Matcher matcher = pattern.matcher(batchQueryStr);
			// This first find only tests whether any match exists; the loop below searches again
			// from position 0.
			if (matcher.find()) {
				try
				{
	                for (int start = 0; matcher.find(start); start = matcher.end())
	                {
	                    String matchedStr = matcher.group(1);
	                    String val = matcher.group(2);
	                    // Each term such as MESSAGE:"disk full" becomes (MSGFIELD:"disk full" OR
	                    // FIELD:"disk full"). String.replace rewrites every identical occurrence
	                    // at once.
	                    batchQueryStr = batchQueryStr.replace(matchedStr, "(MSGFIELD:" + val + " OR FIELD:" + val + ")");
	                }
				}
				catch(Exception e)
				{
					// A failure here is only printed, and the string keeps whatever rewrites were
					// already made.
					e.printStackTrace();
				}
            }
			// A list supplied by the caller is extended in place with these two fields, because
			// the reference itself was stored.
			if (viewFields.size() > 0)
			{
				viewFields.add("FORMATID");
				viewFields.add("HOSTTYPE");
			}
			// The lower and upper time bounds come from slots 0 and 1 of the range and use
			// operator codes 5 and 6. setTimeRangeInMillis later updates these constraints by
			// position.
			Constraint[] timeCrit = new LongConstraint[] { new LongConstraint("TIME", this.start_end_timeInMillis[0], 5, null), new LongConstraint("TIME", this.start_end_timeInMillis[1], 6, null)};
			// One constraint with operator code 0 is added per resource value, all on the same
			// resource field.
			Constraint[] resCrit = new Constraint[resourceArr.length];
			for (int i = 0; i < resourceArr.length; i++) 
			{
			  resCrit[i] = new Constraint(resourceField, resourceArr[i], 0, null);
			}
			lCrit = new LuceneCriteria(resCrit, timeCrit, searchQueryStr, batchQueryStr,jsonCritHandler);
			// The public isBatch flag only affects a criteria built here; a criteria passed in by
			// the caller is left as it is.
			if(isBatch)
			{
				lCrit.isBatch = true;
			}
		}
		if (!this.logTypeVsViewFieldsMap.isEmpty())
        {
            lCrit.setViewColumns(this.logTypeVsViewFieldsMap);
        }
		this.lCrit.setHighlightResults(highlightResults);
		lCrit.setResultRowNumberForAllFieldData(resultRowNumber);
		if(this.formatIdVsTypeNameMap != null)
        {
            lCrit.setFormatIdVsTypeNameMap(formatIdVsTypeNameMap);
        }
		if(!this.excludeFields.isEmpty())
        {
            lCrit.setExcludeFields((HashSet<String>)excludeFields);
        }
		lCrit.setSelectedFields(viewFields);
		lCrit.setResultFormat(resultFormat);
		
		batch_Start_Doc_row_ids = start_doc_row_ids;
		batch_End_Doc_row_ids = end_doc_row_ids;
		// This follows the same direction rule as prevIndexId in the constructor.
		if (isForwardSearch && !refresh) {
			doc_row_ids = end_doc_row_ids;
		}else {
			doc_row_ids = start_doc_row_ids;
		}
		this.stored_index_doc_ids = stored_index_doc_ids;
		this.prevDoc_current_approx_total = prevDoc_current_approx_total;
		// The tuning is applied only after the criteria is built, so the LuceneCriteria receives
		// the raw query while later basic-search reads see the tuned one.
		searchQueryStr = LogSearchAPI.getTunedBasicSearchQuery(searchQueryStr);
	}
	
	public void setBasicSearchInputs(int[] prevDocIdArr,long basicCount,SearchCount requiredCountType)
	{
		this.basicCount = basicCount;
		// Because && binds tighter than ||, a count is required either for a forward search
		// wanting an approximate count, or for an exact count when no positive count is known yet.
		if(isForwardSearch && requiredCountType == SearchCount.APPROX || this.basicCount <= 0 && requiredCountType == SearchCount.EXACT)
		{
			this.basicCountReq = true;
		}
		// An array that is not a pair is stored unchanged.
		if(refresh && prevDocIdArr.length == 2)
		{
			// refresh searches forward, so the previous doc id pair is swapped
			this.prevBasicDocIdArr = new int[]{prevDocIdArr[1],prevDocIdArr[0]};
		}
		else
		{
			this.prevBasicDocIdArr = prevDocIdArr;
		}
		this.requiredCountType = requiredCountType;
		// The resources are prepended as an OR group. For example, resources a and b on field
		// RESOURCE with query "err" give "(RESOURCE:a OR RESOURCE:b) err".
		if(this.resourceArr != null && this.resourceArr.length > 0)
		{
			StringBuilder resBuff = new StringBuilder();
			for (int i = 0; i < resourceArr.length; i++)
			{
			 resBuff.append(this.resourceField).append(":").append(resourceArr[i]);
			 resBuff.append(" OR ");
			}
			// Drops the trailing " OR " (four characters) left after the last resource.
			String resCrit = resBuff.substring(0,resBuff.length()-4);
			if(resCrit.length() > 0)
			{
				resCrit = "("+resCrit+")";
				this.searchQueryStr = this.searchQueryStr == null || this.searchQueryStr.length() <= 0 ? resCrit : resCrit+" "+this.searchQueryStr;
				// The index query is rebuilt so that it includes the resource prefix.
				indexSpecificQuery = new IndexBasedQuery(this.searchQueryStr,start_end_timeInMillis);
			}
		}
	}
	
	public int getMaxDirsForPartialCount() {
		return maxDirsForPartialCount;
	}
	
	// Stores the running exact count and the position reached so far, so partial counting can
	// continue across calls.
	public void setBasicPartialCountDetails(long prevPartialExactCount,int partialCountIndexPtr,int maxDirsForPartialCount) {
		this.maxDirsForPartialCount = maxDirsForPartialCount;
		this.basicPartialExactCount = prevPartialExactCount;
		this.basicPartialCountIndexPtr = partialCountIndexPtr;
	}
	
	public void setFormatIdVsTypeNameMap(Map<Long, String> formatIdVsTypeNameMap)
	{
		this.formatIdVsTypeNameMap = formatIdVsTypeNameMap;
		if(this.lCrit != null)
        {
            this.lCrit.setFormatIdVsTypeNameMap(formatIdVsTypeNameMap);
        }
	}
	
	private boolean highlightResults = false;
	
	public void setHighLightResults(boolean action)
	{
		this.highlightResults = action;
		if(this.lCrit != null)
        {
            this.lCrit.setHighlightResults(this.highlightResults);
        }
	}

	public String getFlagId() {
		return flagId;
	}

	public void setFlagId(String flagId) {
		this.flagId = flagId;
	}

	public boolean isHighLightResults() {
		return highlightResults;
	}
	
	// While the map is empty, no view columns are pushed to the criteria.
	private Map logTypeVsViewFieldsMap = Collections.EMPTY_MAP;

    public void setLogTypeVsViewFieldsMap(Map typeVsFieldsMap)
    {
        this.logTypeVsViewFieldsMap = typeVsFieldsMap;
        if(this.lCrit != null && !typeVsFieldsMap.isEmpty())
        {
            this.lCrit.setViewColumns(typeVsFieldsMap);
        }
    }

    public Map getLogTypeVsViewFieldsMap()
    {
        return logTypeVsViewFieldsMap;
    }

    public void setExcludeFields(HashSet<String> excludeFields)
    {
        this.excludeFields = excludeFields;
        if(this.lCrit != null)
        {
            this.lCrit.setExcludeFields(excludeFields);
        }
    }
    
    private int resultRowNumber = -1;
    
    // Asking for a single result row turns off counting, both on the criteria and through
    // requiredCountType. A later setBasicSearchInputs call sets the count type again.
    public void setResultRowNumberForAllFieldData(int resultRowNumber)
    {
    	this.resultRowNumber = resultRowNumber;
    	if(this.lCrit != null)
        {
            this.lCrit.setApproxCountNeeded(false);
            this.lCrit.setResultRowNumberForAllFieldData(resultRowNumber);
        }
    	this.requiredCountType = SearchCount.NO;
    }
    
    public int getResultRowNumber()
    {
    	return this.resultRowNumber;
    }

	public long getBasicSearchCount()
	{
		return basicCount;
	}

	public boolean isBasicCountReq() {
		return basicCountReq;
	}

	public int getBasicPartialCountIndexPtr() {
		return basicPartialCountIndexPtr;
	}

	public long getBasicPartialExactCount() {
		return basicPartialExactCount;
	}
	
	private String[] defFields = new String[]{"MESSAGE"};
	
	public String[] getDefaultSearchFields() {
		return defFields;
	}
	public LuceneCriteria getLuceneCriteria() {
		return lCrit;
	}
	
	public String getBasicSearchQueryStr()
	{
		return searchQueryStr;
	}

	public boolean isForwardSearch()
	{
		return isForwardSearch;
	}

	public int getPageLength()
	{
		return pageLength;
	}

	public int getPrevIndexId()
	{
		return prevIndexId;
	}

	// If the range is missing or not a pair, both bounds fall back to the current time converted
	// by SearchData.getTimeForDate from epoch seconds.
	public long[] getTimeRangeInMillis()
	{
		if(start_end_timeInMillis != null && start_end_timeInMillis.length == 2)
		{
			return start_end_timeInMillis;
		}
		long currentTime = SearchData.getTimeForDate((System.currentTimeMillis()/1000));
		return new long[]{currentTime,currentTime};
	}

	// The new array must have at least as many entries as the criteria has time constraints (two
	// when built by setBatchSearchInputs). The values are written as strings in that order.
	public void setTimeRangeInMillis(long[] start_end_timeInMillis)
	{
		if(this.lCrit != null)
		{
			 Constraint[] constraints = this.lCrit.getTimeCriteria();
			 for (int i=0; i<constraints.length; i++) {
				 constraints[i].setValue(String.valueOf(start_end_timeInMillis[i]));
			 }
		}
		this.start_end_timeInMillis = start_end_timeInMillis;
	}
	
	public long getStartTimeInMillis()
	{
		if(start_end_timeInMillis != null && start_end_timeInMillis.length == 2)
		{
			return start_end_timeInMillis[0];
		}
		// The start fallback goes through SearchData.getTimeForDate, whereas the end fallback
		// below uses raw current milliseconds.
		return SearchData.getTimeForDate((System.currentTimeMillis()/1000));
	}

	public long getEndTimeInMillis()
	{
		if(start_end_timeInMillis != null && start_end_timeInMillis.length == 2)
		{
			return start_end_timeInMillis[1];
		}
		return System.currentTimeMillis();
	}
	
	public int[] getDoc_Row_Ids() {
		return doc_row_ids;
	}
	
	public int[] getStoredIndex_Doc_Ids() {
		return stored_index_doc_ids;
	}
	
	public int[] getPrevDoc_current_approx_total() {
		return prevDoc_current_approx_total;
	}
	
	// These accessors index the three-slot array, so they need an array of length 3. After
	// setExportRequest the array is empty and they must not be called.
	public int getBatchPrevDocTotal() {
		return prevDoc_current_approx_total[0];
	}

	public void setBatchPrevDocTotal(int prevDocTotal) {
		this.prevDoc_current_approx_total[0] = prevDocTotal;
	}
	
	public int getBatchCurrentTotal() {
		return prevDoc_current_approx_total[1];
	}

	public void setBatchCurrentTotal(int currentTotal) {
		this.prevDoc_current_approx_total[1] = currentTotal;
	}
	
	public int getBatchApproxTotal() {
		return prevDoc_current_approx_total[2];
	}

	public void setBatchApproxTotal(int approxTotal) {
		this.prevDoc_current_approx_total[2] = approxTotal;
	}
	
	// Resets the pair to sentinels whose order depends on direction: {MAX_VALUE, 0} for forward
	// and {0, MAX_VALUE} for backward.
	public void resetDoc_Row_Ids()
	{
		if (isForwardSearch) {
			doc_row_ids = new int[] { Integer.MAX_VALUE, 0 };
		}else {
			doc_row_ids = new int[] { 0, Integer.MAX_VALUE };
		}
	}
	
	public void resetStoredIndex_Doc_Ids() {
		// A pair of -1 values marks that no stored index point is known.
		stored_index_doc_ids = new int[] {-1,-1};
	}
	
	public int[] getPrevBasicDocIdArr()
	{
		return prevBasicDocIdArr;
	}
	
	// An ascending pair restarts at {MAX_VALUE, -1}. Any other case clears the array to length
	// zero.
	public void resetPrevBasicDocIdArr()
	{
		if (prevBasicDocIdArr.length == 2 && searchOnDocIdASC) {
			prevBasicDocIdArr = new int[] { Integer.MAX_VALUE, -1 };
		}else
		{
			prevBasicDocIdArr =new int[0];
		}
	}

	public SearchCount getRequiredCountType()
	{
		return requiredCountType;
	}

	public ResultFormat getResultFormat()
	{
		return resultFormat;
	}

	public List getViewFields()
	{
		return viewFields;
	}

	public int getPrevEndIndexId() {
		return prevEndIndex;
	}

	public int getPrevStartIndexId() {
		return prevStartIndex;
	}
    
    // The pair is encoded as "first_second", and any other length gives "0_0". The array must
    // already have been set by setBatchSearchInputs.
    public String getBatch_End_Doc_row_ids()
    {
    	if(batch_End_Doc_row_ids.length ==2)
    	{
    		return batch_End_Doc_row_ids[0]+"_"+batch_End_Doc_row_ids[1];
    	}
    	return "0_0";
    }
    
    public String getBatch_Start_Doc_row_ids()
    {
    	if(batch_Start_Doc_row_ids.length ==2)
    	{
    		return batch_Start_Doc_row_ids[0]+"_"+batch_Start_Doc_row_ids[1];
    	}
    	return "0_0";
    }
    
    // For an ascending forward search that is not a refresh, the previous doc id pair is swapped.
    // The !refresh check prevents swapping a pair that setBasicSearchInputs already swapped for a
    // refresh. setBasicSearchInputs must have set the array first.
    public void searchOnDocIdASC(boolean docIdAsc)
    {
    	this.searchOnDocIdASC = docIdAsc;
    	if(this.lCrit != null)
    	{
    		this.lCrit.searchOnDocIdASC(this.searchOnDocIdASC);
    	}
    	if(this.searchOnDocIdASC && !refresh && prevBasicDocIdArr.length ==2 && isForwardSearch)
    	{
    		this.prevBasicDocIdArr = new int[] {prevBasicDocIdArr[1],prevBasicDocIdArr[0]};
    	}
    }

	public boolean isSearchOnDocIdASC() {
		return searchOnDocIdASC;
	}
	
	public String getStored_Index_DocIdStr()
	{
		if(this.stored_index_doc_ids.length ==2)
		{
			return this.stored_index_doc_ids[0]+"_"+this.stored_index_doc_ids[1];
		}
		return "0_0";
	}
	
	private boolean findRecentResults = false;

	public boolean isFindRecentResults() {
		return findRecentResults;
	}

	public void setFindRecentResults(boolean findRecentResults) {
		this.findRecentResults = findRecentResults;
	}

	private boolean isExport = false;

	// Export replaces the counter array with an empty one, so the batch total accessors cannot be
	// used afterwards.
	public void setExportRequest(boolean export)
	{
		this.prevDoc_current_approx_total = new int[0];
		isExport =export;
	}

	public boolean isExportRequest()
	{
		return isExport;
	}
	
	// Overrides the direction-based choice made in the constructor.
	public void setPrevIndexIdForNextSearch(int indexId)
	{
		this.prevIndexId = indexId;
	}
	
	public void setNextSearchResultCount(int len)
	{
		this.pageLength = len;
	}
	
	private List<String>[] indexDirListArr = null;
	
	public void setPrevSearchIndexDirsArr(List<String>[] indexDirsArrFromPrevSearch)
	{
		indexDirListArr = indexDirsArrFromPrevSearch;
	}
	
	public List<String>[] getPrevSearchIndexDirsArr()
	{
		return indexDirListArr;
	}

	// Replaces doc_row_ids directly, bypassing the direction rule applied in setBatchSearchInputs.
	public void setPrevSearchBatchDocRowIdArr(int[] batchDocRowIdArr)
	{
		doc_row_ids = batchDocRowIdArr;
	}
	
	public void setPrevSearchBatchStoredPoints(int[] storedPoints)
	{
		this.stored_index_doc_ids = storedPoints;
	}
	
	public void setPrevSearchBasicDocIdArr(int[] docIdArr)
	{
		this.prevBasicDocIdArr = docIdArr;
	}
	
	
	private boolean indexDocIdsReq = false;
	
	public void setIndexDocIdsReq(boolean req)
	{
		indexDocIdsReq = req;
		if(lCrit != null)
		{
			lCrit.setIndexDocIdsReq(req);
		}
	}
	
	public boolean isIndexDocIdsReq()
	{
		return indexDocIdsReq;
	}
	
	
	private boolean groupBy = false;
	
	public boolean isGroupBy() {
		return groupBy;
	}
	
	private String groupByQuery = null, groupByField=null;
	List<String> groupByViewFields;
	
	// Marks the search as grouped. The group field reaches an existing criteria immediately, while
	// the query and view fields are only stored for readers of the getters.
	public void setSingleGroupByDetails(String groupByFieldName, String queryStr, List<String> viewFields) {
		this.groupBy = true;
		this.groupByField = groupByFieldName;
		this.groupByQuery = queryStr;
		this.groupByViewFields = viewFields;
		if(lCrit != null) {
			lCrit.setGroupBy(groupByFieldName);
		}
		LOGGER.log(Level.FINER, "In setSingleGroupByDetails method, groupByFieldName ={0} & secondQuery ={1} & viewFields={2}", new Object[] {groupByFieldName,queryStr,viewFields });
	}

	public String getGroupByQuery() {
		return groupByQuery;
	}
	
	public String getGroupByField() {
		return groupByField;
	}
	
	public List<String> getgroupByViewFields() {
		return groupByViewFields;
	}

    List<String> calculateFieldList;

    private boolean isCalculate=false;
    
    // The criteria is dereferenced without a check, so setBatchSearchInputs must run before this
    // method.
    public void setCalculateFieldDetails(List<String> calculateFieldList)
    {
        this.isCalculate=true;
        this.calculateFieldList = calculateFieldList;
        lCrit.setCalculateField(calculateFieldList);
    }
    
    private CLEAR_WARM_INDEX clearWarmIndexesAfterExport =CLEAR_WARM_INDEX.DEFAULT;
		
	// DEFAULT is the initial setting, which getClearWarmIndexSettings returns until
	// clearWarmIndexesAfterExport changes it.
	public enum CLEAR_WARM_INDEX{
		DEFAULT,
		YES,
		FORCE;
	}
	
	public CLEAR_WARM_INDEX getClearWarmIndexSettings() {
		return clearWarmIndexesAfterExport;
	}
	
	public void clearWarmIndexesAfterExport(CLEAR_WARM_INDEX clear)
	{
		this.clearWarmIndexesAfterExport = clear;
	}
	
	private IndexBasedQuery indexSpecificQuery = null;

	public IndexBasedQuery getIndexSpecificQuery()
	{
		return this.indexSpecificQuery;
	}
	
	private LuceneCriteria lCrit = null;
    private String[] resourceArr = null;
    private String resourceField = "RESOURCE";
    private String searchQueryStr = null;
    private int prevIndexId = -1;
    private int pageLength = 10;
    private boolean isForwardSearch = true;
    private int[] doc_row_ids = null;
    private int prevStartIndex = 0;
    private int prevEndIndex = 0;
    private int[] batch_Start_Doc_row_ids = null;
    private int[] batch_End_Doc_row_ids = null;
    private int[] stored_index_doc_ids = null;
    private int[] prevDoc_current_approx_total = null;
    private long[] start_end_timeInMillis = null;
    // This stays null until setBasicSearchInputs or setPrevSearchBasicDocIdArr sets it, and
    // methods that read its length need it set.
    private int[] prevBasicDocIdArr = null;
	private SearchCount requiredCountType = SearchCount.NO;
	private ResultFormat resultFormat = ResultFormat.NONE;
	private List viewFields = Collections.EMPTY_LIST;
	private boolean refresh = false;
	private long basicCount = 0;
	private boolean basicCountReq = false;
	private Set<String> excludeFields = Collections.emptySet();
	private Map<Long,String> formatIdVsTypeNameMap =null;
	private long basicPartialExactCount = 0;
	// MAX_VALUE stands for no partial-count position until setBasicPartialCountDetails supplies
	// one.
	private int basicPartialCountIndexPtr = Integer.MAX_VALUE;
	private int maxDirsForPartialCount  = 10;
	private String flagId = null;
	private boolean searchOnDocIdASC  = false;
	// This is read only when setBatchSearchInputs builds a new criteria, so it must be set before
	// that call.
	public boolean isBatch = false;
	private static final Logger LOGGER = Logger.getLogger(CombinedCriteria.class.getName());
}
