package com.adventnet.me.opmanager.service.tpiservice.model.sdp;

import com.adventnet.me.opmanager.service.tpiservice.exception.TPIException;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelInterface;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelList;

import java.util.Map;

import org.json.JSONObject;

/**
 * <p>
 * SDPListInfo Model tells about the SDP list parameters sent to the API with
 * the request.
 * </p>
 */
public class SDPListInfo implements TPIModelInterface {

    private int rowCount;
    private int startIndex;
    private String sortField;
    private String sortOrder;
    private boolean getTotalCount;

    private SDPSearchCriteria criteria;
    private TPIModelList<SDPSearchCriteria> multipleCriteria;
    private Map<String, String> searchFields;
    /**
     * <p>
     * Builds a SDPListInfo object.
     * </p>
     * 
     * @param rowCount
     *            Row Count
     * @param startIndex
     *            Start index
     * @param sortField
     *            Sort field
     * @param sortOrder
     *            Sort order
     * @param getTotalCount
     *            true/false
     */
    public SDPListInfo(int rowCount, int startIndex, String sortField, String sortOrder,
            boolean getTotalCount) {
        this.rowCount = rowCount;
        this.startIndex = startIndex;
        this.sortField = sortField;
        this.sortOrder = sortOrder;
        this.getTotalCount = getTotalCount;
    }
    
    public SDPListInfo(int rowCount, int startIndex, String sortField, String sortOrder,
            boolean getTotalCount, Map<String, String> searchFields) {
        this.rowCount = rowCount;
        this.startIndex = startIndex;
        this.sortField = sortField;
        this.sortOrder = sortOrder;
        this.getTotalCount = getTotalCount;
        this.searchFields = searchFields;
    }


    /**
     * Sets the parameter rowCount.
     * 
     * @param rowCount
     *            number of rows to return
     */
    public void setRowCount(int rowCount) {
        this.rowCount = rowCount;
    }

    /**
     * Sets the parameter startIndex.
     * 
     * @param startIndex
     *            start index of the list
     */
    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    /**
     * Sets the parameter sortField.
     * 
     * @param sortField
     *            sort field
     */
    public void setSortField(String sortField) {
        this.sortField = sortField;
    }

    /**
     * Sets the parameter sortOrder.
     * 
     * @param sortOrder
     *            Order in which the sort is done
     */
    public void setSortOrder(String sortOrder) {
        this.sortOrder = sortOrder;
    }

    /**
     * Sets the parameter getTotalCount.
     * 
     * @param getTotalCount
     *            True/false
     */
    public void setGetTotalCount(boolean getTotalCount) {
        this.getTotalCount = getTotalCount;
    }

    /**
     * Sets single parameter Criteria.
     * 
     * @param criteria
     *            SearchCriteria object
     */
    public void setCriteria(SDPSearchCriteria criteria) {
        this.criteria = criteria;
    }

    /**
     * Sets multiple parameter Criteria.
     * 
     * @param multipleCriteria
     *            TPIModelList of SDPSearchCriteria objects
     */
    public void setMultipleCriteria(TPIModelList<SDPSearchCriteria> multipleCriteria) {
        this.multipleCriteria = multipleCriteria;
    }

    /**
     * Returns JSONObject of this Object
     * 
     * @throws TPIException
     */
    @Override
    public JSONObject toJSONObject() throws TPIException {
        JSONObject listInfo = new JSONObject();
        JSONObject innerObject = new JSONObject();
        
        // An empty map is treated like null, so no empty "search_fields" object is sent.
        if(this.searchFields != null && !this.searchFields.isEmpty()) {
            JSONObject searchFieldsObject = new JSONObject(this.searchFields);
            innerObject.put("search_fields", searchFieldsObject);
        }
        
        // row_count, start_index and get_total_count are always sent, even when left at their
        // default of zero or false.
        innerObject.put("row_count", rowCount);
        innerObject.put("start_index", startIndex);
        // Blank or null sort values are left out so the server applies its own default sort.
        if (sortField != null && !sortField.equals("")) {
            innerObject.put("sort_field", sortField);
        }
        if (sortOrder != null && !sortOrder.equals("")) {
            innerObject.put("sort_order", sortOrder);
        }
        innerObject.put("get_total_count", getTotalCount);
        // Single and multiple criteria share the "search_criteria" key; a non-empty list, put
        // later, overwrites the single criterion.
        if (criteria != null) {
            innerObject.put("search_criteria", criteria.toJSONObject());
        }
        if (multipleCriteria != null && multipleCriteria.size() > 0) {
            innerObject.put("search_criteria", multipleCriteria.toJSONArray());
        }
        // The settings are nested under "list_info", giving {"list_info":{...}}.
        listInfo.put("list_info", innerObject);
        return listInfo;
    }
}
