/*
 * Describes one group of actions of a single type for JSON output: its type and label, the actions
 * themselves, their count, ticket URLs, and boolean flags for the form and feature options of that
 * group. Every field is a reference type and the class is annotated to leave out nulls, so only
 * the fields a caller set appear in the JSON. Values are stored and returned as given, with no
 * checks or derivation.
 */
package com.me.apm.actions.api.v3.model;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.List;
import java.util.Map;

/**
 * NON_NULL makes Jackson skip any property whose value is null. Unset Integer and Boolean fields
 * are therefore omitted rather than written as 0 or false.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ActionTypeGroupDTO {

    private String type;
    private String displayName;
    /**
     * Stored on its own and not worked out from the actions list, so a caller that sets one must
     * set the other to keep them equal.
     */
    private Integer actionCount;
    /**
     * The list reference is kept as passed in, so changes the caller makes to that list later show
     * up here.
     */
    private List<ActionProfileDTO> actions;
    /**
     * Kept as the caller's map reference. A null map leaves the property out of the JSON.
     */
    private Map<String, String> ticketUrls;
    /**
     * Boxed Boolean, so each flag has three states: true, false, or null, and null is omitted from
     * the JSON.
     */
    private Boolean showLogTicketAction;
    private Boolean showActionForm;
    private Boolean showRequestForm;
    private String productType;
    private Boolean templateEnabled;
    private Boolean accountEnabled;
    private Boolean siteEnabled;
    private Boolean requesterEnabled;

    /**
     * No-argument constructor that leaves every field null, so an empty group serializes to an
     * empty JSON object.
     */
    public ActionTypeGroupDTO() {
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public List<ActionProfileDTO> getActions() {
        return actions;
    }

    public void setActions(List<ActionProfileDTO> actions) {
        this.actions = actions;
    }

    public Integer getActionCount() {
        return actionCount;
    }

    public void setActionCount(Integer actionCount) {
        this.actionCount = actionCount;
    }

    public Map<String, String> getTicketUrls() {
        return ticketUrls;
    }

    public void setTicketUrls(Map<String, String> ticketUrls) {
        this.ticketUrls = ticketUrls;
    }

    public Boolean getShowLogTicketAction() {
        return showLogTicketAction;
    }

    public void setShowLogTicketAction(Boolean showLogTicketAction) {
        this.showLogTicketAction = showLogTicketAction;
    }

    public Boolean getShowActionForm() {
        return showActionForm;
    }

    public void setShowActionForm(Boolean showActionForm) {
        this.showActionForm = showActionForm;
    }

    public Boolean getShowRequestForm() {
        return showRequestForm;
    }

    public void setShowRequestForm(Boolean showRequestForm) {
        this.showRequestForm = showRequestForm;
    }

    public String getProductType() {
        return productType;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    public Boolean getTemplateEnabled() {
        return templateEnabled;
    }

    public void setTemplateEnabled(Boolean templateEnabled) {
        this.templateEnabled = templateEnabled;
    }

    public Boolean getAccountEnabled() {
        return accountEnabled;
    }

    public void setAccountEnabled(Boolean accountEnabled) {
        this.accountEnabled = accountEnabled;
    }

    public Boolean getSiteEnabled() {
        return siteEnabled;
    }

    public void setSiteEnabled(Boolean siteEnabled) {
        this.siteEnabled = siteEnabled;
    }

    public Boolean getRequesterEnabled() {
        return requesterEnabled;
    }

    public void setRequesterEnabled(Boolean requesterEnabled) {
        this.requesterEnabled = requesterEnabled;
    }

}
