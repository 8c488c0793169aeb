package com.me.apm.genai.model;

import java.util.List;

/**
 * A configured GenAI vendor integration: vendor, organization, API key, base URL, models.
 */
public class GenAIVendor {

    /**
     * The ID of the vendor's AM_INTEGRATEDPRODUCTS row. It is also the key of the vendor's
     * details, models and prompts.
     */
    private long productId;
    private String vendorKey;
    private String organizationName;
    private String organizationId;
    /**
     * Read from the AM_INTEGRATEDPRODUCTS row; insertVendorDetails does not store it with the
     * other details.
     */
    private String apiKey;
    private String baseUrl;
    private boolean consentStatus;
    /**
     * Null when none of the vendor's models is marked default.
     */
    private String defaultModel;
    /**
     * Null until set; the class creates no list.
     */
    private List<String> models;

    public long getProductId() { return productId; }
    public void setProductId(long productId) { this.productId = productId; }
    public String getVendorKey() { return vendorKey; }
    public void setVendorKey(String vendorKey) { this.vendorKey = vendorKey; }
    public String getOrganizationName() { return organizationName; }
    public void setOrganizationName(String organizationName) { this.organizationName = organizationName; }
    public String getOrganizationId() { return organizationId; }
    public void setOrganizationId(String organizationId) { this.organizationId = organizationId; }
    public String getApiKey() { return apiKey; }
    public void setApiKey(String apiKey) { this.apiKey = apiKey; }
    public String getBaseUrl() { return baseUrl; }
    public void setBaseUrl(String baseUrl) { this.baseUrl = baseUrl; }
    public boolean isConsentStatus() { return consentStatus; }
    public void setConsentStatus(boolean consentStatus) { this.consentStatus = consentStatus; }
    public String getDefaultModel() { return defaultModel; }
    public void setDefaultModel(String defaultModel) { this.defaultModel = defaultModel; }
    public List<String> getModels() { return models; }
    public void setModels(List<String> models) { this.models = models; }
}
