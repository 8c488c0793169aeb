/*
 * Holds one SMS action in its stored form, adding SMS fields to the common action fields it
 * inherits. It is filled either from a request, where the constructor derives the numeric type
 * from the mode string and copies only the fields that type uses, or from a loaded common profile
 * through setActionProfileDetails. Mode and type are kept in separate fields, and setMode does not
 * update type, so code that changes one must keep the other consistent.
 */
package com.me.apm.actions.sms.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.me.apm.actions.api.v3.model.AMActionDTO;
import com.me.apm.actions.api.v3.model.ActionBHConfig;

/**
 * Null fields, such as an unset provider or email address, are left out of serialized JSON, and
 * the JsonIgnore on type keeps it out entirely.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class SMSActionDTO extends AMActionDTO {
    private String mode = "gateway";
    @JsonIgnore
    private int type = 20;

    private String provider;

    private String fromEmail;
    private String toEmail;
    private String mobileNo;

    private String message;
    private boolean appendRCA = true;
    private ActionBHConfig businessHourConfig;

    /**
     * Overwrites id, name, numeric type and the business-hour flag with the common profile's
     * values, so any type derived earlier from the mode is replaced.
     */
    public void setActionProfileDetails(AMActionDTO actionProfileDetails){
        setActionId(actionProfileDetails.getActionId());
        setDisplayName(actionProfileDetails.getDisplayName());
        setType(actionProfileDetails.getType());
        setBHEnabled(actionProfileDetails.isUseBH());
    }

    public ActionBHConfig getBusinessHourConfig(){
        return businessHourConfig;
    }

    public void setBusinessHourConfig(ActionBHConfig businessHourConfig){
        this.businessHourConfig = businessHourConfig;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public void setType(int type) {
        this.type = type;
    }

    //Overloaded setType method to use in SMS Actions only
    public void setType(String mode) {
        // Matching is exact and case-sensitive: 'mail' gives 2, 'modem' gives 5, and 'gateway' or
        // any other string, e.g. 'Mail', gives 20.
        switch(mode){
            case "mail" : this.type = 2;
                break;
            case "modem" : this.type = 5;
                break;
            case "gateway" :
            default: this.type = 20;
                break;
        }
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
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

    public SMSActionDTO(){

    }

    public SMSActionDTO(SMSActionRequestParams actionSpec) {
        setDisplayName(actionSpec.getDisplayName());
        setMode(actionSpec.getMode());
        // Type has to be derived after setMode, because the switch below uses it to choose which
        // fields to copy; with mode 'mail', type 2 copies the two email addresses and leaves
        // provider and mobile number null.
        setType(getMode());
        setMessage(actionSpec.getMessage());
        setAppendRCA(actionSpec.isAppendRCA());
        setBHEnabled(actionSpec.isUseBH());
        
        switch(getType()){
            case 2:
                setFromEmail(actionSpec.getFromEmail());
                setToEmail(actionSpec.getToEmail());
                break;
            case 20:
                setProvider(actionSpec.getProvider());
                // Falls through: gateway also needs the mobile number
            case 5:
                setMobileNo(actionSpec.getMobileNo());
                break;
        }

		// Business-hour settings are copied into a new config only when the request enables them;
		// otherwise businessHourConfig stays null and is omitted from JSON.
		if (actionSpec.isUseBH()) {
            ActionBHConfig bhConfig = new ActionBHConfig();
            bhConfig.setExecuteWhen(actionSpec.getBusinessHourConfig().getExecuteWhen());
            bhConfig.setBusinessHourId(actionSpec.getBusinessHourConfig().getBusinessHourId());
            setBusinessHourConfig(bhConfig);
        }
    }

}
