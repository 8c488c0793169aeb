package com.me.apm.integrations.lama;

/**
 * One LAMA push as recorded: request, response and times.
 */
public class LamaReportData {

    /**
     * Primitive fields start at 0 and String fields at null until set, so a record built without
     * every setter reads 0 or null there, never absent.
     */
    private long lamaId;
    private int exchangeID;
    private long syncTime;
    private String type;
    private String requestData;
    private String responseMessage;
    private long requestTime;
    /**
     * responseCode and errorCode are kept as strings, so codes compare as text, not as numbers.
     */
    private String responseCode;
    private String errorCode;
    private int rawDataId;

    public long getLamaId() { return lamaId; }
    public void setLamaId(long lamaId) { this.lamaId = lamaId; }
    public int getExchangeID() { return exchangeID; }
    public void setExchangeID(int exchangeID) { this.exchangeID = exchangeID; }
    public long getSyncTime() { return syncTime; }
    public void setSyncTime(long syncTime) { this.syncTime = syncTime; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getRequestData() { return requestData; }
    public void setRequestData(String requestData) { this.requestData = requestData; }
    public String getResponseMessage() { return responseMessage; }
    public void setResponseMessage(String responseMessage) { this.responseMessage = responseMessage; }
    public long getRequestTime() { return requestTime; }
    public void setRequestTime(long requestTime) { this.requestTime = requestTime; }
    public String getResponseCode() { return responseCode; }
    public void setResponseCode(String responseCode) { this.responseCode = responseCode; }
    public String getErrorCode() { return errorCode; }
    public void setErrorCode(String errorCode) { this.errorCode = errorCode; }
    public int getRawDataId() { return rawDataId; }
    public void setRawDataId(int rawDataId) { this.rawDataId = rawDataId; }
}
