/*
 * Holds one search condition (field, condition, value and an optional logical operator) and writes
 * it as a flat JSON object, leaving out any part that is null or empty.
 */
package com.adventnet.me.opmanager.service.tpiservice.model.sdp;

import com.adventnet.me.opmanager.service.tpiservice.exception.TPIException;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelInterface;

import org.json.JSONObject;

public class SDPSearchCriteria implements TPIModelInterface {
    private String field;
    private String condition;
    private String value;
    private String logicalOperator;

    public void setField(String field) {
        this.field = field;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setLogicalOperator(String logicalOperator) {
        this.logicalOperator = logicalOperator;
    }
    
    /**
     * logicalOperator stays null here, so toJSONObject omits it; this suits a single condition or
     * the first one in a chain.
     */
    public SDPSearchCriteria(String field, String condition, String value) {
        this.field = field;
        this.condition = condition;
        this.value = value;
    }

    public SDPSearchCriteria(String field, String condition, String value, String logicalOperator) {
        this.field = field;
        this.condition = condition;
        this.value = value;
        this.logicalOperator = logicalOperator;
    }

    @Override
    public JSONObject toJSONObject() throws TPIException {
        // Values are checked with isEmpty and not trimmed, so " " is still written; an object
        // whose fields are all null or empty serializes to {}.
        JSONObject object = new JSONObject();

        if (field != null && !field.isEmpty()) {
            object.put("field",field);
        }

        if (condition != null && !condition.isEmpty()) {
            object.put("condition",condition);
        }

        if (value != null && !value.isEmpty()) {
            object.put("value",value);
        }

        if (logicalOperator != null && !logicalOperator.isEmpty()) {
            // The output key uses snake_case while the Java field is camelCase.
            object.put("logical_operator",logicalOperator);
        }

        return object;
    }
}
