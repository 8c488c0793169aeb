package com.me.apm.common.api.v3.model;

/**
 * One LAMA (exchange reporting) integration as stored in its table.
 */
public class APMLamaIntegrationModel {

    /**
     * Primitive, so an unset id reads 0 rather than null.
     */
    private long id;
    private String memberId;
    private String userName;
    private String password;
    private String displayName;
    /**
     * pollingInterval, retry, timeout and delayTime are ints that read 0 until set, so a missing
     * value cannot be told from an explicit 0.
     */
    private int pollingInterval;
    private String tradingApi;
    private String clientAuthenticationApi;
    private int retry;
    private String mailTo;
    private long businessId;
    /**
     * secretKey and password are held as plain String fields and returned by their getters exactly
     * as set.
     */
    private String secretKey;
    private String url;
    private int timeout;
    private int delayTime;
    /**
     * The status code reads 0 until set.
     */
    private int status;
    /**
     * The three flags read false until set, so an unset flag means off.
     */
    private boolean notifyEmptyPush;
    private boolean mailEnabled;
    private boolean mailOnAllPolls;

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    /**
     * The String fields stay null until set.
     */
    public String getMemberId() { return memberId; }
    public void setMemberId(String memberId) { this.memberId = memberId; }
    public String getUserName() { return userName; }
    public void setUserName(String userName) { this.userName = userName; }
    public String getPassword() { return password; }
    public void setPassword(String password) { this.password = password; }
    public String getDisplayName() { return displayName; }
    public void setDisplayName(String displayName) { this.displayName = displayName; }
    public int getPollingInterval() { return pollingInterval; }
    public void setPollingInterval(int pollingInterval) { this.pollingInterval = pollingInterval; }
    public String getTradingApi() { return tradingApi; }
    public void setTradingApi(String tradingApi) { this.tradingApi = tradingApi; }
    public String getClientAuthenticationApi() { return clientAuthenticationApi; }
    public void setClientAuthenticationApi(String clientAuthenticationApi) { this.clientAuthenticationApi = clientAuthenticationApi; }
    public int getRetry() { return retry; }
    public void setRetry(int retry) { this.retry = retry; }
    public String getMailTo() { return mailTo; }
    public void setMailTo(String mailTo) { this.mailTo = mailTo; }
    public long getBusinessId() { return businessId; }
    public void setBusinessId(long businessId) { this.businessId = businessId; }
    public String getSecretKey() { return secretKey; }
    public void setSecretKey(String secretKey) { this.secretKey = secretKey; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public int getTimeout() { return timeout; }
    public void setTimeout(int timeout) { this.timeout = timeout; }
    public int getDelayTime() { return delayTime; }
    public void setDelayTime(int delayTime) { this.delayTime = delayTime; }
    public int getStatus() { return status; }
    public void setStatus(int status) { this.status = status; }
    public boolean isNotifyEmptyPush() { return notifyEmptyPush; }
    public void setNotifyEmptyPush(boolean notifyEmptyPush) { this.notifyEmptyPush = notifyEmptyPush; }
    public boolean isMailEnabled() { return mailEnabled; }
    public void setMailEnabled(boolean mailEnabled) { this.mailEnabled = mailEnabled; }
    public boolean isMailOnAllPolls() { return mailOnAllPolls; }
    public void setMailOnAllPolls(boolean mailOnAllPolls) { this.mailOnAllPolls = mailOnAllPolls; }
}
