/*
 * Form-bound request parameters for business-hours settings: JAX-RS fills the two annotated fields
 * from the "executeWhen" and "businessHourId" form fields of a request.
 */
package com.me.apm.actions.api.v3.model;

import javax.ws.rs.FormParam;

public class ActionBHConfigRequestParams {

    /**
     * The string is stored as given. Nothing here limits it to the two values that ActionBHConfig
     * produces.
     */
    @FormParam("executeWhen")
    private String executeWhen="duringBH";;

    /**
     * A boxed Long, so it can be null when no business-hour id is set.
     */
    @FormParam("businessHourId")
    private Long businessHourId;

    public String getExecuteWhen() {
        return executeWhen;
    }

    public void setExecuteWhen(String executeWhen) {
        this.executeWhen = executeWhen;
    }

    public Long getBusinessHourId() {
        return businessHourId;
    }

    public void setBusinessHourId(Long businessHourId) {
        this.businessHourId = businessHourId;
    }

}
