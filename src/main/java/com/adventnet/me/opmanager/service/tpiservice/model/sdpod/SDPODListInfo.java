/*
 * Holds the paging, sorting, search and filter settings sent as the list_info part of an API
 * request, each in a nullable field named after its JSON key. toJSONObject copies only the fields
 * that are set. A caller builds a request by calling just the setters it needs, and unset fields
 * never appear in the output.
 */
package com.adventnet.me.opmanager.service.tpiservice.model.sdpod;

import com.adventnet.me.opmanager.service.tpiservice.exception.TPIException;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelInterface;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelList;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * SDPODListInfo class is a wrapper for list_info field in SDPOD API
 *
 */
public class SDPODListInfo implements TPIModelInterface {

    /**
     * Every field is an object type, so null means "not set" and toJSONObject can leave that key
     * out.
     */
    private Integer row_count;

    private Integer start_index;

    /**
     * Both sort values pass through as plain strings; no check is made on the field name or the
     * direction value.
     */
    private String sort_field;

    private String sort_order;

    private JSONObject search_fields;

    private Boolean get_total_count;

    private Boolean has_more_rows;

    private Integer total_count;

    private String filter_by;

    /**
     * A raw ArrayList, so element types are not checked at compile time; it is added to the output
     * as given.
     */
    private ArrayList fields_required;

    private TPIModelList<SDPODSearchCriteria> criteriaList;

    /**
     * Leaves every field null, so toJSONObject on a fresh instance returns an empty object.
     */
    public SDPODListInfo() {
    }

    public Integer getStart_index() {
        return start_index;
    }

    public void setStart_index(Integer start_index) {
        this.start_index = start_index;
    }

    public String getSort_field() {
        return sort_field;
    }

    public void setSort_field(String sort_field) {
        this.sort_field = sort_field;
    }

    public String getSort_order() {
        return sort_order;
    }

    public void setSort_order(String sort_order) {
        this.sort_order = sort_order;
    }

    public JSONObject getSearch_fields() {
        return search_fields;
    }

    public void setSearch_fields(JSONObject search_fields) {
        this.search_fields = search_fields;
    }

    public Boolean getGet_total_count() {
        return get_total_count;
    }

    public void setGet_total_count(Boolean get_total_count) {
        this.get_total_count = get_total_count;
    }

    public Boolean getHas_more_rows() {
        return has_more_rows;
    }

    public void setHas_more_rows(Boolean has_more_rows) {
        this.has_more_rows = has_more_rows;
    }

    public Integer getTotal_count() {
        return total_count;
    }

    public void setTotal_count(Integer total_count) {
        this.total_count = total_count;
    }

    public Integer getRow_count() {
        return row_count;
    }

    public String getFilter_by() {
        return filter_by;
    }

    public void setFilter_by(String filter_by) {
        this.filter_by = filter_by;
    }

    public void setRow_count(Integer row_count) {
        this.row_count = row_count;
    }

    public TPIModelList<SDPODSearchCriteria> getCriteriaList() {
        return criteriaList;
    }

    public void setCriteriaList(TPIModelList<SDPODSearchCriteria> criteriaList) {
        this.criteriaList = criteriaList;
    }

    public ArrayList getFields_required() {
        return fields_required;
    }

    public void setFields_required(ArrayList fields_required) {
        this.fields_required = fields_required;
    }

    /**
     * Each field is tested for null before put; for example, with only row_count 100 and
     * start_index 1 set, the result is {"row_count":100,"start_index":1}. A JSONException from any
     * put is rethrown as a TPIException built from the exception's text and message.
     */
    @Override
    public JSONObject toJSONObject() throws TPIException {
        JSONObject returnObj = new JSONObject();

        try {
            if (this.row_count != null) {
                returnObj.put("row_count", this.row_count);
            }
            if (this.start_index != null) {
                returnObj.put("start_index", this.start_index);
            }
            if (this.sort_field != null) {
                returnObj.put("sort_field", this.sort_field);
            }
            if (this.sort_order != null) {
                returnObj.put("sort_order", this.sort_order);
            }
            if (this.search_fields != null) {
                returnObj.put("search_fields", this.search_fields);
            }
            if (this.get_total_count != null) {
                returnObj.put("get_total_count", this.get_total_count);
            }
            if (this.has_more_rows != null) {
                returnObj.put("has_more_rows", this.has_more_rows);
            }
            if (this.total_count != null) {
                returnObj.put("total_count", this.total_count);
            }
            // The criteria go under the key search_criteria, not under the field's own name, and
            // are converted by the list's toJSONArray.
            if (this.criteriaList != null) {
                returnObj.put("search_criteria", this.criteriaList.toJSONArray());
            }
            if (this.filter_by != null) {
                returnObj.put("filter_by", this.filter_by);
            }
            if (this.fields_required != null) {
                returnObj.put("fields_required", this.fields_required);
            }
            return returnObj;
        } catch (JSONException je) {
            throw new TPIException(je.toString(), je.getMessage());
        }
    }
}
