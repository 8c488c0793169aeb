package com.me.apm.integrations.api.v3.model;

/**
 * One configured integration as listed by the integrations API.
 */
public class APMIntegrationsModel {

    /**
     * A primitive long, so an id that was never set reads as 0, never null, and cannot be told
     * apart from a real 0.
     */
    private long productID;
    private String accountName;
    private String providerName;
    private String integURL;
    private String lastUpdated;
    /**
     * Also a primitive long: 0 when never set. It is kept as its own field and is not derived from
     * lastUpdated.
     */
    private long lastUpdatedTimeInMilliseconds;

    public long getProductID() { return productID; }
    public void setProductID(long productID) { this.productID = productID; }
    public String getAccountName() { return accountName; }
    public void setAccountName(String accountName) { this.accountName = accountName; }
    public String getProviderName() { return providerName; }
    public void setProviderName(String providerName) { this.providerName = providerName; }
    public String getIntegURL() { return integURL; }
    public void setIntegURL(String integURL) { this.integURL = integURL; }
    public String getLastUpdated() { return lastUpdated; }
    public void setLastUpdated(String lastUpdated) { this.lastUpdated = lastUpdated; }
    public long getLastUpdatedTimeInMilliseconds() { return lastUpdatedTimeInMilliseconds; }
    public void setLastUpdatedTimeInMilliseconds(long lastUpdatedTimeInMilliseconds) { this.lastUpdatedTimeInMilliseconds = lastUpdatedTimeInMilliseconds; }
}
