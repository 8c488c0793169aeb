/*
 * Describes one search condition and writes it as a JSONObject, possibly with a further condition
 * nested under children. A condition compares a field with either a single value or a JSONArray of
 * values, and may carry a logical operator. The constructor used decides which of these are set,
 * and toJSONObject emits keys only for what is non-null.
 */
package com.adventnet.me.opmanager.service.tpiservice.model.sdpod;

import com.adventnet.me.opmanager.service.tpiservice.exception.TPIException;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelInterface;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SDPODSearchCriteria implements TPIModelInterface {

    private String field;
    private String condition;
    private String logical_operator;
    private JSONArray values;
    /**
     * Only one nested condition is held, so deeper criteria form a chain. Each child may carry its
     * own child, and toJSONObject recurses down the chain.
     */
    private SDPODSearchCriteria children;
    private String value;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getField() {
        return field;
    }

    public void setField(String field) {
        this.field = field;

    }

    public String getCondition() {
        return condition;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }

    public String getLogical_operator() {
        return logical_operator;
    }

    public void setLogical_operator(String logical_operator) {
        this.logical_operator = logical_operator;
    }

    public JSONArray getValues() {
        return values;
    }

    public void setValues(JSONArray values) {
        this.values = values;
    }

    public SDPODSearchCriteria getChildren() {
        return children;
    }

    public void setChildren(SDPODSearchCriteria children) {
        this.children = children;
    }

    public SDPODSearchCriteria(String field, String condition, JSONArray values) {
        this.field = field;
        this.condition = condition;
        this.values = values;
    }
    
    /**
     * This constructor leaves values null, so toJSONObject writes the single value key. The
     * JSONArray constructors set values, which then takes precedence.
     */
    public SDPODSearchCriteria(String field, String condition, String value) {
            this.field = field;
            this.condition = condition;
            this.value = value;
    }

    public SDPODSearchCriteria(String field, String condition, String logical_operator, JSONArray values) {
this.field = field;
this.condition = condition;
this.logical_operator = logical_operator;
this.values = values;
    }

    public SDPODSearchCriteria(String field, String condition, String logical_operator, JSONArray values, SDPODSearchCriteria children) {
this.field = field;
this.condition = condition;
this.logical_operator = logical_operator;
this.values = values;
this.children = children;
    }

    @Override
    public JSONObject toJSONObject() throws TPIException {

        JSONObject returnObj = new JSONObject();

        try {

            returnObj.put("field", field);   //NO I18N
            returnObj.put("condition", condition);   //NO I18N

            // A null or empty operator is left out entirely rather than written as an empty
            // string.
            if (logical_operator != null && !logical_operator.isEmpty()) {
                returnObj.put("logical_operator", logical_operator);   //NO I18N
            }

            if (children != null) {
                returnObj.put("children", children.toJSONObject());   //NO I18N
            }
            // values wins whenever it is non-null, even if value was also set through setValue.
            // Otherwise value is written. When both are null, org.json drops the key, leaving only
            // field, condition and any operator or children.
            if (values != null) {
                returnObj.put("values", values);   //NO I18N
            } else {
                returnObj.put("value", value);
            }

        } catch (JSONException jsonexe) {
            throw new TPIException(jsonexe.toString(), jsonexe.getMessage());
        }

        return returnObj;
    }

}
