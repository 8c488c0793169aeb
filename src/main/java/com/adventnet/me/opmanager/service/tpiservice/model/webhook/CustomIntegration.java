/*
 * Holds one integration template: its name, type and description, a reopen-days count, an
 * expression string, an internal marker, and the ids of four webhooks. It has only constructors,
 * getters and setters, so any rule on these values is enforced by the code that fills and reads
 * the object.
 */
package com.adventnet.me.opmanager.service.tpiservice.model.webhook;

public class CustomIntegration {

    /**
     * Null after the no-argument and four-argument constructors; only the five-argument
     * constructor or setTemplateId fills it.
     */
    private Long templateId;
    private String templateName;
    private String templateType;
    private String templateDescription;
    /**
     * None of the constructors sets the four webhook ids or expression, so each stays null until
     * its own setter runs.
     */
    private Long addwebhookId;
    private Long updateWebhookId;
    private Long closeWebhookId;
    private Long reopenWebhookId;
    private String expression;
    /**
     * Boxed Long, so it may be null. The constructors store whatever they are given, without range
     * checks.
     */
    private Long reopenDays;
    /**
     * Primitive, so it defaults to false and no constructor changes it; its getter is named
     * isInternal() and its setter setInternal.
     */
    private boolean isInternal;

    public CustomIntegration() {
    }

    public CustomIntegration(final String templateName, final String templateType, final String templateDescription, final Long reopenDays) {
        this.templateName = templateName;
        this.templateType = templateType;
        this.templateDescription = templateDescription;
        this.reopenDays = reopenDays;
    }

    /**
     * Same as the four-argument constructor, with templateId also set from its first argument.
     */
    public CustomIntegration(final Long templateId, final String templateName, final String templateType, final String templateDescription, final Long reopenDays) {
        this.templateId = templateId;
        this.templateName = templateName;
        this.templateType = templateType;
        this.templateDescription = templateDescription;
        this.reopenDays = reopenDays;
    }

    public Long getTemplateId() {
        return templateId;
    }

    public void setTemplateId(Long templateId) {
        this.templateId = templateId;
    }

    public String getTemplateName() {
        return templateName;
    }

    public void setTemplateName(String templateName) {
        this.templateName = templateName;
    }

    public String getTemplateType() {
        return templateType;
    }

    public void setTemplateType(String templateType) {
        this.templateType = templateType;
    }

    public String getTemplateDescription() {
        return templateDescription;
    }

    public void setTemplateDescription(String templateDescription) {
        this.templateDescription = templateDescription;
    }

    public Long getReopenDays() {
        return reopenDays;
    }

    public void setReopenDays(Long reopenDays) {
        this.reopenDays = reopenDays;
    }

    public Long getAddwebhookId() {
        return addwebhookId;
    }

    public void setAddwebhookId(Long addwebhookId) {
        this.addwebhookId = addwebhookId;
    }

    public Long getUpdateWebhookId() {
        return updateWebhookId;
    }

    public void setUpdateWebhookId(Long updateWebhookId) {
        this.updateWebhookId = updateWebhookId;
    }

    public Long getCloseWebhookId() {
        return closeWebhookId;
    }

    public void setCloseWebhookId(Long closeWebhookId) {
        this.closeWebhookId = closeWebhookId;
    }

    public Long getReopenWebhookId() {
        return reopenWebhookId;
    }

    public void setReopenWebhookId(Long reopenWebhookId) {
        this.reopenWebhookId = reopenWebhookId;
    }

    public String getExpression() {
        return expression;
    }

    public void setExpression(String expression) {
        this.expression = expression;
    }

    public boolean isInternal() {
        return isInternal;
    }

    public void setInternal(boolean internal) {
        isInternal = internal;
    }
}
