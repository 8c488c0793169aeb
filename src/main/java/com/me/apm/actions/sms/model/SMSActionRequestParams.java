/*
 * Carries an SMS action as it is received through the API or sent onward, with defaults of gateway
 * mode, RCA appended and an empty business-hour config. Jackson fills it from JSON, or the second
 * constructor builds it from a stored SMSActionDTO. Static collections name the fields every
 * action requires and, per mode, the extra fields that are required.
 */
package com.me.apm.actions.sms.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.me.apm.actions.api.v3.model.ActionBHConfigRequestParams;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.validation.Valid;
import javax.validation.constraints.NotNull;

public class SMSActionRequestParams {

    public static final List<String> MANDATORY_FIELDS = Arrays.asList("displayName", "mode", "message");
    public static final Map<String,String> CONDITIONAL_MANDATORY_FIELDS = new HashMap<>();
    
    static {
        // Each key is written as 'mode:<value>' and maps to a comma-separated field list; for
        // example, gateway mode adds provider and mobileNo to displayName, mode and message.
        CONDITIONAL_MANDATORY_FIELDS.put("mode:gateway","provider,mobileNo");
        CONDITIONAL_MANDATORY_FIELDS.put("mode:mail","fromEmail,toEmail");
        CONDITIONAL_MANDATORY_FIELDS.put("mode:modem", "mobileNo");
    }

    @JsonProperty("adminActionId")
    private long adminActionId;

    @JsonProperty("displayName")
    private String displayName;

    @JsonProperty("mode")
    private String mode = "gateway";

    @JsonProperty("provider")
    private String provider;

    @JsonProperty("mobileNo")
    private String mobileNo;

    @JsonProperty("fromEmail")
    private String fromEmail;

    @JsonProperty("toEmail")
    private String toEmail;

    @JsonProperty("message")
    private String message;

    /**
     * A JSON body without appendRCA keeps true, and one without useBH leaves it false.
     */
    @JsonProperty("appendRCA")
    private boolean appendRCA = true;

    @JsonProperty("useBH")
    private boolean useBH;

    /**
     * Bean validation rejects a null config and validates the nested one; the default instance
     * keeps the field non-null when JSON omits it.
     */
    @JsonProperty
    @NotNull
    @Valid
    private ActionBHConfigRequestParams businessHourConfig = new ActionBHConfigRequestParams();

    public SMSActionRequestParams(){

    }
    
    public SMSActionRequestParams(SMSActionDTO actionDTO) {
        setAdminActionId(actionDTO.getActionId());
        setDisplayName(actionDTO.getDisplayName());
        setMode(actionDTO.getMode());
        // This goes through setProvider, so a provider taken from a stored action is
        // case-normalized here too.
        setProvider(actionDTO.getProvider());
        setMobileNo(actionDTO.getMobileNo());
        setFromEmail(actionDTO.getFromEmail());
        setToEmail(actionDTO.getToEmail());
        setMessage(actionDTO.getMessage());
        setAppendRCA(actionDTO.isAppendRCA());
        setUseBH(actionDTO.isUseBH());

        // Without enabled business hours or a stored config, the empty config from field
        // initialization is kept.
        if (actionDTO.isUseBH() && actionDTO.getBusinessHourConfig() != null) {
            ActionBHConfigRequestParams bhConfigParams = new ActionBHConfigRequestParams();
            bhConfigParams.setExecuteWhen(actionDTO.getBusinessHourConfig().getExecuteWhen());
            bhConfigParams.setBusinessHourId(actionDTO.getBusinessHourConfig().getBusinessHourId());
            setBusinessHourConfig(bhConfigParams);
        }
    }

    public long getAdminActionId() {
        return adminActionId;
    }

    public void setAdminActionId(long adminActionId) {
        this.adminActionId = adminActionId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        // A null argument is ignored and leaves the earlier value. 'custom' in any letter case is
        // stored as 'custom', and any other name is upper-cased, e.g. 'abc' becomes 'ABC'.
        if (provider != null) {
            this.provider = "custom".equalsIgnoreCase(provider) ? provider.toLowerCase() : provider.toUpperCase();
        }
    }

    public String getMobileNo() {
        return mobileNo;
    }

    public void setMobileNo(String mobileNo) {
        this.mobileNo = mobileNo;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isAppendRCA() {
        return appendRCA;
    }

    public void setAppendRCA(boolean appendRCA) {
        this.appendRCA = appendRCA;
    }

    public ActionBHConfigRequestParams getBusinessHourConfig(){
        return businessHourConfig;
    }

    public void setBusinessHourConfig(ActionBHConfigRequestParams businessHourConfig){
        this.businessHourConfig = businessHourConfig;
    }

    public String getFromEmail() {
        return fromEmail;
    }

    public void setFromEmail(String fromEmail) {
        this.fromEmail = fromEmail;
    }

    public String getToEmail() {
        return toEmail;
    }

    public void setToEmail(String toEmail) {
        this.toEmail = toEmail;
    }

    public boolean isUseBH() {
        return useBH;
    }

    public void setUseBH(boolean useBH) {
        this.useBH = useBH;
    }
}
